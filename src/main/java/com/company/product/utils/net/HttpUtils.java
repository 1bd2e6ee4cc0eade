/*
 * Provides HTTP and HTTPS helpers built on HttpURLConnection: downloading to a file, reading a
 * page into a string, probing whether a URL exists, reading a server's Date header and sending
 * parameterised requests, plus an SHA-256 certificate fingerprint formatter. The download,
 * page-read and exists paths go through openConnectionFollowRedirects, which follows redirects by
 * hand and returns an open connection. Each of those callers then releases it through
 * closeConnection or disconnectConnectionQuietly, which close every stream and disconnect while
 * swallowing errors. configureGlobalTrustAllSslFactory changes JVM-wide SSL defaults, so it also
 * affects every HTTPS connection opened here after it runs.
 */
package com.company.product.utils.net;

import com.company.product.services.core.annotations.N;
import com.company.product.services.core.progress.ProgressListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.IOUtils;

public class HttpUtils {
  /**
   * Upper bound on redirect hops in openConnectionFollowRedirects; the post-increment check there
   * lets hops 1 to 5 through and rejects the sixth.
   */
  private static final int MAX_REDIRECTS = 5;
  // Fairly conservative defaults for connection and read timeout.
  private static final int DEFAULT_CONNECT_TIMEOUT = 60000; // ms
  private static final int DEFAULT_READ_TIMEOUT = 60000; // ms

  /**
   * Warning: this will allow all certificates regardless of any CA configurations.
   *
   * Using this code in a security requirement context requires a revision of this code to support
   * CA configurations.
   */
  public static void configureGlobalTrustAllSslFactory()
      throws KeyManagementException, NoSuchAlgorithmException {
    // Installs the accepting trust manager both as the default SSLContext and as
    // HttpsURLConnection's default socket factory, and makes the default hostname verifier accept
    // any host; these are process-wide settings, so they reach connections opened anywhere in the
    // JVM after this call.
    TrustManager[] trustAllCerts = new TrustManager[] {new DefaultTrustManager()};
    SSLContext sc = SSLContext.getInstance("SSL");
    sc.init(null, trustAllCerts, null);
    SSLContext.setDefault(sc);
    HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    HttpsURLConnection.setDefaultHostnameVerifier((urlHostName, session) -> true);
  }

  /**
   * Trust manager whose check methods return without throwing, so every certificate chain passes.
   */
  private static class DefaultTrustManager implements X509TrustManager {
    @Override
    public X509Certificate[] getAcceptedIssuers() {
      return null;
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certs, String authType)
        throws CertificateException {}

    @Override
    public void checkClientTrusted(X509Certificate[] certs, String authType)
        throws CertificateException {}
  }

