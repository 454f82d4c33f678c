package com.in.skydrive.advancefree.skydrive.model;

import org.json.JSONObject;

public class Folder extends Item {

	public Folder(JSONObject object) {
		super(object);
	}

	public int getCount() {
		return object.optInt("count");
	}

	@Override
	public void accept(ItemListener listener) {
		listener.onFolder(this);
	}
}
