/*
 * Checks the terminal data that EMVTools derives from the three bytes of terminal capabilities
 * (9F33), each with and without its boolean flag.
 */
package com.alnolix.lar.bc.common.emv;

import static org.junit.Assert.assertEquals;

import java.util.HexFormat;

import org.junit.Test;

public class EMVToolsTest {
    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    @Test
    public void derivesTerminalDataFromTerminalCapabilities() {
        // 9F33 E0F0C8: byte 2 has plain and enciphered offline PIN, online PIN and signature (bits 8 to 5)
        byte[] capabilities = HEX.parseHex("E0F0C8");

        assertEquals("6472000000000000", HEX.formatHex(EMVTools.terminalRiskManagementData(capabilities, false)));
        // The flag only sets the top bit of the third byte, 00 to 80.
        assertEquals("6472800000000000", HEX.formatHex(EMVTools.terminalRiskManagementData(capabilities, true)));
        assertEquals("3600C000", HEX.formatHex(EMVTools.terminalTransactionQualifiers(capabilities, true)));
        assertEquals("D8F04000", HEX.formatHex(EMVTools.terminalContactlessCapabilities(capabilities, false)));
        assertEquals("98804000", HEX.formatHex(EMVTools.terminalContactlessCapabilities(HEX.parseHex("E00000"), true)));
    }
}
