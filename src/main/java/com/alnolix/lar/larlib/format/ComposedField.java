package com.alnolix.lar.larlib.format;

import com.alnolix.lar.larlib.format.body.BodyData;
import com.alnolix.lar.larlib.format.body.bc.DataNumber;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * FormatField that is composed of a size and an other field
 */
public class ComposedField extends Format{

	private FixedField headerField;

	private boolean isRestricted = false; //restrict packing/unpacking to the size indicate by the header field
	private int factor;
	private boolean isSized;

	/**
	 * ComposedField constructor
	 *
	 * @param headerField sub field for size information :<br>
	 *      if <code>null</code> : a new {@link DataNumber} is create with a capacity
	 *      computed from other fields capacity<br>
	 *      else will be used to store size information
	 * @param sized true if the header of the composed field is taken in account in the size record
	 * @param fields	other composed fields
	 */
	public ComposedField(DataNumber headerField,boolean sized, FormatField... fields) {
		super(fields);
		isSized =sized;
		factor = 1;
		include(headerField);
	}

	/**
	 * ComposedField constructor
	 *
	 * @param fields	other composed fields
	 */
	public ComposedField(FormatField... fields) {
		this(null, fields);
	}

	/**
	 * ComposedField constructor
	 *
	 * @param headerData {@link #ComposedField(DataNumber, boolean, FormatField...)}
	 * @param fields {@link Format#Format(FormatField...)}
	 */
	public ComposedField(DataNumber headerData, FormatField... fields) {
		this(headerData, false , fields);
	}

	/**
	 * ComposedField constructor
	 *
	 * @param headerData {@link #ComposedField(DataNumber, boolean, FormatField...)}
	 * @param sized {@link #ComposedField(DataNumber, boolean, FormatField...)}
	 * @param factor the unit of the size written in the header field
	 * @param fields {@link Format#Format(FormatField...)}
	 */
	public ComposedField(DataNumber headerData, boolean sized, int factor,FormatField... fields) {
		this(headerData, sized, fields);
		this.factor = factor;
	}

	/**
	 * ComposedField constructor
	 *
	 * @param headerData {@link #ComposedField(DataNumber, boolean, FormatField...)}
	 * @param sized {@link #ComposedField(DataNumber, boolean, FormatField...)}
	 * @param restricted true restrict packing/unpacking to the size indicate by the header field
	 * @param fields {@link Format#Format(FormatField...)}
	 */
	public ComposedField(DataNumber headerData, boolean sized, boolean restricted, FormatField... fields) {
		this(headerData, sized, fields);
		this.isRestricted = restricted;
	}

	/**
	 * ComposedField constructor
	 *
	 * @param headerData {@link #ComposedField(DataNumber, boolean, boolean, FormatField...)}
	 * @param sized {@link #ComposedField(DataNumber, boolean, boolean, FormatField...)}
	 * @param restricted {@link #ComposedField(DataNumber, boolean, boolean, FormatField...)}
	 * @param factor {@link #ComposedField(DataNumber, boolean, int, FormatField...)}
	 * @param fields {@link Format#Format(FormatField...)}
	 */
	public ComposedField(DataNumber headerData, boolean sized, boolean restricted, int factor,FormatField... fields) {
		this(headerData, sized, fields);
		this.isRestricted = restricted;
		this.factor = factor;
	}

	/**
	 * include the packing / unpacking of the headerData in the current field
	 * @param headerData the header data
	 */
	private void include( DataNumber headerData) {
		if (headerData == null){
			headerData = DataNumber.N(String.valueOf(super.capacity()).length());
		}

		headerField = FixedField.field('0', headerData);
	}

	/**
	 * pack/unpack a field :
	 * <ul>
	 * <li>pack : write
	 * <ul><li>size of value divided by the factor<li>sub fields values</ul>
	 * <li>unpack : read a field value
	 * <ul>
	 * <li>restricted
	 * <ul>
	 * 		<li>read size information
	 * 		<li>composed field read size is computed with the formula :
	 * 		<ul><li>(size information - header size if <code>sized</code>) * factor</ul>
	 * 		<li>subfields are read with the buffer limit set to the composed field read size
	 * </ul>
	 * 	<li>else not restricted
	 * 		<ul>
	 * 		<li>size information is read
	 * 		<li>subfields are read
	 * 		</ul>
	 * </ul>
	 * </ul>
	 *
	 * @param bb buffer to read/write
	 * @param formatDirection format operation
	 * @return number of bytes processed
	 */
	public int exec(ByteBuffer bb, FormatDirection formatDirection) {
		int currentLimit = -1;
		getHeaderData().position(0);
		if (formatDirection == FormatDirection.FORMAT_PACK) {
			getHeaderData().putInt(size() / factor);
		}
		int read = getHeaderField().exec(bb, formatDirection);
		if (isRestricted) {
			currentLimit = bb.limit();
			int position = bb.position();
			int size = getHeaderData().getInt() ;
			if (isSized){
				size -=  getHeaderData().output();
			}
			((Buffer) bb).limit(position + size * getFactor());
		}
		read += super.exec(bb, formatDirection);
		if (isRestricted) {
			((Buffer) bb).limit(currentLimit);
		}
		return read;
	}


	/**
	 * return the capacity of the composed field
	 */
	@Override
	public Integer capacity() {
		return super.capacity() +  getHeaderData().capacity();
	}

	/**
	 * return the size of the field = {@link #capacity()} - (header size * <code>!sized</code>)
	 */
	public Integer size() {
		return capacity() - (!isSized ? getHeaderData().output() : 0);
	}

	/**
	 * return {@link #getHeaderData()}
	 */
	public BodyData getData() {
		return getHeaderData();
	}

	/**
	 * deep clone the composed field with additional clone of header field
	 */
	@Override
	public ComposedField clone() {
		ComposedField newField = (ComposedField) super.clone();
		newField.headerField = getHeaderField().clone();
		return newField;
	}

	/**
	 * @return the data containing composed field size
	 */
	protected DataNumber getHeaderData() {
		return (DataNumber) headerField.getData();
	}

	/**
	 *
	 * @return the field used to pack / unpack composed field size
	 */
	protected FixedField getHeaderField() {
		return headerField;
	}

	protected int getFactor() {
		return factor;
	}

}
