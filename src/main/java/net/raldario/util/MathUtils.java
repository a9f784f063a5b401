package net.raldario.util;

public class MathUtils {
	private static final String[] UNITS = { "B", "KiB", "MiB", "GiB", "TiB", "PiB", "EiB" };

	/**
	 * Bytes in the largest binary unit that keeps the figure at 1 or more, e.g. 1536 is "1.5 KiB".
	 */
	public static String humanReadableByteCount(long bytes) {
		double value = bytes;
		int unit = 0;
		while(value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return unit == 0 ? bytes + " B" : String.format("%.1f %s", value, UNITS[unit]);
	}
}
