/*
 * Sends one HTTP request per call over HttpURLConnection and returns the response body as text.
 * get and post both go through request, which sets the method, timeouts and headers, writes any
 * body, then reads the reply. The status code comes back through the caller's Status holder,
 * because the return value is already the body. Each call opens and disconnects its own
 * connection, so calls share no state.
 */
package com.meituan.android.common.statistics.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** Plain GET and POST for the statistics SDK; the status code goes back through Status. */
public final class HttpsUtil {
    /**
     * Milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 15000;

    private HttpsUtil() {
    }

    /**
     * Out-parameter for the status code; it is left untouched when the request throws before a
     * response arrives.
     */
    public static class Status {
        public int mCode;
    }

    public static String get(String url, Status status, Map<String, String> headers) throws Exception {
        return request("GET", url, null, null, status, headers);
    }

    public static String post(String url, byte[] body, String contentType, Status status, Map<String, String> headers) throws Exception {
        return request("POST", url, body, contentType, status, headers);
    }

    private static String request(String method, String url, byte[] body, String contentType, Status status,
                                  Map<String, String> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                if (contentType != null) {
                    // Content-Type is set after the caller's headers, so it replaces any
                    // Content-Type given there.
                    connection.setRequestProperty("Content-Type", contentType);
                }
                connection.getOutputStream().write(body);
            }
            // The code is stored before the body is read, so the caller still sees it if reading
            // the body throws.
            int code = connection.getResponseCode();
            if (status != null) {
                status.mCode = code;
            }
            // Codes 400 and up carry their body on the error stream; when there is none, null is
            // returned while Status still holds the code.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
