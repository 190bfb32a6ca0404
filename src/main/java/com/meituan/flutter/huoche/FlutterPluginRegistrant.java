/*
 * Registers the app's three channel plugins with a plugin registry at most once per registry.
 * alreadyRegisteredWith claims a marker key named after this class on the first call, and later
 * calls find that key and return early. Each plugin gets its own registrar, keyed by the prefix
 * plus its class name.
 */
package com.meituan.flutter.huoche;

import io.flutter.plugin.common.PluginRegistry;

public class FlutterPluginRegistrant {
    public static final String PLUGIN_ID = "com.sankuai.flutter.plugins.";


    public static void registerWith(PluginRegistry registry) {
        if (alreadyRegisteredWith(registry)) {
            return;
        }


        FlutterUriPlugin.registerWith(registry.registrarFor(PLUGIN_ID + FlutterUriPlugin.class.getCanonicalName()));
        FlutterLogoutPlugin.registerWith(registry.registrarFor(PLUGIN_ID + FlutterLogoutPlugin.class.getCanonicalName()));
        FlutterCrashHandlerPlugin.registerWith(registry.registrarFor(PLUGIN_ID + FlutterCrashHandlerPlugin.class.getCanonicalName()));

    }

    private static boolean alreadyRegisteredWith(PluginRegistry registry) {
        final String key = FlutterPluginRegistrant.class.getCanonicalName();
        if (registry.hasPlugin(key)) {
            return true;
        }
        // Requesting a registrar under the marker key is what records it, so hasPlugin reports
        // true on the next call.
        registry.registrarFor(key);
        return false;

    }


}
