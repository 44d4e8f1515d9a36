/*
 * Reads the default relation settings from a resource beside this class as UTF-8 text. A read
 * failure is rethrown as an unchecked exception, so callers need not declare IOException.
 */
package com.lanvebex.enorelnav.rest;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class ENORelNavigate {

	/**
	 * The name is relative, so it resolves inside this class's package folder on the classpath.
	 */
	private static final String INIT_CONTENT_FILE = "ENORelSettingsInit.json";

	/**
	 * Return the default relation settings, shipped beside this class
	 *
	 * @return String
	 */
	public static String getInitContent() {
		try (InputStream is = ENORelNavigate.class.getResourceAsStream(INIT_CONTENT_FILE)) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
