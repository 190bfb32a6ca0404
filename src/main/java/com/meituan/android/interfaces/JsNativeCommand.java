/*
 * Contract for a bridge command: execute returns a result string for a message, and each Listener
 * gets the message together with its result.
 */
package com.meituan.android.interfaces;

/** A native command that serves one bridge call. */
public interface JsNativeCommand {
    void init();

    String execute(JsMessage message);

    void addListener(Listener listener);

    void setJsBridge(JsNativeBridge jsNativeBridge);

    interface Listener {
        void onExecuted(JsMessage message, String result);
    }
}
