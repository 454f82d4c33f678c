package com.in.skydrive.advancefree.skydrive.model;

import org.json.JSONArray;
import org.json.JSONObject;

/** A photo; its images are, in the drive's order, normal, album, thumbnail and full size. */
public class PhotoItem extends Item {

	public static class PhotoItemImage {
		private final String source;

		PhotoItemImage(JSONObject image) {
			source = image.optString("source");
		}

		public String getSource() {
			return source;
		}

		public String getUrl() {
			return source;
		}
	}

	public PhotoItem(JSONObject object) {
		super(object);
	}

	public PhotoItemImage[] getImages() {
		JSONArray images = object.optJSONArray("images");
		PhotoItemImage[] result = new PhotoItemImage[images == null ? 0 : images.length()];
		for (int i = 0; i < result.length; i++)
			result[i] = new PhotoItemImage(images.optJSONObject(i));
		return result;
	}

	/** The name without its extension, e.g. "beach" for "beach.jpg". */
	public String getTitle() {
		String name = getName();
		return name.lastIndexOf('.') < 0 ? name : name.substring(0, name.lastIndexOf('.'));
	}

	/** The name's extension with its dot, e.g. ".jpg"; "" when it has none. */
	public String getSuffix() {
		String name = getName();
		return name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
	}

	@Override
	public void accept(ItemListener listener) {
		listener.onPhoto(this);
	}
}
