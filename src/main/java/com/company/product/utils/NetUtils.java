/*
 * Static helpers that resolve host names, list this machine's interface addresses, probe
 * reachability and pick one local IP. getLocalIp builds on the others. It takes the first address
 * from getCurrentEnvironmentNetworkIps, with private ranges kept, IPv6 dropped and the listed
 * virtual interfaces skipped. If there is none it falls back to getHostname, and then to the
 * loopback constant, recording in a GetLocalIpResponse which case applied. Lookup failures are
 * printed and turned into null, false or an empty list rather than thrown.
 */
package com.company.product.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class NetUtils {
    public final static String LOCALHOST = "127.0.0.1";
    public final static String LOCALHOST_NAME = "localhost";
    public final static String LOCALHOST_IPV6 = "0:0:0:0:0:0:0:1";

    private final static String HOSTNAME_WINDOWS = "COMPUTERNAME";
    private final static String HOSTNAME_LINUX = "HOSTNAME";
    /**
     * Interface names are lowercased and tested against these prefixes when filterSpecial is set,
     * so docker0 or tun1 are skipped.
     */
    private final static String[] IGNORED_INTERFACES = new String[]{"docker", "tun", "lxcbr", "vethhole"};
    /**
     * Milliseconds, passed to InetAddress.isReachable by the one-argument ping.
     */
    private final static Integer DEFAULT_PING_TIMEOUT = 5_000;
    /**
     * Returns null for null or empty input and for names that cannot be resolved. For an IP whose
     * reverse lookup fails, getHostName gives back the address text itself.
     */
    public static String getHostname(String ip) {
        if(ip == null || ip.isEmpty()) {
            return null;
        }
        try{
            final InetAddress address = InetAddress.getByName(ip);
            return address.getHostName();
        }catch(UnknownHostException e) {
           e.printStackTrace();
        }
        return null;
    }

    /**
     * Tries three sources in order and keeps the first non-empty result: the local InetAddress
     * name (or its address text if the name is empty), then the COMPUTERNAME or HOSTNAME
     * environment variable, then the hostname command. The result can still be null or empty if
     * all three fail.
     */
    public static String getHostname() {
        String localHostname = null;

        try {
            InetAddress addr = InetAddress.getLocalHost();
            String hostname = addr.getHostName();

            if (hostname != null && !hostname.isEmpty()) {
                localHostname = hostname;
            } else {
                String ipAddr;

                if (localHostname == null && (ipAddr = addr.getHostAddress()) != null && !ipAddr.isEmpty()) {
                    localHostname = ipAddr;
                }
            }
        } catch (Throwable t) {
            // Any failure here, including a security exception, falls through to the environment
            // lookup instead of ending the method.
            t.printStackTrace();
        }

        // if by chance InetAddress call failed, we try env
        boolean isOsWindows = OsUtils.isWindows();

        if (localHostname == null || localHostname.isEmpty()) {
            if (isOsWindows) {
                localHostname = System.getenv(HOSTNAME_WINDOWS);
            } else {
                localHostname = System.getenv(HOSTNAME_LINUX);
            }
        }

        // On systems that are neither Windows nor Unix, no command is run and the value stays as
        // it was.
        if (localHostname == null || localHostname.isEmpty()) {
            try {
                if (isOsWindows) {
                    try {
                        localHostname = OsUtils.execReadToString("hostname", false);
                    } catch (Throwable ignored) {
                    }
                } else  if (OsUtils.isUnix()) {
                    try {
                        localHostname = OsUtils.execReadToString("hostname", false);
                    } catch (Throwable ignored) {
                    }
                }

                // Only the command output is trimmed, which drops surrounding whitespace such as a
                // trailing newline.
                if (localHostname != null) {
                    localHostname = localHostname.trim();
                }

            }catch(Throwable t) {
               t.printStackTrace();
            }
        }

        return localHostname;
    }

    /**
     * Collects the text of every address on every interface, in enumeration order. Loopback and
     * link-local addresses are always excluded. Site-local addresses (10/8, 172.16/12, 192.168/16)
     * are included only with includeGreyNetworks, and IPv6 only with includeIpV6. A
     * SocketException gives an empty list.
     */
    public static List<String> getCurrentEnvironmentNetworkIps(boolean includeGreyNetworks, boolean includeIpV6, boolean filterSpecial) {
        try{
            Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();

            List<String> result = new ArrayList<>(4);

            while (netInterfaces.hasMoreElements()) {
                NetworkInterface nic = netInterfaces.nextElement();

                if(filterSpecial){
                    boolean skipNic = false;

                    for(String name : IGNORED_INTERFACES) {
                        if (nic.getName() != null && nic.getName().toLowerCase().startsWith(name)) {
                            skipNic = true;
                            break;
                        }
                    }

                    if(skipNic){
                        continue;
                    }
                }

                Enumeration<InetAddress> addresses = nic.getInetAddresses();

                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();

                    // IPv6 is detected by a colon in the text form, e.g. 2001:db8::1.
                    boolean skip = address.isLoopbackAddress()
                            || (address.isLinkLocalAddress())
                            || (!includeGreyNetworks && address.isSiteLocalAddress())
                            || (!includeIpV6 && address.getHostAddress().contains(":"));

                    if(!skip) {
                        result.add(address.getHostAddress());
                    }
                }
            }

            return result;
        }catch(SocketException e) {
            e.printStackTrace();
        }

        return Collections.emptyList();
    }

    public static boolean ping(String host) {
        return ping(host, DEFAULT_PING_TIMEOUT);
    }

    /**
     * A null host gives false, and so does any resolution or I/O error. timeout is unboxed, so it
     * must not be null. isReachable uses ICMP echo when privileged, otherwise a TCP echo attempt.
     */
    public static boolean ping(String host, Integer timeout) {
        if(host == null) {
            return false;
        }

        try{
            InetAddress ip = InetAddress.getByName(host);
            return ip != null && ip.isReachable( timeout);
        }catch(IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static GetLocalIpResponse getLocalIp() {
       GetLocalIpResponse response = new GetLocalIpResponse();

        List<String>  localIps = NetUtils.getCurrentEnvironmentNetworkIps(true, false, true);
        String localIp = localIps.isEmpty() ?  NetUtils.getHostname() : localIps.get(0);
        boolean isLocalHost = false;

        if(localIp == null) {
            isLocalHost = true;
            localIp = NetUtils.LOCALHOST;
        }

        return response
                .setLocalhost(isLocalHost)
                .setIp(localIp)
                .setAvailableIps(localIps);
    }

    public static boolean isLocalHost(String address) {
        return LOCALHOST.equalsIgnoreCase(address)
            || LOCALHOST_NAME.equalsIgnoreCase(address)
            || LOCALHOST_IPV6.equalsIgnoreCase(address);
    }

    /**
     * Result of getLocalIp. Each setter returns this so calls can be chained, and availableIps
     * holds the list it was given.
     */
    public static class GetLocalIpResponse {
        private String ip;
        private List<String> availableIps;
        private boolean isLocalhost;
        public GetLocalIpResponse()
        {}

        public boolean isLocalhost() {
            return isLocalhost;
        }

        public GetLocalIpResponse setLocalhost(boolean localhost) {
            isLocalhost = localhost;
            return this;
        }

        public String getIp() {
            return ip;
        }

        public GetLocalIpResponse setIp(String ip) {
            this.ip = ip;
            return this;
        }

        public List<String> getAvailableIps() {
            return availableIps;
        }

        public GetLocalIpResponse setAvailableIps(List<String> availableIps) {
            this.availableIps = availableIps;
            return this;
        }
    }
}
