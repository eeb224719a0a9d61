package com.alnolix.lar.larlib.format;

import com.alnolix.lar.larlib.BytesUtil;
import com.alnolix.lar.larlib.format.body.BodyData;
import com.alnolix.lar.larlib.format.function.SideFunction;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Format composed of FormatField. With packing and unpacking methods
 */
public class Format implements FormatField<BodyData> {

	/**
	 * default data copy formatting function
	 */
	public static final FormatFunction BODY_COPY = new FormatFunction() {

		@Override
		public int exec(ByteBuffer bb, FormatDirection formatDirection, BodyData data) {
			int toIO;
			if (formatDirection == FormatDirection.FORMAT_PACK) {
				data.position(0);
			}
			if (data.remaining() > bb.remaining()) {
				toIO = bb.remaining();
			} else {
				toIO = data.remaining();
			}

			byte[] buff = new byte[toIO];

			if (formatDirection == FormatDirection.FORMAT_PACK) {
				data.getBytes(buff);
				bb.put(buff);
			} else {
				bb.get(buff);
				data.putBytes(buff);
			}
			return toIO;
		}

		@Override
		public FormatFunction side(SideFunction prefix) {
			return this;
		}

		@Override
		public FormatFunction clone() {
			return this;
		}
	};


	FormatField[] formatFields;

	FormatField errorFormatField;

	/**
	 * Format constructor with sub fields composing
	 *
	 * @param formatFields sub fields composing the format
	 */
	public Format(FormatField... formatFields) {
		this.formatFields = formatFields;
	}

	/**
	 * packing method<br>
	 *
	 * @param bb buffer too fill
	 * @return number of added bytes
	 * @see Format#exec(ByteBuffer, FormatDirection) for details
	 */
	public int pack(ByteBuffer bb) {
		return exec(bb, FormatDirection.FORMAT_PACK);
	}

	/**
	 * unpacking method <br>
	 *
	 * @param bb buffer to reed
	 * @return number of read bytes
	 * @see Format#exec(ByteBuffer, FormatDirection) for details
	 */
	public int unpack(ByteBuffer bb) {
		return exec(bb, FormatDirection.FORMAT_UNPACK);
	}

	/**
	 * pack/unpack a field :<br>
	 * For each sub field  <code>f</code> of the format :
	 * <ul><li> Calling <code>f.exec(bb, formatFormatDirection)</code></ul>
	 * Stops at the first sub field returning a negative value.
	 *
	 * @param bb         buffer to read/write
	 * @param formatFormatDirection format operation
	 * @return number of bytes processed
	 */
	public int exec(ByteBuffer bb, FormatDirection formatFormatDirection) {
		int read = 0;
		int nb;
		for (FormatField field : formatFields) {
			nb = field.exec(bb, formatFormatDirection);
			if (nb < 0) {
				errorFormatField = field;
				return nb;
			}
			read += nb;
		}
		return read;
	}

	/**
	 * return the sum of the capacity of all the sub fields of the format
	 */
	@Override
	public Integer capacity() {
		int capacity = 0;
		for (FormatField field : formatFields) {
			capacity += field.capacity();
		}
		return capacity;
	}

	/**
	 * Format is a FormatField where BodyData is <code>null</code>
	 */
	@Override
	public BodyData getData() {
		return null;
	}

	/**
	 * Format is a FormatField clear all his sub fields
	 */
	@Override
	public void clear() {
		for (FormatField field : formatFields) {
			field.clear();
		}

	}

	/**
	 * Format haven't id
	 */
	@Override
	public String id() {
		return null;
	}

	/**
	 *
	 * @return copy a list of all sub fields
	 */
	public List<FormatField> getFields() {
		return new LinkedList<FormatField>(Arrays.asList(formatFields));
	}

	/**
	 * get the field corresponding to the id
	 *
	 * @param id field identifier
	 * @return the corresponding field
	 * @throws NoSuchElementException if the identifier doesn't exist in the format
	 */
	public FormatField getFieldById(String id) {
		for (FormatField field : formatFields) {
			if (id.equals(field.id())) {
				return field;
			}
		}
		throw new NoSuchElementException();
	}

	/**
	 * feed  the current object fields with the receive String, formatted with the format
	 *
	 * @param received string to use for unpacking fields data
	 */
	public void feed(String received) {
		feed(BytesUtil.toBytes(received));
	}

	/**
	 * feed  the current object fields with the bytes received, formatted with the format
	 *
	 * @param received bytes to use for unpacking fields data
	 */
	public void feed(byte received[]) {
		clear();
		ByteBuffer bb = ByteBuffer.wrap(received);
		((Buffer) bb).position(0);
		unpack(bb);
	}

	/**
	 * clone the format with a clone of the sub fields list
	 */
	@Override
	public Format clone() {
		Format newFormat = null;
		try {
			newFormat = (Format) super.clone();
			newFormat.errorFormatField = (errorFormatField != null) ? errorFormatField.clone() : null;
			newFormat.formatFields = new FormatField[formatFields.length];
			int i = 0;
			for (FormatField formatField : formatFields) {
				newFormat.formatFields[i] = formatField.clone();
				i++;
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return newFormat;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see FormatField#toString()
	 */
	@Override
	public String toString() {
		ByteBuffer bb = ByteBuffer.allocate(capacity());
		clone().pack(bb);
		((Buffer) bb).flip();
		byte[] b = new byte[bb.limit()];
		bb.get(b);
		return BytesUtil.fromBytes(b);
	}

	public static int apply(FormatFunction function, ByteBuffer bb, FormatDirection formatFormatDirection, BodyData data) {
		if (function != null) {
			return function.exec(bb, formatFormatDirection, data);
		}
		return 0;
	}
}
