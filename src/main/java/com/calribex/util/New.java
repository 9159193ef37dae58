package com.calribex.util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/** Small factories: new lists, and JSON text mapped onto bean classes (fields named as the keys). */
public class New {

	/**
	 * Gson is thread-safe, so one shared instance serves all calls.
	 */
	private static final Gson GSON = new Gson();

	public static <T> List<T> list() {
		return new ArrayList<T>();
	}

	/** The bean read from json, or null when json is empty or does not fit c. */
	public static <T> T parse(String json, Class<T> c) {
		try {
			// Gson returns null for null or empty json and throws on a mismatch, which is caught
			// below.
			return GSON.fromJson(json, c);
		} catch (Exception e) {
			System.out.println("New.parse failed for " + c.getSimpleName() + ": " + e);
			return null;
		}
	}
}
