package net.raldario.security.model;

/**
 * AES encrypted data with what decrypts it: the password and salt the key is derived from, and
 * the IV.
 */
public class AESMessagePackage {
	private final char[] password;
	private final byte[] salt;
	private final byte[] data;
	private final byte[] iv;

	public AESMessagePackage(char[] password, byte[] salt, byte[] data, byte[] iv) {
		this.password = password;
		this.salt = salt;
		this.data = data;
		this.iv = iv;
	}

	public String getPassword() {
		return new String(password);
	}

	public byte[] getSalt() {
		return salt;
	}

	public byte[] getData() {
		return data;
	}

	public byte[] getIv() {
		return iv;
	}
}
