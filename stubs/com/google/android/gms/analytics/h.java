package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the analytics hit builders: builds an empty hit. */
public class h {

	public static class a {

		public Map<String, String> a() {
			return new HashMap<>();
		}
	}
}
