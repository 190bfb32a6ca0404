package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.util.List;

/**
 * Response除去request后的一个封装
 */
public final class Response<T> {
    /**
     * 基础必选,请求地址
     */
    private final String url;
    /**
     * 返回状态,200表示正常
     */
    private final int code;
    /**
     * 错误原因
     */
    private final String reason;
    /**
     * 返回的对象
     */
    private final T body;
    /**
     * 错误时的返回数据
     */
    private final ResponseBody errorBody;
    /**
     * Response 的 headers这里也存储下
     */
    private final List<Header> headers;
    /**
     * Only success() and error() call this, so exactly one of body and errorBody is set and the
     * other is null.
     */
    Response(String url, int code, String reason, List<Header> headers, T body, ResponseBody errorBody) {
        this.url = url;
        this.code = code;
        this.reason = reason;
        this.body = body;
        this.errorBody = errorBody;
        this.headers = headers;
    }

    /**
     * Get HttpURL
     *
     * @return the request target URL
     */
    public String url() {
        return url;
    }

    /**
     * Get the HTTP Response Code. Note that this does not indicate whether the HTTP request or
     * response was successful at the application-level, only that the request was successfully
     * transmitted and received over the network.
     *
     * @return application-defined Response Code
     */
    public int code() {
        return code;
    }

    /**
     * Get HTTP Response Reason.
     *
     * @return reason phrase describing the response
     */
    public String message() {
        return reason;
    }

    /**
     * Get HTTP Response headers.
     *
     * @return HTTP Response headers
     */
    public List<Header> headers() {
        // The list passed to the constructor is returned as is, so changes made to it show through
        // here.
        return headers;
    }

    public T body() {
        return body;
    }

    /**
     * whether the status code is successful or not.
     *
     * @return true if the status code counts as a successful HTTP status
     */
    public boolean isSuccessful() {
        // This is the same check that success() and error() apply, so true here means body() holds
        // the value and errorBody() is null.
        return Utils.isSuccessfulHttp(code);
    }

    public ResponseBody errorBody() {
        return errorBody;
    }

    /**
     * Create a synthetic successful response with {@code body} as the deserialized body.
     */
    public static <T> Response<T> success(T body, RawResponse rawResponse) {
        // rawResponse must be non-null with a successful code, otherwise an exception is thrown;
        // errorBody is always null here.
        if (rawResponse == null) throw new NullPointerException("rawResponse == null");
        if (!Utils.isSuccessfulHttp(rawResponse.code())) {
            throw new IllegalArgumentException("rawResponse must be successful response");
        }
        return new Response<T>(rawResponse.url(), rawResponse.code(), rawResponse.reason(), rawResponse.headers(), body, null);
    }

    /**
     * Create a synthetic error response with {@code body} as the serialized body.
     */
    static <T> Response<T> error(ResponseBody body, RawResponse rawResponse) {
        // Both arguments must be non-null and the code must not be successful, so errorBody() is
        // non-null and body() is null.
        if (body == null) throw new NullPointerException("body == null");
        if (rawResponse == null) throw new NullPointerException("rawResponse == null");
        if (Utils.isSuccessfulHttp(rawResponse.code())) {
            throw new IllegalArgumentException("rawResponse should not be successful response");
        }
        return new Response<T>(rawResponse.url(), rawResponse.code(), rawResponse.reason(), rawResponse.headers(), null, body);
    }
}
