/*
 * Logs each message at error level under the fixed tag Diary.
 */
package com.jaldanor.inspect_normal.NormalUtils;

import android.util.Log;

public class Diary {
	public static void Out(String tags) {

		Log.e("Diary", tags);

	}
}
