/*
 * Hashes text to a long that depends only on its UTF-8 bytes.
 */
package org.bradalix.lib;

import java.nio.charset.StandardCharsets;

/**
 * A hash that stays the same across runs and devices, so equal crash stacks give equal codes.
 */
public class HashUtil {

    /** 64-bit FNV-1a over the UTF-8 bytes of text. */
    public static long hashString(String text) {
        long hash = 0xcbf29ce484222325L;
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            // The mask folds signed bytes into 0 to 255, so byte -28 becomes 228; the multiply
            // wraps modulo 2^64.
            hash ^= (b & 0xff);
            hash *= 0x100000001b3L;
        }
        return hash;
    }
}
