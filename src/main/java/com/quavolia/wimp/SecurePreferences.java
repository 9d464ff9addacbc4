/*
 * Stores string values in a private SharedPreferences file. Each value is encrypted with AES in
 * CBC mode under a key that is the SHA-256 digest of the given secret. When encryptKeys is set,
 * each key name is replaced by its Base64 HMAC-SHA256 under that same key. put goes through toKey
 * and encrypt, and getString goes through toKey and decrypt, so a value reads back only with the
 * same secret and the same encryptKeys flag. A stored value is Base64 of a fresh random 16-byte IV
 * followed by the ciphertext.
 */
package com.quavolia.wimp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密保存的偏好设置：值用由 secureKey 得出的 AES 密钥加密，encryptKeys 时键名也换成其 HMAC
 */
public class SecurePreferences {

	/**
	 * PKCS5 padding pads the plaintext up to whole 16-byte blocks, so even a short value yields at
	 * least one full block of ciphertext.
	 */
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private final SharedPreferences preferences;
	private final boolean encryptKeys;
	/**
	 * The 32-byte digest is the AES key, which makes this AES-256, and it is also the HMAC key
	 * used in toKey.
	 */
	private final SecretKeySpec key;

	public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
		this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		this.encryptKeys = encryptKeys;
		try {
			// Hashing maps a secret of any length to exactly 32 bytes; a null secureKey throws
			// NullPointerException here.
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes(StandardCharsets.UTF_8));
			this.key = new SecretKeySpec(hash, "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public void put(String key, String value) {
		// commit writes synchronously and its boolean result is dropped; a null value throws
		// NullPointerException inside encrypt.
		preferences.edit().putString(toKey(key), encrypt(value)).commit();
	}

	/** 没有这个键时返回 null */
	public String getString(String key) {
		// The HMAC in toKey is deterministic, so this lookup finds the name that put wrote for the
		// same plain key.
		String stored = preferences.getString(toKey(key), null);
		return stored == null ? null : decrypt(stored);
	}

	private String toKey(String plainKey) {
		if (!encryptKeys) {
			return plainKey;
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(key);
			// HMAC-SHA256 yields 32 bytes, so every hashed key name is a 44-character Base64
			// string.
			return encode(mac.doFinal(plainKey.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private String encrypt(String value) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			// The output is IV then ciphertext; for example, a 5-byte value pads to 16 bytes, so
			// out is 32 bytes and 44 Base64 characters.
			byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
			System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
			return encode(out);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private String decrypt(String stored) {
		try {
			byte[] in = Base64.decode(stored, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// The first 16 bytes are read back as the IV. A wrong secret normally fails the
			// padding check and surfaces as IllegalStateException, and input under 16 bytes makes
			// IvParameterSpec throw IllegalArgumentException.
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, IV_LENGTH));
			return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String encode(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
