/*
 * Wraps android.util.Log behind a single static threshold. Each method forwards only when LEVEL is
 * at or below the matching android.util.Log priority, and the format overloads call String.format
 * only after that check passes, so discarded messages are never formatted.
 */
package com.quaroto.cloudcamera;

public class Log {
	
	/**
	 * Larger than every android.util.Log priority, so with this LEVEL all calls are dropped.
	 * Setting LEVEL to android.util.Log.DEBUG, for example, lets d, i, w and e through but not v.
	 */
	public static final int DISABLED = Integer.MAX_VALUE;

	/**
	 * The currently set logging level. Uses {@link #DISABLED} by default.
	 */
	public static int LEVEL = DISABLED;

	public static void e(String tag, String msg) {
		if (LEVEL <= android.util.Log.ERROR) 
			android.util.Log.e(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (LEVEL <= android.util.Log.WARN)
			android.util.Log.w(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (LEVEL <= android.util.Log.INFO)
			android.util.Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (LEVEL <= android.util.Log.DEBUG)
			android.util.Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (LEVEL <= android.util.Log.VERBOSE)
			android.util.Log.v(tag, msg);
	}

	public static void e(String tag, String msgFmt, Object... msgParams) {
		if (LEVEL <= android.util.Log.ERROR)
			android.util.Log.e(tag, String.format(msgFmt, msgParams));
	}

	public static void w(String tag, String msgFmt, Object... msgParams) {
		if (LEVEL <= android.util.Log.WARN)
			android.util.Log.w(tag, String.format(msgFmt, msgParams));
	}

	public static void i(String tag, String msgFmt, Object... msgParams) {
		if (LEVEL <= android.util.Log.INFO)
			android.util.Log.i(tag, String.format(msgFmt, msgParams));
	} 

	public static void d(String tag, String msgFmt, Object... msgParams) {
		if (LEVEL <= android.util.Log.DEBUG)
			android.util.Log.d(tag, String.format(msgFmt, msgParams));
	}

	public static void v(String tag, String msgFmt, Object... msgParams) {
		if (LEVEL <= android.util.Log.VERBOSE)
			android.util.Log.v(tag, String.format(msgFmt, msgParams));
	}
}
