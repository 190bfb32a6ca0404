/*
 * Stand-in for Flutter's v1 Android embedding (io.flutter), which no registry serves: no engine and
 * no Dart code run here; the view stands in for the engine's side of the method channels (a host or
 * a test calls dispatch() where Dart would call a channel).
 */
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        // Flutter's also reads JSONObject arguments here; this stub throws for them.
        throw new ClassCastException();
    }
}
