package net.raldario.security;

import java.io.File;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import net.raldario.jarvis.Jarvis;
import net.raldario.xlibs.org.apache.commons.codec.binary.Base64;

/**
 * The key pair from the alert service: the public key encrypts what is sent to it, the private
 * key decrypts what it calls back with.
 */
public class RSAEncryption {
	private static RSAEncryption instance;
	private PublicKey publicKey;
	private PrivateKey privateKey;

	private RSAEncryption() {
	}

	public static RSAEncryption getInstance() {
		if(instance == null) {
			instance = new RSAEncryption();
		}
		return instance;
	}

	/**
	 * Reads public.key (X.509) and private.cert (PKCS#8), in PEM, from the plugin's data folder.
	 * False when either is missing or unreadable.
	 */
	public boolean readKeys() {
		try {
			KeyFactory factory = KeyFactory.getInstance("RSA");
			publicKey = factory.generatePublic(new X509EncodedKeySpec(readPem("public.key")));
			privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(readPem("private.cert")));
			return true;
		} catch(Exception ex) {
			return false;
		}
	}

	private byte[] readPem(String name) throws Exception {
		String pem = new String(Files.readAllBytes(new File(Jarvis.getInstance().getDataFolder(), name).toPath()), "US-ASCII");
		return Base64.decodeBase64(pem.replaceAll("-----[^-]*-----", ""));
	}

	public byte[] encrypt(byte[] data) {
		return doFinal(Cipher.ENCRYPT_MODE, publicKey, data);
	}

	public byte[] decrypt(byte[] data) {
		return doFinal(Cipher.DECRYPT_MODE, privateKey, data);
	}

	private byte[] doFinal(int mode, Key key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(mode, key);
			return cipher.doFinal(data);
		} catch(Exception ex) {
			System.err.println("Encryption (RSA) failed.");
			System.err.println(ex.getMessage());
			return null;
		}
	}
}
