/*
 * Serves two JavaScript bridge calls that let WebView pages make HTTP requests through native code
 * and get the results back through named JS callbacks. Each handler parses a JSON object taken
 * from the 'params' value of the bridge URL and sends the request. It then serializes a response
 * bean with Gson and passes it to HbnbUtils.executeJsCommand under the page's callback name, while
 * failures go through handleErrBack to the page's errback. The 'http_request' path uses
 * HttpURLConnection on the calling thread and replies only for status 200. The 'request' path uses
 * Apache HttpClient, shares cookies with the WebView CookieManager, applies headers, body,
 * redirect and encoding options, and moves off the main thread.
 */
package com.meituan.android.hbnbridge.js;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.hbnbridge.HbnbBeans;
import com.meituan.android.hbnbridge.HbnbUtils;
import com.meituan.android.hbnbridge.JsBridgeInterface;
import com.meituan.android.hbnbridge.JsBridgeObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Network js object
 */
@JsBridgeObject("network")
public class NetworkJsObject {
    /**
     * JS URL_TAG
     */
    public static final String URL_TAG_HTTP_REQUEST = "http_request";
    // V6.1 新的http请求接口
    public static final String URL_TAG_HTTP_REQUEST_V6_1 = "request";

    /**
     * Value of 'responseEncoding' that makes the 'request' callback carry the raw body bytes as
     * Base64; any other value, including the empty default, decodes the body as UTF-8 text.
     */
    private static final String RESPONSE_ENCODE_BASE64 = "base64";

    /**
     * Gates every reply to the page: with a null Activity, neither callbacks nor errbacks are
     * sent, although requests still run.
     */
    private Activity mActivity;
    private WebView mWebView;

    /**
     * 构造函数
     */
    public NetworkJsObject(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }


