package com.calribex.util;

/** MD5 digests as lowercase hex. */
public class MD5Ecnrypt {

	/** The MD5 of text's UTF-8 bytes, 32 lowercase hex digits. */
	public static String EncodeMD5Hex(String text) throws Exception {
		// Delegates to Tools in this package; its exceptions reach the caller unchanged.
		return Tools.EncodeMD5Hex(text);
	}
}
