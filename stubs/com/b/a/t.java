package com.b.a;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the sign-in service client: there is no account. Signing in succeeds for any client
 * id, and the session it makes is kept in the app's preferences, so that the next check for an
 * existing session finds it. As a remote service would, it answers on the main thread after a
 * round trip.
 */
public class t {
	private static final long ROUND_TRIP_MS = 300;
	private final Context c;
	private final String clientId;
	private final Handler main = new Handler(Looper.getMainLooper());

	public t(Context context, String clientId) {
		this.c = context.getApplicationContext();
		this.clientId = clientId;
	}

	/** Checks for an existing session. */
	public void a(Iterable<String> scopes, v listener) {
		answer(prefs().getBoolean(clientId, false) ? ae.CONNECTED : ae.NOT_CONNECTED, listener);
	}

	/** Signs in. */
	public void a(Activity activity, Iterable<String> scopes, v listener) {
		prefs().edit().putBoolean(clientId, true).apply();
		answer(ae.CONNECTED, listener);
	}

	private SharedPreferences prefs() {
		return c.getSharedPreferences("com.b.a.t", Context.MODE_PRIVATE);
	}

	private void answer(final ae status, final v listener) {
		main.postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.a(status, status == ae.CONNECTED ? new x(c) : null, null);
			}
		}, ROUND_TRIP_MS);
	}
}
