// Stand-in for the Umeng common library: its logging switch.
package com.umeng.common;

public class Log {
	public static boolean LOG = false;

	private Log() {
	}
}
