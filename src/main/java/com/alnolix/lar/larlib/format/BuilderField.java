package com.alnolix.lar.larlib.format;

import com.alnolix.lar.larlib.format.body.BodyData;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * FormatField that is built at first call to it's exec() method
 */
public class BuilderField extends Format {

	/**
	 * build the field
	 */
	public interface Builder {
		/**
		 * @param builderField the context of the BuilderField
		 * @return the built field
		 */
		FormatField build(BuilderField builderField);
	}

	private Builder builder;
	FormatField builded = NOT_BUILDED;
	static final FormatField NOT_BUILDED = new FormatField() {

		public int exec(ByteBuffer bb, FormatDirection formatExec) {
			return 0;
		}

		public BodyData getData() {
			return new BodyData();
		}

		public Integer capacity() {
			return 0;
		}

		public void clear() {

		}

		public FormatField clone() {
			return this;
		}

		public String id() {
			return null;
		}
	};

	/**
	 * BuilderField constructor
	 *
	 * @param builder the builder to use to build the field
	 * @param fields  fields the builded field is composed
	 */
	public BuilderField(Builder builder, FormatField... fields) {
		super(fields);
		this.builder = builder;
	}


	/**
	 * return the capacity of the fielf after building it
	 */
	@Override
	public Integer capacity() {
		return super.capacity() + builded.capacity();
	}

	/**
	 * build the field
	 * @return the built field
	 */
	public FormatField build() {
		if (builded == NOT_BUILDED) {
			builded = builder.build(this);
			if (builded == null) {
				builded = NOT_BUILDED;
			}
		}
		return builded;
	}

	/**
	 * pack/unpack a field :
	 * <ul>
	 * <li>pack : write
	 * <ul><li>sub fields values </ul>
	 * <li>unpack : read a field value
	 * <ul></ul>
	 * <li>write result in the buffer
	 * </ul>
	 *
	 * @param bb         buffer to read/write
	 * @param formatDirection format operation
	 * @return number of bytes processed
	 */
	public int exec(ByteBuffer bb, FormatDirection formatDirection) {
		int read = super.exec(bb, formatDirection);
		build();
		return read + builded.exec(bb, formatDirection);
	}

	/**
	 * return {@link Format#getFields()}
	 * and add the main builded field used for packing or unpacking
	 */
	@Override
	public List<FormatField> getFields() {
		List<FormatField> fields = super.getFields();
		fields.add(builded);
		return fields;
	}

	/**
	 * {@link Format#clone()}, cloning the {@link #builded} field
	 */
	@Override
	public BuilderField clone() {
		BuilderField clone = (BuilderField) super.clone();
		clone.builded = builded.clone();
		clone.builder = builder;
		return clone;
	}

}
