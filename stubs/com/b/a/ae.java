package com.b.a;

/** Stand-in for the sign-in service's session status (see t). */
public enum ae {
	UNKNOWN,
	CONNECTED,
	NOT_CONNECTED
}
