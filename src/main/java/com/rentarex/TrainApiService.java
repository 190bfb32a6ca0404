/*
 * Declares the Retrofit interfaces for the train station list, station suggestions, suggestion
 * reporting and holiday data, each returning an RxJava Observable. Paths are relative to the base
 * URL of whichever Retrofit instance creates them, and the enclosing class only groups them.
 */
package com.rentarex;

import com.ralrazo.Holiday;
import com.eltetor.TrainStationResult;
import com.eltetor.TrainStationSuggestResult;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Header;
import com.sankuai.meituan.retrofit2.http.Path;
import com.sankuai.meituan.retrofit2.http.Query;

import rx.Observable;

/**
 * 火车票API内部接口定义
 */
public final class TrainApiService {

    private TrainApiService() {
    }

    /**
     * 服务于国内列表选择器
     */
    public interface TrainSelectService {

        /**
         * 国内车站列表
         */
        @GET("/station")
        Observable<TrainStationResult> getTrainStationList(@Header("Cache-Control") String cacheControl);

        /**
         * 国内城市联想
         */
        @GET("/station/new")
        Observable<TrainStationSuggestResult> getStationSugList(@Query("keyword") String keyword, @Header("Cache-Control") String cacheControl);

        /**
         * Puts stationCode into the path and takes the response body as a plain String; the caller
         * chooses the Cache-Control header value.
         */
        @GET("/station/recordSearchStation/{stationCode}")
        Observable<String> reportSuggestStation(@Path("stationCode") String stationCode, @Header("Cache-Control") String cacheControl);
    }

    /**
     * 服务于国内日历选择器
     */
    public interface TrainHolidayService {
        /**
         * 假期数据
         */
        @GET("/holiday")
        Observable<Holiday> getHoliday();
    }

}
