/*
 * A WebView that only passes the inflating context and layout attributes on to the platform
 * WebView.
 */
package com.in.skydrive.advancefree.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The WebView that web_activity's layout holds. */
public class WebViewFixed extends WebView {

	public WebViewFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
