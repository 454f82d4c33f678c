package com.in.skydrive.advancefree.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keys of the app's "Prefs_ad" preferences, and the mark of a browse session that a screen holds
 * open: init() sets it, release() clears it.
 */
public class PrefKeys {
	public static final String OPEN_COUNT = "open_count";
	private final SharedPreferences prefs;
	private final String sessionKey;

	public PrefKeys(Context context, String sessionKey) {
		this.prefs = context.getSharedPreferences("Prefs_ad", Context.MODE_PRIVATE);
		this.sessionKey = sessionKey;
	}

	public void init() {
		prefs.edit().putBoolean(sessionKey, true).apply();
	}

	public void release() {
		prefs.edit().remove(sessionKey).apply();
	}
}
