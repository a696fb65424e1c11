/*
 * Writes a debug log line tagged with the caller's simple class name and prefixed with its method
 * name.
 */
package com.norraria.util;

import android.util.Log;

public class ALog {

	public static void out() {
		out("");
	}

	public static void out(String message) {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		// When called via out(), frame 1 is ALog itself, so frame 2 is used instead.
		if (caller.getClassName().equals(ALog.class.getName())) {
			caller = new Throwable().getStackTrace()[2];
		}
		String cls = caller.getClassName();
		Log.d(cls.substring(cls.lastIndexOf('.') + 1), caller.getMethodName() + " " + message);
	}
}