  /**
   * Downloads the data from the url location to the target file, while reporting the progress
   * via the progressListener parameter. If progressListener send the interrupt
   * callback a cancel request, it will not complete the file download.
   */
  public static void downloadToFile(
          String url,
          File target,
          @N ProgressListener progressListener
  ) throws IOException {
    // Both are declared outside the try so the finally block can release whatever was opened
    // before a failure; closeConnection tolerates a null response when the open itself threw.
    ReadableByteChannel rbc = null;
    OpenConnectionResponse response = null;
    try {
      response = openConnectionFollowRedirects(url, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
      // This is -1 when the server sends no length, and the loop below then runs until a transfer
      // returns zero bytes.
      long contentLength = response.getConnection().getContentLengthLong();
      InputStream inputStream = response.getConnection().getInputStream();
      if (progressListener == null) {
        rbc = Channels.newChannel(inputStream);
      } else {
        // The callback registered next closes the very channel the copy loop reads from, so a
        // cancel from the listener stops the download before it completes.
        rbc = new RbcWrapper(contentLength, Channels.newChannel(inputStream), progressListener);
        // The lambda needs an effectively final reference, and rbc is assigned more than once in
        // this method.
        ReadableByteChannel finalRbc = rbc;
        progressListener.addCallback(reasons -> {
          try {
            finalRbc.close();
          } catch (IOException ioException) {
            ioException.printStackTrace();
          }
        });
      }
      try (FileOutputStream fos = new FileOutputStream(target)) {
        long position = 0;
        // Starting at -1 only forces the first pass. With length 1000 and chunks of 600 and 400,
        // position goes 0, 600, 1000 and the loop stops; a zero length skips the loop and leaves
        // an empty file.
        long transferred = -1;
        // NOTE the following will continue to loop until the entire contentLength (the whole stream
        // when the length is unknown) is transferred, the stream ends or an exception occurs.
        while ((position < contentLength || contentLength < 0) && transferred != 0) {
          // Each call writes at the current end of the new file; a return of 0 is treated as the
          // end of the source.
          transferred = fos.getChannel().transferFrom(rbc, position, Long.MAX_VALUE);
          position += transferred;
        }
        // If the stream stops early, e.g. after 600 of 1000 bytes, the partial file stays on disk
        // and this exception reports both counts; an unknown length of -1 never fails this check.
        if (position < contentLength) {
          throw new IOException("download ended after " + position + " of " + contentLength + " bytes");
        }
      }
    } finally {
      // The channel is closed before the connection, and close errors are dropped so they cannot
      // replace an exception already thrown from the try.
      if (rbc != null) {
        try {
          rbc.close();
        } catch (Throwable ignore) {
          // ignore exception on close
        }
      }
      closeConnection(response);
    }
  }

    /**
     * send a request to a secure server
     *
     * @param url
     * @param parameters
     * @return server response in string
     * @throws HttpUtilsException
     */
    public static String sendRequestGetResponse(URL url,
                                                Map<String, Object> parameters,
                                                Integer connectTimeout,
                                                Integer readTimeout,
                                                boolean isGetMethod)
            throws HttpUtilsException {
        // Builds name=value pairs in the map's iteration order, each side URL-encoded as UTF-8,
        // and appends them as a query string for both GET and POST; nothing is written to the
        // body. An empty map leaves a trailing '?', a null value or null timeout raises
        // NullPointerException, and a non-HTTPS URL fails the cast; all of these, like I/O errors,
        // come out wrapped in HttpUtilsException.
        HttpsURLConnection conn;
        try {
            StringBuilder data = new StringBuilder(20);
            for (String name : parameters.keySet()) {
                if (data.length() > 0) {
                    data.append('&');
                }
                data.append(URLEncoder.encode(name, "UTF-8") + '=' + URLEncoder.encode(parameters.get(name).toString(), "UTF-8"));
            }

            // setting up URL and request method

            url = new URL(url.toExternalForm() + "?" + data);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod(isGetMethod ? "GET" : "POST");
            conn.setUseCaches(false);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            // getInputStream sends the request; the body is decoded with the platform default
            // charset and its lines are concatenated with the line breaks removed.
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder response = new StringBuilder(20);
            String line;
            while ((line = rd.readLine()) != null) {
                response.append(line);
            }
            rd.close();
            conn.disconnect();
            return response.toString();

        } catch (Exception e) {
            throw new HttpUtilsException(e);
        }
    }

    /**
     * Issues a HEAD request and returns the raw Date header text, or null when the server sends
     * none; redirect handling is the JVM default because openConnection leaves that setting alone.
     */
    public static String getServerTime(String url) throws HttpUtilsException {
        HttpURLConnection connection = null;
        try {
            URL targetUrl = new URL(url);
            connection = openConnection(targetUrl, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
            connection.setRequestMethod("HEAD");
            return connection.getHeaderField("Date");
        } catch (Exception e) {
            throw new HttpUtilsException(e);
        } finally {
            disconnectConnectionQuietly(connection);
        }
    }

    /**
     * Detect if a given url exists
     *
     * @param url
     * @return {@link ExistsResponse}
     */
    public static ExistsResponse exists(String url) {
        // The final location is first resolved with a full request through
        // openConnectionFollowRedirects, then probed again with HEAD. A 4xx or 5xx during
        // resolution makes getInputStream throw, so a 404, for example, comes back as the
        // exception form of ExistsResponse rather than with its code; the flag is true only for a
        // 200 from the HEAD.
        HttpURLConnection connection = null;
        try {
            URL targetUrl = getUrlFollowRedirects(url);
            connection = openConnection(targetUrl, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
            connection.setRequestMethod("HEAD");
            int responseCode = connection.getResponseCode();
            String responseMessage = connection.getResponseMessage();
            long contentLength = connection.getContentLengthLong();
            return new ExistsResponse(responseCode == HttpURLConnection.HTTP_OK, contentLength, targetUrl, responseCode, responseMessage);
        } catch (Exception e) {
            return new ExistsResponse(false, e);
        } finally {
            disconnectConnectionQuietly(connection);
        }
    }

    public static String readHtmlPage(String url, int connectTimeout, int readTimeout) throws IOException {
        OpenConnectionResponse response = null;
        try {
            response = openConnectionFollowRedirects(url, connectTimeout, readTimeout);
            // Reads the whole body into memory using the platform default charset, whatever
            // charset the server declares.
            try (InputStream is = response.getConnection().getInputStream()) {
                return IOUtils.toString(is, Charset.defaultCharset());
            }
        } catch (IOException ioe) {
            // IOExceptions pass through unchanged and anything else is wrapped, so this method
            // only ever throws IOException.
            throw ioe;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            closeConnection(response);
        }
    }

    /**
     * Open the connection, performing any of the specified redirects that might be declared.
     */
    private static OpenConnectionResponse openConnectionFollowRedirects(String url, int connectTimeout, int readTimeout) throws IOException {
        // Each pass opens a fresh connection with automatic redirects off and sends the request
        // via getInputStream, which throws for status 400 and above. Codes 300-303, 305 and 307
        // are followed through the Location header, while 304, 306, 308 and all other codes return
        // the connection still open. A missing Location, a non-HTTP(S) target or a sixth hop
        // throws.
        int redirects = 0; // count of followed redirects.
        HttpURLConnection connection = null;
        // Being outside the try, a malformed URL reaches the caller as MalformedURLException
        // rather than wrapped.
        URL targetUrl = new URL(url); // NOTE this could cause a MalformedURLException
        try {
            for (; ; ) {
                connection = openConnection(targetUrl, connectTimeout, readTimeout);
                connection.setInstanceFollowRedirects(false);
                InputStream in = connection.getInputStream();
                in.available();
                int code = connection.getResponseCode();
                if ((code >= 300) && (code <= 307) &&
                        (code != 306) &&
                        (code != 304)) {
                    targetUrl = getTargetUrl(connection);
                    // Disconnecting and clearing the reference first leaves nothing for the catch
                    // block to close if the checks below throw.
                    disconnectConnectionQuietly(connection);
                    connection = null;
                    if (targetUrl == null || (!targetUrl.getProtocol().equals("http") && !targetUrl.getProtocol().equals("https")) || redirects++ >= MAX_REDIRECTS) {
                        throw new IOException("illegal URL redirect");
                    }
                } else {
                    return new OpenConnectionResponse(connection);
                }
            }
        } catch (Exception e) {
            // Every failure, including the redirect error thrown above, is wrapped again, so
            // callers find it as the cause of an IOException.
            disconnectConnectionQuietly(connection);
            throw new IOException(e);
        }

    }

    /**
     * Returns the URL of the connection reached after redirects and then closes that connection,
     * so callers must open a new one to use the result.
     */
    private static URL getUrlFollowRedirects(String url) throws IOException {
        OpenConnectionResponse response = null;
        try {
            response = openConnectionFollowRedirects(url, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
            if (response.getConnection() == null) {
                throw new IOException("invalid HTTP connection");
            }
            URL targetUrl = response.getConnection().getURL();
            if (targetUrl == null) {
                throw new IOException("invalid target HTTP location");
            }
            return targetUrl;
        } finally {
            closeConnection(response);
        }
    }

    /**
     * A relative Location is resolved against the current URL's protocol, host and path; returns
     * null when the header is absent, which the caller rejects.
     */
    private static URL getTargetUrl(HttpURLConnection connection) throws MalformedURLException {
        URL base = connection.getURL();
        String location = connection.getHeaderField("Location");
        URL target = null;
        if (location != null) {
            target = new URL(base, location);
        }
        return target;
    }

    /**
     * Only creates and configures the connection; no request is sent until a response is read, so
     * callers can still set the method first.
     */
    private static HttpURLConnection openConnection(URL url, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(connectTimeout);
        // NOTE that url read timeout is the inactivity timeout,
        // i.e. the time between consecutive reads, not the total timeout!
        connection.setReadTimeout(readTimeout);
        return connection;
    }

    private static void closeConnection(@N OpenConnectionResponse response) {
        if ((response != null) && (response.getConnection() != null)) {
            HttpUtils.disconnectConnectionQuietly(response.getConnection());
        }
    }

    /**
     * Each release step has its own try, so a failure in one does not skip the rest;
     * getOutputStream throws when output was never enabled, which is absorbed here, and disconnect
     * runs last.
     */
    private static void disconnectConnectionQuietly(@N URLConnection connection) {
        if (connection != null) {
            try {
                InputStream is = connection.getInputStream();
                if (is != null) {
                    is.close();
                }
            } catch (Throwable ignore) {
            }
            try {
                OutputStream os = connection.getOutputStream();
                if (os != null) {
                    os.close();
                }
            } catch (Throwable ignore) {
            }
            try {
                if (connection instanceof HttpURLConnection) {
                    InputStream es = ((HttpURLConnection) connection).getErrorStream();
                    if (es != null) {
                        es.close();
                    }
                }
            } catch (Throwable ignore) {
            }
            try {
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Digit lookup indexed by a nibble value from 0 to 15.
     */
    final private static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    final private static String SHA256 = "SHA-256";
    final private static char FINGER_PRINT_SEP = ':';

    public static String getFingerprintSha256(X509Certificate cert) throws CertificateException {
        byte[] fingerPrint = generateFingerprint(cert, SHA256);
        return fingerprintToHexString(fingerPrint);
    }

    /**
     * Digests the certificate's DER encoding; an unavailable algorithm is reported as
     * CertificateException so callers handle a single exception type.
     */
    private static byte[] generateFingerprint(X509Certificate cert, String type) throws CertificateException {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(type);
        } catch (Exception e) {
            throw new CertificateException(e);
        }
        return md.digest(cert.getEncoded());
    }

    /**
     * Each byte becomes two uppercase hex digits plus ':', and the final separator is cut off, so
     * a 32-byte SHA-256 digest gives 95 characters and the bytes 0x0A, 0xFF give "0A:FF".
     */
    private static String fingerprintToHexString(byte[] fingerprint) {
        char[] hexChars = new char[fingerprint.length * 3];
        int v;
        for (int j = 0; j < fingerprint.length; j++) {
            // Masking undoes sign extension: byte 0xFF is -1 in Java and would otherwise produce a
            // negative index.
            v = fingerprint[j] & 0xFF;
            hexChars[j * 3] = HEX_ARRAY[v >>> 4];
            hexChars[j * 3 + 1] = HEX_ARRAY[v & 0x0F];
            hexChars[j * 3 + 2] = FINGER_PRINT_SEP;
        }
        return new String(hexChars, 0, hexChars.length - 1);
    }
}
