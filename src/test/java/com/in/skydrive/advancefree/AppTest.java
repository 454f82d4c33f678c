/*
 * Base for the app's Robolectric tests. Before each test it makes a fresh temporary drive folder,
 * points the drive.root system property at it, resets two static switches and registers the audio
 * service's binder so that binding succeeds. Subclasses fill the folder with photo and file, start
 * the app through signIn, then drive the screens with tap, clickMenu, opened and the lookup
 * helpers. Work done off the main thread is awaited with waitFor, which polls while advancing the
 * main looper, so asynchronous listing and image loading can finish.
 */
package com.in.skydrive.advancefree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.GridView;

import com.in.skydrive.advancefree.skydrive.SkyDriveActivity;
import com.in.skydrive.advancefree.skydrive.SkyDriveItemAdapter;
import com.in.skydrive.advancefree.skydrive.audiocontrol.AudioPlaybackService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Starts the app as the system does, over a drive folder of the test's own. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected File drive;

	@Before
	public void setUpDrive() throws IOException {
		drive = tmp.newFolder("drive");
		// Set before any activity is built, so the signed-in screen lists this test's folder and
		// no other.
		System.setProperty("drive.root", drive.getPath());
		// Static flags outlive a test, and one test switches to list view, so each test restarts
		// online and in grid mode.
		SignInActivity.offlineMode = false;
		SkyDriveActivity.isGridView = true;
		// The system hands a bound service's binder to the app; Robolectric needs to be told it.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), AudioPlaybackService.class),
				Robolectric.buildService(AudioPlaybackService.class).create().get().onBind(null));
	}

	protected static File photo(File folder, String name) throws IOException {
		File file = new File(folder, name);
		// A 40 by 30 JPEG of zero-valued pixels, real enough to decode as a thumbnail or viewer
		// page.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	protected static File file(File folder, String name) throws IOException {
		// The content is "text of " plus the name, so each file has non-empty bytes that the
		// upload tests can compare.
		return Files.write(new File(folder, name).toPath(), ("text of " + name).getBytes()).toFile();
	}

	/** Lets the main thread run for a second, as the sign-in service's answers take a round trip. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Waits for work done off the main thread, letting the main thread run meanwhile. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The limit is ten seconds of wall time. Each round sleeps so background threads can
		// progress, then runs 250 ms of main-looper time so their posted results are delivered.
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
	}

	/** Opens the activity that `from` started last, as the system would. */
	protected static <T extends Activity> T opened(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails if a different activity was started, and throws if none was, since next is then
		// null.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Starts the app, signs in and waits for the browse screen to list `count` items. */
	protected static SkyDriveActivity signIn(int count) throws InterruptedException {
		SignInActivity start = Robolectric.buildActivity(SignInActivity.class).setup().get();
		idle();
		start.findViewById(R.id.signInButton).performClick();
		idle();
		SkyDriveActivity browse = opened(start, SkyDriveActivity.class);
		// The listing arrives asynchronously, so the wait is on the adapter's count; a test whose
		// drive root holds six entries passes 6.
		waitFor(() -> adapter(browse).getCount() == count);
		return browse;
	}

	protected static GridView grid(SkyDriveActivity browse) {
		return (GridView) browse.findViewById(R.id.grid_view);
	}

	protected static SkyDriveItemAdapter adapter(SkyDriveActivity browse) {
		return (SkyDriveItemAdapter) grid(browse).getAdapter();
	}

	protected static int position(SkyDriveActivity browse, String name) {
		// The adapter is re-read on each step; names compare exactly and the first match wins.
		for (int i = 0; i < adapter(browse).getCount(); i++)
			if (adapter(browse).itemAt(i).getName().equals(name))
				return i;
		throw new AssertionError(name + " is not listed");
	}

	protected static void tap(SkyDriveActivity browse, String name) {
		// Fires the grid's item-click listener for the named item's position, with no cell view
		// and id 0.
		grid(browse).performItemClick(null, position(browse, name), 0);
	}

	/** Whether the view shows a picture that has loaded, not the loading placeholder. */
	protected static boolean loaded(ImageView view) {
		// A null drawable counts as not loaded; otherwise the drawable's source resource id must
		// differ from the loading placeholder's.
		return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.icon_loading;
	}

	protected static ShadowWebView web(Activity activity, int id) {
		return shadowOf((WebView) activity.findViewById(id));
	}

	/** Picks the toolbar's menu item with the title, as a user does. */
	protected static void clickMenu(Activity activity, int titleRes) {
		Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		// Titles are compared with the resolved string resource, and the first matching item is
		// the one chosen.
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equals(activity.getString(titleRes))) {
				activity.onOptionsItemSelected(menu.getItem(i));
				return;
			}
		throw new AssertionError("no menu item " + activity.getString(titleRes));
	}
}
