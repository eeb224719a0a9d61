package com.alnolix.lar.larlib.format;

import com.alnolix.lar.larlib.format.body.BodyData;
import com.alnolix.lar.larlib.format.function.FunctionPad;
import com.alnolix.lar.larlib.format.function.SideFunction;

import java.nio.ByteBuffer;

/**
 * FormatField that is not composed
 *
 * @param <E> type of the BodyData
 */
public class FixedField<E extends BodyData> implements FormatField<E> {
    FormatFunction body;
    E data;
    private String id;
    private FormatFunction prefix;
    private FormatFunction suffix;

    /**
     * alloc FixedField
     *
     * @param bodyData FixedField main data
     * @param <D>      BodyData type
     * @return the FixedField
     */
    public static <D extends BodyData> FixedField<D> field(final D bodyData) {
        return new FixedField<D>(null, Format.BODY_COPY, null, bodyData);
    }

    /**
     * alloc FixedField with an identifier
     *
     * @param bodyData FixedField main data
     * @param id       value for field identification
     * @param <D>      BodyData type
     * @return the fixed field
     */
    public static <D extends BodyData> FixedField<D> field(final D bodyData, String id) {
        return new FixedField<D>(id, null, Format.BODY_COPY, null, bodyData);
    }

    /**
     * alloc FixedField with a suffix padding
     *
     * @param bodyData FixedField main data
     * @param padding  caracter used for padding
     * @param <D>      BodyData type
     * @return the fixed field
     */
    public static <D extends BodyData> FixedField<D> field(final D bodyData, final char padding) {
        return new FixedField<D>(null, null, Format.BODY_COPY, FunctionPad.pad(padding), bodyData);
    }

    /**
     * alloc FixedField with a suffix padding
     *
     * @param bodyData FixedField main data
     * @param padding  caracter used for padding
     * @param id       identification value
     * @param <D>      BodyData type
     * @return the fixed field
     */
    public static <D extends BodyData> FixedField<D> field(final D bodyData, final char padding, String id) {
        return new FixedField<D>(id, null, Format.BODY_COPY, FunctionPad.pad(padding), bodyData);
    }


    /**
     * alloc FixedField with a prefix padding
     *
     * @param padding  caracter used for padding
     * @param bodyData FixedField main data
     * @param <D>      BodyData type
     * @return The fixed field
     */
    public static <D extends BodyData> FixedField<D> field(final char padding, final D bodyData) {
        return new FixedField<D>(null, FunctionPad.pad(padding), Format.BODY_COPY, null, bodyData);
    }

    /**
     * alloc FixedField with a prefix padding
     *
     * @param bodyData FixedField main data
     * @param padding  caracter used for padding
     * @param id       identification value
     * @param <D>      BodyData type
     * @return the fixed field
     */
    public static <D extends BodyData> FixedField<D> field(final char padding, final D bodyData, String id) {
        return new FixedField<D>(id, FunctionPad.pad(padding), Format.BODY_COPY, null, bodyData);
    }


    /**
     * Fixed Field constructor<br>
     * FormatFunction fits SideFunction <code>PREFIX</code> or <code>SUFFIX</code>
     * will be automatically associated to the corrects parameters
     *
     * @param prefix   first fixed field FormatFunction
     * @param body     second fixed field FormatFunction
     * @param suffix   last field fixed field FormatFunction
     * @param bodyData fixed field main data
     */
    public FixedField(FormatFunction prefix, FormatFunction body, FormatFunction suffix, E bodyData) {
        this(null, prefix, body, suffix, bodyData);
    }

    /**
     * Fixed Field constructor<br>
     * FormatFunction fits SideFunction <code>PREFIX</code> or <code>SUFFIX</code>
     * will be automatically associated to the corrects parameters
     *
     * @param id       the field identification
     * @param bodyData fixed field main data
     * @param body     second fixed field FormatFunction
     * @param suffix   last field fixed field FormatFunction
     * @param prefix   first fixed field FormatFunction
     */
    public FixedField(String id, FormatFunction prefix, FormatFunction body, FormatFunction suffix, E bodyData) {
        super();
        this.prefix = prefix == null ? null : prefix.side(SideFunction.PREFIX);
        this.body = body == null ? null : body.side(SideFunction.BODY);
        this.suffix = suffix == null ? null : suffix.side(SideFunction.SUFFIX);
        this.data = bodyData;
        this.id = id;

    }

    /**
     * pack/unpack a field :
     * <ul>
     * <li>pack operation
     * <ul><li>prefix formatting
     * <li>    suffix formatting
     * <li>    raw write
     * </ul>
     * <li>unpack operation
     * <ul>
     * <li>    raw read
     * <li>    prefix formatting
     * <li>    suffix formatting
     * </ul>
     * </ul>
     *
     * @param bb         buffer to read/write
     * @param formatFormatDirection format operation
     * @return the number of read/write bytes
     */
    @Override
    public int exec(ByteBuffer bb, FormatDirection formatFormatDirection) {
        if (formatFormatDirection == FormatDirection.FORMAT_PACK) {
            Format.apply(prefix, bb, formatFormatDirection, data);
            Format.apply(suffix, bb, formatFormatDirection, data);
        }
        int read = Format.apply(body, bb, formatFormatDirection, data);
        if (formatFormatDirection == FormatDirection.FORMAT_UNPACK) {
            read += Format.apply(prefix, bb, formatFormatDirection, data);
            read += Format.apply(suffix, bb, formatFormatDirection, data);
        }
        return read;
    }

    /**
     * return the data
     */
    @Override
    public E getData() {
        return data;
    }

    /**
     * return the capacity of the data
     */
    @Override
    public Integer capacity() {
        return data.output();
    }

    /**
     * clear the data by setting the position to 0
     */
    @Override
    public void clear() {
        getData().position(0);
    }

    /**
     * return the id of the field
     */
    @Override
    public String id() {
        return id;
    }

    /**
     * return {#link BodyData.toString()}
     */
    @Override
    public String toString() {
        return data.toString();
    }

    /**
     * deep clone the field with the additional subfields
     */
    @Override
    public FixedField clone() {
        try {
            FixedField clone = (FixedField) super.clone();
            clone.prefix = prefix == null ? null : prefix.clone();
            clone.body = body == null ? null : body.clone();
            clone.suffix = suffix == null ? null : suffix.clone();
            clone.data = data.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
