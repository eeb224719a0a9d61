package com.alnolix.lar.larlib.format;

import com.alnolix.lar.larlib.format.body.BodyData;
import com.alnolix.lar.larlib.format.body.bc.DataHex;
import com.alnolix.lar.larlib.format.function.FunctionPad;

import java.nio.ByteBuffer;

/**
 * SizedField works like a ComposedField with a header data for size information plus a subfield
 */
public class SizedField extends ComposedField{

	/**
	 * alloc a SizedField around the data
	 * @param os data of the sub field
	 * @return the corresponding SizedField
	 */
	public static <D extends BodyData> SizedField fieldWithSize(D os){
		return new SizedField(new FixedField(null, Format.BODY_COPY, null, os) , 
			(os instanceof DataHex) ? 2 : 1);
	}
	
	/**
	 * alloc a SizedField around the data with a prefix padding function
	 * @param os data of the sub field
	 * @param padding caracter used for padding
	 * @return the corresponding SizedField
	 */
	public static <D extends BodyData> SizedField fieldWithSize( char padding, D os){
		return new SizedField(new FixedField(FunctionPad.pad(padding), Format.BODY_COPY, null, os) ,
			(os instanceof DataHex) ? 2 : 1);
	}

	/**
	 * alloc a SizedField around the data with a suffix padding function
	 * @param os data of the sub field
	 * @param padding caracter used for padding
	 * @return the corresponding SizedField
	 */
	public static <D extends BodyData> SizedField fieldWithSize(D os, char padding ){
		return new SizedField(new FixedField(null, Format.BODY_COPY, FunctionPad.pad(padding), os) ,
			(os instanceof DataHex) ? 2 : 1);
	}

	/**
	 * alloc a SizedField around the data with an Id
	 * @param os data of the sub field
	 * @param id field identifier
	 * @return the corresponding SizedField
	 */
	public static <D extends BodyData> SizedField fieldWithSize(D os, String id){
		return new SizedField(new FixedField(id, null, Format.BODY_COPY, null, os) ,
			(os instanceof DataHex) ? 2 : 1);
	}

	/**
	 * alloc a SizedField around the data with an id and a prefix padding function
	 * @param os data of the sub field
	 * @param padding caracter used for padding
	 * @param id field identifier
	 * @return the corresponding SizedField
	 */
	public static <D extends BodyData> SizedField fieldWithSize(char padding, D os, String id){
		return new SizedField(new FixedField(id, FunctionPad.pad(padding), Format.BODY_COPY, null, os),
			(os instanceof DataHex) ? 2 : 1);
	}

	/**
	 * alloc a SizedField around the data with an id and a suffix padding function
	 * @param os data of the sub field
	 * @param padding caracter used for padding
	 * @param id field identifier
	 * @return the corresponding SizedField 
	 */
	public static <D extends BodyData> SizedField fieldWithSize(D os, char padding, String id){
		return new SizedField(new FixedField(id, null, Format.BODY_COPY, FunctionPad.pad(padding), os),
			(os instanceof DataHex) ? 2 : 1);
	}

	/**
	 * alloc a restricted SizedField with dynamic length field
	 * @param os data of the sub field
	 * @return the corresponding SizedField 
	 */
	public static <D extends BodyData> SizedField fieldHexDynamic(D os){
		return new SizedField(new FixedField(null, Format.BODY_COPY, null, os) ,
		true, 2); 
	}

	public SizedField(FormatField subField) {
		super(subField);
	}
	
	public SizedField(FormatField subField, int factor){
		super(null ,false,false, factor, subField);
	}

	public SizedField(FormatField subField, boolean restricted, int factor){
		super(null ,false,restricted, factor, subField);
	}

	/**
	 * after packing/unpacking, set the subfield data position
	 * to the size read in the header data multiplied by the factor<br>
	 * {@inheritDoc}<br>
	 *
	 * @pre <code>formatFields.length == 1</code>
	 *
	 * @see ComposedField#exec(ByteBuffer, FormatDirection)
	 */
	@Override
	public int exec(ByteBuffer bb, FormatDirection formatDirection) {
		int toReturn = super.exec(bb, formatDirection);
		
		formatFields[0].getData().position(
			getHeaderData().getInt() * getFactor()
		);
		return toReturn;
	}
	
	/**
	 * subfield data
	 * {@inheritDoc}
	 */
	@Override
	public BodyData getData() {
		return formatFields[0].getData();
	}

	@Override
	public Integer size() {
		return formatFields[0].getData().position();
	}
	
	/**
	 * subfield id
	 */
	@Override
	public String id(){
		return formatFields[0].id();
	}

}
