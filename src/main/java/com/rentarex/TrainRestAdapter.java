/*
 * Provides one process-wide object that implements both train service interfaces by delegating to
 * a Retrofit instance built for a fixed host. getInstance builds it lazily, once. build wires in
 * the shared OkHttp-backed call factory, a disk cache, RxJava and Gson. Each service method
 * creates a proxy from its interface and forwards its arguments, so the request mapping comes from
 * the interface annotations.
 */
package com.rentarex;

import android.content.Context;

import com.ralrazo.Holiday;
import com.eltetor.TrainStationResult;
import com.eltetor.TrainStationSuggestResult;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.meituan.retrofit2.cache.RetrofitCache;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.http.Header;
import com.sankuai.meituan.retrofit2.http.Path;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.io.File;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 火车票事相关的RestAdapte
 */
public final class TrainRestAdapter implements TrainApiService.TrainSelectService,
        TrainApiService.TrainHolidayService {

    /**
     * Set once by getInstance and never replaced, so the Context passed first is the one whose
     * cache directory and call factory are used.
     */
    private static TrainRestAdapter sRestAdapter;

    // 国内API host
    private static final String NATIVE_API_HOST = "https://api.train.example";
    private Retrofit trainRetrofitForNative; // 国内api对应的retrofit
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes of disk cache.
     */
    private static final long CACHE_SIZE = 5 * 1024 * 1024;

    private TrainRestAdapter(Context context) {
        this.trainRetrofitForNative = build(context, NATIVE_API_HOST);
    }

    public static TrainRestAdapter getInstance(Context context){
        // Double-checked: the unlocked test skips the lock once the adapter is built, and the
        // second test inside the lock stops two threads that both saw null from each building one.
        if(sRestAdapter == null){
            synchronized (TrainRestAdapter.class) {
                if (sRestAdapter == null) {
                    sRestAdapter = new TrainRestAdapter(context);
                }
            }

        }
        return sRestAdapter;
    }

    /**
     * 构建Retrofit对象
     *
     * @param context
     * @param baseUrl
     * @return
     */
    private Retrofit build(Context context, String baseUrl) {
        // Shared with every other user of TripTrainRawCallFactory, so these requests get the same
        // query-appending interceptor.
        RawCall.Factory callFactory = TripTrainRawCallFactory.getRawCallFactory(context);

        // RxJava calls are run on Schedulers.io(), and responses are converted with Gson. Answers
        // are kept in the app's cache folder and served as each request's Cache-Control says.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .cache(new RetrofitCache(new File(context.getCacheDir(), "train_retrofit"), CACHE_SIZE))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create())
                .callFactory(callFactory)
                .build();
    }


    @Override
    public Observable<TrainStationResult> getTrainStationList(@Header("Cache-Control") String cacheControl) {
        // A fresh proxy is made per call; it holds no state of its own, so only the shared
        // Retrofit instance matters.
        return trainRetrofitForNative.create(TrainApiService.TrainSelectService.class)
                .getTrainStationList(cacheControl);
    }

    @Override
    public Observable<TrainStationSuggestResult> getStationSugList(@Query("keyword") String keyword, @Header("Cache-Control") String cacheControl) {
        return trainRetrofitForNative.create(TrainApiService.TrainSelectService.class)
                .getStationSugList(keyword, cacheControl);
    }

    @Override
    public Observable<String> reportSuggestStation(@Path("stationCode") String cityCode, @Header("Cache-Control") String cacheControl) {
        // cityCode fills the stationCode path segment.
        return trainRetrofitForNative.create(TrainApiService.TrainSelectService.class)
                .reportSuggestStation(cityCode, cacheControl);
    }

    @Override
    public Observable<Holiday> getHoliday() {
        return trainRetrofitForNative.create(TrainApiService.TrainHolidayService.class)
                .getHoliday();
    }

}
