/*
 * Checks that setPreferredContext replaces a blank session role with the person's default security
 * context, prefixed with ctx::, and keeps a role that is already set.
 */
package com.lanvebex.enorelcc.services.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import matrix.db.Context;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ENORelCCUtilTest {

	@AfterEach
	void clearDefaultSecurityContext() {
		System.clearProperty("defaultSecurityContext");
	}

	@Test
	void setPreferredContextFillsAnEmptyRoleAndKeepsASetOne() {
		System.setProperty("defaultSecurityContext", "Leader.Org.Space");
		// A single space counts as no role.
		Context noRole = new Context(" ");
		ENORelCCUtil.setPreferredContext(noRole);
		assertEquals("ctx::Leader.Org.Space", noRole.getRole());

		// A role that is already set is left as it is, even though a default is available.
		Context withRole = new Context("ctx::Reader.Org.Space");
		ENORelCCUtil.setPreferredContext(withRole);
		assertEquals("ctx::Reader.Org.Space", withRole.getRole());
	}
}
