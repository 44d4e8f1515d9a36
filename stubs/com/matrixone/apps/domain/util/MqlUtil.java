// Stand-in for the PLM platform's MQL database: carries out the page commands print, modify, copy and
// delete on a store of page objects, one file per page in the folder named by the system property
// pages.dir (default target/classes/pages, where the build puts the shipped base page).
package com.matrixone.apps.domain.util;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import matrix.db.Context;

public class MqlUtil {

	public static Path pageFile(String name) {
		return Path.of(System.getProperty("pages.dir", "target/classes/pages"), name);
	}

	public static String mqlCommand(Context context, String command, String... params) throws FrameworkException {
		String[] words = command.trim().split("\\s+");
		for (int i = 0; i < words.length; i++) {
			if (words[i].matches("\\$\\d+")) {
				words[i] = params[Integer.parseInt(words[i].substring(1)) - 1];
			}
		}
		try {
			switch (words[0] + " " + words[1]) {
			case "print page":
				return "page " + words[2] + "\n    content = " + Files.readString(pageFile(words[2]));
			case "modify page":
				Files.writeString(pageFile(words[2]), words[4], StandardOpenOption.WRITE,
						StandardOpenOption.TRUNCATE_EXISTING);
				return "";
			case "copy page":
				Files.copy(pageFile(words[2]), pageFile(words[3]));
				return "";
			case "delete page":
				Files.delete(pageFile(words[2]));
				return "";
			default:
				throw new FrameworkException("Unknown command: " + command);
			}
		} catch (NoSuchFileException | FileAlreadyExistsException e) {
			throw new FrameworkException("Page " + Path.of(e.getFile()).getFileName()
					+ (e instanceof NoSuchFileException ? " does not exist" : " already exists"));
		} catch (IOException e) {
			throw new FrameworkException(e.toString());
		}
	}
}
