/*
 * Ties the statistics commands into the bridge. isSupport accepts messages whose module name is
 * "stat", getInfo reports the module's name, business name and version, and getCommand makes a new
 * command for each message.
 */
package com.meituan.android.common.statistics.mtnb;

import com.meituan.android.interfaces.JsMessage;
import com.meituan.android.interfaces.JsNativeCommand;
import com.meituan.android.interfaces.JsNativeModule;

public class StatJsNativeModule implements JsNativeModule {

    @Override
    public boolean isSupport(JsMessage message) {
        return message.getModuleName().equals(MODULE_NAME);
    }

    @Override
    public JsNativeCommand getCommand(JsMessage message) {
        // A fresh instance carries no bridge, so setJsBridge must be called on it before execute.
        return new StatJsNativeCommand();
    }

    @Override
    public ModuleInfo getInfo() {
        ModuleInfo moduleInfo = new ModuleInfo();
        moduleInfo.setBusinessName(PROJECT_NAME);
        moduleInfo.setName(MODULE_NAME);
        moduleInfo.setVersion("2.2.0");
        return moduleInfo;
    }

    private static final String MODULE_NAME = "stat";
    private static final String PROJECT_NAME = "mtalog";

}
