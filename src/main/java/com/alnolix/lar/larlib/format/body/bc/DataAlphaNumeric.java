/*
 * Alphanumeric string field data whose capacity counts characters. It can only be built through
 * the factory A.
 */
package com.alnolix.lar.larlib.format.body.bc;

import com.alnolix.lar.larlib.format.body.DataString;

public final class DataAlphaNumeric extends DataString {

    /**
     * A counts characters: A(16) has capacity 16.
     */
    public static DataAlphaNumeric A(int count) {
        // A negative count is refused before it reaches DataString. Zero is accepted.
        if (count < 0) { throw new IllegalArgumentException(); }
        return new DataAlphaNumeric(count);
    }

    private DataAlphaNumeric(Integer count) {
        super(count);
    }
}
