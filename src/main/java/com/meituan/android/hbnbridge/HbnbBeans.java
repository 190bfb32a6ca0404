/*
 * Groups the data holders exchanged over the hybrid bridge, each a nested class with public fields
 * marked @HbnbJsonBean; the outer class only serves as a namespace. Fields with defaults,
 * OSVersion.os and HBNBVersion.version, keep them unless the caller or a parser overwrites them.
 * RemoteMenuItem accepts its callback under either of two JSON keys.
 */
package com.meituan.android.hbnbridge;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@HbnbJsonBean
public final class HbnbBeans {

    /**
     * Private constructor; the class is never instantiated.
     */
    private HbnbBeans() {};

    @HbnbJsonBean
    public static class LoginUserInfo {
        public long userId;
        public String userName;
        public String userToken;
    }

    @HbnbJsonBean
    public static class LoginErrorBean {
        public static final int DEFAULT_ERROR = -1;
        public int status;
        public String message;
    }

    @HbnbJsonBean
    public static class RangeItem implements Serializable {
        public String start;
        public String finish;
    }

    @HbnbJsonBean
    public static class TimeRange {
        public int start;
        public int end;
    }

    @HbnbJsonBean
    public static class PlaneOption {
        public String label;
        public String name;
        public List<Label> values;

        /**
         * Declared without static, so each Label instance belongs to an enclosing PlaneOption
         * instance.
         */
        @HbnbJsonBean
        public class Label {
            public String label;
            public String value;
            public boolean checked;
        }
    }

    @HbnbJsonBean
    public static class TrainModelRow {
        public static final String FROM = "from";
        public static final String TO = "to";
        public static final String INSIDE = "inside";
        public static final String OUTSIDE = "outside";
        public String type;
        public List<String> value;
    }

    @HbnbJsonBean
    public static class OSVersion {
        public String version;
        /**
         * Preset to "android", so only version needs to be filled.
         */
        public String os = "android";
    }

    @HbnbJsonBean
    public static class HBNBVersion {
        /**
         * Filled from HBNB_VERSION, a compile-time constant, so its position at the end of the
         * class does not matter.
         */
        public String version = HBNB_VERSION;
    }

    @HbnbJsonBean
    public static class HttpResponse61 {
        public int statusCode;
        public String body;
        public List<String> headers;
    }

    @HbnbJsonBean
    public static class HttpResponse {
        public int status;
        public String responseText;
        public Map<String, List<String>> responseHeader;
    }

    @HbnbJsonBean
    public static class UserInfo {
        public long userId;
        public String userName;
        public String userToken;
    }

    @HbnbJsonBean
    public static class Error {
        public int status;
        public String message;
    }

    @HbnbJsonBean
    public static class Location {
        public double longitude;
        public double latitude;
        public float accuracy;
        public long timestamp;
    }

    @HbnbJsonBean
    public static class City {
        public long cityId;
        public String cityName;
        public String cityPinyin;
    }

    @HbnbJsonBean
    public static class SingleSelectorItemMenu {
        public String label;
        public String value;
        public boolean active;
        public String callback;
    }

    @HbnbJsonBean
    public static class ButtonItem {
        public String label;
        public String value;
        public String callback;

        /**
         * Exact, case-sensitive match; a null value gives false.
         */
        public boolean isYes() {
            return "yes".equals(value);
        }
    }

    @HbnbJsonBean
    public static class RemoteMenuItem {
        public String name;
        public String type;
        private String callback;
        /**
         * Gson fills this field from the JSON key success_callback rather than from the field
         * name.
         */
        @SerializedName("success_callback")
        private String travelCallback;
        public String icon;
        public String color;
        public String text;

        /**
         * Prefers callback and falls back to travelCallback; returns null when neither was set.
         */
        public String getCallback() {
            return callback != null ? callback : travelCallback;
        }
    }

    public static final String HBNB_VERSION = "2.0.0";
}
