package net.raldario.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ConnectException;
import java.net.Socket;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A first start, with no keys: the plugin waits in standby with its command alone.
 */
public class StandbyIT {
	@BeforeClass
	public static void start() throws Exception {
		Harness.start("StandbyIT", "", false);
	}

	@Test
	public void enableWritesEveryDefault() throws Exception {
		FileConfiguration config = FileConfiguration.load(new File(Harness.data, "config.yml"));
		// Expected values are written as String.valueOf gives them, so doubles read as 16.0 and
		// integers have no point. The connection rules use the key enabled where the others use
		// enable.
		String defaults = "Jarvis.UUID=" + Harness.UUID + " Jarvis.frequency=300"
				+ " rules.stats.lowTPS.enable=true rules.stats.lowTPS.threshold=16.0 rules.stats.lowTPS.duration=60"
				+ " rules.stats.lowTPS.quantity=30 rules.stats.lowTPS.severity=MEDIUM rules.stats.lowMem.enable=false"
				+ " rules.stats.lowMem.threshold=20.0 rules.stats.lowMem.duration=60 rules.stats.lowMem.quantity=30"
				+ " rules.stats.lowMem.severity=MEDIUM rules.world.TNT.enable=true rules.world.TNT.duration=10"
				+ " rules.world.TNT.quantity=10 rules.world.TNT.severity=HIGH rules.spam.chat.enable=true"
				+ " rules.spam.chat.duration=10 rules.spam.chat.quantity=5 rules.spam.chat.severity=LOW"
				+ " rules.spam.host.enable=true rules.spam.host.duration=300 rules.spam.host.quantity=5"
				+ " rules.spam.host.severity=LOW rules.connection.drop.enabled=true rules.connection.drop.duration=60"
				+ " rules.connection.drop.quantity=30 rules.connection.drop.severity=HIGH rules.connection.join.enabled=true"
				+ " rules.connection.join.duration=60 rules.connection.join.quantity=30 rules.connection.join.severity=LOW";
		// Each entry splits on = into a path and a value; no value holds a space or a second =.
		for (String entry : defaults.split(" ")) {
			String[] pathValue = entry.split("=");
			assertEquals(pathValue[0], pathValue[1], String.valueOf(config.get(pathValue[0])));
		}
		// No built-in password: each install gets a random one.
		assertTrue(config.getString("Jarvis.encryption.AESPassword").matches("[0-9a-f]{32}"));
	}

	@Test
	public void helpGoesToTheConsoleAndNotToPlayers() throws Exception {
		assertTrue(Harness.run("jarvis").contains("/jarvis getkeys server_id validation_key"));
		Harness.run("join ivy");
		// Nothing reaches the console when a player sends the command, unlike the console's own
		// call above.
		assertEquals("", Harness.run("chat ivy /jarvis"));
	}

	@Test
	public void debugMemPrintsEachWorldThenTheMemoryFigures() throws Exception {
		String printed = Harness.run("tnt nether 0 20 0", "tnt nether 100 20 100", "tnt nether 101 20 101", "jarvis debug-mem");
		assertTrue(printed, printed.contains("World \"world\": "));
		assertTrue(printed, printed.contains("World \"nether\": 2 chunks, 3 entities."));
		assertTrue(printed, printed.contains("Total Chunks/Entities: "));
		assertTrue(printed, printed.matches("(?s).*Memory Allocation: [\\d.,]+ [KMGT]?i?B, Available: .*, Used: .*, Free: [\\d.,]+ [KMGT]?i?B\\.\\s*"));
	}

	@Test
	public void getKeysSavesTheServiceKeysAndStartsMonitoring() throws Exception {
		assertCallBackServerDown();
		// A wrong validation key writes no keys and leaves the plugin in standby.
		assertEquals("Unknown server id or wrong validation key.", Harness.run("jarvis getkeys " + Harness.ID + " wrong-key").trim());
		assertFalse(new File(Harness.data, "public.key").exists());
		assertCallBackServerDown();

		assertTrue(Harness.run("jarvis getkeys " + Harness.ID + " " + Harness.KEY).contains("Success!"));
		assertTrue(new File(Harness.data, "public.key").exists());
		assertTrue(new File(Harness.data, "private.cert").exists());
		// Once the keys are saved, the call back server answers by refusing the empty form, and a
		// barrier alert shows that monitoring runs.
		assertEquals("403 <forbidden/>", Harness.post(""));
		Harness.barrier(5);
	}

	private static void assertCallBackServerDown() throws Exception {
		// Connecting must fail; a socket that opens means the call back server is listening.
		try (Socket socket = new Socket("localhost", 31948)) {
			fail("the call back server runs in standby");
		} catch (ConnectException expected) {
		}
	}
}
