package net.raldario.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.plugin.Plugin;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A start with the keys in place: every rule watched, each alert read where the alert service
 * decrypted it.
 */
public class AlertsIT {
	@BeforeClass
	public static void start() throws Exception {
		// Quantities sit low so that a few console lines cross them. lowMem at threshold 99.0 and
		// quantity 1 fires with almost any heap, and rules left out keep their defaults, such as 5
		// links in 300 seconds.
		Harness.start("AlertsIT", "rules:\n"
				+ "  stats:\n    lowTPS:\n      quantity: 3\n    lowMem:\n      enable: true\n      threshold: 99.0\n      quantity: 1\n"
				+ "  world:\n    TNT:\n      quantity: 2\n"
				+ "  spam:\n    chat:\n      quantity: 3\n      duration: 5\n      severity: URGENT\n"
				+ "  connection:\n    join:\n      quantity: 2\n    drop:\n      quantity: 2\n", true);
	}

	@Test
	public void chatSpamAlertsOnTheMessageAfterTheQuantity() throws Exception {
		Harness.run("join carol");
		// With quantity 3, the fourth message is the first to cross it, and the report counts all
		// 4.
		Harness.chat("carol", 4);
		Map<String, String> alert = Harness.awaitAlert("spam-carol");
		assertEquals("URGENT", alert.get("severity"));
		assertEquals("Sir, player carol posted 4 messages in the previous 5 seconds.", alert.get("report-long"));
	}

	@Test
	public void chatSpamCountsThePlayersOwnMessagesInTheWindowAlone() throws Exception {
		Harness.run("join erin", "join frank");
		Harness.chat("erin", 2);
		// This is longer than the 5-second window, so erin's first 2 messages fall out of it: she
		// ends with 2 in the window and frank with 3, neither above 3.
		Thread.sleep(6000);
		Harness.chat("frank", 3);
		Harness.chat("erin", 2);
		// Four messages from a new player; once their alert arrives, the messages before them have
		// been handled.
		Harness.barrier(3);
		Harness.assertNoAlert("spam-erin");
		Harness.assertNoAlert("spam-frank");
	}

	@Test
	public void linkSpamAlertsOnTheLinkAfterTheQuantity() throws Exception {
		Harness.run("join gina");
		// Host names and IPv4 addresses both count as links, and the sixth passes the default
		// quantity of 5.
		for (String link : new String[] { "example.com", "10.0.0.7", "shop.net", "172.16.20.1", "play.org", "mine.io" }) {
			Harness.run("chat gina " + link);
		}
		assertEquals("Sir, player gina posted 6 links in the previous 300 seconds.", Harness.awaitAlert("links-gina").get("report-long"));
	}

	public static class Canceller implements Listener {
		/**
		 * Volatile, so a change made by the test thread is seen by the thread that fires the
		 * event.
		 */
		volatile boolean cancel = true;

		@EventHandler
		public void onExplosionPrime(ExplosionPrimeEvent event) {
			event.setCancelled(cancel);
		}
	}

	@Test
	public void tntAlertCountsUncancelledPrimesAndPlacesTheLatest() throws Exception {
		Canceller canceller = new Canceller();
		Harness.server.registerEvents(canceller, new Plugin() {
			public String getName() {
				return "Canceller";
			}

			public boolean isEnabled() {
				return true;
			}
		});
		// The listener cancels all three primes, so none counts toward the TNT rule.
		Harness.run("tnt w 0 0 0", "tnt w 0 0 0", "tnt w 0 0 0");
		Harness.barrier(3);
		Harness.assertNoAlert("TNT");

		canceller.cancel = false;
		// With quantity 2, the third prime raises the alert, and the report names that prime's
		// location, negative z included.
		Harness.run("tnt w 1 2 3", "tnt w 4 5 6", "tnt w 7 8 -9");
		Map<String, String> alert = Harness.awaitAlert("TNT");
		assertEquals("HIGH", alert.get("severity"));
		assertEquals("Sir, there have been 2 TNT being primed in the last 10 seconds. Latest one is located at 7, 8, -9, in the World w.",
				alert.get("report-long"));
	}

	@Test
	public void joinsAndThenDropsPastTheQuantityRaiseTwoAlerts() throws Exception {
		Harness.run("join d1", "join d2", "join d3");
		assertEquals("LOW", Harness.awaitAlert("ConnectionJoin").get("severity"));
		Harness.run("quit d1", "quit d2", "quit d3");
		assertEquals("Sir, there have been 3 connection drops in the previous 60 seconds.", Harness.awaitAlert("ConnectionDrop").get("report-long"));
	}

	@Test
	public void slowServerRaisesTheLowTpsAlert() throws Exception {
		Harness.run("tps 4");
		try {
			assertTrue(Harness.awaitAlert("TPS").get("report-long").contains("instances where TPS fell below the threshold"));
		} finally {
			// Every test of the class shares the server, so its speed is set back whether or not
			// the alert came.
			Harness.run("tps 20");
		}
	}

	@Test
	public void lowFreeMemoryRaisesTheMemoryAlert() throws Exception {
		// The tests' heap is fixed (-Xms = -Xmx): what is free lies inside the allocated heap alone.
		String report = Harness.awaitAlert("MEM").get("report-long");
		assertTrue(report, report.matches(".*instances where memory fell below the threshold.* an average of [1-9][\\d.]*% free memory\\."));
	}

	@Test
	public void sameTypeIsNotSentAgainWithinTheFrequency() throws Exception {
		Harness.run("join hank");
		Harness.chat("hank", 4);
		Harness.awaitAlert("spam-hank");
		Harness.chat("hank", 4);
		Harness.barrier(3);
		assertEquals(1, Harness.count("spam-hank"));
	}

	@Test
	public void callBackServerAnswersOnlyACallItDecrypts() throws Exception {
		// The call back server refuses both an empty form and fields that are Base64 but not RSA
		// encrypted.
		assertEquals("403 <forbidden/>", Harness.post(""));
		assertEquals("403 <forbidden/>", Harness.post("password=cGFzcw%3D%3D&salt=c2FsdA%3D%3D&iv=aXY%3D&data=x"));

		// Encrypted as the plugin's alerts are, under the key they come with.
		byte[] key = Base64.getDecoder().decode(Harness.awaitAlert("MEM").get("aes-key"));
		// An all-zero IV, RSA encrypted under the plugin's public key like the salt and the
		// password, so the plugin decrypts them with its private key.
		byte[] iv = new byte[16];
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		String pem = new String(Files.readAllBytes(new File(Harness.data, "public.key").toPath()), StandardCharsets.US_ASCII);
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(pem.replaceAll("-----[^-]*-----", "")))));
		String call = "password=" + encode(rsa.doFinal("pass".getBytes())) + "&salt=" + encode(rsa.doFinal(new byte[8]))
				+ "&iv=" + encode(rsa.doFinal(iv));
		// The same fields with data that is not AES encrypted are refused; only the AES-encrypted
		// data gets success.
		assertEquals("403 <forbidden/>", Harness.post(call + "&data=" + encode("call back".getBytes())));
		assertEquals("200 <success/>", Harness.post(call + "&data=" + encode(aes.doFinal("call back".getBytes()))));
	}

	private static String encode(byte[] bytes) throws Exception {
		// Base64 holds +, / and =, which a form would misread, so the text is URL encoded as well.
		return URLEncoder.encode(Base64.getEncoder().encodeToString(bytes), "UTF-8");
	}
}
