/*
 * Drives the PIN lock and the settings screen. It covers setting a PIN from the settings, the lock
 * that the next start then shows, right and wrong entries, and the credits and third-party notice
 * pages. The helpers act on the latest shown dialog (the PinDialog that PinEntry shows) and on the
 * settings list.
 */
package com.in.skydrive.advancefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.in.skydrive.advancefree.skydrive.WebViewActivity;
import com.in.skydrive.advancefree.util.PinStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PinTest extends AppTest {

	/** Picks the settings item with the key, as a user does. */
	private static void pick(SettingsActivity settings, String key) {
		// Matches the preference object itself rather than its title, and clicks every position
		// that holds it.
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == settings.findPreference(key))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
	}

	private static void enter(String pin) {
		// Only the most recent dialog is used, so an earlier PIN dialog is never typed into.
		PinDialog dialog = (PinDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.pin_field)).setText(pin);
		dialog.findViewById(R.id.pin_ok).performClick();
	}

	private static String message() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pin_message)).getText().toString();
	}

	@Test
	public void aPinSetInTheSettingsLocksTheNextStart() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		pick(settings, "set_pin");
		PinEntry entry = opened(settings, PinEntry.class);
		assertEquals(entry.getString(R.string.pin_mode_create), message());
		enter("1234");
		assertEquals(entry.getString(R.string.pin_mode_confirm), message());
		// A mismatched confirmation sends the flow back to create; the next two matching entries
		// then set the PIN.
		enter("9999");
		assertEquals(entry.getString(R.string.pin_mode_create), message());
		enter("1234");
		enter("1234");
		assertEquals(entry.getString(R.string.pin_created), ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());

		// Only create() runs. With a PIN stored, the start screen finishes at once and hands over
		// to PinEntry.
		SignInActivity start = Robolectric.buildActivity(SignInActivity.class).create().get();
		assertTrue(start.isFinishing());
		assertEquals(PinEntry.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theRightPinOpensTheAppAndAWrongOneSaysSo() {
		// Stores the PIN directly, skipping the creation flow.
		new PinStorage(RuntimeEnvironment.getApplication()).savePin("1234");
		SignInActivity start = Robolectric.buildActivity(SignInActivity.class).create().get();
		PinEntry entry = opened(start, PinEntry.class);
		assertEquals(entry.getString(R.string.pin_mode_verify), message());
		// A wrong PIN only shows a toast and keeps the entry screen open.
		enter("0000");
		assertEquals(entry.getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
		assertFalse(entry.isFinishing());
		enter("1234");
		assertTrue(entry.isFinishing());
		// The right PIN reopens the start screen, which now stays and shows the sign-in button
		// once its checks settle.
		SignInActivity unlocked = opened(entry, SignInActivity.class);
		assertFalse(unlocked.isFinishing());
		idle();
		assertTrue(unlocked.findViewById(R.id.signInButton).isShown());
	}

	@Test
	public void theSettingsOpenTheCreditsAndTheThirdPartyNotice() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		pick(settings, "credits");
		Activity credits = opened(settings, WebViewActivity.class);
		// The page is given whole: its colours' "#" would end a data URL.
		String page = web(credits, R.id.mywebview).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains(credits.getString(R.string.sp_thanks)) && page.endsWith("</html>"));
		pick(settings, "third_party_notice");
		Activity notice = opened(settings, WebViewActivity.class);
		// The notice is a bundled asset loaded by URL, unlike the credits page.
		assertEquals("file:///android_asset/www/third_party.html", web(notice, R.id.mywebview).getLastLoadedUrl());
	}
}
