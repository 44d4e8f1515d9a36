// Stand-in for the PLM platform's context and transaction calls: each transaction of the code holds
// one page command, which the page store carries out at once, so these have nothing to do.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class ContextUtil {

	public static void pushContext(Context context) {
	}

	public static void popContext(Context context) {
	}

	public static void startTransaction(Context context, boolean update) {
	}

	public static void commitTransaction(Context context) {
	}

	public static void abortTransaction(Context context) {
	}
}
