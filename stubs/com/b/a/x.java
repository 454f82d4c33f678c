package com.b.a;

import android.content.Context;

/** Stand-in for a signed-in session of the sign-in service (see t); it keeps the app's context. */
public class x {
	final Context a;

	x(Context context) {
		a = context;
	}
}
