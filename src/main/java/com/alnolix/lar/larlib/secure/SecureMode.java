package com.alnolix.lar.larlib.secure;

import com.alnolix.lar.larlib.BytesUtil;

public abstract class SecureMode {
	/**
	 * Retorna uma instancia de 'SecureMode' que nao faz o encrypt.
	 */
	public static SecureMode NOTHING = new SecureMode() {
		// Returns the very same array or string, not a copy.
		@Override public byte[] encrypt(byte[] data) { return data; }
		@Override public String protect(String track, boolean nullPin) { return track; }
		@Override public byte[] protect(byte[] track) { return track; }
	};

	/**
	 * @param input Byte array with bytes to protect.
	 * @return Byte array with protected bytes.
	 */
	public abstract byte[] encrypt(byte[] input);

	/**
	 * @param buffer Bytes to protect.
	 * @return Byte array with protected bytes.
	 */
	public byte[] protect(byte[] buffer) { return encrypt(buffer); }

	/**
	 * Encapsulated method to call 'encrypt'.
	 * @param track String with hexadecimal chars.
	 * @param nullPin Flag that selects the padded mode for digit-only tracks.
	 * @return Protected track.
	 */
	public String protect(String track, boolean nullPin) {
		// With the flag set, only tracks of at least 13 chars made of digits and spaces are protected
		if (nullPin) {
			// Each byte is checked on its own. Anything other than an ASCII digit or a space
			// leaves the track unchanged.
			if (track.length() < 13) { return track; }
			else {
				byte[] Ch = track.getBytes();
				for (byte b : Ch) {
					if (b < 0x30 || b > 0x39) {
						if (b != ' ') { return track; }
					}
				}
			}
		} else {
			// Without the flag, only tracks of 16 or more chars are protected.
			if (track.length() < 16) { return track; }
		}

		// In this implementation, the track is truncated to 16 chars max.
		// This is because the protect/encrypt methods deal with a 8-byte byte-array.
		// The 16-char block is aligned to the right.
		// The remaining prefix is kept unchanged in front so the length matches the original.
		int minTrackSize = 16;
		// Takes the rightmost 16 chars. With the flag, tracks of 13 to 15 chars are taken whole.
		String target = track.length() >= minTrackSize ? track.substring(track.length() - minTrackSize) : track;
		// With the flag, "1234 567890123" becomes "1234E567890123FF": 16 hex chars, which decode
		// to 8 bytes.
		String encrypted = BytesUtil.fromBytes(BytesUtil.bytes2HexString(encrypt(BytesUtil.hexString2Bytes(nullPin ? String.format("%-16s", target.replace(' ', 'E')).replace(' ', 'F') : target))).getBytes());
		// with the flag set, spaces were sent as 'E' and the block was right-padded with 'F'; undo that
		// at those places only, so 'E' and 'F' that the protection gives stay
		if (nullPin) {
			StringBuilder sb = new StringBuilder(encrypted.substring(0, target.length()));
			for (int i = target.indexOf(' '); i >= 0; i = target.indexOf(' ', i + 1)) sb.setCharAt(i, ' ');
			encrypted = sb.toString();
		}
		// The leading chars outside the block are put back in front unchanged.
		return track.substring(0, track.length() - target.length()) + encrypted;
	}

	/**
	 * Method to get the 'SecureMode' instance that masks the bytes between the first 3 and the last 2 with 0xFF.
	 */
	public static SecureMode build() { return new MaskSecure(); }
}
