/*
 * Writes the given message to the Android log at error level, tagged "Diary".
 */
package com.jaldanor.inspect.Util;

import android.util.Log;

public class Diary {
    public static void Out(String string) {
        Log.e("Diary", string);
    }
}
