package com.in.skydrive.advancefree.skydrive.model;

import org.json.JSONObject;

/** An item of a drive folder, built from the drive's JSON; accept() calls the listener's method for its kind. */
public abstract class Item {

	public interface ItemListener {
		void onFolder(Folder folder);

		void onAlbum(Album album);

		void onPhoto(PhotoItem photo);

		void onVideo(Video video);

		void onAudio(Audio audio);

		void onFile(File file);
	}

	/** Who added an item. */
	public static class From {
		private final String name;

		From(JSONObject from) {
			name = from == null ? "" : from.optString("name");
		}

		public String getName() {
			return name;
		}
	}

	protected final JSONObject object;

	protected Item(JSONObject object) {
		this.object = object;
	}

	/** The item of the kind that the object's "type" names; any other type is a File. */
	public static Item create(JSONObject object) {
		String type = object.optString("type");
		switch (type) {
			case "folder":
				return new Folder(object);
			case "album":
				return new Album(object);
			case "photo":
				return new PhotoItem(object);
			case "video":
				return new Video(object);
			case "audio":
				return new Audio(object);
			default:
				return new File(object);
		}
	}

	public abstract void accept(ItemListener listener);

	public String getId() {
		return object.optString("id");
	}

	public String getName() {
		return object.optString("name");
	}

	public String getParentId() {
		return object.optString("parent_id");
	}

	public long getSize() {
		return object.optLong("size");
	}

	public String getUpdatedTime() {
		return object.optString("updated_time");
	}

	public String getDescription() {
		return string("description");
	}

	public From getFrom() {
		return new From(object.optJSONObject("from"));
	}

	public String getSource() {
		return string("source");
	}

	public String getLink() {
		return string("link");
	}

	/** The value, or null where it is missing or null. */
	protected String string(String name) {
		return object.isNull(name) ? null : object.optString(name);
	}
}
