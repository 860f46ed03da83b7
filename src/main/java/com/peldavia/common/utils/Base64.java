package com.peldavia.common.utils;

import java.io.IOException;

/**
 * Base64 with the MIME alphabet, which skips line breaks when decoding.
 */
public class Base64 {

    public static byte[] decode(String s) throws IOException {
        try {
            return java.util.Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    public static String encodeBytes(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
