/*
 * Checks that a staged BCDatabaseDAO load copies rows, per-acquirer versions and acquirer
 * ownership into the stored tables, and that tags are kept per acquirer. load() follows the order
 * the DAO needs: clear the staging tables, write the staged rows, set the version, then
 * writeTables to copy everything over.
 */
package com.alnolix.lar.bc.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BCDatabaseDAOTest {

    private static ContentValues aid(String acquirer, String aid) {
        ContentValues row = new ContentValues();
        row.put("ACQ", acquirer);
        row.put("AID", aid);
        return row;
    }

    private static void load(BCDatabaseDAO dao, String acquirer, String version, List<ContentValues> aids) {
        dao.clearTemporary();
        dao.writeTable(BCDatabaseContract.AIDEntry.TABLE_TMP_NAME, aids);
        dao.setTimeStamp(acquirer, version);
        dao.writeTables();
    }

    @Test
    public void tableLoadCopiesStagedRowsVersionsAcquirersAndKeepsTags() throws Exception {
        // Reset the singleton so getInstance opens a database on this test's application.
        Field instance = BCDatabaseDAO.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        BCDatabaseDAO dao = BCDatabaseDAO.getInstance(RuntimeEnvironment.getApplication());

        // Loaded under the global acquirer 00, whose version also goes to each acquirer named by a
        // row, such as 02.
        load(dao, "00", "2024010101", Arrays.asList(aid("01", "A0000000041010"), aid("02", "A000000003101001")));
        assertEquals("A000000003101001", dao.getAIDList("00").get(0).getAsString("AID"));
        assertEquals("2024010101", dao.getTimeStamp("00"));
        assertEquals("2024010101", dao.getTimeStamp("02"));
        // An acquirer that was never loaded reports ten zeros.
        assertEquals("0000000000", dao.getTimeStamp("09"));

        // one acquirer's load replaces its rows only, and the global version no longer holds
        load(dao, "01", "2024020202", Collections.singletonList(aid("01", "A0000000043060")));
        assertEquals("A0000000043060", dao.getAIDList("01").get(0).getAsString("AID"));
        assertEquals(1, dao.getAIDList("01").size());
        // Acquirer 00 lists the rows of every acquirer: 01's new row and 02's row.
        assertEquals(2, dao.getAIDList("00").size());
        assertEquals("2024020202", dao.getTimeStamp("01"));
        // A load for a single acquirer resets the global version to zeros.
        assertEquals("0000000000", dao.getTimeStamp("00"));

        // A second setTag for the same acquirer and tag replaces the value instead of adding a
        // row.
        dao.setTag("01", "9F1A", "0076");
        dao.setTag("01", "9F1A", "0986");
        assertEquals("0986", dao.getTag("01", "9F1A").getAsString("VAL"));
        // Tags are kept per acquirer, so 02 has none and gets null.
        assertNull(dao.getTag("02", "9F1A"));
    }
}
