/*
 * Stand-in for Flutter's v1 Android embedding (io.flutter), which no registry serves: no engine and
 * no Dart code run here; the view stands in for the engine's side of the method channels (a host or
 * a test calls dispatch() where Dart would call a channel).
 */
package io.flutter.plugin.common;

/**
 * Flutter's passes ByteBuffer messages, not method-call handlers.
 */
public interface BinaryMessenger {
    /** Sets (or, with null, clears) the handler of the named channel's calls. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);
}
