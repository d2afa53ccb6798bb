/*
 * Static SHA-1 helper; the private constructor prevents instances.
 */
package de.bradetor.mobil.commons.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha1 {
    private Sha1() {
    }

    /**
     * The SHA-1 hash of the UTF-8 text, as 40 lower-case hex digits.
     */
    public static String sha1Hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x pads each byte to two digits, so 20 digest bytes always give 40 characters,
                // e.g. 0x0a becomes "0a", not "a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
