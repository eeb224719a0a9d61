/*
 * Decimal-number body: N(n) reserves n chars, putInt writes the value's text, and getInt parses it
 * back, throwing NumberFormatException if the text is not a number.
 */
package com.alnolix.lar.larlib.format.body.bc;

import com.alnolix.lar.larlib.format.body.DataString;

public class DataNumber extends DataString {

	public static DataNumber N(int count) {
		if (count < 0) { throw new IllegalArgumentException(); }
		return new DataNumber(count);
	}

	private DataNumber(Integer count) {
		super(count);
	}

	public Integer getInt() {
		return Integer.valueOf(getString());
	}

	public DataNumber putInt(Integer data) {
		this.putString(data.toString());
		return this;
	}
}
