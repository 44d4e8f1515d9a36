// Stand-in for the PLM platform's base exception (the platform is not served by any registry).
package matrix.util;

public class MatrixException extends Exception {

	public MatrixException(String message) {
		super(message);
	}
}
