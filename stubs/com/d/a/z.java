package com.d.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for the image loader's request (what v.a(String) returns): hands on to Picasso's RequestCreator. */
public class z {
	// Picasso keeps targets weakly; a request keeps its target until the load ends.
	private static final Set<Target> pending = Collections.synchronizedSet(new HashSet<Target>());
	private final RequestCreator request;

	z(RequestCreator request) {
		this.request = request;
	}

	public z a(int placeholderResId) {
		request.placeholder(placeholderResId);
		return this;
	}

	public z b(int errorResId) {
		request.error(errorResId);
		return this;
	}

	public void a(ImageView view) {
		request.into(view);
	}

	public void a(final af target) {
		Target picassoTarget = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				pending.remove(this);
				target.a(bitmap, v.d.valueOf(from.name()));
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				pending.remove(this);
				target.a(errorDrawable);
			}

			@Override
			public void onPrepareLoad(Drawable placeholder) {
				target.b(placeholder);
			}
		};
		pending.add(picassoTarget);
		request.into(picassoTarget);
	}
}
