/*
 * Keeps one shared access object over the SQLite file opened by BCDatabaseHelper and moves rows
 * through it. Rows can be placed in the temporary AID, public key and revocation tables with
 * writeTable, and writeTables copies them into AID, CAPK and CERTREV. setTimeStamp records a
 * version string per acquirer in ACQINFO and clears the matching main-table rows. The readers
 * return each row as a ContentValues of string columns, and acquirer "00" selects every acquirer.
 * Most methods open a handle from the helper and close it before returning.
 */
package com.alnolix.lar.bc.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages database access.
 */
public final class BCDatabaseDAO {
    /**
     * Single shared instance, created on the first getInstance call and never reset.
     */
    private static BCDatabaseDAO mInstance = null;
    private BCDatabaseHelper mDbHelper;

    private BCDatabaseDAO(Context context) {
        this.mDbHelper = new BCDatabaseHelper(context);
    }

    /**
     * Gets database instance.
     * @param context Context
     * @return        BCDatabaseDAO
     */
    public static BCDatabaseDAO getInstance(Context context) {
        // Only the first call's context reaches the helper; later calls return the same object
        // whatever context they pass.
        if (mInstance == null)
            mInstance = new BCDatabaseDAO(context);

        return mInstance;
    }

    /**
     * Clears database tables.
     */
    public void clearTables()
    {
        // Calling onUpgrade with equal old and new versions reuses its drop-and-recreate path, so
        // all eight tables, including ACQINFO and ACQTAG, come back empty.
        mDbHelper.onUpgrade(mDbHelper.getWritableDatabase(), BCDatabaseHelper.DATABASE_VERSION, BCDatabaseHelper.DATABASE_VERSION);
        mDbHelper.getWritableDatabase().close();
    }

    /**
     * Clears temporary tables.
     */
    public void clearTemporary() {

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // A null where clause makes delete remove every row, so the three temporary tables are
        // emptied while their schemas stay.
        db.delete(BCDatabaseContract.AIDEntry.TABLE_TMP_NAME, null, null);
        db.delete(BCDatabaseContract.PublicKeyEntry.TABLE_TMP_NAME, null, null);
        db.delete(BCDatabaseContract.RevokedEntry.TABLE_TMP_NAME, null, null);

        db.close();
    }


    /**
     * Writes table.
     * @param tableName String
     * @param list      List
     */
    public void writeTable(String tableName, List<ContentValues> list) {

        // An empty list returns without opening the database.
        if (list.size() > 0)
        {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();

            for (int i=0; i < list.size(); i++) {

                // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing;
                // the result is not checked, so the loop goes on with the next row.
                db.insert(tableName, null, list.get(i));
            }

            db.close();
        }

    }

    /**
     * Writes tables.
     */
    public void writeTables()
    {

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // The two arrays are paired by index: AID receives the temporary AID table, CAPK the
        // public key one, CERTREV the revocation one.
        String[] dstTable = new String[]{"AID", "CAPK", "CERTREV"};
        String[] srcTmpTable = new String[]{
                BCDatabaseContract.AIDEntry.TABLE_TMP_NAME,
                BCDatabaseContract.PublicKeyEntry.TABLE_TMP_NAME,
                BCDatabaseContract.RevokedEntry.TABLE_TMP_NAME
        };

        // SELECT * depends on each temporary table having the same columns in the same order as
        // its target, which holds because BCDatabaseHelper builds both with the same create
        // method. Rows are appended, not merged, since these tables have no key.
        for (int i=0; i < dstTable.length; i++)
            db.execSQL("INSERT INTO " + dstTable[i] + "  SELECT * FROM " + srcTmpTable[i]);

        db.close();
    }

