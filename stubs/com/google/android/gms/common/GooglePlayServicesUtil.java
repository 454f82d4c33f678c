package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/** Stand-in for Play services (a program on the device): it reports the services available. */
public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS here; the library checks the device's installed services.
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int status, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Play services error " + status).create();
	}
}
