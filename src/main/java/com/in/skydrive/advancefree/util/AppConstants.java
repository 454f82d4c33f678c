package com.in.skydrive.advancefree.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Shared constants and helpers: the platform typefaces, file name rules for the item icons, unit
 * and time formatting, and the rate choices of the exit dialog.
 */
public class AppConstants {
	public static final String RATE_LATER = "rate_later";
	public static final String RATE_NEVER = "rate_never";
	// The drive's time stamps, e.g. "2014-05-01T10:15:30+0000".
	public static final String DRIVE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
	private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "wmv", "webm", "m4v", "mpg", "mpeg", "flv");
	private static final List<String> SCRIPT = Arrays.asList("js", "html", "htm", "css", "php", "py", "sh", "bat", "java", "c", "cpp", "h", "cs", "rb", "pl", "xml", "json");
	private static final List<String> ARCHIVE = Arrays.asList("zip", "rar", "7z", "tar", "gz", "tgz", "bz2");

	public static Typeface getTypeface(Context context) {
		return Typeface.create("sans-serif-light", Typeface.NORMAL);
	}

	public static Typeface getTitleTypeface(Context context) {
		return Typeface.create("sans-serif-condensed", Typeface.BOLD);
	}

	public static Typeface getLabelTypeface(Context context) {
		return Typeface.create("sans-serif", Typeface.BOLD);
	}

	public static void showError(String message, Activity activity) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}

	public static float dpToPx(int dp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/** The part of a file name after its last dot, e.g. "md" for "notes.md"; "" when it has none. */
	public static String getExtension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** The drive's updated_time as a readable local date and time; the text as given if it is no such time. */
	public static String formatTime(String updatedTime) {
		try {
			return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
					.format(new SimpleDateFormat(DRIVE_TIME_FORMAT, Locale.US).parse(updatedTime));
		} catch (ParseException | NullPointerException e) {
			return updatedTime == null ? "" : updatedTime;
		}
	}

	public boolean isVideo(String extension) {
		return VIDEO.contains(extension.toLowerCase(Locale.US));
	}

	public boolean isScript(String extension) {
		return SCRIPT.contains(extension.toLowerCase(Locale.US));
	}

	public boolean isArchive(String extension) {
		return ARCHIVE.contains(extension.toLowerCase(Locale.US));
	}

	public boolean isPdf(String extension) {
		return extension.equalsIgnoreCase("pdf");
	}
}
