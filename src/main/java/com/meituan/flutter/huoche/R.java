package com.meituan.flutter.huoche;

public final class R {
    public static final class mipmap {
        public static final int ic_launcher = 2130903040;
    }

    public static final class style {
        public static final int LaunchTheme = 2131361989;
    }

    public static final class drawable {
        public static final int launch_background = 2130837726;
    }
}
