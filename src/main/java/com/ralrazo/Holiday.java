/*
 * Mirrors the holiday answer as nested beans that have getters only, so the JSON parser fills
 * their fields. @Keep keeps the field names intact for that parser.
 */
package com.ralrazo;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of GET /holiday (Gson bean): a notice and the marked dates, each "yyyy-MM-dd" with its
 * icon text, style ("1" work day, "2" holiday) and holiday name.
 */
@Keep
public class Holiday implements Serializable {

    private String message;
    private DataBean data;

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    @Keep
    public static class DataBean implements Serializable {
        private String notice;
        /**
         * Null when the answer has no dateList, because Gson leaves missing fields unset.
         */
        private List<DateListBean> dateList;

        public String getNotice() {
            return notice;
        }

        public List<DateListBean> getDateList() {
            return dateList;
        }

        @Keep
        public static class DateListBean implements Serializable {
            private String date;
            private String icon;
            /**
             * Kept as text, so compare it with "1" and "2" as strings.
             */
            private String style;
            private String holiday;

            public String getDate() {
                return date;
            }

            public String getIcon() {
                return icon;
            }

            public String getStyle() {
                return style;
            }

            public String getHoliday() {
                return holiday;
            }
        }
    }
}
