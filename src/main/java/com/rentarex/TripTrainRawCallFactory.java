/*
 * Builds, once, a RawCall factory backed by an OkHttp client whose single interceptor appends the
 * string from KxSysInfoUtils.getUrlWrapper to every request URL. Callers share the returned
 * factory, and the Context captured by the interceptor is the one given on the first call.
 */
package com.rentarex;

import android.content.Context;

import com.quavitia.analyst.utils.KxSysInfoUtils;
import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Retrofit call factory singleton, backed by OkHttp3.
 */
public class TripTrainRawCallFactory {

    private static RawCall.Factory nvCallFactory;

    private TripTrainRawCallFactory(){}

    public static RawCall.Factory getRawCallFactory(final Context context) {
        // Same double-checked pattern: later calls return the cached factory, and their context
        // argument is not used.
        if(nvCallFactory == null) {
            synchronized (TripTrainRawCallFactory.class) {
                if(nvCallFactory == null){
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .addInterceptor(new Interceptor() {
                                @Override
                                public Response intercept(Chain chain) throws IOException {
                                    Request request = chain.request();
                                    // getUrlWrapper is called again for every request rather than
                                    // once.
                                    String urlString = request.url().toString();
                                    // 在请求地址后追加公共参数
                                    String apiUrl;
                                    // Chooses the joiner so the URL stays well formed: "/station?"
                                    // gets the string appended directly, "/station/new?keyword=bj"
                                    // gets "&" first, and "/station" gets "?" first.
                                    if (urlString.endsWith("?")) {
                                        apiUrl = urlString + KxSysInfoUtils.getUrlWrapper(context);
                                    } else if (urlString.contains("?")) {
                                        apiUrl = urlString + "&" + KxSysInfoUtils.getUrlWrapper(context);
                                    } else {
                                        apiUrl = urlString + "?" + KxSysInfoUtils.getUrlWrapper(context);
                                    }

                                    Request newRequest = request
                                            .newBuilder()
                                            .url(apiUrl)
                                            .build();
                                    // Only the URL changes; the method, headers and body come from
                                    // the original request.
                                    return chain.proceed(newRequest);
                                }
                            })
                            .build();
                    nvCallFactory = OkHttp3CallFactory.create(okHttpClient);
                }
            }
        }
        return nvCallFactory;
    }

}
