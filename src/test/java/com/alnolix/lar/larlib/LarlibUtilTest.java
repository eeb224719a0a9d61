/*
 * Checks DOLUtil trimming of a data object list and expiry extraction from track 2 data.
 */
package com.alnolix.lar.larlib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LarlibUtilTest {
    @Test
    public void removeInvalidKeepsOnlyCompleteEntries() {
        // A tag with no length after it, here the trailing 9F, is dropped.
        assertEquals("9F02069A03", DOLUtil.removeInvalid("9F02069A039F"));
        assertEquals("9F3704", DOLUtil.removeInvalid("9F370400FF"));
    }

    @Test
    public void extractExpirationGivesLastDayOfMonth() {
        // The YYMM after the = or D separator becomes YYMMDD with the month's last day: 2402 gives
        // 240229 (a leap year) and 1512 gives 151231.
        assertEquals("240229", StringUtils.extractExpiration("5413339101234567=2402123040000"));
        assertEquals("151231", StringUtils.extractExpiration("5413339101234567D15125000523000070"));
    }
}
