/*
 * Checks sharing files into the app. A share intent carrying file or content URIs is given to the
 * start screen, which opens the upload screen, and each upload must land in the drive folder byte
 * for byte. The tests cover single and multiple shares, shares made before signing in, a provider
 * answering with or without a file path, and files that can't be read.
 */
package com.in.skydrive.advancefree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.in.skydrive.advancefree.actionsend.ReceiveActionSendActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

public class ShareTest extends AppTest {

	private static Intent share(String action, String type, File... files) {
		Intent intent = new Intent(action).setType(type);
		ArrayList<Uri> uris = new ArrayList<>();
		for (File file : files)
			uris.add(Uri.fromFile(file));
		// One file goes as a single Uri extra and several as a list, matching ACTION_SEND and
		// ACTION_SEND_MULTIPLE.
		return files.length == 1 ? intent.putExtra(Intent.EXTRA_STREAM, uris.get(0)) : intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
	}

	/** Shares into the app's start; signs in there when there is no earlier session. */
	private static ReceiveActionSendActivity receive(Intent shared, boolean signIn) {
		SignInActivity start = Robolectric.buildActivity(SignInActivity.class, shared).setup().get();
		idle();
		// Without an earlier session, the start screen waits for sign-in before passing the share
		// on.
		if (signIn) {
			start.findViewById(R.id.signInButton).performClick();
			idle();
		}
		return opened(start, ReceiveActionSendActivity.class);
	}

	private void assertUploaded(File... files) throws Exception {
		for (File file : files) {
			File uploaded = new File(drive, file.getName());
			// Uploads run in the background, so each file is awaited before its bytes are
			// compared.
			waitFor(uploaded::exists);
			assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(uploaded.toPath()));
		}
	}

	@Test
	public void anImageSharedAfterAnEarlierSignInIsUploaded() throws Exception {
		// Signs in once over the empty drive, leaving a session that the share reuses.
		signIn(0);
		File image = photo(tmp.getRoot(), "shared.jpg");
		ReceiveActionSendActivity upload = receive(share(Intent.ACTION_SEND, "image/jpeg", image), false);
		assertUploaded(image);
		waitFor(upload::isFinishing);
		assertEquals(upload.getString(R.string.uploaded_count, 1), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void documentsSharedBeforeSigningInAreUploadedAfterIt() throws Exception {
		File pdf = file(tmp.getRoot(), "a.pdf");
		File doc = file(tmp.getRoot(), "b.pdf");
		receive(share(Intent.ACTION_SEND_MULTIPLE, "application/pdf", pdf, doc), true);
		assertUploaded(pdf, doc);
	}

	/** Another app's provider of shared files, answering with the rows the test gives it. */
	public static class Provider extends ContentProvider {
		/**
		 * Static because the system creates the provider. A test fills this before sharing, and
		 * every query returns the same cursor.
		 */
		static MatrixCursor rows;

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return rows; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static Intent shareContent(String type, String column, String... row) {
		// A cursor with one column; passing no values leaves it without rows.
		Provider.rows = new MatrixCursor(new String[] {column});
		if (row.length > 0)
			Provider.rows.addRow(row);
		return new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://shared/1"));
	}

	@Test
	public void filesSharedThroughAProviderAreUploadedOrSaySo() throws Exception {
		// Registers the provider under the authority that the content URIs name.
		Robolectric.setupContentProvider(Provider.class, "shared");
		signIn(0);
		File pdf = file(tmp.getRoot(), "c.pdf");
		receive(shareContent("application/pdf", "_data", pdf.getPath()), false);
		assertUploaded(pdf);
		// The upload must close the cursor it queried.
		assertTrue(Provider.rows.isClosed());

		// No row, or no file path column.
		assertCouldNotFetch(shareContent("image/png", "_data"));
		assertCouldNotFetch(shareContent("image/png", "_display_name", "d.png"));
		// Only c.pdf reached the drive; the failed shares uploaded nothing.
		assertEquals(1, drive.list().length);
	}

	private static void assertCouldNotFetch(Intent shared) throws InterruptedException {
		ShadowToast.reset();
		// The upload screen finishes once it has reported the error.
		waitFor(receive(shared, false)::isFinishing);
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.errorCouldNotFetchFileForSharing)));
		assertTrue(Provider.rows.isClosed());
	}

	@Test
	public void anUnreadableFileOrNoFileListSaysSo() throws Exception {
		signIn(0);
		String error = RuntimeEnvironment.getApplication().getString(R.string.errorCouldNotFetchFileForSharing);
		// A file URI whose file doesn't exist.
		ReceiveActionSendActivity upload = receive(share(Intent.ACTION_SEND, "application/pdf", new File(tmp.getRoot(), "gone.pdf")), false);
		waitFor(upload::isFinishing);
		assertTrue(ShadowToast.showedToast(error));
		assertEquals(0, drive.list().length);

		ShadowToast.reset();
		// Shared text is turned away while the screen starts, so it is already finishing without a
		// wait, with the same error.
		upload = receive(share(Intent.ACTION_SEND, "text/plain", file(tmp.getRoot(), "note.txt")), false);
		assertTrue(upload.isFinishing());
		assertEquals(error, ShadowToast.getTextOfLatestToast());
	}
}
