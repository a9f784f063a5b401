package net.raldario.jarvis;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;

import standin.AlertService;
import standin.StandInServer;

/**
 * Runs the packaged plugin as an admin does: in the stand-in server, with the alert service
 * stand-in beside it. One start a JVM, as failsafe forks one for each test class.
 */
class Harness {
	static final String ID = "test-server", KEY = "test-validation-key";
	static final String UUID = "3f2c7a4e-0000-4000-8000-00000000cafe";
	static final ByteArrayOutputStream console = new ByteArrayOutputStream();
	static final List<Map<String, String>> alerts = new ArrayList<Map<String, String>>();
	static AlertService service;
	static StandInServer server;
	static File data;
	private static int barriers;

	/**
	 * Writes config.yml with the server's UUID and the given YAML, and with keys, the keys the
	 * service issues, before the server starts.
	 */
	static void start(String name, String yaml, boolean withKeys) throws Exception {
		service = new AlertService(new File(System.getProperty("javax.net.ssl.trustStore")), Collections.singletonMap(ID, KEY));
		File folder = new File("target/it/" + name);
		data = new File(folder, "plugins/Jarvis");
		data.mkdirs();
		for (File file : data.listFiles()) {
			file.delete();
		}
		Files.copy(Paths.get(System.getProperty("jarvis.jar")), new File(folder, "plugins/Jarvis.jar").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		write("config.yml", "Jarvis:\n  UUID: " + UUID + "\n" + yaml);
		if (withKeys) {
			HttpURLConnection request = (HttpURLConnection) new URL("https://www.service-host.example/api20130401/key?id=" + ID
					+ "&validation_key=" + KEY + "&uuid=" + UUID).openConnection();
			Map<?, ?> keys = new Gson().fromJson(new InputStreamReader(request.getInputStream(), StandardCharsets.UTF_8), Map.class);
			write("public.key", (String) keys.get("public_key"));
			write("private.cert", (String) keys.get("private_key"));
		}
		server = new StandInServer(folder, new PrintStream(console, true));
		server.start();
	}

	static void write(String file, String text) throws Exception {
		Files.write(new File(data, file).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Runs console lines; returns what they printed.
	 */
	static String run(String... lines) throws Exception {
		int from = console.size();
		for (String line : lines) {
			server.line(line);
		}
		byte[] printed = console.toByteArray();
		return new String(printed, from, printed.length - from, StandardCharsets.UTF_8);
	}

	static void chat(String player, int messages) throws Exception {
		for (int i = 0; i < messages; i++) {
			run("chat " + player + " message " + i);
		}
	}

	/**
	 * The first alert of this type that the service decrypted, waiting up to 30 seconds for it.
	 */
	static Map<String, String> awaitAlert(String type) throws Exception {
		long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
		while (true) {
			for (Map<String, String> alert : alerts) {
				if (alert.get("type").equals(type)) {
					return alert;
				}
			}
			Map<String, String> alert = service.received.poll(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
			assertNotNull("no " + type + " alert; received " + alerts, alert);
			alerts.add(alert);
		}
	}

	static int count(String type) {
		int count = 0;
		for (Map<String, String> alert : alerts) {
			count += alert.get("type").equals(type) ? 1 : 0;
		}
		return count;
	}

	/**
	 * Raises a chat spam alert of a new player and waits for it: the plugin handles events in
	 * order, so what it had been given before is handled too.
	 */
	static void barrier(int chatQuantity) throws Exception {
		String player = "barrier" + ++barriers;
		run("join " + player);
		chat(player, chatQuantity + 1);
		awaitAlert("spam-" + player);
	}

	static void assertNoAlert(String type) {
		assertFalse(type + " alert was sent", count(type) > 0);
	}

	/**
	 * POSTs a form to the call back server; returns the status and the body.
	 */
	static String post(String form) throws Exception {
		return post(form, System.nanoTime() + TimeUnit.SECONDS.toNanos(30));
	}

	private static String post(String form, long deadline) throws Exception {
		HttpURLConnection request = (HttpURLConnection) new URL("http://localhost:31948/").openConnection();
		request.setDoOutput(true);
		try (OutputStream out = request.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		} catch (ConnectException ex) {
			// The call back server starts in a thread of its own, after the plugin.
			if (System.nanoTime() > deadline) {
				throw ex;
			}
			Thread.sleep(200);
			return post(form, deadline);
		}
		int status = request.getResponseCode();
		Scanner body = new Scanner(status < 400 ? request.getInputStream() : request.getErrorStream(), "UTF-8").useDelimiter("\\A");
		return status + " " + (body.hasNext() ? body.next().trim() : "");
	}
}
