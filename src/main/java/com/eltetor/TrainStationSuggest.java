/*
 * A read-only bean for one suggestion row: station code, name, city, the stationJianPi and
 * stationPinyin fields, the display text and a nested HightLight span. With no setters, instances
 * come only from deserialisation.
 */
package com.eltetor;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * A typed-search suggestion of /station/new (Gson bean): display is the row's text, hightLight
 * the part of it that matched.
 */
@Keep
public class TrainStationSuggest implements Serializable {

    private String stationCode;
    private String stationName;
    private String cityName;
    private String stationJianPi;
    private String stationPinyin;
    private String display;
    /**
     * Null when the server sent no highlight, so check it before reading start and length.
     */
    private HightLight hightLight;

    public String getStationCode() {
        return stationCode;
    }

    public String getStationName() {
        return stationName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getStationJianPi() {
        return stationJianPi;
    }

    public String getStationPinyin() {
        return stationPinyin;
    }

    public String getDisplay() {
        return display;
    }

    public HightLight getHightLight() {
        return hightLight;
    }

    @Keep
    public static class HightLight implements Serializable {
        /**
         * start is an offset into display and length the span's size, e.g. start 2 and length 3
         * cover display characters 2 to 4.
         */
        private int start;
        private int length;

        public int getStart() {
            return start;
        }

        public int getLength() {
            return length;
        }
    }
}
