// Stand-in for the PLM platform's page object: a file of the page store that MqlUtil works on.
package matrix.db;

import com.matrixone.apps.domain.util.MqlUtil;

import java.nio.file.Files;

import matrix.util.MatrixException;

public class Page {

	private final String name;

	public Page(String name) {
		this.name = name;
	}

	public boolean exists(Context context) throws MatrixException {
		return Files.isRegularFile(MqlUtil.pageFile(name));
	}
}
