/*
 * Checks the photo viewer opened from the browse screen. It covers downloading the shown photo
 * into the app's folder on external storage, finding that photo again when browsing offline,
 * reporting failed downloads and saves, and pinch-zooming the full-screen view. openPhoto adds
 * sea.jpg, signs in over however many entries the drive then holds, taps the photo and waits for
 * its page to load.
 */
package com.in.skydrive.advancefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.in.skydrive.advancefree.skydrive.PhotoViewer;
import com.in.skydrive.advancefree.skydrive.SkyDriveActivity;
import com.in.skydrive.advancefree.skydrive.model.PhotoItem;
import com.in.skydrive.advancefree.util.StorageConfig;
import com.in.skydrive.advancefree.widget.ZoomableImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class PhotoViewerTest extends AppTest {

	private PhotoViewer openPhoto() throws Exception {
		photo(drive, "sea.jpg");
		// Counting the folder after adding sea.jpg lets a test add other photos before calling
		// this.
		SkyDriveActivity browse = signIn(drive.list().length);
		tap(browse, "sea.jpg");
		PhotoViewer viewer = opened(browse, PhotoViewer.class);
		ImageView page = (ImageView) viewer.findViewById(R.id.image);
		waitFor(() -> loaded(page));
		return viewer;
	}

	@Test
	public void aDownloadedPhotoIsFoundOffline() throws Exception {
		PhotoViewer viewer = openPhoto();
		clickMenu(viewer, R.string.download_this);
		File saved = new File(Environment.getExternalStorageDirectory(), StorageConfig.FOLDER_NAME + "/sea_0-normal.jpg");
		// The download runs in the background, so the test polls for the saved file.
		waitFor(saved::exists);

		// The next start: offline browsing is chosen while the session is being checked.
		SignInActivity start = Robolectric.buildActivity(SignInActivity.class).setup().get();
		((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		start.findViewById(R.id.btn_offilnebrowsing).performClick();
		SkyDriveActivity offline = opened(start, SkyDriveActivity.class);
		// Offline, only downloaded files are listed, so the one saved photo is the sole item.
		waitFor(() -> adapter(offline).getCount() == 1);
		assertTrue(adapter(offline).itemAt(0) instanceof PhotoItem);
		assertEquals("sea_0-normal.jpg", adapter(offline).itemAt(0).getName());
	}

	@Test
	public void aFailedDownloadSaysFailed() throws Exception {
		photo(drive, "sky.jpg");
		PhotoViewer viewer = openPhoto();
		// Deleting the source after its page has loaded makes the download fail while the viewer
		// still shows the photo.
		new File(drive, "sea.jpg").delete();
		clickMenu(viewer, R.string.download_this);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(viewer.getString(R.string.failed)));
		// The progress dialog must be dismissed once the download fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The download folder exists but holds nothing, so no partial file is left behind.
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), StorageConfig.FOLDER_NAME).list().length);
	}

	@Test
	public void aDownloadIsSavedUnderItsOwnPhotosNameAndAFailedSaveSaysSo() throws Exception {
		photo(drive, "sky.jpg");
		PhotoViewer viewer = openPhoto();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.photo_viewer_pager);
		clickMenu(viewer, R.string.download_this);
		// Switches to the other page (0 to 1 or 1 to 0) right after asking, so the saved name must
		// come from the photo shown at the click, not from the page shown later.
		pager.setCurrentItem(1 - pager.getCurrentItem());
		File folder = new File(Environment.getExternalStorageDirectory(), StorageConfig.FOLDER_NAME);
		waitFor(() -> folder.list().length == 1);
		assertEquals("sea_0-normal.jpg", folder.list()[0]);

		// The download folder can't be written.
		new File(folder, "sea_0-normal.jpg").delete();
		folder.delete();
		// A plain file now stands where the folder was, so creating or writing anything inside it
		// fails.
		folder.createNewFile();
		// Clears earlier toasts so the wait below sees only this attempt's message.
		ShadowToast.reset();
		clickMenu(viewer, R.string.download_this);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(viewer.getString(R.string.failed)));
	}

	@Test
	public void fullScreenZoomsWithAPinch() throws Exception {
		PhotoViewer viewer = openPhoto();
		clickMenu(viewer, R.string.full_screen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ZoomableImageView zoomable = (ZoomableImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// Lets layout run so the fitted scale is in place before it is read.
		idle();
		float before = scale(zoomable);

		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		pointers[1].id = 1;
		// One finger lands at (100,100) and a second joins 50 px away on the diagonal. The second
		// then moves out to 300 in steps of 50, so the span grows from about 71 px to 424 px,
		// roughly sixfold, well past the 1.5 asked for.
		zoomable.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The pointer index 1 is packed into the action bits to mark the second finger going down.
		zoomable.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), pointers, 50));
		for (int spread = 100; spread <= 300; spread += 50)
			zoomable.dispatchTouchEvent(pinch(t += 20, MotionEvent.ACTION_MOVE, pointers, spread));
		assertTrue(scale(zoomable) > before * 1.5);
	}

	private static MotionEvent pinch(long time, int action, MotionEvent.PointerProperties[] pointers, int spread) {
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[0].x = 100;
		coords[0].y = 100;
		coords[1].x = 100 + spread;
		coords[1].y = 100 + spread;
		// Both pointers are in every event, and time serves as both down time and event time. The
		// remaining arguments set the meta and button state to 0, the precisions to 1, and the
		// device, edge flags, source and flags to 0.
		return MotionEvent.obtain(time, time, action, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static float scale(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		// Only the x scale is read, since the pinch scales x and y by the same factor.
		return values[Matrix.MSCALE_X];
	}
}
