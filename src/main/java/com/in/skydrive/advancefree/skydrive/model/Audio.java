package com.in.skydrive.advancefree.skydrive.model;

import org.json.JSONObject;

public class Audio extends Item {

	public Audio(JSONObject object) {
		super(object);
	}

	@Override
	public void accept(ItemListener listener) {
		listener.onAudio(this);
	}
}
