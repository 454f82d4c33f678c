/*
 * Keeps process-wide state shared by the activities: a static self-reference for context lookups,
 * the auth client, connect client and session that SignInActivity stores after a CONNECTED result,
 * and a browser activity reference. Analytics trackers are created lazily, one per TrackerId, and
 * cached in a map. A static list records active FileObservers so that all of them can be stopped
 * together.
 */
package com.in.skydrive.advancefree;

import android.app.Application;
import android.content.Context;
import android.os.FileObserver;

import com.b.a.t;
import com.b.a.w;
import com.b.a.x;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.in.skydrive.advancefree.skydrive.SkyDriveActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveSdkSampleApplication extends Application {
	private static ArrayList<FileObserver> fileObservers = new ArrayList<>();
	private t authClient;
	private w connectClient;
	private x session;
	private static final String TRACKING_ID = "UA-00000000-0";
	SkyDriveActivity browser;
	private static LiveSdkSampleApplication instance;

	public static Context getAppContext() {
		return instance;
	}

	@Override
	public void onCreate() {

		// Loads and initializes the AsyncTask class on the main thread during startup; any failure
		// is ignored.
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {

		}
		super.onCreate();
		// Set after super.onCreate, so getAppContext returns null until the application has been
		// created.
		instance = this;
	}

	public enum TrackerId{APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER}

	HashMap<TrackerId,Tracker> trackers = new HashMap<TrackerId, Tracker>();

	public void setBrowser(SkyDriveActivity browser){
		this.browser = browser;
	}

	public SkyDriveActivity getBrowser(){
		// When no browser was registered, a fresh instance is returned, so callers never get null.
		return this.browser!= null?this.browser:new SkyDriveActivity();
	}

	public t getAuthClient() {
		return this.authClient;
	}

	public w getConnectClient() {
		return connectClient;
	}

	public x getSession() {
		return this.session;
	}

	public void setAuthClient(t authClient) {
		this.authClient = authClient;
	}

	public void setConnectClient(w connectClient) {
		this.connectClient = connectClient;
	}

	public void setSession(x session) {
		this.session = session;
	}

	/**
	 * Synchronized so that concurrent first requests for one ID build a single tracker. Each new
	 * tracker installs an ExceptionReporter that wraps the current default handler, so requesting
	 * APP_TRACKER and then GLOBAL_TRACKER chains two reporters.
	 */
	synchronized public Tracker
	getTracker(TrackerId trackerId) {
		if (!trackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.enableAutoActivityReports(this);
			Tracker t;
			if (trackerId == TrackerId.APP_TRACKER) {
				t = analytics.newTracker(TRACKING_ID);
			}
			else if (trackerId == TrackerId.GLOBAL_TRACKER) {
				 t = analytics.newTracker(R.xml.global_tracker);
			}
			else {
				t = analytics.newTracker(R.xml.ecommerce_tracker);
			}
			t.a(true);
			Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(t, Thread.getDefaultUncaughtExceptionHandler(),
					getApplicationContext());

			// Make myHandler the new default uncaught exception handler.
			Thread.setDefaultUncaughtExceptionHandler(myHandler);
			trackers.put(trackerId, t);

		}
		return trackers.get(trackerId);
	}

	public static void startObserving(FileObserver fo) {
		fileObservers.add(fo);
		fo.startWatching();
	}

	public static void stopObserving(FileObserver fo) {
		fo.stopWatching();
		fileObservers.remove(fo);
	}

	public static void stopAllObservers() {
		for (FileObserver fo : fileObservers)
			fo.stopWatching();
		fileObservers.clear();
	}

}
