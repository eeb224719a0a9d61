package com.alnolix.lar.larlib.format;

import com.alnolix.lar.larlib.format.body.bc.DataNumber;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

/**
 * RepeatedField is a {@link ComposedField} where the number of FormatField used for pack/unpack is computed
 * from the header data
 */
public class RepeatedField extends ComposedField {

	/**
	 * RepeatedField constructor
	 *
	 * @param headerData {#link ComposedField.ComposedField(DataNumber, FormatField...)}
	 * @param fields sub fields used once to define all other unpacking field
	 */
	public RepeatedField(DataNumber headerData, FormatField... fields) {
		super(headerData, fields);
	}

	/**
	 * if {@link FormatDirection} is {@link FormatDirection#FORMAT_UNPACK}<br>
	 * 		replace <code>formatFields</code> by as many clones of the first field as the header indicates<br>
	 * 		and put the buffer position at the same place it was before unpacking size information<br>
	 * {@inheritDoc}<br>
	 *
	 * @pre <code>formatFields.length == 1</code>
	 *
	 * @see ComposedField#exec(ByteBuffer, FormatDirection)
	 */
	@Override
	public int exec(ByteBuffer bb, FormatDirection formatDirection) {
		if (formatDirection == FormatDirection.FORMAT_UNPACK) {
			List<FormatField> fields = new LinkedList<FormatField>();
			FormatField header = getHeaderField();
			header.clear();
			FormatField field = formatFields[0];
			int headerRead = header.exec(bb, formatDirection);
			int num = getHeaderData().getInt();
			if (num > bb.remaining()) {
				num = bb.remaining();
			}
			for (int i=0;i<num;i++){
				fields.add(field.clone());
			}
			formatFields = new FormatField[fields.size()];
			fields.toArray(formatFields);
			((Buffer) bb).position(bb.position() - headerRead);
			header.clear();
		}
		return super.exec(bb, formatDirection);
	}


	@Override
	public Integer size() {
		return formatFields.length;
	}
	
	/**
	 * {@inheritDoc}
	 * @see com.alnolix.lar.larlib.format.Format#clone()
	 */
	@Override
	public RepeatedField clone() {
		return (RepeatedField) super.clone();
	}


	
}
