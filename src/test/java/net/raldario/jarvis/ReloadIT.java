/*
 * Checks that jarvis reload applies an edited config.yml. With TNT off, eleven primes raise
 * nothing; after the file turns it on at quantity 1 and severity MEDIUM, two primes raise an alert
 * with that severity.
 */
package net.raldario.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A start with the TNT rule off and a severity that is no constant name.
 */
public class ReloadIT {
	@BeforeClass
	public static void start() throws Exception {
		Harness.start("ReloadIT", "rules:\n  world:\n    TNT:\n      enable: false\n      severity: urgent\n", true);
	}

	@Test
	public void reloadPutsTheEditedConfigInForce() throws Exception {
		for (int i = 0; i < 11; i++) {
			Harness.run("tnt world " + i + " 64 0");
		}
		// Quantity 5 is the default chat rule, since this config sets none.
		Harness.barrier(5);
		Harness.assertNoAlert("TNT");

		File file = new File(Harness.data, "config.yml");
		FileConfiguration config = FileConfiguration.load(file);
		// The lowercase urgent written at start reads back as the default HIGH once the plugin has
		// saved the file.
		assertEquals("HIGH", config.getString("rules.world.TNT.severity"));
		config.set("rules.world.TNT.enable", true);
		config.set("rules.world.TNT.quantity", 1);
		config.set("rules.world.TNT.severity", "MEDIUM");
		config.save(file);
		Harness.run("jarvis reload");
		Harness.run("tnt world 0 64 0", "tnt world 1 64 0");
		Map<String, String> alert = Harness.awaitAlert("TNT");
		assertTrue(alert.get("report-long"), alert.get("report-long").startsWith("Sir, there have been 1 TNT being primed"));
		assertEquals("MEDIUM", alert.get("severity"));
	}
}
