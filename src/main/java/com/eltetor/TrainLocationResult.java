/*
 * Holds the answer of a location lookup as nested beans: data carries a station list, and each
 * entry keeps its telecode, city id and name, the iscity flag, stationJianpin, stationPinyin and
 * station name. All fields are private with getters only, so instances are filled by
 * deserialisation, and @Keep stops shrinking from removing or renaming them.
 */
package com.eltetor;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * A located city with its stations (Gson bean).
 */
@Keep
public class TrainLocationResult implements Serializable {

    private DataBean data;

    public DataBean getData() {
        // Null when the response had no data field, so check it before calling getStationList.
        return data;
    }

    @Keep
    public static class DataBean implements Serializable {
        private List<StationListBean> stationList;

        public List<StationListBean> getStationList() {
            return stationList;
        }

        @Keep
        public static class StationListBean implements Serializable {
            private String stationTelecode;
            private int meituanCityId;
            private String cityName;
            private boolean iscity;
            private String stationJianpin;
            private String stationPinyin;
            private String stationName;

            public String getStationTelecode() {
                return stationTelecode;
            }

            public int getMeituanCityId() {
                return meituanCityId;
            }

            public String getCityName() {
                return cityName;
            }

            public boolean isIscity() {
                return iscity;
            }

            public String getStationJianpin() {
                return stationJianpin;
            }

            public String getStationPinyin() {
                return stationPinyin;
            }

            public String getStationName() {
                return stationName;
            }
        }
    }
}
