/*
 * Round-trips fixed and length-prefixed fields through Format: packing pads each field to its
 * size, and feed splits a string back into the same data objects.
 */
package com.alnolix.lar.larlib.format;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alnolix.lar.larlib.BytesUtil;
import com.alnolix.lar.larlib.format.body.DataString;
import com.alnolix.lar.larlib.format.body.bc.DataAlphaNumeric;
import com.alnolix.lar.larlib.format.body.bc.DataHex;
import com.alnolix.lar.larlib.format.body.bc.DataNumber;

import java.nio.ByteBuffer;

import org.junit.Test;

public class FormatTest {

    @Test
    public void packsAndUnpacksAbecsFields() {
        Format packed = new Format(FixedField.field('0', DataNumber.N(4).putInt(42)), FixedField.field(DataAlphaNumeric.A(6).putString("ABC"), ' '),
                SizedField.fieldHexDynamic(DataHex.B(8).putHex(new byte[]{1, 2, 3})));
        // 42 becomes 0042, ABC is padded with spaces to six, and the three bytes get a two-digit
        // count, 03, ahead of their hex.
        assertEquals("0042ABC   03010203", packed.toString());

        DataNumber number = DataNumber.N(4);
        DataAlphaNumeric text = DataAlphaNumeric.A(6);
        DataHex hex = DataHex.B(8);
        new Format(FixedField.field(number), FixedField.field(text, "name"), SizedField.fieldHexDynamic(hex)).feed("0042ABC   03010203");
        assertEquals(42, (int) number.getInt());
        // Unpacking keeps the padding spaces.
        assertEquals("ABC   ", text.getString());
        assertArrayEquals(new byte[]{1, 2, 3}, hex.getHex());

        // The three-digit prefix 005 sets how many characters are read, so the trailing + is left
        // unread.
        DynamicField record = new DynamicField(DataNumber.N(3), false);
        record.unpack(ByteBuffer.wrap(BytesUtil.toBytes("005HELLO+")));
        assertEquals("HELLO", ((DataString) record.getData()).getString());
    }
}
