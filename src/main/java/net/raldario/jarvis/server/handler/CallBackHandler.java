/*
 * Answers each HTTP request to the callback server by checking for data, password, salt and iv
 * parameters. It Base64-decodes the last three and RSA-decrypts them, then AES-decrypts the
 * decoded data. A successful decryption is printed to standard output and answered with status 200
 * and <success/>. A missing parameter, a null RSA result or a null AES result gets status 403 and
 * <forbidden/>.
 */
package net.raldario.jarvis.server.handler;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.raldario.security.AESEncryption;
import net.raldario.security.RSAEncryption;
import net.raldario.security.model.AESMessagePackage;
import net.raldario.xlibs.org.apache.commons.codec.binary.Base64;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class CallBackHandler extends AbstractHandler {

	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		String[] message = new String[] {
				"Hi! This is a call back server for future expansion. Currently, it doesn't actually do anything!",
				"In the future, there will be call back option which enables the admin to remotely take action",
				"against identified issues. These commands will be managed by the admin themselves, and protected",
				"with their own unique encryption keys and password, as well as tied to specific incidents",
				"generated, so no one, myself included, can spoof/forge the request. _HIGHLY_ secure as advertised :)"
		};
		
		// Starts false, and each failed check below sets it, so one block at the end writes the
		// 403 response for every refusal path.
		boolean forbidden = false;
		
		// Password, salt and IV arrive RSA encrypted, the data AES encrypted; all are Base64 encoded
		Map<String, String[]> parameters = request.getParameterMap(); 
		if(parameters.containsKey("data") && parameters.containsKey("password") && parameters.containsKey("salt") && parameters.containsKey("iv")) {
			// Only the first value of each parameter is read, and any repeated values are ignored.
			String rsaEncryptedAESPassword = parameters.get("password")[0];
			String rsaEncryptedAESSalt = parameters.get("salt")[0];
			String rsaEncryptedAESIV = parameters.get("iv")[0];
			String aesEncryptedData = parameters.get("data")[0];
			
			RSAEncryption rsa = RSAEncryption.getInstance();
			AESEncryption aes = AESEncryption.getInstance();
			
			byte[] aesPassword = rsa.decrypt(Base64.decodeBase64(rsaEncryptedAESPassword.getBytes()));
			byte[] aesSalt = rsa.decrypt(Base64.decodeBase64(rsaEncryptedAESSalt.getBytes()));
			byte[] aesIV = rsa.decrypt(Base64.decodeBase64(rsaEncryptedAESIV.getBytes()));
			
			// A null from any of the three RSA decryptions refuses the request before AES is
			// attempted.
			if(aesPassword != null && aesSalt != null && aesIV != null) {
				// The password bytes become characters through the platform default charset.
				// AESEncryption.decrypt reads only the IV and data from this package and uses its
				// own current key.
				AESMessagePackage aesMessagePackage = new AESMessagePackage(
						new String(aesPassword).toCharArray(),
						aesSalt,
						Base64.decodeBase64(aesEncryptedData.getBytes()),
						aesIV
				);
				String decrypted = aes.decrypt(aesMessagePackage);
				// AESEncryption.decrypt returns null when decryption throws, for example on a
				// wrong IV, bad padding or corrupt data.
				if(decrypted == null) {
					forbidden = true;
				} else {
					System.out.println("Decrypted message: " + decrypted);
					
					response.setStatus(HttpServletResponse.SC_OK);
					response.setContentType("text/xml;charset=utf-8");
					// Marking the request handled tells Jetty that this handler has produced the
					// response.
					baseRequest.setHandled(true);
					response.getWriter().println("<success/>");
				}
			} else {
				forbidden = true;
			}
		} else {
			forbidden = true;
		}
		
		if(forbidden) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			response.setContentType("text/xml;charset=utf-8");
			baseRequest.setHandled(true);
			response.getWriter().println("<forbidden/>");
		} 
	}

}
