/*
 * Declares one instance method, gradualToHide, whose body does nothing.
 */
package com.quavitia.dalritec.hotel.util;

public class AnimTools {
	public void gradualToHide() {
	}

}
