/*
 * Checks the Base64 codec on 5 bytes, where one group of 3 plus 2 leftover bytes gives 8
 * characters ending in one =, and on 48 bytes. Those 48 bytes give 64 characters, split into a
 * line of 60 and a line of 4, and still decode across the break.
 */
package de.velvorio.external_jarjar_lib.ksoap.kobjects.base64;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64Test {

	@Test
	public void encodesWithPaddingAndDecodesBack() {
		byte[] bytes = {(byte) 0xff, 0x00, 0x41, 0x42, (byte) 0x80};
		assertEquals("/wBBQoA=", Base64.encode(bytes));
		assertArrayEquals(bytes, Base64.decode("/wBBQoA="));
	}

	@Test
	public void breaksLinesAfterSixtyCharactersAndDecodesAcrossThem() {
		byte[] bytes = new byte[48];
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
		String encoded = Base64.encode(bytes);
		// The pattern accepts a line break with or without a preceding \r.
		String[] lines = encoded.split("\r?\n");
		assertEquals(2, lines.length);
		assertEquals(60, lines[0].length());
		assertArrayEquals(bytes, Base64.decode(encoded));
	}
}
