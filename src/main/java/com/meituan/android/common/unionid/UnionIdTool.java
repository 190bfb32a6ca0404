/*
 * Sends a string body as a JSON POST over HTTP or HTTPS and returns the response text, and turns a
 * map into a JSONObject for building such bodies. httpPost picks a connection type from the URL
 * scheme through getConnection, writes the body, records the response code in the caller's Status,
 * then reads the reply. Failures inside the request are logged and not rethrown, so callers get
 * whatever text was read so far, often an empty string, and must check Status.mCode. Only failures
 * while opening or closing the connection reach the caller.
 */
package com.meituan.android.common.unionid;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionIdTool {
    private static final String TAG_LOG = UnionIdTool.class.getSimpleName();
    private static String sCharset = "UTF-8";
    /**
     * Milliseconds, so the connect timeout is 300 seconds; no read timeout is set.
     */
    private static Integer sConnectTimeout = 300000;
    private static String sContentType = "application/json;charset=UTF-8";

    /**
     * Out-parameter that carries the HTTP response code back from httpPost, since the return value
     * holds only the body.
     */
    public static class Status {
        public int mCode;
    }

    public static String httpPost(String url, String data, Status status) throws Exception {
        URLConnection conn = getConnection(url);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        ((HttpURLConnection) conn).setRequestMethod("POST");
        ((HttpURLConnection) conn).setRequestProperty("Accept-Charset", sCharset);
        ((HttpURLConnection) conn).setRequestProperty("Content-Type", sContentType);
        ((HttpURLConnection) conn).setConnectTimeout(sConnectTimeout);

        OutputStream outputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        StringBuilder builder = new StringBuilder();
        try {
            outputStream = ((HttpURLConnection) conn).getOutputStream();
            bufferedOutputStream = new BufferedOutputStream(outputStream);

            // The body is always encoded as UTF-8, matching the charset named in sContentType.
            bufferedOutputStream.write(data.getBytes("UTF-8"));
            bufferedOutputStream.flush();

            // The code is stored before the success check, so a caller still sees, for example,
            // 404 after the exception below is caught and an empty string is returned. If the
            // request fails before any response arrives, mCode keeps whatever value the caller
            // set.
            status.mCode = ((HttpURLConnection) conn).getResponseCode();
            if (((HttpURLConnection) conn).getResponseCode() >= 300) {
                throw new Exception("HTTP Request is not success, Response code is " + ((HttpURLConnection) conn).getResponseCode());
            }

            inputStream = ((HttpURLConnection) conn).getInputStream();
            // No charset is given, so the reply is decoded with the platform default charset.
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String temp;
            // readLine drops line terminators, so a multi-line reply comes back joined with no
            // newlines.
            while ((temp = bufferedReader.readLine()) != null) {
                builder.append(temp);
            }
        } catch (Exception e) {
            Log.e(TAG_LOG, "httpPost is error:"+e.getMessage() , e);
        } finally {
            // Wrappers are closed before their underlying streams; an IOException from any close
            // here propagates out of httpPost.
            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }

            if (bufferedReader != null) {
                bufferedReader.close();
            }
            if (inputStreamReader != null) {
                inputStreamReader.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            ((HttpURLConnection) conn).disconnect();
        }
        return builder.toString();
    }

    private static HttpURLConnection getConnection(String urlStr) throws KeyManagementException, NoSuchAlgorithmException, IOException {
        HttpURLConnection conn;
        // The scheme check ignores case, and any URL not starting with "https" takes the plain
        // HTTP path.
        if (urlStr.toLowerCase().startsWith("https")) {
            conn = getHttpsConnection(urlStr);
        } else {
            conn = getHttpConnection(urlStr);
        }
        return conn;
    }

    private static HttpURLConnection getHttpConnection(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        return (HttpURLConnection) url.openConnection();
    }

    // Uses the platform's default certificate and hostname verification.
    private static HttpsURLConnection getHttpsConnection(String urlStr) throws IOException, NoSuchAlgorithmException, KeyManagementException {
        URL url = new URL(urlStr);
        return (HttpsURLConnection) url.openConnection();
    }

    /**
     * Copies each entry into a new JSONObject, and a null map gives null. A JSONException, for
     * example from a NaN value, stops the copy and returns the entries added so far.
     */
    public static JSONObject mapToJSONObject(Map<String, ?> map) {
        JSONObject jsonObj = null;

        if (map != null) {
            jsonObj = new JSONObject();
            try {
                for (String temp : map.keySet()) {
                    jsonObj.put(temp, map.get(temp));
                }
            } catch (JSONException e) {
                Log.e(TAG_LOG, "mapToJSONObject is error:"+e.getMessage() , e);
            }
        }
        return jsonObj;
    }
}
