/*
 * Fixed strings: the app and platform names, the shared preferences file name, the fallback
 * channel and a default host.
 */
package com.quavitia.base;

public final class Consts {
	private Consts() {}
	
	public static final String APP_NAME = "kuxuntrain";
    public static final String PLATFORM = "android";

    public static final String DATA_PREFERENCE = "dataStore";
    public static final String TEST_CHANNEL = "undefined";
    public static final String DEAFAULT_I_WWW = "http://i.example";
}
