package net.raldario.util;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Writes strings and arrays of strings in PHP's serialize format. String lengths count UTF-8
 * bytes, as PHP does.
 */
public class PHPSerialize {
	public static String serialize(String value) {
		return "s:" + value.getBytes(Charset.forName("UTF-8")).length + ":\"" + value + "\";";
	}

	public static String serialize(Map<String, String> map) {
		StringBuffer buf = new StringBuffer();
		buf.append("a:").append(map.size()).append(":{");
		for(Map.Entry<String, String> entry : map.entrySet()) {
			buf.append(serialize(entry.getKey())).append(serialize(entry.getValue()));
		}
		return buf.append("}").toString();
	}
}
