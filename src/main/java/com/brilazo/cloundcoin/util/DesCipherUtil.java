/*
 * Converts a password and a string into Base64 triple-DES ciphertext and back. Both directions
 * derive the key the same way, from the lowercase hex of the password's MD5 digest taken as bytes,
 * and they share the fixed IV, so decrypt recovers text only with the password encrypt used.
 * Failures are printed and turned into an empty string, or null bytes in the inner helpers, rather
 * than thrown.
 */
package com.brilazo.cloundcoin.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipherUtil {
	/**
	 * Eight bytes, the IV length triple-DES in CBC mode requires.
	 */
	protected static byte[] iv = { 0x6d, 0x31, 0x32, 0x61, 0x6e, 0x79, 0x6f, 0x65 };

	public static String encrypt(String pwd, String data) {
		byte[] encrypt = null;
		String ret = "";
		try {
			encrypt = desEncrypt(toHex(md5(pwd)).getBytes(), data.getBytes());
			// Base64.DEFAULT ends the output with a line break, which trim removes.
			ret = Base64.encodeToString(encrypt, Base64.DEFAULT).trim();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return ret;
	}

	protected static String toHex(byte[] bytes) {

		StringBuffer md5str = new StringBuffer("");

		int digital;

		for (int i = 0; i < bytes.length; i++) {

			digital = bytes[i];

			if (digital < 0) {
				// Java bytes are signed, so -1 becomes 255 before formatting; values below 16 get
				// a leading zero, so 10 gives "0a" and every byte takes two characters, 32 for an
				// MD5 digest.
				digital += 256;
			}
			if (digital < 16) {
				md5str.append("0");
			}
			md5str.append(Integer.toHexString(digital));

		}

		return md5str.toString();

	}

	protected static byte[] md5(String strSrc) throws NoSuchAlgorithmException {

		MessageDigest digest = MessageDigest.getInstance("MD5");

		digest.update(strSrc.getBytes());

		return digest.digest();

	}

	protected static byte[] desEncrypt(byte[] key, byte[] data) {

		byte[] retByte = null;

		try {

			// DESedeKeySpec uses only the first 24 of the 32 hex-character bytes.
			DESedeKeySpec spec = new DESedeKeySpec(key);

			SecretKey keySpec = SecretKeyFactory.getInstance("desede").generateSecret(spec);

			Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");

			cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));

			retByte = cipher.doFinal(data);

		} catch (Exception e) {

			e.printStackTrace();

		}

		return retByte;

	}

	public static String decrypt(String pwd, String data) {
		String raw = "";

		try {

			byte[] sublkey = md5(pwd);
			byte[] md5str = toHex(sublkey).getBytes();

			byte[] keySpec = md5str;

			byte[] lenStr = Base64.decode(data, Base64.DEFAULT);

			lenStr = desDecrypt(keySpec, lenStr);

			// Any exception, including a null result from desDecrypt, leaves raw as the empty
			// string.
			raw = new String(lenStr, "utf-8").trim();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return raw;
	}

	protected static byte[] desDecrypt(byte[] key, byte[] data) {
		byte[] retByte = null;
		try {
			SecretKey keySpec = SecretKeyFactory.getInstance("desede").generateSecret(new DESedeKeySpec(key));
			Cipher ecipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
			ecipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
			retByte = ecipher.doFinal(data);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return retByte;
	}

}
