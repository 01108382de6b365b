package com.example.uartdemo;

/**
 * Helpers for the serial device: hex command text to bytes, and whether a reading is a number.
 */
public class Tools {

	/**
	 * "0F13" -> {0x0F, 0x13}; two hex digits (either case) per byte.
	 */
	public static byte[] HexString2Bytes(String src) {
		byte[] ret = new byte[src.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) Integer.parseInt(src.substring(i * 2, i * 2 + 2), 16);
		}
		return ret;
	}

	/**
	 * True for a reading such as "36", "-2.5" or "0.75".
	 */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("[-+]?\\d+(\\.\\d+)?");
	}
}
