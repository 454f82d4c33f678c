/*
 * Holds app-wide constants used at sign-in: the client ID passed when SignInActivity constructs
 * its auth client, and the scope list it passes on every sign-in request.
 */
package com.in.skydrive.advancefree;

public final class AppConfig {

	/**
	 * The client ID that you obtained via the Microsoft Live Developer
	 * site.
	 */

    public static final String CLIENT_ID = "YOUR_LIVE_CLIENT_ID";

	/**
	 * Define the scopes your application needs here. It is recommended
	 * that you only list scopes that the application actually needs.
	 */
	public static final String[] SCOPES = new String[]{
			"wl.signin",
			"wl.basic",
			"wl.emails",
			"wl.birthday",
			"wl.offline_access",
			"wl.skydrive_update",
			"wl.share",
			"wl.contacts_photos",
			"wl.contacts_skydrive",
			"wl.skydrive"};

	/**
	 * Throwing here blocks creation even through reflection.
	 */
	private AppConfig() { throw new AssertionError("Unable to create Config object."); }
}
