/*
 * Checks that ChipCommander gives the same power-on, APDU exchange and status behaviour for a
 * contact card, a tapped contactless card and a SAM, each answered by one card function on the
 * terminal from DeviceHelper.me().
 */
package com.alnolix.lar.bc.apos.chip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alnolix.lar.apos.DeviceHelper;
import com.usdk.apiservice.aidl.data.ApduResponse;

import java.util.HexFormat;
import java.util.function.UnaryOperator;

import org.junit.Test;

public class ChipCommanderTest {
    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    /**
     * Answers SELECT with an FCI and anything else with 6D00.
     */
    private final UnaryOperator<byte[]> card = apdu -> HEX.parseHex(apdu[1] == (byte) 0xA4 ? "6F029000" : "6D00");

    @Test
    public void exchangesApdusWithContactContactlessAndSamCards() {
        DeviceHelper.me().getICReader().insert(HEX.parseHex("3B021450"), card);
        // For the contactless card, powerOn returns the UID passed to tap in place of an ATR.
        DeviceHelper.me().getRFReader().tap(1, HEX.parseHex("04A1B2C3"), card);
        // The SAM placed in reader 2 is reached through getSAM(3).
        DeviceHelper.me().getPSamReader(2).insert(HEX.parseHex("3B6800"), card);

        ChipCommander[] chips = {ChipCommander.getICC(), ChipCommander.getRF(), ChipCommander.getSAM(3)};
        String[] atrs = {"3B021450", "04A1B2C3", "3B6800"};
        for (int i = 0; i < chips.length; i++) {
            assertEquals(atrs[i], HEX.formatHex(chips[i].powerOn()));
            assertArrayEquals(HEX.parseHex("6F029000"), chips[i].command(HEX.parseHex("00A4040000")));
            assertArrayEquals(HEX.parseHex("6D00"), chips[i].command(HEX.parseHex("00B2010C00")));
            // Status is 0 after a normal exchange; a command sent after powerOff leaves NO_CARD.
            assertEquals(0, chips[i].getStatus());
            chips[i].powerOff();
            chips[i].command(HEX.parseHex("00A4040000"));
            assertEquals(ApduResponse.NO_CARD, chips[i].getStatus());
        }

        // With the card removed, powerOn returns null and the status reads NO_CARD.
        DeviceHelper.me().getICReader().insert(null, null);
        assertNull(ChipCommander.getICC().powerOn());
        assertEquals(ApduResponse.NO_CARD, ChipCommander.getICC().getStatus());
    }
}
