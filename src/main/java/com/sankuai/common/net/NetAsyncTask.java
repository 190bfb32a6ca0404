/*
 * Base for RoboGuice SafeAsyncTask jobs that run one Apache HttpClient request and turn the
 * response stream into a T. A subclass supplies getRequest, and the caller sets the URL, params,
 * Convertor and an optional TaskListener before running the task. call fetches the response
 * through getResponse, converts it and releases the stream, and lifecycle callbacks go to the
 * listener. The request is kept in a field so cancel can abort it, and NetTask reports I/O
 * failures after such an abort as interruptions.
 */
package com.sankuai.common.net;

import android.app.Application;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.sankuai.common.net.exception.MTConnectException;
import com.sankuai.common.net.exception.MTTimeoutException;
import com.sankuai.common.net.interceptor.ProgressInterceptor;
import com.sankuai.common.utils.ApnSetUtils;
import com.sankuai.common.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import roboguice.util.Ln;
import roboguice.util.SafeAsyncTask;

/**
 * Description: 自定义的网络异步任务
 */
public abstract class NetAsyncTask<T> extends SafeAsyncTask<T> {
    /**
     * Prefix for URLs that are empty or start with "/"; setUrl reads it at that moment, so it must
     * be set before tasks are configured.
     */
    public static String BASE_URL = ""; // 基准地址,所有的页面


    /**
     * Static fields filled by injection; they must be in place before any constructor runs,
     * because each constructor passes them to ApnSetUtils.setAPN.
     */
    @Inject
    protected static HttpClient sClient;

    @Inject
    protected static Application sApplication;

    protected String mUrl; // 请求地址
    protected String[] mParams; //参数
    protected Convertor<T> mConvertor; // 结果转换器
    /**
     * Written by getResponse before the request executes, so cancel and NetTask can see and abort
     * the live request.
     */
    protected HttpUriRequest mRequest; // 请求
    protected TaskListener<T> mListener; // 任务监听器
    private ProgressInterceptor.ProgressListener mProgressListener; //进度监听器

    public NetAsyncTask() {
        ApnSetUtils.setAPN(sApplication, sClient);
    }

    public NetAsyncTask(String mUrl) {
        this();
        this.setUrl(mUrl);
    }

    public NetAsyncTask(String mUrl, String[] mParams) {
        this();
        this.setUrl(mUrl);
        this.setParams(mParams);
    }

    public NetAsyncTask<T> setConvertor(Convertor<T> convertor) {
        this.mConvertor = convertor;
        return this;
    }

    public NetAsyncTask<T> setUrl(String url) {
        this.mUrl = url;
        String base = BASE_URL;
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = base;
        } else if (mUrl.startsWith("/")) {
            mUrl = base + mUrl;
        }
        return this;
    }

    public NetAsyncTask<T> setParams(String[] params) {
        this.mParams = params;
        return this;
    }

    public NetAsyncTask<T> setListener(TaskListener<T> listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * 设置进度
     *
     * @param progressListener
     * @return
     */
    public NetAsyncTask<T> setProgressListener(ProgressInterceptor.ProgressListener progressListener) {
        this.mProgressListener = progressListener;
        return this;
    }

    /**
     * 获取输入流
     *
     * @param paramHttpResponse 网络响应
     * @return 输入流
     * @throws IllegalStateException
     * @throws IOException
     */
    protected InputStream getInputStream(HttpResponse paramHttpResponse) throws IllegalStateException,
            IOException {
        return paramHttpResponse.getEntity().getContent();
    }

    /**
     * 获取请求
     *
     * @return 请求
     * @throws Exception
     */
    protected abstract HttpUriRequest getRequest() throws Exception;

    /**
     * 获取上下文对象
     *
     * @return
     */
    protected HttpContext getHttpContext() {

        HttpContext httpContext = new BasicHttpContext();

        // Without a progress listener the context carries no attributes; with one, it stores the
        // listener and a Long 50 under the keys "progress" and "gap" for code that reads this
        // context.
        if (mProgressListener != null) {
            httpContext.setAttribute("progress", mProgressListener);
            httpContext.setAttribute("gap", 50L);
        }
        return httpContext;
    }

    protected HttpResponse getResponse() throws Exception {
        mRequest = getRequest();
        Ln.d("----------" + mUrl); // 日志输出
        if (mProgressListener != null) {
            // 设置进度通知开始
            mProgressListener.updateProgress(new ProgressInterceptor.ProgressEvent());
        }
        // Connection failures become MTConnectException and timeouts become MTTimeoutException,
        // both built from the message only; other exceptions pass through unchanged.
        try {
            // 执行请求
            return sClient.execute(mRequest, getHttpContext());
        } catch (UnknownHostException e) { // 主机不可达异常
            throw new MTConnectException(e.getMessage());
        } catch (HttpHostConnectException e) { // 主机连接异常
            throw new MTConnectException(e.getMessage());
        } catch (ConnectTimeoutException e) { //连接超时异常
            throw new MTTimeoutException(e.getMessage());
        } catch (SocketTimeoutException e) { // 读取超时，Http地址请求超时
            throw new MTTimeoutException(e.getMessage());
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // 取消时中止请求
        if (mayInterruptIfRunning && mRequest != null) {
            mRequest.abort();
        }
        return future != null ? future.cancel(mayInterruptIfRunning) : true;
    }

    @Override
    protected void onException(Exception e) {
        if (mListener != null) {
            mListener.onException(e);
        }
    }

    @Override
    protected void onFinally() {
        if (mListener != null) {
            mListener.onFinally();
        }
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onPreExcute();
        }
    }

    @Override
    protected void onInterrupted(Exception e) {
        // Without a listener, interruption and success fall back to SafeAsyncTask's default
        // handling, while exceptions, start and finish are simply dropped.
        if (mListener != null) {
            mListener.onInterrupted(e);
        } else {
            super.onInterrupted(e);
        }
    }

    @Override
    protected void onSuccess(T t) throws Exception {
        if (mListener != null) {
            mListener.onSuccess(t);
        } else {
            super.onSuccess(t);
        }
    }

    @Override
    public T call() throws Exception {
        HttpResponse response = getResponse();

        InputStream inputStream = null;
        try {
            // mConvertor must be set before the task runs.
            inputStream = getInputStream(response);

            return mConvertor.convert(inputStream);
        } catch (Exception e) {
            throw e;
        } finally {

            // The stream is closed even when conversion fails, and the entity is then consumed so
            // the connection can be reused; consuming is skipped after an abort.
            IOUtils.close(inputStream);

            if(mRequest != null && !mRequest.isAborted()) {
                response.getEntity().consumeContent();
            }
        }
    }

    protected Task<T> newTask() {
        return new NetTask<T>(this);
    }

    private static class NetTask<T> extends Task<T> {
        /**
         * @param parent Task
         */
        public NetTask(SafeAsyncTask<T> parent) {
            super(parent);
        }

        @Override
        protected void doException(Exception e) throws Exception {
            // An I/O error caused by cancel's abort is replaced with InterruptedIOException, so
            // the base Task handles it as an interruption and it reaches onInterrupted instead of
            // onException.
            if (e instanceof IOException) { // 如果是IO异常
                // 如果请求已被中止
                HttpUriRequest request = ((NetAsyncTask<?>) parent).mRequest;
                if (request != null && request.isAborted()) {
                    // 抛出中断异常
                    e = new InterruptedIOException();
                }
            }
            super.doException(e);
        }
    }

}
