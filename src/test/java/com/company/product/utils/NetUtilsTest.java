/*
 * Checks NetUtils host name lookup, the filtered lists of this machine's network addresses, local
 * host recognition and ping. The tests assume a Linux host with a hostname command, as asserted at
 * the end of the first test.
 */
package com.company.product.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.util.List;

import org.junit.jupiter.api.Test;

class NetUtilsTest {
    @Test
    void hostnamesOfThisMachine() throws Exception {
        // The expected name comes from the system hostname command, trimmed of its trailing
        // newline.
        assertEquals(OsUtils.execReadToString("hostname", false).trim(), NetUtils.getHostname());
        assertEquals("localhost", NetUtils.getHostname("127.0.0.1"));
        assertNull(NetUtils.getHostname(""));
        assertTrue(OsUtils.isLinux() && OsUtils.isUnix() && !OsUtils.isWindows());
    }

    @Test
    void networkIpsFollowTheirFilters() throws Exception {
        // None of the lists may contain loopback or link-local addresses; the IPv4 and public-only
        // lists must be subsets of the first list.
        List<String> all = NetUtils.getCurrentEnvironmentNetworkIps(true, true, false);
        List<String> ipV4 = NetUtils.getCurrentEnvironmentNetworkIps(true, false, true);
        List<String> publicOnly = NetUtils.getCurrentEnvironmentNetworkIps(false, true, false);
        for (String ip : all) {
            assertFalse(InetAddress.getByName(ip).isLoopbackAddress() || InetAddress.getByName(ip).isLinkLocalAddress(), ip);
        }
        assertTrue(all.containsAll(ipV4) && all.containsAll(publicOnly));
        // IPv4 results are recognised by having no colon.
        assertTrue(ipV4.stream().noneMatch(ip -> ip.contains(":")));
        for (String ip : publicOnly) {
            assertFalse(InetAddress.getByName(ip).isSiteLocalAddress(), ip);
        }

        // The local IP answer lists the IPv4 addresses and picks the first, or the host name when
        // there are none.
        NetUtils.GetLocalIpResponse local = NetUtils.getLocalIp();
        assertEquals(ipV4, local.getAvailableIps());
        assertEquals(ipV4.isEmpty() ? NetUtils.getHostname() : ipV4.get(0), local.getIp());
        assertFalse(local.isLocalhost());
    }

    @Test
    void localHostAndPing() {
        // Local host names are matched case-insensitively and include the IPv6 loopback form.
        assertTrue(NetUtils.isLocalHost("127.0.0.1"));
        assertTrue(NetUtils.isLocalHost("LocalHost"));
        assertTrue(NetUtils.isLocalHost("0:0:0:0:0:0:0:1"));
        assertFalse(NetUtils.isLocalHost("remote-host"));
        assertTrue(NetUtils.ping("localhost"));
        // A null host is reported as unreachable rather than throwing.
        assertFalse(NetUtils.ping(null));
    }
}
