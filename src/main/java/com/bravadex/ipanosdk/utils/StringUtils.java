/*
 * Pure time arithmetic on compact hhmmss strings, with no date attached.
 */
package com.bravadex.ipanosdk.utils;

public class StringUtils {

	/**
	 * Shifts a six-digit hhmmss time by whole seconds, carrying through minutes and hours and
	 * wrapping the day. The result always has six digits.
	 */
	public static String timeprocess(String time, int seconds) {
		// The first six characters must be digits, otherwise this throws NumberFormatException.
		// Any characters after the sixth are ignored.
		int total = Integer.parseInt(time.substring(0, 2)) * 3600 + Integer.parseInt(time.substring(2, 4)) * 60
				+ Integer.parseInt(time.substring(4, 6)) + seconds;
		// The double modulo keeps negative totals inside 0 to 86399. For example, "000000" shifted
		// by -2 gives -2, which becomes 86398 and formats as "235958".
		total = ((total % 86400) + 86400) % 86400;
		return String.format("%02d%02d%02d", total / 3600, total / 60 % 60, total % 60);
	}
}
