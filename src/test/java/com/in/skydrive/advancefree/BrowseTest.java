/*
 * Exercises the browse screen over a drive whose root holds six entries: the Trips folder (holding
 * a photo and a text file), plus a photo, a pdf, a text file, an mp3 and an mp4. Each test signs
 * in and waits until all six are listed. It then checks folder navigation, which screen each kind
 * of file opens, audio playback, cell contents in grid and list modes, view settings, long-press
 * selection, and the exit dialog's result.
 */
package com.in.skydrive.advancefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.in.skydrive.advancefree.skydrive.ExitDialogActivity;
import com.in.skydrive.advancefree.skydrive.PhotoViewer;
import com.in.skydrive.advancefree.skydrive.SkyDriveActivity;
import com.in.skydrive.advancefree.skydrive.WebActivity;
import com.in.skydrive.advancefree.util.AppConstants;
import com.in.skydrive.advancefree.util.StorageConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BrowseTest extends AppTest {
	private File trips;

	@Before
	public void fillDrive() throws Exception {
		// Six root entries in all, hence signIn(6); the Trips cell shows its count of 2.
		trips = new File(drive, "Trips");
		trips.mkdir();
		photo(trips, "beach.jpg");
		file(trips, "plan.txt");
		photo(drive, "sea.jpg");
		file(drive, "Q&A.pdf");
		file(drive, "notes.txt");
		file(drive, "song.mp3");
		file(drive, "clip.mp4");
	}

	@Test
	public void opensASubfolderAndComesBackToTheRoot() throws Exception {
		SkyDriveActivity browse = signIn(6);
		tap(browse, "Trips");
		// The listing is replaced asynchronously by the two entries inside Trips.
		waitFor(() -> adapter(browse).getCount() == 2);
		assertEquals("Trips", ((android.support.v7.widget.Toolbar) browse.findViewById(R.id.toolbar)).getSubtitle());
		position(browse, "beach.jpg");

		// Back from a subfolder reloads the root, as the count returning to 6 shows, rather than
		// opening the exit dialog.
		browse.onBackPressed();
		waitFor(() -> adapter(browse).getCount() == 6);
		assertEquals(browse.getString(R.string.drive_root), SkyDriveActivity.subtitles.get(SkyDriveActivity.subtitleKey));
	}

	@Test
	public void opensPhotosInTheViewerAndFilesInTheWebView() throws Exception {
		SkyDriveActivity browse = signIn(6);
		tap(browse, "sea.jpg");
		// photoList holds only the one root photo, because beach.jpg sits inside Trips.
		assertEquals(PhotoViewer.class.getName(), shadowOf(browse).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, SkyDriveActivity.photoList.size());
		assertEquals("sea.jpg", SkyDriveActivity.selectedPhoto.getName());

		tap(browse, "Q&A.pdf");
		WebActivity pdf = opened(browse, WebActivity.class);
		// Because the name contains an &, this equality holds only if the file URI is escaped when
		// it is placed in the viewer page's url query parameter.
		String link = Uri.fromFile(new File(drive, "Q&A.pdf")).toString();
		assertEquals(link, Uri.parse(web(pdf, R.id.webBrowserView).getLastLoadedUrl()).getQueryParameter("url"));
		tap(browse, "notes.txt");
		WebActivity text = opened(browse, WebActivity.class);
		assertEquals("file://" + new File(drive, "notes.txt").getPath(), web(text, R.id.webBrowserView).getLastLoadedUrl());
	}

	@Test
	public void playsAudioThroughTheBoundService() throws Exception {
		String song = "file://" + new File(drive, "song.mp3").getPath();
		// Registers a 60-second track with no preparation delay for this data source, so the
		// shadow player can prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Captures each player the app creates, so the first one can be inspected after the tap.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		SkyDriveActivity browse = signIn(6);
		// The extra idle lets the bound service's connection be delivered before the tap plays the
		// song.
		idle();

		tap(browse, "song.mp3");
		idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(DataSource.toDataSource(song), players.get(0).getDataSource());
	}

	@Test
	public void cellsShowTheKindAndTheListShowsTheDetailLine() throws Exception {
		SkyDriveActivity browse = signIn(6);
		assertIcon(R.drawable.icon_folder, cell(browse, "Trips"));
		assertEquals("2", ((TextView) cell(browse, "Trips").findViewById(R.id.grid_view_tv_count)).getText());
		assertIcon(R.drawable.icon_pdf, cell(browse, "Q&A.pdf"));
		// Text has no icon of its own, so it gets the generic icon, and its extension is written
		// out in upper case with a leading dot.
		assertIcon(R.drawable.icon_unknown, cell(browse, "notes.txt"));
		assertEquals(".TXT", ((TextView) cell(browse, "notes.txt").findViewById(R.id.grid_view_tv_extention)).getText());
		assertIcon(R.drawable.icon_audio, cell(browse, "song.mp3"));
		ImageView thumbnail = (ImageView) cell(browse, "sea.jpg").findViewById(R.id.skyDriveItemIcon);
		// Photo cells start with the loading placeholder; the wait passes once the decoded
		// thumbnail replaces it.
		waitFor(() -> loaded(thumbnail));

		clickMenu(browse, R.string.list_view);
		assertFalse(SkyDriveActivity.isGridView);
		View row = cell(browse, "Q&A.pdf");
		String detail = ((TextView) row.findViewById(R.id.lv_tv_detail)).getText().toString();
		// Everything up to and including the first "- " must be the formatted size; the length
		// check only requires more text after it.
		assertEquals(StorageConfig.formatSize(new File(drive, "Q&A.pdf").length()) + " - ", detail.substring(0, detail.indexOf("- ") + 2));
		assertTrue(detail.length() > 12);
		// The owner shown is the JVM's user.name, the account that created the files.
		assertEquals(System.getProperty("user.name"), ((TextView) row.findViewById(R.id.lv_tv_detail_2)).getText());
	}

	@Test
	public void theViewSettingsTakeEffect() throws Exception {
		// Preference values are strings. Scale type 2 yields FIT_XY and grid size 1 yields 133 dp
		// cells, as asserted below, and with loader type 1 thumbnails must still load.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("thumbnail_scale_type", "2").putString("grid_size", "1").putString("loader_type", "1").apply();
		SkyDriveActivity browse = signIn(6);
		View cell = cell(browse, "sea.jpg");
		ImageView thumbnail = (ImageView) cell.findViewById(R.id.skyDriveItemIcon);
		assertEquals(ImageView.ScaleType.FIT_XY, thumbnail.getScaleType());
		assertEquals((int) AppConstants.dpToPx(133, browse), cell.getLayoutParams().height);
		waitFor(() -> loaded(thumbnail));
	}

	@Test
	public void aLongPressSelectsAndDeselects() throws Exception {
		SkyDriveActivity browse = signIn(6);
		int position = position(browse, "notes.txt");
		// The long-click listener is called directly; the grid_layer overlay marks a selected
		// cell.
		grid(browse).getOnItemLongClickListener().onItemLongClick(grid(browse), null, position, 0);
		assertEquals(View.VISIBLE, cell(browse, "notes.txt").findViewById(R.id.grid_layer).getVisibility());
		// A second long press on the same item toggles the selection off.
		grid(browse).getOnItemLongClickListener().onItemLongClick(grid(browse), null, position, 0);
		assertEquals(View.GONE, cell(browse, "notes.txt").findViewById(R.id.grid_layer).getVisibility());
	}

	@Test
	public void backAtTheRootLeavesOnlyWhenTheExitDialogSaysSo() throws Exception {
		SkyDriveActivity browse = signIn(6);
		// At the root, back opens the exit dialog instead of finishing.
		browse.onBackPressed();
		ExitDialogActivity exit = opened(browse, ExitDialogActivity.class);
		exit.findViewById(R.id.ed_btn_later).performClick();
		// With no rate choice stored, the later button answers RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());

		Intent ask = new Intent(browse, ExitDialogActivity.class);
		// Results are fed back by hand; RESULT_CANCELED keeps the screen, and only RESULT_OK
		// finishes it.
		shadowOf(browse).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertFalse(browse.isFinishing());
		shadowOf(browse).receiveResult(ask, Activity.RESULT_OK, null);
		assertTrue(browse.isFinishing());
	}

	private static View cell(SkyDriveActivity browse, String name) {
		// Builds a fresh cell with no view to reuse, so it reflects the current mode and
		// selection.
		return adapter(browse).getView(position(browse, name), null, grid(browse));
	}

	private static void assertIcon(int drawable, View cell) {
		assertEquals(drawable, shadowOf(((ImageView) cell.findViewById(R.id.skyDriveItemIcon)).getDrawable()).getCreatedFromResId());
	}
}
