package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** Stand-in for Play services' +1 button: a plain button that a layout can hold; it keeps its URL. */
public class PlusOneButton extends Button {
	private String url;

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("+1");
	}

	/**
	 * requestCode is ignored here, unlike the library's.
	 */
	public void initialize(String url, int requestCode) {
		this.url = url;
	}
}
