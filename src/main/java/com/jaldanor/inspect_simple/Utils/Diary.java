/*
 * Writes a message to the Android log at error level under tag "Diary".
 */
package com.jaldanor.inspect_simple.Utils;

import android.util.Log;

public class Diary {

	
	public static void Out(String text){
		Log.e("Diary", text);
	}
}
