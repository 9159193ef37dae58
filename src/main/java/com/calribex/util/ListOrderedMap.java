package com.calribex.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A String-to-String map that keeps insertion order; put on an existing key replaces the value in
 * place. Values can be read by key or by position, so several maps filled with the same keys can
 * be read side by side.
 */
public class ListOrderedMap {

	private final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

	public int size() {
		return map.size();
	}

	public void put(String key, String value) {
		map.put(key, value);
	}

	/** The value for key, or null when absent. */
	public String getValue(String key) {
		return map.get(key);
	}

	/** The value at position index (insertion order). */
	public String getValue(int index) {
		// Copies all the values on every call; an index outside 0..size-1 throws
		// IndexOutOfBoundsException.
		return getAllValueList().get(index);
	}

	public void remove(String key) {
		map.remove(key);
	}

	public void clear() {
		map.clear();
	}

	/** A copy of the values in insertion order. */
	public List<String> getAllValueList() {
		return new ArrayList<String>(map.values());
	}
}
