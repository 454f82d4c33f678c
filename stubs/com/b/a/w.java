/*
 * Serves folder listings and uploads from the local drive folder; both resolve a folder id through
 * folder(), which throws u unless the id is the root or starts with "folder." and names an
 * existing directory, then describe each file with item(). A non-empty folder whose children are
 * all photo files is typed album, and a video gets, where one can be taken, a JPEG frame saved
 * under the app's cache dir. Copy and JSON failures come back as u.
 */
package com.b.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the cloud drive's REST client: a small working drive server over a real local
 * folder, named by the system property drive.root (by default "drive" in the app's files dir).
 * "me/skydrive" is the root folder; a folder or file id is "folder." or "file." and its path under
 * the root. Answers are the drive's JSON built from what the folder holds.
 */
public class w {
	public static final String ROOT = "me/skydrive";
	private static final List<String> PHOTOS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "ogg", "m4a", "aac", "flac", "wma");
	private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "wmv", "webm", "m4v", "mpg", "mpeg");
	private static final String[] IMAGE_TYPES = {"normal", "album", "thumbnail", "full"};
	private final File root;
	private final File pictures;

	public w(x session) {
		String setting = System.getProperty("drive.root");
		root = setting != null ? new File(setting) : new File(session.a.getFilesDir(), "drive");
		root.mkdirs();
		pictures = new File(session.a.getCacheDir(), "drive-pictures");
	}

	/** GET "&lt;folder id&gt;/files": the folder's items as {"data": [...]}. */
	public JSONObject a(String path) throws u {
		if (!path.endsWith("/files"))
			throw new u("Unsupported path: " + path);
		String folderId = path.substring(0, path.length() - "/files".length());
		File[] children = folder(folderId).listFiles();
		try {
			JSONArray data = new JSONArray();
			for (File child : children)
				data.put(item(child, folderId));
			return new JSONObject().put("data", data);
		} catch (JSONException e) {
			throw new u(e.getMessage(), e);
		}
	}

	/** Uploads a local file into a folder; answers the new item. */
	public JSONObject a(String folderId, File file) throws u {
		File target = new File(folder(folderId), file.getName());
		try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
		} catch (IOException e) {
			throw new u("Upload failed: " + e.getMessage(), e);
		}
		try {
			return item(target, folderId);
		} catch (JSONException e) {
			throw new u(e.getMessage(), e);
		}
	}

	private File folder(String id) throws u {
		File folder = ROOT.equals(id) ? root : new File(root, id.substring(id.indexOf('.') + 1));
		if (!id.equals(ROOT) && !id.startsWith("folder.") || !folder.isDirectory())
			throw new u("Folder not found: " + id);
		return folder;
	}

	private JSONObject item(File f, String parentId) throws JSONException {
		String url = Uri.fromFile(f).toString();
		String relative = root.toURI().relativize(f.toURI()).getPath();
		JSONObject item = new JSONObject()
				.put("id", (f.isDirectory() ? "folder." : "file.") + relative.replaceAll("/$", ""))
				.put("name", f.getName())
				.put("parent_id", parentId)
				.put("updated_time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(f.lastModified())))
				.put("description", JSONObject.NULL)
				.put("from", new JSONObject().put("name", owner(f)))
				.put("link", url);
		if (f.isDirectory()) {
			long size = 0;
			boolean allPhotos = true;
			File[] children = f.listFiles();
			for (File child : children) {
				size += child.isFile() ? child.length() : 0;
				allPhotos &= child.isFile() && PHOTOS.contains(extension(child));
			}
			return item.put("type", allPhotos && children.length > 0 ? "album" : "folder")
					.put("count", children.length).put("size", size);
		}
		item.put("size", f.length()).put("source", url);
		String extension = extension(f);
		if (PHOTOS.contains(extension)) {
			JSONArray images = new JSONArray();
			for (String type : IMAGE_TYPES)
				images.put(new JSONObject().put("type", type).put("source", url));
			return item.put("type", "photo").put("images", images);
		}
		if (VIDEOS.contains(extension))
			return item.put("type", "video").put("picture", picture(f));
		return item.put("type", AUDIO.contains(extension) ? "audio" : "file");
	}

	/** A frame of the video as a picture, or null where none can be taken. */
	private String picture(File video) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(video.getPath());
			Bitmap frame = retriever.getFrameAtTime();
			if (frame == null)
				return null;
			pictures.mkdirs();
			File picture = new File(pictures, Integer.toHexString(video.getPath().hashCode()) + ".jpg");
			try (OutputStream out = new FileOutputStream(picture)) {
				frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
			}
			return Uri.fromFile(picture).toString();
		} catch (RuntimeException | IOException e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (IOException ignore) {
			}
		}
	}

	private static String owner(File f) {
		try {
			return Files.getOwner(f.toPath()).getName();
		} catch (IOException | UnsupportedOperationException e) {
			return "";
		}
	}

	private static String extension(File f) {
		String name = f.getName();
		return name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
	}
}
