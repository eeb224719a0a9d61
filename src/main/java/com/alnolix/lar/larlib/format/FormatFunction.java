package com.alnolix.lar.larlib.format;

import com.alnolix.lar.larlib.format.body.BodyData;
import com.alnolix.lar.larlib.format.function.SideFunction;

import java.nio.ByteBuffer;

/**
 * A step of packing or unpacking a field (padding, copying) on the field's data.
 */
public interface FormatFunction extends Cloneable {
	/**
	 * @return number of bytes processed
	 */
	int exec(ByteBuffer bb, FormatDirection formatDirection, BodyData data);

	/**
	 * @return the function set to work on that side of the field
	 */
	FormatFunction side(SideFunction side);

	FormatFunction clone();
}
