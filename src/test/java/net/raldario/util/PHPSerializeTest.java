/*
 * Checks PHP serialize output for strings and for string maps.
 */
package net.raldario.util;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class PHPSerializeTest {
	@Test
	public void stringLengthsCountUtf8Bytes() {
		assertEquals("s:0:\"\";", PHPSerialize.serialize(""));
		// Five characters but 8 UTF-8 bytes: ë takes 2 and € takes 3.
		assertEquals("s:8:\"Zoë €\";", PHPSerialize.serialize("Zoë €"));
	}

	@Test
	public void mapIsAnArrayOfKeyThenValue() {
		// LinkedHashMap fixes the order in which the entries are written.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("type", "TNT");
		map.put("severity", "HIGH");
		assertEquals("a:2:{s:4:\"type\";s:3:\"TNT\";s:8:\"severity\";s:4:\"HIGH\";}", PHPSerialize.serialize(map));
	}
}
