package com.peldavia.networking.core.controller;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

/**
 * XTEA (32 cycles, delta 0x9E3779B9) over eight independent 8-byte blocks, with a 16-character key.
 * The controller starts with the default key until the app installs its own at login.
 */
public class XTEAHelper {

	// The setting the controller reads a new key from.
	public static final String XTEA_SETUP_VALUE = "misc.xtea_key";

	private static final String DEFAULT_KEY = "0000000000000000";
	private static final String KEY_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final int DELTA = 0x9E3779B9;

	private static String key = DEFAULT_KEY;

	public static synchronized String getKey() {
		return key;
	}

	public static synchronized void setKey(String key) {
		XTEAHelper.key = key;
	}

	/**
	 * Makes a new random key, installs it and returns it.
	 */
	public static synchronized String loadKey() {
		SecureRandom random = new SecureRandom();
		StringBuilder newKey = new StringBuilder();
		for (int i = 0; i < 16; i++)
			newKey.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
		key = newKey.toString();
		return key;
	}

	public byte[] encrypt(byte[] data) {
		ByteBuffer k = ByteBuffer.wrap(getKey().getBytes());
		int[] keyWords = {k.getInt(), k.getInt(), k.getInt(), k.getInt()};
		ByteBuffer in = ByteBuffer.wrap(data);
		ByteBuffer out = ByteBuffer.allocate(data.length);
		while (in.remaining() >= 8) {
			int v0 = in.getInt();
			int v1 = in.getInt();
			int sum = 0;
			for (int i = 0; i < 32; i++) {
				v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + keyWords[sum & 3]);
				sum += DELTA;
				v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + keyWords[(sum >>> 11) & 3]);
			}
			out.putInt(v0).putInt(v1);
		}
		return out.array();
	}
}
