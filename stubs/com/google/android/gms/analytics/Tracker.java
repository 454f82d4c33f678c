package com.google.android.gms.analytics;

/** Stand-in for the analytics tracker: sends nothing anywhere. */
public class Tracker extends l {

	Tracker() {
	}

	public void a(boolean reportExceptions) {
	}
}
