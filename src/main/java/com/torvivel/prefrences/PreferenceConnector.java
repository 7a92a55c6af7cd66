/*
 * Static helpers store and read string and boolean values in one private preferences file, which
 * each method opens through getSharedPreferences; writes use commit, which saves synchronously
 * before returning.
 */
package com.torvivel.prefrences;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceConnector {
	
	public static void writeString(Context context, String key, String value) {
		SharedPreferences.Editor editor = readPreferences(context).edit();
		editor.putString(key, value);
		editor.commit();
	}
		
	public static String readString(Context context, String key) {
		// A missing key reads as the empty string, so it can't be told apart from a stored empty
		// value.
		return readPreferences(context).getString(key, "");
	}

	public static void writeBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = readPreferences(context).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean readBoolean(Context context, String key) {
		// A missing key reads as false.
		return readPreferences(context).getBoolean(key, false);
	}

	private static SharedPreferences readPreferences(Context context) {
		return context.getSharedPreferences("BALADE_TON_CHIN", Context.MODE_PRIVATE);
	}
	
	/**
	  * Gets a string from the prefs file
	  */
	 public static String getStringFromSharedPref(Context context, String key, String defaultVal) {
		 // Opens the same file as readPreferences, so it returns what writeString stored but lets
		 // the caller choose the default.
		 SharedPreferences sharedpreferences = context.getSharedPreferences("BALADE_TON_CHIN", Context.MODE_PRIVATE);
		 return sharedpreferences.getString(key, defaultVal);
		 }
}
