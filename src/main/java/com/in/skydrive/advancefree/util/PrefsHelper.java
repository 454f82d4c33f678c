package com.in.skydrive.advancefree.util;

import android.content.Context;
import android.preference.PreferenceManager;

/** The exit dialog's rate choice (AppConstants.RATE_LATER or RATE_NEVER). */
public class PrefsHelper {
	private static final String KEY_RATE = "rate_preference";

	public static void setRatePreference(Context context, String choice) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_RATE, choice).apply();
	}

	/** The stored choice, or "" when there is none. */
	public static String getRatePreference(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_RATE, "");
	}
}
