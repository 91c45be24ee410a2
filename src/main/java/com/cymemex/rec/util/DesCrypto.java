/*
 * Decrypts Base64 text with DES in CBC mode, using a key and IV fixed in the class, and returns
 * the plaintext as a String. decrypt is the only public entry point: it supplies the key and turns
 * any failure into a fixed return value.
 */
package com.cymemex.rec.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCrypto {
	// CBC 初始向量
	private static byte[] ivBytes = new byte[] { 0x01, 0x02, 0x03, 0x04,
			0x05, 0x06, 0x07, 0x08 };

	public static String decrypt(String data) {
		try {
			String strKey = "12345678";

			return decryptWithKey(data, strKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "abc";
	}

	private static String decryptWithKey(String strData, String strKey)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		byte[] data = Base64Util.decode(strData);
		IvParameterSpec iv = new IvParameterSpec(ivBytes);
		// getBytes uses the platform default charset, and DES takes its key from eight bytes.
		SecretKeySpec key = new SecretKeySpec(strKey.getBytes(), "DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, iv);
		byte[] decryptedData = cipher.doFinal(data);
		// The decrypted bytes are turned into text with the platform default charset.
		return new String(decryptedData);
	}
}
