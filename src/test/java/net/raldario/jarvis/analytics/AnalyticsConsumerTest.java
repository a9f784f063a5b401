/*
 * Checks that stopConsumer ends the consumer thread while its queue is empty. The thread is
 * spotted by a run frame of AnalyticsConsumer in any live thread's stack.
 */
package net.raldario.jarvis.analytics;

import org.junit.Test;

public class AnalyticsConsumerTest {
	@Test(timeout = 30000)
	public void stoppedConsumerEndsWhileNothingIsQueued() throws Exception {
		AnalyticsConsumer.getInstance();
		while (!consumerRuns()) {
			Thread.sleep(10);
		}
		AnalyticsConsumer.getInstance().stopConsumer();
		while (consumerRuns()) {
			Thread.sleep(10);
		}
	}

	private static boolean consumerRuns() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals(AnalyticsConsumer.class.getName()) && frame.getMethodName().equals("run")) {
					return true;
				}
			}
		}
		return false;
	}
}
