/*
 * Small helpers of the payment and marketplace screens: a random whole number in a range, and a
 * null-safe value for fields that must not be null.
 */
package com.sytetix.lib.utility;

import java.util.Random;

public class ServiceUtility {

	private static final Random random = new Random();

	/** A random int from min to max, both included. */
	public static int randInt(int min, int max) {
		return random.nextInt(max - min + 1) + min;
	}

	/** The value itself, or an empty string when it is null. */
	public static Object chkNull(Object value) {
		return value == null ? "" : value;
	}
}
