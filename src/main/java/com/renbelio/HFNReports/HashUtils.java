/*
 * Checks a password against a stored PBKDF2 hash. The stored string is split into the iteration
 * count, the salt and the expected hash, a key of the same length is derived from the password,
 * and the two byte arrays are compared with MessageDigest.isEqual.
 */
package com.renbelio.HFNReports;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HexFormat;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class HashUtils 
{
	/**
	 * Checks a password against a PBKDF2WithHmacSHA1 hash stored as "iterations:saltHex:hashHex".
	 */
	public static boolean verifyPassword(String storedHash, String password) throws NoSuchAlgorithmException, InvalidKeySpecException
	{
		// A string with fewer than three parts, a non-numeric count or bad hex makes this or the
		// next lines throw instead of returning false.
		String[] lvParts = storedHash.split(":");
		int lvIterations = Integer.parseInt(lvParts[0]);
		byte[] lvSalt = HexFormat.of().parseHex(lvParts[1]);
		byte[] lvHash = HexFormat.of().parseHex(lvParts[2]);
		
		// The key length is given in bits, so a 20-byte stored hash asks for 160 bits.
		PBEKeySpec lvSpec = new PBEKeySpec(password.toCharArray(), lvSalt, lvIterations, lvHash.length * 8);
		byte[] lvTest = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(lvSpec).getEncoded();
		return MessageDigest.isEqual(lvHash, lvTest);
	}
}
