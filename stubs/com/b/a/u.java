package com.b.a;

/** Stand-in for the sign-in service's and the drive client's error (see t and w). */
public class u extends Exception {

	public u(String message) {
		super(message);
	}

	public u(String message, Throwable cause) {
		super(message, cause);
	}
}