    @JsBridgeInterface(URL_TAG_HTTP_REQUEST)
    @SuppressLint("TrulyRandom")
    public void handleProxyHttpRequest(String url) {

        // 解析参数
        String paramsUrlString = HbnbUtils.parseParam(url, "params");

        // Missing or JSON-null fields fall back to defaults: an empty method and url, a timeout of
        // -1 meaning 'keep the connection default', and insecure true. An empty url makes new URL
        // throw, and that failure is reported through the errback.
        JsonObject jsonObj = new JsonParser().parse(paramsUrlString).getAsJsonObject();
        String reqMethod = (jsonObj.has("method") && !jsonObj.get("method").isJsonNull())
                ? jsonObj.get("method").getAsString() : "";
        String reqUrl = (jsonObj.has("url") && !jsonObj.get("url").isJsonNull())
                ? jsonObj.get("url").getAsString() : "";
        int reqTimeout = (jsonObj.has("timeout") && !jsonObj.get("timeout").isJsonNull())
                ? jsonObj.get("timeout").getAsInt() : -1;
        boolean reqInSecure = (jsonObj.has("insecure") && !jsonObj.get("insecure").isJsonNull()) ? jsonObj.get("insecure").getAsBoolean() : true;

        HttpURLConnection urlConnection = null;
        try {
            URL requestUrl = new URL(reqUrl);
            urlConnection = (HttpURLConnection) requestUrl.openConnection();
            if (reqInSecure && urlConnection instanceof HttpsURLConnection) {
                // 忽略HTTPS证书验证
                SSLContext sslcontext = SSLContext.getInstance("TLS");
                TrustManager[] tm = {new MyTrustManager()};
                sslcontext.init(null, tm, new SecureRandom());
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslcontext.getSocketFactory());
                //全部接受
                ((HttpsURLConnection) urlConnection).setHostnameVerifier(new MyHostnameVerifier());
            }
            // The method is upper-cased, so 'get' and 'GET' both work; an empty method makes
            // setRequestMethod throw a ProtocolException, which is also reported through the
            // errback.
            urlConnection.setRequestMethod(reqMethod.toUpperCase());
            // 未指定超时时间时使用默认值
            if (reqTimeout >= 0) {
                // Only the connect phase is bounded here, and no read timeout is set. A value of 0
                // passes this check and means an infinite connect timeout.
                urlConnection.setConnectTimeout(reqTimeout);
            }

            // 读取响应
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Only status 200 reaches this branch, so any other code, including other 2xx
                // codes, goes to the errback. The body is read line by line and joined without
                // separators, so 'a\nb' arrives as 'ab'. The reader uses the platform default
                // charset.
                InputStream is = urlConnection.getInputStream();
                InputStreamReader in = new InputStreamReader(is);
                BufferedReader buffer = new BufferedReader(in);
                String readLine = null;
                StringBuilder strBuilder = new StringBuilder();
                while ((readLine = buffer.readLine()) != null) {
                    strBuilder.append(readLine);
                }
                String responseText = strBuilder.toString();

                // callback
                if (jsonObj.has("callback")) {
                    // A reply goes out only when the params contain 'callback'. The status is read
                    // again from the connection and is always 200 here. The headers are the
                    // connection's map from each name to a list of values.
                    String callback = jsonObj.get("callback").getAsString();
                    HbnbBeans.HttpResponse response = new HbnbBeans.HttpResponse();
                    response.status = urlConnection.getResponseCode();
                    response.responseHeader = urlConnection.getHeaderFields();
                    response.responseText = responseText;
                    String responseJson = new Gson().toJson(response, HbnbBeans.HttpResponse.class);

                    // send httpresponse back
                    if (mActivity != null && !TextUtils.isEmpty(callback)) {
                        HbnbUtils.executeJsCommand(mActivity, mWebView, callback, responseJson);
                    }
                }
            } else {
                // Any status other than 200 is reported as status -1 with a fixed network-error
                // message.
                if (mActivity != null) {
                    //failed
                    handleErrBack(jsonObj, mActivity, mWebView, -1, "网络错误");
                }

            }
        } catch (Exception e) {
            // Bad URLs, connect failures, read errors and a JSON-null callback (getAsString throws
            // on it) all end here and are reported the same way as a status other than 200.
            e.printStackTrace();
            if (mActivity != null) {
                handleErrBack(jsonObj, mActivity, mWebView, -1, "网络错误");
            }
        } finally {
            if (urlConnection != null) {
                // Runs on every path, so the connection is released after the body is read or
                // after any failure.
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Proxy http request com.meituan.android.hbnbridge.js.NetworkJsObject.
     *
     * @param url the url
     */
    @JsBridgeInterface(URL_TAG_HTTP_REQUEST_V6_1)
    @SuppressLint("AllowAllHostnameVerifier")
    public void handleProxyHttpRequest61(String url) {
        // 解析参数
        String paramsUrlString = HbnbUtils.parseParam(url, "params");

        // All parameters are read on the calling thread before the Runnable is built, and the
        // Runnable captures them as final locals. Defaults: callback null, headers null, body
        // empty, followRedirect true, maxRedirects MAX_REDIRECT_COUNT, responseEncoding empty.
        JsonObject jsonObj = new JsonParser().parse(paramsUrlString).getAsJsonObject();

        String reqMethod = (jsonObj.has("method") && !jsonObj.get("method").isJsonNull()) ? jsonObj.get("method").getAsString() : "";
        String reqUrl = (jsonObj.has("url") && !jsonObj.get("url").isJsonNull()) ? jsonObj.get("url").getAsString() : "";
        int reqTimeout = (jsonObj.has("timeout") && !jsonObj.get("timeout").isJsonNull()) ? jsonObj.get("timeout").getAsInt() : -1;
        String reqCallback = (jsonObj.has("callback") && !jsonObj.get("callback").isJsonNull()) ? jsonObj.get("callback").getAsString() : null;
        JsonObject jsonObjHeaders = (jsonObj.has("headers") && !jsonObj.get("headers").isJsonNull()) ? jsonObj.get("headers").getAsJsonObject() : null;
        String jsonObjBody = (jsonObj.has("body") && !jsonObj.get("body").isJsonNull()) ? jsonObj.get("body").getAsString() : "";

        boolean followRedirect = (jsonObj.has("followRedirect") && !jsonObj.get("followRedirect").isJsonNull())
                ? jsonObj.get("followRedirect").getAsBoolean() : true;
        int maxRedirects = (jsonObj.has("maxRedirects") && !jsonObj.get("maxRedirects").isJsonNull())
                ? jsonObj.get("maxRedirects").getAsInt() : MAX_REDIRECT_COUNT;
        String responseEncode = (jsonObj.has("responseEncoding") && !jsonObj.get("responseEncoding").isJsonNull())
                ? jsonObj.get("responseEncoding").getAsString() : "";

        // The whole request lives in this Runnable, so it can run either inline or on a new
        // thread, as chosen at the end of the method.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                HttpClient httpclient = new DefaultHttpClient();
                try {
                    // For URLs starting with 'https', the library's default SSLSocketFactory is
                    // registered for the https scheme on port 443 in this client's own scheme
                    // registry.
                    if (reqUrl.startsWith("https")) {
                        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
                        Scheme scheme = new Scheme("https", sf, HTTPS_PORT);
                        httpclient.getConnectionManager().getSchemeRegistry().register(scheme);
                    }
                    HttpUriRequest request = null;
                    // Method matching is exact and case-sensitive, so 'get' matches nothing and
                    // takes the request-type error path. Only POST and PUT carry the body; the
                    // other methods ignore it.
                    if (TextUtils.equals(reqMethod, "GET")) {
                        request = new HttpGet(reqUrl);
                    } else if (TextUtils.equals(reqMethod, "POST")) {
                        HttpPost post = new HttpPost(reqUrl);
                        addEntity(post, jsonObjBody);
                        request = post;
                    } else if (TextUtils.equals(reqMethod, "HEAD")) {
                        request = new HttpHead(reqUrl);
                    } else if (TextUtils.equals(reqMethod, "PUT")) {
                        HttpPut put = new HttpPut(reqUrl);
                        addEntity(put, jsonObjBody);
                        request = put;
                    } else if (TextUtils.equals(reqMethod, "DELETE")) {
                        request = new HttpDelete(reqUrl);
                    } else if (TextUtils.equals(reqMethod, "TRACE")) {
                        request = new HttpTrace(reqUrl);
                    }
                    // An unknown or empty method is reported with a request-type error message and
                    // no request is sent.
                    if (request == null && mActivity != null) {
                        handleErrBack(jsonObj, mActivity, mWebView, -1, "请求类型错误");
                        return;
                    }
                    HbnbUtils.setProxy(httpclient);
                    // 添加header头
                    addHttpClientHeaders(request, jsonObjHeaders);
                    // 添加cookie到 request
                    addCookie(reqUrl, request);
                    // 配置redirect 选项
                    HttpClientParams.setRedirecting(httpclient.getParams(), followRedirect);
                    // The redirect limit is set only when following is on. For example,
                    // maxRedirects 3 lets the client follow up to three hops, and one more makes
                    // execute throw, which is reported as a network error.
                    if (followRedirect) {
                        httpclient.getParams().setParameter("http.protocol.max-redirects", maxRedirects);
                    }
                    // 配置超时时间
                    if (reqTimeout >= 0) {
                        // Only the connection timeout is set; the socket read timeout keeps the
                        // client default.
                        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), reqTimeout);
                    }
                    HttpResponse response = httpclient.execute(request);
                    // The status decides the reply. 200-299 and 400-599 go to the callback after
                    // cookies are saved, and 300-399 do so only when redirects are not followed.
                    // Any other code, such as 101 or 600, sends neither a callback nor an errback.
                    int statusCode = response.getStatusLine().getStatusCode();

                    //200-299和400-599的状态码是正常返回数据
                    if ((statusCode >= HttpStatus.SC_OK && statusCode < HTTP_300)
                            || (statusCode >= HTTP_400 && statusCode < HTTP_600)) {
                        // 添加cookie到客户端
                        setCookie(reqUrl, response);
                        if (mActivity != null) {
                            exeHttpCallback(mActivity, mWebView, reqCallback, response, statusCode, responseEncode);
                        }
                        // 不重定向
                    } else if (!followRedirect && statusCode >= HTTP_300
                            && statusCode < HTTP_400) {
                        // With following off, a 3xx goes back to the page as-is, for example a 302
                        // with its Location entry in the header list, and its cookies are still
                        // stored.
                        setCookie(reqUrl, response);
                        if (mActivity != null) {
                            exeHttpCallback(mActivity, mWebView, reqCallback, response, statusCode, responseEncode);
                        }
                    }
                } catch (Exception e) {
                    if (mActivity != null) {
                        // Protocol errors, I/O errors and header values that getAsString rejects
                        // all reach the page as status -1 with a fixed network-error message.
                        handleErrBack(jsonObj, mActivity, mWebView, -1, "网络错误");
                    }
                } finally {
                    // A new client is built for each call, so shutting down its connection manager
                    // on every path closes that client's connections.
                    httpclient.getConnectionManager().shutdown();
                }
            }
        };

        // On the main thread the work moves to a new thread, because Android forbids network I/O
        // there. From any other thread it runs inline, so the caller blocks until the callback has
        // been dispatched.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            Thread thread = new Thread(run, "ProxyHttpRequest61");
            thread.start();
        } else {
            run.run();
        }
    }

    /**
     * Copies the stream into a byte array in FILE_STREAM_BUFFER_SIZE chunks and closes the stream
     * in every case. It returns null for a null stream; if a read fails, it returns the bytes
     * copied so far instead of an error.
     */
    public static byte[] streamToBytes(InputStream in) {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] temp = new byte[FILE_STREAM_BUFFER_SIZE];
            int size = 0;
            while ((size = in.read(temp)) != -1) {
                out.write(temp, 0, size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return out.toByteArray();
    }

    /**
     * execute http callback
     */
    private static void exeHttpCallback(Activity context, WebView webView, String callbackFunName, HttpResponse response, int statusCode, String responseEncode) throws IOException {

        // Without a callback name nothing happens and the body is never read. Otherwise the entity
        // is read exactly once, either as Base64 or as UTF-8 text.
        if (!TextUtils.isEmpty(callbackFunName) && context != null) {
            HttpEntity httpEntity = response.getEntity();
            String reslut = "";
            if (TextUtils.equals(responseEncode, RESPONSE_ENCODE_BASE64)) {
                // NO_WRAP keeps the Base64 on a single line, so it fits in the JS call without
                // newlines; for example, the bytes of 'hi' give 'aGk='.
                reslut = Base64.encodeToString(streamToBytes(httpEntity.getContent()), Base64.NO_WRAP);
            } else {
                if (httpEntity != null) {
                    reslut = EntityUtils.toString(httpEntity, "UTF-8");
                }
            }

            HbnbBeans.HttpResponse61 httpResponse61 = new HbnbBeans.HttpResponse61();
            httpResponse61.statusCode = statusCode;
            // Headers are flattened into 'name:value' strings with no space, for example
            // 'Content-Type:text/html'. Repeated headers become separate entries, in the order the
            // response lists them.
            Header[] headers = response.getAllHeaders();
            httpResponse61.headers = new ArrayList<>();
            for (Header h : headers) {
                String temp = h.getName() + ":" + h.getValue();
                httpResponse61.headers.add(temp);
            }

            httpResponse61.body = reslut;
            String responseJson = new Gson().toJson(httpResponse61, HbnbBeans.HttpResponse61.class);

            HbnbUtils.executeJsCommand(context, webView, callbackFunName, responseJson);

        }
    }

    /**
     * Add header  to http request
     *
     * @param request      the request
     * @param jsonObjheads the jsonObjheads
     */
    private static void addHttpClientHeaders(HttpUriRequest request,
                                             JsonObject jsonObjheads) {
        // Each value must be a JSON primitive, because getAsString on an object or array throws,
        // and the caller reports that as a network error. addHeader keeps duplicates, and a
        // 'Cookie' entry set here is overwritten by addCookie when the WebView holds cookies for
        // the URL.
        if (jsonObjheads != null) {
            Set<Map.Entry<String, JsonElement>> entries = jsonObjheads.entrySet();
            for (Map.Entry<String, JsonElement> entry : entries) {
                String key = entry.getKey();
                JsonElement jsonElement = entry.getValue();
                String value = jsonElement.getAsString();
                request.addHeader(key, value);
            }
        }
    }

    /**
     * Add entity to http request.
     *
     * @param request        the request
     * @param jsonObjLogoStr the request body
     * @throws UnsupportedEncodingException the unsupported encoding exception
     */
    private static void addEntity(HttpEntityEnclosingRequestBase request,
                                  String jsonObjLogoStr) throws UnsupportedEncodingException {

        // Each '+' in the body is sent as '%2B', so 'a=1+2' becomes 'a=1%2B2', and a server that
        // form-decodes the body reads a plus instead of a space. The body is encoded as UTF-8.
        StringEntity entity = new StringEntity(jsonObjLogoStr.replace("+", "%2B"), "UTF-8");
        request.setEntity(entity);
    }

    /**
     * MyTrustManager
     */
    @SuppressLint("TrustAllX509TrustManager")
    private static class MyTrustManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // don't check
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // don't check
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }

    /**
     * MyHostnameVerifier
     */
    @SuppressLint("AllowAllHostnameVerifier")
    private static class MyHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }

    }

    /**
     * add cookie to http request
     *
     * @param url     the url
     * @param request the request
     */
    private static void addCookie(String url, HttpUriRequest request) {
        // Sends the WebView's cookie string for the URL, so the native request carries the page's
        // cookies. When the WebView has none, any Cookie header the page supplied is kept.
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(url);
        if (!TextUtils.isEmpty(cookie)) {
            request.setHeader("Cookie", cookie);
        }
    }

    /**
     * set cookie to client
     *
     * @param url      the url
     * @param response the response
     */
    private static void setCookie(String url, HttpResponse response) {
        // Returns early when the response has no Set-Cookie headers, which avoids touching the
        // CookieManager.
        Header[] headers = response.getHeaders("Set-Cookie");

        if (headers == null || headers.length <= 0) {
            return;
        }

        CookieManager cookieManager = CookieManager.getInstance();
        for (Header header : headers) {
            if (header != null) {
                String value = header.getValue();
                // Each Set-Cookie value is stored against the request URL, not against any
                // redirect target, so the WebView later sees the cookies the native request
                // received.
                cookieManager.setCookie(url, value);
            }
        }
    }

    /**
     * handleError Call
     */
    private static void handleErrBack(JsonObject jsonObj, Activity
            context, WebView webView, int status, String message) {
        // An Error bean is built only when the params name an 'errback'. Every call in this class
        // passes status -1 and a fixed message, and an empty errback name sends nothing.
        if (context != null && jsonObj.has("errback")) {
            String errback = jsonObj.get("errback").getAsString();
            HbnbBeans.Error error = new HbnbBeans.Error();
            error.status = status;
            error.message = message;

            String errJson = new Gson().toJson(error, HbnbBeans.Error.class);

            if (!TextUtils.isEmpty(errback)) {
                HbnbUtils.executeJsCommand(context, webView, errback, errJson);
            }
        }

    }

    /**
     * 扩展https工具类
     */
    private static class SSLSocketFactoryEx extends SSLSocketFactory {

        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryEx(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);
            TrustManager tm = new MyTrustManager();
            sslContext.init(null, new TrustManager[]{tm}, null);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                                   boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
        }

    }

    /**
     * Redirect limit used when the page leaves 'maxRedirects' out.
     */
    private static final int MAX_REDIRECT_COUNT = 10;
    private static final int HTTPS_PORT = 443;
    private static final int FILE_STREAM_BUFFER_SIZE = 1024 * 8;
    /**
     * Bounds for the status ranges, where lower bounds are inclusive and upper bounds exclusive,
     * so 300 counts as a redirect and 600 falls in neither reply range.
     */
    public static final int HTTP_300 = 300;
    public static final int HTTP_400 = 400;
    public static final int HTTP_600 = 600;
}
