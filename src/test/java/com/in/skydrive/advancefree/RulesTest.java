/*
 * Checks rules that need no screen: extensions and kind tests on file names, readable sizes and
 * times, items built from drive JSON, the exit dialog once the rate choice is never, and the fast
 * image loader's cache and failure callback.
 */
package com.in.skydrive.advancefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.in.skydrive.advancefree.imageloader.FastImageLoader;
import com.in.skydrive.advancefree.skydrive.ExitDialogActivity;
import com.in.skydrive.advancefree.skydrive.model.Album;
import com.in.skydrive.advancefree.skydrive.model.Folder;
import com.in.skydrive.advancefree.skydrive.model.Item;
import com.in.skydrive.advancefree.skydrive.model.PhotoItem;
import com.in.skydrive.advancefree.util.AppConstants;
import com.in.skydrive.advancefree.util.PrefsHelper;
import com.in.skydrive.advancefree.util.StorageConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RulesTest extends AppTest {

	@Test
	public void fileNamesGiveTheKindOfFile() {
		assertEquals("md", AppConstants.getExtension("notes.md"));
		// Only the part after the last dot counts, and a name with no dot gives an empty string.
		assertEquals("gz", AppConstants.getExtension("backup.tar.gz"));
		assertEquals("", AppConstants.getExtension("README"));
		AppConstants kinds = new AppConstants();
		// Kind checks ignore case, as MP4 and PDF both pass.
		assertTrue(kinds.isVideo("MP4"));
		assertFalse(kinds.isVideo("mp3"));
		assertTrue(kinds.isScript("js"));
		assertTrue(kinds.isArchive("zip"));
		assertTrue(kinds.isPdf("PDF"));
		assertFalse(kinds.isPdf("txt"));
	}

	@Test
	public void sizesAndTimesAreReadable() {
		// Sizes below 1024 stay in bytes. Larger ones take one decimal in the next unit, so 1536
		// is 1.5 KB and 5 times 1024 times 1024 is 5.0 MB.
		assertEquals("1023 B", StorageConfig.formatSize(1023));
		assertEquals("1.5 KB", StorageConfig.formatSize(1536));
		assertEquals("5.0 MB", StorageConfig.formatSize(5 * 1024 * 1024));
		// A timestamp in this format is rewritten but keeps its year, while text that doesn't
		// parse comes back unchanged.
		assertTrue(AppConstants.formatTime("2014-05-01T10:15:30+0000").contains("2014"));
		assertEquals("yesterday", AppConstants.formatTime("yesterday"));
	}

	@Test
	public void itemsAreBuiltFromTheDrivesJson() throws Exception {
		// org.json accepts the unquoted keys and values; the title drops only the last extension,
		// so my.beach.jpg gives my.beach and .jpg.
		Item photo = Item.create(new JSONObject("{type:photo,name:'my.beach.jpg',description:null}"));
		assertEquals("my.beach", ((PhotoItem) photo).getTitle());
		assertEquals(".jpg", ((PhotoItem) photo).getSuffix());
		assertNull(photo.getDescription());
		// With no from object in the JSON, the owner is still present, with an empty name rather
		// than null.
		assertEquals("", photo.getFrom().getName());
		// With no dot, the whole name is the title and the suffix is empty.
		assertEquals("README", ((PhotoItem) Item.create(new JSONObject("{type:photo,name:README}"))).getTitle());
		assertEquals("", ((PhotoItem) Item.create(new JSONObject("{type:photo,name:README}"))).getSuffix());
		assertTrue(Item.create(new JSONObject("{type:album}")) instanceof Album);
		assertTrue(Item.create(new JSONObject("{type:folder}")) instanceof Folder);
		// Any other type becomes the model File, written out in full because java.io.File is also
		// imported.
		assertTrue(Item.create(new JSONObject("{type:notebook}")) instanceof com.in.skydrive.advancefree.skydrive.model.File);
	}

	@Test
	public void afterNeverTheExitDialogOffersCancelAndExit() {
		// With nothing stored, the rate preference reads as an empty string.
		assertEquals("", PrefsHelper.getRatePreference(RuntimeEnvironment.getApplication()));
		PrefsHelper.setRatePreference(RuntimeEnvironment.getApplication(), AppConstants.RATE_NEVER);
		ExitDialogActivity exit = Robolectric.buildActivity(ExitDialogActivity.class).setup().get();
		// After never, the first button row is hidden and the later button becomes Cancel,
		// answering RESULT_CANCELED where it otherwise answers RESULT_OK.
		assertEquals(View.GONE, exit.findViewById(R.id.ll_exit_row_1).getVisibility());
		Button cancel = (Button) exit.findViewById(R.id.ed_btn_later);
		assertEquals(exit.getString(R.string.cancel), cancel.getText());
		cancel.performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());
	}

	@Test
	public void theFastLoaderCachesAndTellsOfFailures() throws Exception {
		List<String> failures = new ArrayList<>();
		FastImageLoader loader = new FastImageLoader(RuntimeEnvironment.getApplication(), failures::add);
		File picture = photo(drive, "a.jpg");
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		loader.displayImage("a", "file://" + picture.getPath(), R.drawable.icon_loading, view);
		// The placeholder is set at once, before the background load finishes.
		assertEquals(R.drawable.icon_loading, shadowOf(view.getDrawable()).getCreatedFromResId());
		waitFor(() -> loaded(view));
		// Once cached under key a, the bitmap comes back for that key even after its file is gone
		// and with any URL.
		picture.delete();
		assertSame(loader.loadBitmap("a", "file://" + picture.getPath()), loader.loadBitmap("a", "gone"));

		// An uncached key whose file is missing returns null now, and the failure reaches the
		// callback later.
		assertNull(loader.loadBitmap("b", "file://" + picture.getPath()));
		waitFor(() -> failures.size() == 1);
		assertNotNull(failures.get(0));
	}
}
