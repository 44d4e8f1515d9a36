// Stand-in for the PLM platform's PersonUtil: the person's default security context is the system
// property defaultSecurityContext.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class PersonUtil {

	public static String getDefaultSecurityContext(Context context) throws FrameworkException {
		String securityContext = System.getProperty("defaultSecurityContext");
		if (securityContext == null) {
			throw new FrameworkException("No default security context");
		}
		return securityContext;
	}
}
