/*
 * Validates an 18-character ID number. It checks that the first 17 characters are digits, that
 * digits 7 to 14 form a real, non-future birth date from 1900 on, and that the weighted sum modulo
 * 11 selects the final check character.
 */
package com.quavitia.dalritec.plane.model;

import java.util.Calendar;

/** Checks an 18-digit resident ID number: digits, a real birth date and the check character. */
public class IdentityCardHelper {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECKS = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public boolean isValidate18Idcard(String idcard) {
		if (idcard == null || idcard.length() != 18) {
			return false;
		}
		// The sum is taken in the same loop that checks the digits, so the later parseInt calls
		// only ever see digits.
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			char c = idcard.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
			sum += (c - '0') * WEIGHTS[i];
		}
		int year = Integer.parseInt(idcard.substring(6, 10));
		int month = Integer.parseInt(idcard.substring(10, 12));
		int day = Integer.parseInt(idcard.substring(12, 14));
		Calendar c = Calendar.getInstance();
		// Non-lenient mode makes an impossible date such as month 13 or February 30 throw when
		// getTimeInMillis computes the fields, instead of rolling over into the next month.
		c.setLenient(false);
		try {
			c.clear();
			c.set(year, month - 1, day);
			c.getTimeInMillis();
		} catch (IllegalArgumentException e) {
			return false;
		}
		if (year < 1900 || c.after(Calendar.getInstance())) {
			return false;
		}
		// The remainder picks the expected character, for example a sum of 100 gives 100 % 11 = 1,
		// which is '0'. toUpperCase also accepts a lowercase 'x'.
		return Character.toUpperCase(idcard.charAt(17)) == CHECKS[sum % 11];
	}
}