    /**
     * Sets timestamp.
     * @param acquirerId String.
     * @param timeStamp  String.
     */
    public void setTimeStamp(String acquirerId, String timeStamp)
    {

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String whereClause = "";
        String[] whereArgs = null;

        // A null acquirer is handled as "00", the value the rest of this class uses for all
        // acquirers.
        if (acquirerId == null)
            acquirerId = "00";

        if (!acquirerId.equals("00")) {

            ContentValues values = new ContentValues();

            values.put("ACQ", acquirerId);
            values.put("TABVER", timeStamp);
            // ACQ is the ACQINFO primary key, so REPLACE overwrites this acquirer's earlier
            // version row.
            db.insertWithOnConflict("ACQINFO", null, values, SQLiteDatabase.CONFLICT_REPLACE);

            // The "00" version is kept only while it equals the new per-acquirer value; otherwise
            // it is reset to the default that getTimeStamp returns for a missing row. Example:
            // "00" holds X and acquirer 05 is set to Y, so "00" becomes "0000000000".
            if (!getTimeStamp("00", db).equals(timeStamp))
            {
                values = new ContentValues();

                values.put("ACQ", "00");
                values.put("TABVER", "0000000000");
                db.insertWithOnConflict("ACQINFO", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }

            // Only the given acquirer's rows are cleared from the main tables below.
            whereClause = "ACQ = ?";
            whereArgs = new String[]{acquirerId};

        } else {
            // Drops version rows for acquirers absent from the temporary AID table; the "00" row
            // is removed too unless present there, but the next statement adds it back.
            db.execSQL("DELETE FROM ACQINFO WHERE ACQ NOT IN ("
                + "SELECT DISTINCT ACQ FROM " + BCDatabaseContract.AIDEntry.TABLE_TMP_NAME
                + ");");

            // Gives every distinct acquirer in the temporary AID table, plus "00", the new
            // version; the UNION supplies the "00" row even when the temporary table is empty.
            db.execSQL("INSERT OR REPLACE INTO ACQINFO"
                + " SELECT DISTINCT ACQ, ? FROM " + BCDatabaseContract.AIDEntry.TABLE_TMP_NAME + " UNION SELECT '00', ?;",
                new Object[]{timeStamp, timeStamp});

        }

        // With the empty where clause of the "00" branch these deletes clear every row; otherwise
        // they match ACQ only. writeTables appends, so rows left here would sit beside the copied
        // ones.
        db.delete("AID", whereClause, whereArgs);
        db.delete("CAPK", whereClause, whereArgs);
        db.delete("CERTREV", whereClause, whereArgs);


        db.close();
    }

    /**
     * Gets timestamp.
     * @param acquirer String.
     * @return         String.
     */
    public String getTimeStamp(String acquirer)
    {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String result = getTimeStamp(acquirer, db);

        db.close();

        return result;
    }

    /**
     * Uses the caller's open handle and leaves it open, so setTimeStamp can read in the middle of
     * its update without closing its own database.
     */
    private String getTimeStamp(String acquirer, SQLiteDatabase db)
    {
        // Default returned when the acquirer has no ACQINFO row.
        String result = "0000000000";

        Cursor cur = db.rawQuery("SELECT * FROM ACQINFO WHERE ACQ=? LIMIT 1", new String[]{String.valueOf(acquirer)});

        if (cur.moveToFirst()) {
            result = cur.getString(cur.getColumnIndexOrThrow("TABVER"));
        }

        cur.close();

        return result;
    }

    /**
     * Gets ACQTAG.
     * @param acquirer String.
     * @param tagName  String.
     * @return         ContentValues
     */
    public ContentValues getTag(String acquirer, String tagName) {
        // Stays null when no row matches, so callers get null rather than an empty ContentValues.
        ContentValues values = null;

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM ACQTAG WHERE ACQ = ? AND TAG = ?", new String[]{acquirer, tagName});

        if (cur.moveToFirst()) {
            values = new ContentValues();

            for (int i=0; i < cur.getColumnCount(); i++) {
                // All ACQTAG columns are TEXT, so getString returns each value as stored.
                values.put(cur.getColumnName(i), cur.getString(i));
            }
        }

        cur.close();
        db.close();

        return values;
    }

    /**
     * Sets ACQTAG.
     * @param acquirer String.
     * @param tagName  String.
     * @param value    String
     */
    public void setTag(String acquirer, String tagName, String value)
    {

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        if (acquirer == null)
            acquirer = "00";

        ContentValues values = new ContentValues();

        values.put("ACQ", acquirer);
        values.put("TAG", tagName);
        values.put("VAL", value);
        // ACQ and TAG form the primary key, so writing the same pair again replaces its value.
        db.insertWithOnConflict("ACQTAG", null, values, SQLiteDatabase.CONFLICT_REPLACE);

    }

    /**
     * Gets AID list.
     * @param acquirer String.
     * @return           List.
     */
    public List<ContentValues> getAIDList(String acquirer) {
        List<ContentValues> list = new ArrayList<>();

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor cur;

        // The acquirer must be non-null; "00" lists every acquirer's rows. Longer AID strings come
        // first, ties ordered by CTLSMODE: an AID of 14 characters is returned before one of 10.
        if (acquirer.equals("00"))
            cur = db.rawQuery("SELECT * FROM AID ORDER BY length(AID) DESC, CTLSMODE ", null);
        else
            cur = db.rawQuery("SELECT * FROM AID WHERE ACQ = ? ORDER BY length(AID) DESC, CTLSMODE", new String[]{acquirer});

        // moveToFirst is false on an empty result, leaving the list empty rather than null.
        if (cur.moveToFirst()) {
            while (!cur.isAfterLast()) {
                ContentValues values = new ContentValues();

                for (int i=0; i < cur.getColumnCount(); i++) {
                    values.put(cur.getColumnName(i), cur.getString(i));
                }

                list.add(values);

                cur.moveToNext();
            }
        }

        cur.close();
        db.close();

        return list;

    }

    /**
     * Gets public key list.
     * @param acquirer String.
     * @return           List.
     */
    public List<ContentValues> getPKList(String acquirer) {
        List<ContentValues> list = new ArrayList<>();

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor cur;

        // As in getAIDList, "00" returns the rows of every acquirer, here in no set order.
        if (acquirer.equals("00"))
            cur = db.rawQuery("SELECT * FROM CAPK", null);
        else
            cur = db.rawQuery("SELECT * FROM CAPK WHERE ACQ = ?", new String[]{acquirer});

        if (cur.moveToFirst()) {
            while (!cur.isAfterLast()) {
                ContentValues values = new ContentValues();

                for (int i=0; i < cur.getColumnCount(); i++) {
                    values.put(cur.getColumnName(i), cur.getString(i));
                }

                list.add(values);

                cur.moveToNext();
            }
        }

        cur.close();
        db.close();

        return list;

    }

    /**
     * Gets revoked certs.
     * @param acquirer String
     * @return           List
     */
    public List<ContentValues> getRevokedCerts(String acquirer) {
        List<ContentValues> list = new ArrayList<>();

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor cur;

        // "00" returns every acquirer's revocation rows; any other value filters on ACQ.
        if (acquirer.equals("00"))
            cur = db.rawQuery("SELECT * FROM CERTREV", null);
        else
            cur = db.rawQuery("SELECT * FROM CERTREV WHERE ACQ = ?", new String[]{acquirer});

        if (cur.moveToFirst()) {
            while (!cur.isAfterLast()) {
                ContentValues values = new ContentValues();

                for (int i = 0; i < cur.getColumnCount(); i++) {
                    values.put(cur.getColumnName(i), cur.getString(i));
                }

                list.add(values);

                cur.moveToNext();
            }
        }

        cur.close();
        db.close();

        return list;

    }


}
