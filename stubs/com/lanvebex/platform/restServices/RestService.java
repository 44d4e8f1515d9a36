// Stand-in for the PLM platform's REST base class and its login: the request names its user in the
// header "user"; the header "SecurityContext", when present, is the session's role.
package com.lanvebex.platform.restServices;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

import matrix.db.Context;

public class RestService {

	protected Context authenticate(HttpServletRequest request) throws IOException {
		String user = request.getHeader("user");
		if (user == null || user.isBlank()) {
			throw new IOException("No user in the request");
		}
		return new Context(request.getHeader("SecurityContext"));
	}
}
