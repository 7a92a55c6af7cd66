/*
 * Turns a server reply stream into a JSONObject, reading it fully into memory before parsing.
 */
package com.torvivel.json;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	public JsonParser() {
	}

	/**
	 * Reads the whole stream as UTF-8 and parses it as one JSON object. The stream is left open
	 * for the caller to close; a reply that is not a JSON object throws JSONException.
	 */
	public JSONObject jsonParser(InputStream inputstream) throws IOException, JSONException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream, "UTF-8"));
		StringBuilder text = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			// readLine drops line endings; adding '\n' back keeps tokens on adjacent lines apart.
			text.append(line).append('\n');
		}
		return new JSONObject(text.toString());
	}
}
