/*
 * Builds the transport form of an AES message package as a PHP array string whose keys are
 * password, salt, iv and data, the same names CallBackHandler reads. Its password, salt and iv
 * values are RSA-encrypted and Base64-encoded, while data is the already AES-encrypted bytes, only
 * Base64-encoded.
 */
package net.raldario.security;

import net.raldario.security.model.AESMessagePackage;
import net.raldario.util.PHPSerialize;
import net.raldario.xlibs.org.apache.commons.codec.binary.Base64;

public class PayloadSerializer extends PHPSerialize {
	// Serializes the package as a PHP array; password, salt and IV are RSA encrypted, all values Base64 encoded
	public static String serialize(AESMessagePackage message) {
		if(message == null) {
			// N; is the PHP serialized form of null.
			return "N;";
		}
		RSAEncryption rsa = RSAEncryption.getInstance();
		byte[] encryptedIV = rsa.encrypt(message.getIv());
		byte[] encryptedPassword = rsa.encrypt(message.getPassword().getBytes());
		byte[] encryptedSalt = rsa.encrypt(message.getSalt());
		byte[] encryptedData = message.getData();
		
		// Any null part makes the whole result null instead of a partial array.
		if(encryptedIV == null || encryptedPassword == null || encryptedSalt == null || encryptedData == null) {
			return null;
		}
		
		StringBuffer buf = new StringBuffer();
		// a:4:{ opens a PHP array of four entries, and each key is followed by its value through
		// the inherited serialize overloads.
		buf.append("a:").append("4:{").append(serialize("password"));
		String password = Base64.encodeBase64String(encryptedPassword);
		buf.append(serialize(password));
		buf.append(serialize("salt"));
		String salt = Base64.encodeBase64String(encryptedSalt);
		buf.append(serialize(salt));
		buf.append(serialize("iv"));
		String iv = Base64.encodeBase64String(encryptedIV);
		buf.append(serialize(iv));
		buf.append(serialize("data"));
		String data = Base64.encodeBase64String(encryptedData);
		buf.append(serialize(data));
		buf.append("}");
		
		return buf.toString();
	}
}
