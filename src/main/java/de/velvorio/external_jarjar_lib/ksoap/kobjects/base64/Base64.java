/*
 * Converts between bytes and standard Base64 text using the 64-character table and '=' padding.
 * The encoder packs each 3 input bytes into 24 bits and emits four 6-bit table characters, with
 * one or two padding characters for a 2- or 1-byte tail. It also inserts a CRLF after 15 groups.
 * The decoder skips whitespace between 4-character groups, maps each character back to 6 bits and
 * writes up to three bytes per group, stopping at padding.
 */
package de.velvorio.external_jarjar_lib.ksoap.kobjects.base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64 {
	static final char[] charTab = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
			'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
			'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g',
			'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
			't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4',
			'5', '6', '7', '8', '9', '+', '/'};

	public static String encode(byte[] arr) {
		return encode(arr, 0 , arr.length, null).toString();
	}
	public static StringBuffer encode(byte[] arr, int off, int len, StringBuffer fb) {
		// When no buffer is supplied, the initial capacity of 1.5 times the input length roughly
		// covers the 4/3 growth plus line breaks; the buffer still grows if more room is needed.
		if(fb == null) fb = new StringBuffer(arr.length*3/2);
		int totalLen = off + len;
		// line break after every 15 encoded groups
		int linewrap = 14;
		for(off = off; off <= totalLen - 3;)     // for each 3-byte group
		{
			// For example, bytes 0x4D 0x61 0x6E give i = 0x4D616E, whose 6-bit slices 19, 22, 5
			// and 46 select "TWFu".
			int i = (arr[off++] & 0xff) << 16 | (arr[off++] & 0xff) << 8
					| (arr[off++] & 0xff);
			fb.append(charTab[i >> 18 & 0x3f]);
			fb.append(charTab[i >> 12 & 0x3f]);
			fb.append(charTab[i >> 6 & 0x3f]);
			fb.append(charTab[i & 0x3f]);
			// The post-decrement lets the counter reach zero on the 15th group, so each line holds
			// 60 characters followed by CRLF.
			if(linewrap-- <= 0)
			{
				linewrap = 14;
				fb.append("\r\n");
			}
		}

		// After the loop at most two bytes remain; the missing low bits are zero, so two bytes
		// yield three characters plus "=" and one byte yields two plus "==".
		if(off == totalLen - 2)			// 2 more input bytes
		{
			int i = (arr[off++] & 0xff) << 16 | (arr[off++] & 0xff) << 8;
			fb.append(charTab[i >> 18 & 0x3f]);
			fb.append(charTab[i >> 12 & 0x3f]);
			fb.append(charTab[i >> 6 & 0x3f]);
			fb.append("=");
		} else
		if(off == totalLen - 1)			// 1 more input byte
		{
			int i = (arr[off++] & 0xff) << 16;
			fb.append(charTab[i >> 18 & 0x3f]);
			fb.append(charTab[i >> 12 & 0x3f]);
			fb.append("==");
		}

		return fb;
	}

	static int decode(char c) {
		if(c >= 'A' && c <= 'Z') return c - 'A';
		if(c >= 'a' && c <= 'z') return c - 'a' + 26;
		if(c >= '0' && c <= '9') return c - '0' + 26+26;
		if(c == '+') return 62;
		if(c == '/') return 63;
		// Padding maps to 0 so that it adds no bits to the 24-bit group; the caller then stops
		// before writing the bytes that padding stands for.
		if(c == '=') return 0;
		throw new RuntimeException("unexpected code: " + c);
	}

	/**
	Decodes the Base64 into a byte array
	 */
	public static byte[] decode(String s) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			decode(s, bos);
		}
		catch (IOException e) {
			// The IOException is caught because the declared signature requires it; it is rethrown
			// unchecked.
			throw new RuntimeException();
		}
		byte[] decodedBytes = bos.toByteArray();
		return decodedBytes;
	}

	/**
	 * Only whitespace before a group is skipped. Whitespace inside a group reaches decode(char)
	 * and throws, and a last group with fewer than four characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public static void decode(String s, OutputStream os) throws IOException
	{
		int i = 0;
		int len = s.length();

		while(true)
		{
			while(i < len && s.charAt(i) <= ' ') i++;

			if(i == len) break;

			int tri = (decode(s.charAt(i)) << 18)
					+ (decode(s.charAt(i+1)) << 12)
					+ (decode(s.charAt(i+2)) << 6)
					+ (decode(s.charAt(i+3)));

			os.write((tri >> 16) & 255);
			// For "TQ==", only the first byte 0x4D is written, because padding in the third
			// position means the group carried a single byte.
			if(s.charAt(i+2) == '=') break;
			os.write((tri >> 8) & 255);
			if(s.charAt(i+3) == '=') break;
			os.write(tri & 255);

			i += 4;
		}
	}

}
