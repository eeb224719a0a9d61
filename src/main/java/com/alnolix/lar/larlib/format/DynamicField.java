package com.alnolix.lar.larlib.format;

import com.alnolix.lar.larlib.format.body.BodyData;
import com.alnolix.lar.larlib.format.body.bc.DataAlphaNumeric;
import com.alnolix.lar.larlib.format.body.bc.DataHex;
import com.alnolix.lar.larlib.format.body.bc.DataNumber;

/**
 * DynamicField is a BuilderField where the builder just read the header field
 * and create the corresponding field
 */
public class DynamicField extends BuilderField {

	/**
	 * DynamicField constructor
	 *
	 * @param lengthField header field. Contains the length of the rest of the bodydata field
	 */
	public DynamicField(final DataNumber lengthField) {
		this(lengthField, true);
	}

	/**
	 * DynamicField constructor
	 *
	 * @param lengthField header field. Contains the length of the rest of the bodydata field
	 * @param lengthInByte true if length in byte. false if length in character
	 */
	public DynamicField(final DataNumber lengthField, final boolean lengthInByte) {
		super(new Builder() {
			@Override
			public FormatField build(BuilderField builderField) {
				int length = lengthField.getInt();
				if (lengthInByte) {
					return FixedField.field(DataHex.B(length));
				} else {
					return FixedField.field(DataAlphaNumeric.A(length));
				}
			}
		}, FixedField.field('0', lengthField));
	}

	@Override
	public BodyData getData() {
		return builded.getData();
	}
}
