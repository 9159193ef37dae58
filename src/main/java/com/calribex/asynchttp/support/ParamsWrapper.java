package com.calribex.asynchttp.support;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters, kept in the order they were put; a second put on a name replaces its
 * value. A null value is sent as an empty string.
 */
public class ParamsWrapper {

	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public ParamsWrapper put(String name, String value) {
		// Null becomes "" here, so encode never hands a null value to URLEncoder.
		params.put(name, value == null ? "" : value);
		return this;
	}

	public ParamsWrapper put(String name, int value) {
		return put(name, String.valueOf(value));
	}

	public ParamsWrapper put(String name, boolean value) {
		return put(name, String.valueOf(value));
	}

	public boolean isEmpty() {
		return params.isEmpty();
	}

	/** name=value pairs joined by '&', each part URL-encoded as UTF-8. */
	public String encode() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// The separator goes only between pairs, so one pair gives "a=1" and no pairs give
				// "".
				if (sb.length() > 0) {
					sb.append('&');
				}
				// URLEncoder uses form encoding, so a space becomes '+': "a b" is sent as "a+b".
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8"));
				sb.append('=');
				sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return encode();
	}
}
