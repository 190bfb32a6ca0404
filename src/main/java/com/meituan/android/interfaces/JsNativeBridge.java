/*
 * Delivers a command's response string back to the page's script.
 */
package com.meituan.android.interfaces;

/** The bridge side that carries a command's answer back to the page. */
public interface JsNativeBridge {
    void jsResponseCallback(String response);
}
