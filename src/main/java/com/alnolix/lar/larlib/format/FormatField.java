package com.alnolix.lar.larlib.format;

import com.alnolix.lar.larlib.format.body.BodyData;

import java.nio.ByteBuffer;

/**
 * A field of a Format, packed into and unpacked from a buffer.
 *
 * @param <E> type of the field's data
 */
public interface FormatField<E extends BodyData> extends Cloneable {
	/**
	 * @return number of bytes processed, negative on error
	 */
	int exec(ByteBuffer bb, FormatDirection formatDirection);

	E getData();

	Integer capacity();

	void clear();

	FormatField clone();

	String id();
}
