package com.calribex.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Decodes the legacy stored password format: 3DES (DESede/ECB/PKCS5Padding) with this app's own
 * 24-byte key.
 */
public class SimpleCrypto {

	private static final byte[] KEY = "SgAgeCalribexLegacyKey24".getBytes();

	/**
	 * data must be whole 8-byte blocks; a length that is not a multiple of 8, or bad padding,
	 * throws.
	 */
	public static byte[] des3DecodeECB(byte[] data) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESedeKeySpec(KEY)));
		return cipher.doFinal(data);
	}
}
