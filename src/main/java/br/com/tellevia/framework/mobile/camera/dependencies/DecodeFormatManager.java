/*
 * Turns the SCAN_FORMATS intent extra into the decoder's format list; a missing or blank extra
 * means no restriction.
 */
package br.com.tellevia.framework.mobile.camera.dependencies;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

public final class DecodeFormatManager {

	private DecodeFormatManager() {
	}

	/**
	 * Reads SCAN_FORMATS, comma-separated BarcodeFormat names; null (no extra) means every format.
	 */
	public static Vector<BarcodeFormat> parseDecodeFormats(Intent intent) {
		String formatos = intent.getStringExtra("SCAN_FORMATS");
		if (formatos == null || formatos.trim().length() == 0) {
			return null;
		}
		Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
		for (String formato : formatos.split(",")) {
			// Names are trimmed and upper-cased, so " qr_code" matches QR_CODE. An unknown or
			// empty name, as in "A,,B", makes valueOf throw IllegalArgumentException.
			formats.add(BarcodeFormat.valueOf(formato.trim().toUpperCase()));
		}
		return formats;
	}
}
