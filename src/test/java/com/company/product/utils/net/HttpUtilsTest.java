/*
 * Runs a JDK HTTP server on a free loopback port and drives the download, redirect, existence,
 * server-time, request and certificate helpers against it. The server is started once before all
 * tests with a megabyte of patterned bytes and one handler per path: the full file, a body sent
 * with no declared length, a declared length one byte longer than the body, a small page, a
 * redirect to that page, a redirect to itself, and a 404 for anything else. The HTTPS test builds
 * its own server from a freshly generated keystore and compares the helper's SHA-256 fingerprint
 * with the keytool listing.
 */
package com.company.product.utils.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.company.product.services.core.progress.ProgressListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class HttpUtilsTest {
    /**
     * 1 << 20 is 1,048,576 bytes, large enough for a download to report progress in many steps.
     */
    private static final byte[] DATA = new byte[1 << 20];
    /**
     * A cached pool lets handlers run concurrently; it is shut down after the server stops.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static HttpServer http;
    private static String base;

    @TempDir
    Path tmp;

    @BeforeAll
    static void startServer() throws IOException {
        // Multiplying by 31 and truncating to a byte gives a varying pattern, so a misplaced or
        // lost block changes the bytes the tests compare.
        for (int i = 0; i < DATA.length; i++) {
            DATA[i] = (byte) (i * 31);
        }
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/file", exchange -> send(exchange, 200, DATA));
        // A length of 0 makes the JDK server use chunked encoding, so the client receives no
        // Content-Length.
        http.createContext("/chunked", exchange -> sendWithLength(exchange, 0));
        // The server announces one byte more than it writes, so the client reaches end of stream
        // early and the download must fail.
        http.createContext("/short", exchange -> sendWithLength(exchange, DATA.length + 1));
        http.createContext("/page", exchange -> send(exchange, 200, "hello page".getBytes(StandardCharsets.UTF_8)));
        http.createContext("/redirect", exchange -> redirect(exchange, "/page"));
        // Redirects to itself without end, so a client that follows redirects must give up at its
        // limit.
        http.createContext("/loop", exchange -> redirect(exchange, "/loop"));
        // The root context catches every path that no longer context matches, such as /missing,
        // and answers 404.
        http.createContext("/", exchange -> send(exchange, 404, new byte[0]));
        http.setExecutor(executor);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        http.stop(0);
        executor.shutdownNow();
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, new byte[0]);
    }

    private static void sendWithLength(HttpExchange exchange, long length) throws IOException {
        exchange.sendResponseHeaders(200, length);
        exchange.getResponseBody().write(DATA);
        exchange.close();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        // A HEAD answer reports the body size in a header but sends no body; -1 tells the server
        // there is none.
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-length", String.valueOf(body.length));
            exchange.sendResponseHeaders(code, -1);
        } else {
            // An empty body is mapped to -1 because 0 would switch to chunked encoding.
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
        // Closing ends the exchange on both branches, including HEAD, where no body stream was
        // opened.
        exchange.close();
    }

    @Test
    @Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void downloadWritesTheFileAndReportsProgress() throws IOException {
        File target = tmp.resolve("download.bin").toFile();
        List<Integer> progress = new ArrayList<>();

        // The listener appends each reported percentage to the list.
        HttpUtils.downloadToFile(base + "/file", target, ProgressListener.create(progress::add));

        assertArrayEquals(DATA, Files.readAllBytes(target.toPath()));
        // The last report must be 100, and more than ten reports show that progress rose
        // gradually.
        assertEquals(100, progress.get(progress.size() - 1));
        assertTrue(progress.size() > 10, "progress rises step by step");

        // Downloading again into the same file must leave exactly the data, so the file is
        // replaced rather than appended to. A null listener is accepted.
        HttpUtils.downloadToFile(base + "/file", target, null);
        assertArrayEquals(DATA, Files.readAllBytes(target.toPath()));
        HttpUtils.downloadToFile(base + "/chunked", target, null);
        assertArrayEquals(DATA, Files.readAllBytes(target.toPath()));
        assertThrows(IOException.class, () -> HttpUtils.downloadToFile(base + "/short", target, null));
    }

    @Test
    void aStoppedListenerEndsTheDownload() {
        File target = tmp.resolve("stopped.bin").toFile();
        // A one-element array lets the lambda reach the listener it is handed to, since a local
        // variable cannot be read inside its own initializer.
        ProgressListener[] listener = new ProgressListener[1];
        listener[0] = ProgressListener.create(progress -> {
            // Stopping at 30 percent must abort with an IOException and leave the file shorter
            // than the full data.
            if (progress >= 30) {
                listener[0].stop("cancelled");
            }
        });

        assertThrows(IOException.class, () -> HttpUtils.downloadToFile(base + "/file", target, listener[0]));
        assertTrue(target.length() < DATA.length);
    }

    @Test
    void redirectsAreFollowedUpToTheLimit() throws IOException {
        // /redirect resolves to /page, while /loop never resolves and must throw.
        assertEquals("hello page", HttpUtils.readHtmlPage(base + "/redirect", 5000, 5000));
        assertThrows(IOException.class, () -> HttpUtils.readHtmlPage(base + "/loop", 5000, 5000));
    }

    @Test
    void existsFollowsRedirectsAndFailsForMissingPagesAndClosedPorts() throws IOException {
        // exists reports the URL after the redirect, the page size (10 bytes of "hello page") and
        // code 200.
        ExistsResponse found = HttpUtils.exists(base + "/redirect");
        assertTrue(found.isExists());
        assertEquals(10, found.getContentLength());
        assertEquals(new URL(base + "/page"), found.getUrl());
        assertEquals(200, found.getResponseCode());

        // A 404 gives a not-existing result with the exception kept rather than thrown.
        ExistsResponse missing = HttpUtils.exists(base + "/missing");
        assertFalse(missing.isExists());
        assertNotNull(missing.getException());

        int closedPort;
        // Binding port 0 and then closing the socket yields a port that is very likely refused;
        // exists still returns a result instead of throwing.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertFalse(HttpUtils.exists("http://127.0.0.1:" + closedPort + "/").isExists());
    }

    @Test
    void serverTimeIsTheDateHeader() throws HttpUtilsException {
        // The helper's string must parse as an RFC 1123 date and lie within 60 seconds of the
        // local clock.
        ZonedDateTime date = ZonedDateTime.parse(HttpUtils.getServerTime(base + "/page"), DateTimeFormatter.RFC_1123_DATE_TIME);
        assertTrue(Math.abs(date.toEpochSecond() - System.currentTimeMillis() / 1000) < 60);
    }

    @Test
    void httpsRequestsAndTheCertificateFingerprint() throws Exception {
        File keystore = tmp.resolve("server.p12").toFile();
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        run(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "secret");
        // The verbose listing includes the SHA256 fingerprint line checked at the end.
        String listing = run(keytool, "-list", "-v", "-alias", "server", "-keystore", keystore.getPath(), "-storepass", "secret");

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers and random source select the defaults; the server only needs its own
        // key.
        context.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        // The echo reply is the method and the raw query, so the test sees how the parameters were
        // sent.
        https.createContext("/echo", exchange -> send(exchange, 200,
                (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8)));
        https.createContext("/", exchange -> send(exchange, 404, new byte[0]));
        https.start();
        try {
            HttpUtils.configureGlobalTrustAllSslFactory();
            String url = "https://127.0.0.1:" + https.getAddress().getPort();
            // A LinkedHashMap keeps insertion order, so the encoded query is predictable.
            Map<String, Object> parameters = new LinkedHashMap<>();
            parameters.put("name", "a b&c");
            parameters.put("n", 7);

            // A space is encoded as + and & as %26. For both values of the last flag the echo
            // shows the parameters in the URL query, and the flag picks GET when true or POST when
            // false.
            assertEquals("GET name=a+b%26c&n=7", HttpUtils.sendRequestGetResponse(new URL(url + "/echo"), parameters, 5000, 5000, true));
            assertEquals("POST name=a+b%26c&n=7", HttpUtils.sendRequestGetResponse(new URL(url + "/echo"), parameters, 5000, 5000, false));
            // A 404 from the unmatched path surfaces as HttpUtilsException.
            assertThrows(HttpUtilsException.class, () -> HttpUtils.sendRequestGetResponse(new URL(url + "/none"), parameters, 5000, 5000, true));
        } finally {
            // Stopping in finally keeps the server from outliving a failed assertion.
            https.stop(0);
        }

        String fingerprint = HttpUtils.getFingerprintSha256((X509Certificate) ks.getCertificate("server"));
        // The fingerprint must match keytool's text exactly, between "SHA256: " and the line end.
        assertTrue(listing.contains("SHA256: " + fingerprint + "\n"), fingerprint + " in " + listing);
    }

    private static String run(String... command) throws Exception {
        // stderr is merged into stdout and read to the end before waiting, so the process cannot
        // block on a full pipe. The exit code must be 0, with the output shown on failure.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), output);
        return output;
    }
}
