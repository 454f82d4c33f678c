/*
 * Drives the sign-in screen with Robolectric against the stubbed sign-in and drive clients. A
 * first start shows a dialog while the session check runs, then the sign-in button. Clicking it
 * opens the browse screen listing the drive folder and finishes the sign-in screen. A start after
 * an earlier sign-in goes straight to browsing.
 */
package com.in.skydrive.advancefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.in.skydrive.advancefree.skydrive.SkyDriveActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class SignInTest extends AppTest {

	@Test
	public void theStartChecksForASessionThenSigningInListsTheDriveFolder() throws Exception {
		// One folder and one file, so the listing must hold exactly two items. The folder may list
		// them in either order, which is why the names are compared as sets below.
		new File(drive, "Trips").mkdir();
		file(drive, "notes.txt");
		SignInActivity start = Robolectric.buildActivity(SignInActivity.class).setup().get();
		// The stubbed session check answers through a delayed post on the main looper, so the
		// dialog is still up right after setup and only goes once that answer has run.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		idle();
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, start.findViewById(R.id.signInButton).getVisibility());

		start.findViewById(R.id.signInButton).performClick();
		idle();
		SkyDriveActivity browse = opened(start, SkyDriveActivity.class);
		waitFor(() -> adapter(browse).getCount() == 2);
		assertEquals(new HashSet<>(Arrays.asList("Trips", "notes.txt")),
				new HashSet<>(Arrays.asList(adapter(browse).itemAt(0).getName(), adapter(browse).itemAt(1).getName())));
		// Opening the browse screen also finishes the sign-in screen, so it is not left under the
		// browse screen.
		assertTrue(start.isFinishing());
	}

	@Test
	public void anEarlierSignInOpensTheBrowseScreenAtTheNextStart() throws Exception {
		// signIn(0) leaves a saved session behind, and the stubbed session check finds it at this
		// second start.
		signIn(0);
		SignInActivity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
		idle();
		// No click happens here: the start itself launches the browse screen.
		assertEquals(SkyDriveActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}
}
