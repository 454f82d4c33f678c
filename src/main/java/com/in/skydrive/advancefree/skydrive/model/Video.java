package com.in.skydrive.advancefree.skydrive.model;

import org.json.JSONObject;

public class Video extends Item {

	public Video(JSONObject object) {
		super(object);
	}

	/** A picture of the video, or null. */
	public String getPicture() {
		return string("picture");
	}

	@Override
	public void accept(ItemListener listener) {
		listener.onVideo(this);
	}
}
