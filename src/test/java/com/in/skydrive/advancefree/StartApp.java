/*
 * The test runs with native graphics on a 360 by 640 dp xhdpi screen, so the drawn picture holds
 * real pixels at that size. start() builds whatever activity the manifest marks as launcher and
 * runs the main looper for two seconds. It then walks the decor view's tree with printTexts and
 * draws the same tree into a bitmap.
 */
package com.in.skydrive.advancefree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a phone's launcher does (README): the manifest's launcher activity, left to
 * settle; prints the texts on the screen and writes a picture of it (system property start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher entry comes from the manifest, so a change of launcher activity needs no
		// change here. If no activity declares the launcher category this is null, and the next
		// line throws.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// A fixed two-second idle runs the posts that fall due within that time, so answers posted
		// with a delay arrive before the screen is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getName());
		printTexts(root);
		// At xhdpi (2 pixels per dp) the 360 by 640 dp screen is 720 by 1280 pixels. A decor view
		// with zero width or height would make createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		String file = System.getProperty("start.png", "target/start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The quality value of 100 has no effect for PNG, which is lossless.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + file);
	}

	private static void printTexts(View view) {
		// A hidden or gone view ends the walk for its whole subtree, so texts in visible children
		// under it are not printed either.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Button is a TextView too, so labelled buttons print here, while empty texts print
		// nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
