package com.in.skydrive.advancefree.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The PIN and the view settings, kept in the app's default preferences; the settings screen
 * (R.xml.pref_support) writes the settings and gives their defaults.
 */
public class PinStorage {
	private static final String KEY_PIN = "pin";
	private final SharedPreferences prefs;

	public PinStorage(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getPin() {
		return prefs.getString(KEY_PIN, null);
	}

	public void savePin(String pin) {
		prefs.edit().putString(KEY_PIN, pin).apply();
	}

	public boolean isPinEnabled() {
		String pin = getPin();
		return pin != null && pin.length() != 0;
	}

	/** 0: the app's own fast loader; 1: the request-based loader. */
	public int getLoaderType() {
		return getInt("loader_type");
	}

	public int getImageLoaderType() {
		return getLoaderType();
	}

	/** 0: small thumbnails; 1: album-size thumbnails. */
	public int getThumbnailMode() {
		return getInt("thumbnail_mode");
	}

	/** 0: small thumbnails in the browse cells; 1: normal-size pictures. */
	public int getThumbnailQuality() {
		return getInt("thumbnail_quality");
	}

	/** 0: normal size; 1: the original picture. */
	public int getImageQuality() {
		return getInt("image_quality");
	}

	/** 0: center-crop, 1: center-inside, 2: fit-xy. */
	public int getThumbnailScaleType() {
		return getInt("thumbnail_scale_type");
	}

	/** 0: small cells; 1: large cells. */
	public int getGridSize() {
		return getInt("grid_size");
	}

	private int getInt(String key) {
		return Integer.parseInt(prefs.getString(key, "0"));
	}
}
