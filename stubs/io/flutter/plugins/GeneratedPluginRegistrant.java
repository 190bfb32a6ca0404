/*
 * Stand-in for Flutter's v1 Android embedding (io.flutter), which no registry serves: no engine and
 * no Dart code run here; the view stands in for the engine's side of the method channels (a host or
 * a test calls dispatch() where Dart would call a channel).
 */
package io.flutter.plugins;

import io.flutter.plugin.common.PluginRegistry;

/** The flutter tool writes this from the app's pub plugins; the app uses none of them here. */
public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(PluginRegistry registry) {
    }
}
