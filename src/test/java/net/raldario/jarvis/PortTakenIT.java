/*
 * Checks that when the call back port is already bound, the plugin logs a severe message, disables
 * itself and leaves no scheduled tasks. The port is taken, and a handler added to the plugin's
 * logger, before the server starts, so the failure at enable is captured.
 */
package net.raldario.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A start with the keys in place and the call back port already taken.
 */
public class PortTakenIT {
	private static final Logger log = Logger.getLogger("Jarvis");
	private static final List<String> logged = new CopyOnWriteArrayList<String>();
	private static ServerSocket taken;

	@BeforeClass
	public static void start() throws Exception {
		// Held for the whole run, so the plugin's own bind on this port fails.
		taken = new ServerSocket(31948);
		log.addHandler(new Handler() {
			public void publish(LogRecord record) {
				logged.add(record.getLevel() + " " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		Harness.start("PortTakenIT", "", true);
	}

	@Test
	public void takenCallBackPortDisablesThePlugin() throws Exception {
		long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
		String reply;
		// The bind happens in a thread after enable, so the command is retried until the reply
		// says disabled or 30 seconds pass.
		while (!(reply = Harness.run("jarvis")).contains("disabled") && System.nanoTime() < deadline) {
			Thread.sleep(100);
		}
		assertEquals("Cannot execute command 'jarvis': plugin Jarvis is disabled.", reply.trim());
		assertTrue(logged.toString(), logged.contains("SEVERE Cannot bind call back server port, please check your config and firewall settings. Plugin disabling!"));
		assertEquals(0, Harness.server.getTaskCount());
	}
}
