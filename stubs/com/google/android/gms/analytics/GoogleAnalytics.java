package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

/** Stand-in for the analytics service: hands out trackers that send nothing anywhere. */
public class GoogleAnalytics {

	/**
	 * New object per call; the library returns one singleton.
	 */
	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	public void enableAutoActivityReports(Application application) {
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}

	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
