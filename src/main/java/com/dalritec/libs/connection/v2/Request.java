/*
 * Describes one HTTP call (method, parameter string, URL and the Handler that receives its
 * results) and turns it into an Apache HttpUriRequest when a worker runs it. Subclasses supply the
 * three callbacks, which the queue posts to the stored handler: started first, then either
 * successful with the body text or error with the exception message. equals and hashCode let the
 * queues recognise a request that is already waiting or running.
 */
package com.dalritec.libs.connection.v2;

import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public abstract class Request {
    /**
     * 发起请求
     * @param rt
     */
    public abstract void onRequestStarted(SclConnection.RequestTask rt);

    /**
     * 响应错误
     * @param rt
     * @param eMsg
     */
    public abstract void onRequestError(SclConnection.RequestTask rt, String eMsg);

    /**
     * 响应成功
     * @param rt
     * @param result
     */
    public abstract void onRequestSccessful(SclConnection.RequestTask rt, String result);

    private RequestMethod method;
    private String params;
    private String url;
    private Handler handler;

    public Request(RequestMethod method, String params, String url, Handler handler) {
        set(method, params, url, handler);
    }

    /**
     * Overwrites all four fields. A request that is already queued keeps its place but is executed
     * and compared with the new values.
     */
    public void set(RequestMethod method, String params, String url, Handler handler) {
        this.method = method;
        this.params = params;
        this.url = url;
        this.handler = handler;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public String getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    public Handler getHandler() {
        return handler;
    }

    public HttpUriRequest getHttpUriRequest() {
        HttpUriRequest httpUriRequest;
        switch (method) {
            case GET:
            default:
                // params is appended after a '?' unless it is null, the text "null" in any letter
                // case, or empty.
                String realUrl = url;
                if (params != null && !"null".equals(params.toLowerCase()) && !"".equals(params)) {
                    realUrl += "?" + params;
                }
                httpUriRequest = new HttpGet(realUrl);
                break;
            case POST:
                List<NameValuePair> formParams = new ArrayList<NameValuePair>();
                if (params != null) {
                    // The string is read as name=value pairs joined by '&'. A piece is kept only
                    // if splitting on '=' gives exactly two parts with a non-blank name, so "a=1"
                    // becomes (a, 1) while "a=", "a", "=1" and "a=1=2" are dropped. Values are
                    // taken as written and then form-encoded in UTF-8.
                    String[] parms = params.split("&");
                    if (parms != null && parms.length > 0) {
                        for (String p : parms) {
                            String[] pp = p.split("=");
                            if (pp != null && pp.length == 2 && pp[0].trim().length() > 0) {
                                formParams.add(new BasicNameValuePair(pp[0], pp[1]));
                            }
                        }
                    }
                }
                HttpPost httpPost = new HttpPost(url);
                try {
                    // If UTF-8 were unsupported, the exception is only printed and the POST goes
                    // out with no body.
                    httpPost.setEntity(new UrlEncodedFormEntity(formParams, HTTP.UTF_8));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                httpUriRequest = httpPost;
                break;
        }
        return httpUriRequest;
    }

    @Override
    public boolean equals(Object ro) {
        if (ro != null && ro instanceof Request) {
            Request req = (Request) ro;
            // The handler is compared by identity, so the same call aimed at two different
            // handlers counts as two requests.
            if (req.getHandler() == handler) {
                if (req.getMethod() == method) {
                    if (req.getParams() == null ? params == null : req.getParams().equals(params)) {
                        if (req.getUrl().equals(url)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field's hash is multiplied by 17 and added to 37, covering the same four fields
        // that equals compares.
        int hash = 37;
        hash += 17 * handler.hashCode();
        hash += 17 * method.hashCode();
        hash += 17 * params.hashCode();
        hash += 17 * url.hashCode();
        return hash;
    }
}
