package com.velrelor.pay.google;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes the order report sent to the server: AES/ECB/PKCS5Padding keyed with the MD5 digest of
 * the key's UTF-8 bytes, then Base64 without line breaks.
 */
public class Encryption {

	public static String encrypt(String plain, String key) {
		try {
			byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (GeneralSecurityException | UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
}
