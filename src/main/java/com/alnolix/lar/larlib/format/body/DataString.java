/*
 * Text-valued body whose buffer capacity is the column width; putString appends encoded text and
 * getString decodes only the bytes written so far.
 */
package com.alnolix.lar.larlib.format.body;

import com.alnolix.lar.larlib.BytesUtil;

public class DataString extends BodyData {

    /**
     * Sizes the column to the string's length.
     */
    public DataString(String valor) {
        this(valor.length());
        putString(valor);
    }

    public DataString(int tamColuna, String valor) {
        this(tamColuna);
        putString(valor);
    }

    public DataString(int tamColuna) {
        super(tamColuna);
    }

    public String getString() {
        return BytesUtil.fromBytes(returnBytes());
    }

    public DataString putString(String string) {
        this.putBytes(BytesUtil.toBytes(string));
        return this;
    }

}
