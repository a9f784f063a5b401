/*
 * Checks AnalyticsQueue's bounds, and that several producers with one consumer lose no item and
 * keep each producer's order.
 */
package net.raldario.jarvis.analytics.lockfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AnalyticsQueueTest {
	@Test
	public void refusesWhenFullAndAnswersNullWhenEmpty() {
		AnalyticsQueue<String> queue = new AnalyticsQueue<String>(2);
		assertNull(queue.poll());
		assertTrue(queue.offer("a"));
		assertTrue(queue.offer("b"));
		assertFalse(queue.offer("c"));
		assertEquals("a", queue.poll());
		// After one poll frees slot 0, c wraps into it, since tail 2 maps to 2 % 2 = 0.
		assertTrue(queue.offer("c"));
		assertEquals("b", queue.poll());
		assertEquals("c", queue.poll());
		assertNull(queue.poll());
	}

	@Test
	public void producersOnSeveralThreadsLoseNothingAndKeepTheirOrder() throws Exception {
		final AnalyticsQueue<long[]> queue = new AnalyticsQueue<long[]>(64);
		final int producers = 4, each = 20000;
		List<Thread> threads = new ArrayList<Thread>();
		for (int p = 0; p < producers; p++) {
			final int producer = p;
			Thread thread = new Thread(() -> {
				for (int i = 0; i < each; i++) {
					// A full queue refuses the item, so each producer yields and retries; 80000
					// items pass through 64 slots.
					while (!queue.offer(new long[] { producer, i })) {
						Thread.yield();
					}
				}
			});
			thread.start();
			threads.add(thread);
		}
		long[] next = new long[producers];
		long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
		for (int received = 0; received < producers * each && System.nanoTime() < deadline;) {
			long[] item = queue.poll();
			if (item != null) {
				// Items carry a producer and a sequence number. Each producer's numbers must
				// arrive as 0, 1, 2 and so on, even though producers interleave.
				assertEquals(next[(int) item[0]]++, item[1]);
				received++;
			}
		}
		for (int p = 0; p < producers; p++) {
			assertEquals(each, next[p]);
		}
		// Once every item has arrived, nothing is left over.
		assertNull(queue.poll());
	}
}
