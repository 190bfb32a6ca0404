/*
 * Contract for a group of bridge commands: isSupport tells whether a message belongs to the
 * module, getCommand gives the command that runs it, and getInfo describes the module.
 */
package com.meituan.android.interfaces;

/** A named group of native commands offered to pages over the bridge. */
public interface JsNativeModule {
    boolean isSupport(JsMessage message);

    JsNativeCommand getCommand(JsMessage message);

    ModuleInfo getInfo();

    /**
     * Mutable description of a module by business name, name and version; all three start as null.
     */
    class ModuleInfo {
        private String businessName;
        private String name;
        private String version;

        public String getBusinessName() {
            return businessName;
        }

        public void setBusinessName(String businessName) {
            this.businessName = businessName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
