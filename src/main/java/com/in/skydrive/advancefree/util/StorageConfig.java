package com.in.skydrive.advancefree.util;

import java.io.File;
import java.util.Locale;

/** The download folder and file helpers. */
public class StorageConfig {
	/** The download folder, under external storage. */
	public static final String FOLDER_NAME = "DriveBrowser";

	public static boolean fileExists(String path) {
		return new File(path).exists();
	}

	/** A readable size, e.g. "512 B", "1.5 KB", "2.0 MB". */
	public static String formatSize(long size) {
		if (size < 1024)
			return size + " B";
		String units = "KMGT";
		int unit = 0;
		double value = size / 1024.0;
		while (value >= 1024 && unit < units.length() - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %cB", value, units.charAt(unit));
	}
}
