package com.lanvebex.enorelnavfavorite.rest.JSON;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;

import java.io.StringReader;

public class FavJsonUtil {

	/**
	 * Parse a JSON object; text that is not a JSON object throws a JsonException
	 *
	 * @param json
	 * @return JsonObject
	 */
	public static JsonObject parse(String json) {
		JsonReader jsonReader = Json.createReader(new StringReader(json));
		JsonObject jsonObject = jsonReader.readObject();
		jsonReader.close();
		return jsonObject;
	}

	public static JsonObjectBuilder createObjectBuilder() {
		return Json.createObjectBuilder();
	}
}
