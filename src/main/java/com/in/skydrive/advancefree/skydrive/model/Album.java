package com.in.skydrive.advancefree.skydrive.model;

import org.json.JSONObject;

/** A folder of photos. */
public class Album extends Folder {

	public Album(JSONObject object) {
		super(object);
	}

	@Override
	public void accept(ItemListener listener) {
		listener.onAlbum(this);
	}
}
