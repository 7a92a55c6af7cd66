/*
 * serialize and deserialize go through Java object streams, and encodeBytes and decodeBytes map
 * each byte to two hex digits and back, so binary data survives as a text preference.
 */
package com.torvivel.serialize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable object (the bank account lists) into a hex string that fits a
 * SharedPreferences value, and back.
 */
public class ObjectSerializer {

	public static String serialize(Serializable obj) throws IOException {
		// Null becomes an empty string, which deserialize maps back to null, so a stored null
		// round-trips.
		if (obj == null)
			return "";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(obj);
		// Closed before toByteArray so the buffered object data is flushed into the byte array.
		out.close();
		return encodeBytes(bytes.toByteArray());
	}

	/**
	 * An empty or null string (nothing stored yet) gives null.
	 */
	public static Object deserialize(String str) throws IOException {
		if (str == null || str.length() == 0)
			return null;
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(decodeBytes(str)));
		try {
			return in.readObject();
		} catch (ClassNotFoundException e) {
			// Wrapped so callers handle a single IOException type.
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	private static String encodeBytes(byte[] bytes) {
		StringBuilder text = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask drops sign extension: byte -1 shifted right stays -1, and & 0xF yields 15,
			// so the byte becomes "ff".
			text.append(Character.forDigit((b >> 4) & 0xF, 16));
			text.append(Character.forDigit(b & 0xF, 16));
		}
		return text.toString();
	}

	private static byte[] decodeBytes(String str) {
		// Half the string length, so an odd trailing digit is ignored.
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) ((Character.digit(str.charAt(2 * i), 16) << 4)
					| Character.digit(str.charAt(2 * i + 1), 16));
		}
		return bytes;
	}
}
