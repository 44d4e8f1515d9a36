// Stand-in for the PLM platform's session context: it holds the role (security context) of the session.
package matrix.db;

import matrix.util.MatrixException;

public class Context {

	private String role;

	public Context(String role) {
		this.role = role;
	}

	public String getRole() {
		return role;
	}

	public void resetRole(String role) throws MatrixException {
		this.role = role;
	}
}
