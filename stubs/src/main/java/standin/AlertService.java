// Stand-in for the remote alert service at www.service-host.example, which can't be had here. It
// listens on this machine (HTTPS on 443, HTTP on 80) and does the service's work for the plugin:
// /api20130401/key issues an RSA key pair to a registered server, and /api20130401/emit decrypts
// each alert sent with those keys and prints it. Its certificate is made with the JDK's keytool.
// Usage: AlertService KEYSTORE SERVER_ID:VALIDATION_KEY...
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class AlertService {
	private static final char[] STORE_PASSWORD = "stand-in".toCharArray();

	private final Map<String, String> registered;
	// The key pairs issued, by server uuid, kept in a file beside the keystore across restarts.
	private final File keysFile;
	private final Map<String, KeyPair> keys;
	private final HttpServer http;
	private final HttpsServer https;
	// Each alert decrypted, with the AES key it came under.
	public final BlockingQueue<Map<String, String>> received = new LinkedBlockingQueue<Map<String, String>>();

	public static void main(String[] args) throws Exception {
		Map<String, String> registered = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			registered.put(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
		}
		new AlertService(new File(args[0]), registered);
	}

	@SuppressWarnings("unchecked")
	public AlertService(File keystore, Map<String, String> registered) throws Exception {
		this.registered = registered;
		keysFile = new File(keystore.getPath() + ".keys");
		if (keysFile.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(keysFile))) {
				keys = (ConcurrentHashMap<String, KeyPair>) in.readObject();
			}
		} else {
			keys = new ConcurrentHashMap<String, KeyPair>();
		}
		if (!keystore.exists()) {
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", keystore.getPath(), "-storetype", "JKS", "-storepass", new String(STORE_PASSWORD), "-keypass", new String(STORE_PASSWORD),
					"-alias", "service", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=www.service-host.example", "-ext", "SAN=dns:www.service-host.example")
					.redirectErrorStream(true).start();
			String output = new String(read(keytool.getInputStream()), StandardCharsets.UTF_8);
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed: " + output);
			}
		}
		KeyStore store = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keystore)) {
			store.load(in, STORE_PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(store, STORE_PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		for (HttpServer server : new HttpServer[] { https, http }) {
			server.createContext("/api20130401/key", this::key);
			server.createContext("/api20130401/emit", this::emit);
			server.start();
		}
		System.out.println("[Alert service] Listening on " + InetAddress.getLoopbackAddress().getHostAddress()
				+ ", ports 443 and 80; registered servers: " + registered.keySet());
	}

	public void stop() {
		https.stop(0);
		http.stop(0);
	}

	// A registered server id and validation key get a new key pair, kept under the server's uuid.
	private void key(HttpExchange exchange) throws IOException {
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		Map<String, String> answer = new LinkedHashMap<String, String>();
		String validationKey = registered.get(query.get("id"));
		if (validationKey == null || !validationKey.equals(query.get("validation_key")) || query.get("uuid") == null) {
			answer.put("error", "Unknown server id or wrong validation key.");
			System.out.println("[Alert service] Refused keys to server id " + query.get("id"));
		} else {
			try {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(2048);
				KeyPair pair = generator.generateKeyPair();
				keys.put(query.get("uuid"), pair);
				synchronized (this) {
					try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(keysFile))) {
						out.writeObject(keys);
					}
				}
				answer.put("success", "true");
				answer.put("public_key", pem("PUBLIC KEY", pair.getPublic().getEncoded()));
				answer.put("private_key", pem("PRIVATE KEY", pair.getPrivate().getEncoded()));
				System.out.println("[Alert service] Issued keys to server id " + query.get("id") + ", uuid " + query.get("uuid"));
			} catch (Exception ex) {
				answer.put("error", "Cannot make keys: " + ex);
			}
		}
		respond(exchange, 200, new Gson().toJson(answer));
	}

	// The message is a PHP array of password, salt and iv (RSA encrypted) and data (AES encrypted),
	// each Base64 encoded; data holds the report, a PHP array too.
	private void emit(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
		KeyPair pair = form.get("id") == null ? null : keys.get(form.get("id"));
		if (pair == null) {
			System.out.println("[Alert service] Alert from unknown server " + form.get("id"));
			respond(exchange, 404, "unknown server");
			return;
		}
		try {
			Map<String, String> message = unserialize(form.get("message").getBytes(StandardCharsets.UTF_8));
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
			char[] password = new String(rsa.doFinal(base64(message.get("password"))), StandardCharsets.UTF_8).toCharArray();
			byte[] salt = rsa.doFinal(base64(message.get("salt")));
			byte[] iv = rsa.doFinal(base64(message.get("iv")));
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(password, salt, 1000, 128)).getEncoded();
			Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
			aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			Map<String, String> report = unserialize(aes.doFinal(base64(message.get("data"))));
			System.out.println("[Alert service] Alert from " + form.get("id") + ": " + report.get("severity") + " "
					+ report.get("type") + ": " + report.get("report-long"));
			report.put("aes-key", Base64.getEncoder().encodeToString(key));
			received.add(report);
			respond(exchange, 200, "ok");
		} catch (Exception ex) {
			System.out.println("[Alert service] Cannot decrypt an alert from " + form.get("id") + ": " + ex);
			respond(exchange, 400, "cannot decrypt");
		}
	}

	private static String pem(String type, byte[] encoded) {
		return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(encoded)
				+ "\n-----END " + type + "-----\n";
	}

	private static byte[] base64(String text) {
		return Base64.getMimeDecoder().decode(text);
	}

	// Reads a PHP array of strings: a:N:{s:LEN:"key";s:LEN:"value";...}, LEN in bytes.
	private static Map<String, String> unserialize(byte[] data) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		int[] at = { 0 };
		int count = number(data, at, "a:", ":{");
		for (int i = 0; i < count; i++) {
			map.put(text(data, at), text(data, at));
		}
		expect(data, at, "}");
		return map;
	}

	private static String text(byte[] data, int[] at) {
		int length = number(data, at, "s:", ":\"");
		String text = new String(data, at[0], length, StandardCharsets.UTF_8);
		at[0] += length;
		expect(data, at, "\";");
		return text;
	}

	private static int number(byte[] data, int[] at, String before, String after) {
		expect(data, at, before);
		int start = at[0];
		while (data[at[0]] != after.charAt(0)) {
			at[0]++;
		}
		int number = Integer.parseInt(new String(data, start, at[0] - start, StandardCharsets.US_ASCII));
		expect(data, at, after);
		return number;
	}

	private static void expect(byte[] data, int[] at, String token) {
		for (char c : token.toCharArray()) {
			if (data[at[0]++] != c) {
				throw new IllegalArgumentException("not a PHP array of strings, at byte " + (at[0] - 1));
			}
		}
	}

	private static Map<String, String> form(String text) throws UnsupportedEncodingException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	private static void respond(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
