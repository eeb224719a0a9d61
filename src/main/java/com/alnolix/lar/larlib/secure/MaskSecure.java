/*
 * Copies the input and sets every byte between the first three and the last two to 0xFF; for an
 * 8-byte input, indices 3-5 change.
 */
package com.alnolix.lar.larlib.secure;

import java.util.Arrays;

class MaskSecure extends SecureMode {
	private static final int BIN_LENGTH_BYTES = 3;
	private static final int PAN_LAST_DIGITS_BYTES = 2;
	private static final byte MASK_BYTE = (byte) 0xFF;

	@Override
	public byte[] encrypt(byte[] input) {
		byte[] key = Arrays.copyOf(input, input.length);
		for (int i = BIN_LENGTH_BYTES; i < input.length - PAN_LAST_DIGITS_BYTES; i++) {
			key[i] = MASK_BYTE;
		}
		return key;
	}
}
