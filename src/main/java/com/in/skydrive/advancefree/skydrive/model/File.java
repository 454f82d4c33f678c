package com.in.skydrive.advancefree.skydrive.model;

import org.json.JSONObject;

public class File extends Item {

	public File(JSONObject object) {
		super(object);
	}

	@Override
	public void accept(ItemListener listener) {
		listener.onFile(this);
	}
}
