package com.b.a;

/** Stand-in for the sign-in service's answer to a session check or a sign-in (see t). */
public interface v {

	void a(ae status, x session, Object userState);

	void a(u exception, Object userState);
}
