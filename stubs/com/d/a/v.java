package com.d.a;

import android.content.Context;

import com.squareup.picasso.Picasso;

/** Stand-in under the image loader's obfuscated names: hands every call on to Picasso 2.5.2. */
public class v {

	/** Where a loaded bitmap came from. */
	public enum d {
		MEMORY,
		DISK,
		NETWORK
	}

	private final Picasso picasso;

	private v(Picasso picasso) {
		this.picasso = picasso;
	}

	public static v a(Context context) {
		return new v(Picasso.with(context));
	}

	public z a(String url) {
		return new z(picasso.load(url));
	}
}
