/*
 * Singleton holding one AES key that PBKDF2 with HmacSHA1 derives in 1000 iterations from a
 * 16-character password and a random 8-byte salt. Encryption uses CBC with PKCS5 padding. The
 * constructor derives the key from a built-in password, and setPassword derives a new password,
 * salt and key, replacing the old ones. encrypt returns the ciphertext with its IV and the current
 * password and salt. decrypt uses the current key with the package's IV, so data encrypted before
 * a key change no longer decrypts. Both are synchronized because they share one Cipher.
 */
package net.raldario.security;

import java.security.AlgorithmParameters;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import net.raldario.security.model.AESMessagePackage;

public class AESEncryption {
	private static AESEncryption instance;
	private char[] password;
	private byte[] salt;
	private int iterations = 1000;
	private int keylength = 128;
	private Cipher cipher;
	private SecretKey key;
	
	private AESEncryption() {
		generateKey();
	}
	
	public static AESEncryption getInstance() {
		if(instance != null) {
			return instance;
		}
		instance = new AESEncryption();
		return instance;
	}
	
	private void generateKey() {
		generateKey("ADefaultPassword");
	}
	
	private void generateKey(String strPassword) {
		try {
			long currentTimeMillis = System.currentTimeMillis();
			Random random = new SecureRandom();
			strPassword += currentTimeMillis;
			// Pad the password with random digits, then cut it to exactly 16 characters
			while(strPassword.length() < 16) {
				if(random.nextBoolean()) {
					// nextInt(9) yields one digit from 0 to 8, added at the end or the front at
					// random.
					strPassword += random.nextInt(9);
				} else {
					strPassword = random.nextInt(9) + strPassword;
				}
			}
			if(strPassword.length() > 16) {
				strPassword = strPassword.substring(0, 16);
			}
			
			password = strPassword.toCharArray();
			salt = new byte[8];
			random.nextBytes(salt);
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			KeySpec spec = new PBEKeySpec(password, salt, iterations, keylength);
			SecretKey intermediate = factory.generateSecret(spec);
			key = new SecretKeySpec(intermediate.getEncoded(), "AES");
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		} catch(Exception ex) {
			// The exception is only logged, and fields not yet reassigned keep their old values.
			// If key or cipher is still null, encrypt and decrypt throw inside their try blocks
			// and return null.
			System.err.println("AES Encryption failed to start.");
			System.err.println(ex.getMessage());
		}
	}
	
	public void setPassword(String strPassword) {
		generateKey(strPassword);
	}
	
	public synchronized AESMessagePackage encrypt(String data) {
		try {
			// Initializing without an IV makes the cipher generate a random one, which is read
			// back from its parameters for the package.
			cipher.init(Cipher.ENCRYPT_MODE, key);
			AlgorithmParameters params = cipher.getParameters();
			byte[] iv = params.getParameterSpec(IvParameterSpec.class).getIV();
			// getBytes uses the platform default charset, the same one decrypt's new String relies
			// on.
			byte[] encryptedDataBytes = cipher.doFinal(data.getBytes());
			return new AESMessagePackage(password, salt, encryptedDataBytes, iv);
		} catch(Exception ex) {
			System.err.println("Encryption (AES) failed to encrypt data.");
			System.err.println(ex.getMessage());
			return null;
		}
	}
	
	public synchronized String decrypt(AESMessagePackage message) {
		try {
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(message.getIv()));
			String decrypted = new String(cipher.doFinal(message.getData()));
			return decrypted;
		} catch(Exception ex) {
			System.err.println("Decryption (AES) failed to decrypt data.");
			System.err.println(ex.getMessage());
			return null;
		}
	}
}
