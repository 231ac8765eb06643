package com.brivevik.frameworks.keyword_driven.utils;

import com.brivevik.frameworks.keyword_driven.exceptions.IAFException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Encrypts and decrypts the passwords kept in the properties files. A value is stored there as
 * "encrypted:" followed by the payload that encrypt returns; callers strip that prefix before
 * calling decrypt. The payload is Base64 text of a random 12-byte IV followed by the AES-GCM
 * cipher text, under a key built into the program, so any copy of the program can decrypt it.
 */
public class EncryptionUtil {

	private static Logger logger = LogManager.getLogger(EncryptionUtil.class);

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_LENGTH_BITS = 128;
	/** Text the 128-bit AES key is derived from (first 16 bytes of its SHA-256). */
	private static final String KEY_TEXT = "keyword_driven.EncryptionUtil.key";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Encrypts a plain text value.
	 *
	 * @param plainText the value to encrypt
	 * @return the Base64 payload, without the "encrypted:" prefix
	 */
	public static String encrypt(String plainText) {
		logger.traceEntry();
		try {
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH_BITS, iv));
			byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
			byte[] payload = ByteBuffer.allocate(iv.length + cipherText.length).put(iv).put(cipherText).array();
			logger.traceExit();
			return Base64.getEncoder().encodeToString(payload);
		} catch (GeneralSecurityException e) {
			throw new IAFException("Unable to encrypt the value: " + e.getMessage());
		}
	}

	/**
	 * Decrypts a payload made by encrypt.
	 *
	 * @param encryptedText the Base64 payload, without the "encrypted:" prefix
	 * @return the plain text value
	 */
	public static String decrypt(String encryptedText) {
		logger.traceEntry();
		try {
			byte[] payload = Base64.getDecoder().decode(encryptedText.trim());
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH_BITS, payload, 0, IV_LENGTH));
			byte[] plainText = cipher.doFinal(payload, IV_LENGTH, payload.length - IV_LENGTH);
			logger.traceExit();
			return new String(plainText, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException | GeneralSecurityException e) {
			// Not Base64, altered, or made with another key.
			throw new IAFException("Unable to decrypt the value, encrypt it again: " + e.getMessage());
		}
	}

	private static SecretKeySpec getKey() throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_TEXT.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}
}
