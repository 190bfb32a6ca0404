/*
 * Immutable value object for one bridge call. It holds the module and method names a command is
 * looked up by, and the data, left as an unparsed string for the command to read.
 */
package com.meituan.android.interfaces;

/**
 * One call from a page's script over the native bridge: the module it names, the method and the
 * JSON data it carries.
 */
public class JsMessage {
    private final String moduleName;
    private final String methodName;
    private final String data;

    public JsMessage(String moduleName, String methodName, String data) {
        this.moduleName = moduleName;
        this.methodName = methodName;
        this.data = data;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getData() {
        return data;
    }
}
