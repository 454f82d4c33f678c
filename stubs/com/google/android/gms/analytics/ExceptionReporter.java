package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for the analytics exception reporter: reports nothing and hands the exception on. */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler next;

	public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler next, Context context) {
		this.next = next;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// Forwards only; the library reports to the tracker first.
		if (next != null)
			next.uncaughtException(thread, throwable);
	}
}
