package com.d.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/** Stand-in for the image loader's target (see v): loaded, failed, about to load. */
public interface af {

	void a(Bitmap bitmap, v.d from);

	void a(Drawable errorDrawable);

	void b(Drawable placeholder);
}
