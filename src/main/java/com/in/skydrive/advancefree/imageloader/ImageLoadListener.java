package com.in.skydrive.advancefree.imageloader;

/** Told by FastImageLoader when an image can't be loaded. */
public interface ImageLoadListener {

	void onImageLoadFailed(String error);
}
