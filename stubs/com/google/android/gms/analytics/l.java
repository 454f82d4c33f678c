package com.google.android.gms.analytics;

import java.util.Map;

/** Stand-in for the analytics tracker's base: a plain stand-in that sends nothing anywhere. */
public class l {

	public void b(String screenName) {
	}

	public void a(Map<String, String> hit) {
	}
}
