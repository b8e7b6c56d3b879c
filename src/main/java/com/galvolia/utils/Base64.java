package com.galvolia.utils;

/** Standard Base64 on one line, as the uploads join several with ",". */
public class Base64 {

	public static byte[] encode(byte[] data) {
		// NO_WRAP leaves out line breaks, so results joined with "," stay on one line.
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}
