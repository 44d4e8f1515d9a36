// Stand-in for the PLM platform's FrameworkUtil: on premise unless the system property onPremise is false.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class FrameworkUtil {

	public static boolean isOnPremise(Context context) throws FrameworkException {
		return !"false".equalsIgnoreCase(System.getProperty("onPremise"));
	}
}
