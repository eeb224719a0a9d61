package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

/**
 * Formatting of the Q4: laid out as the EPSON (48 columns, 64 condensed), with the same barcode
 * and QR code texts.
 */
public class Q4 extends EPSON {

	public Q4(Context context) {
		super(context);
	}
}
