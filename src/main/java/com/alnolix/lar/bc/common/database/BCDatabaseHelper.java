/*
 * Creates the schema of one SQLite file at version 1: main AID, CAPK and CERTREV tables, a
 * temporary copy of each built from the same column lists, the ACQINFO version table and the
 * ACQTAG table. SQLiteOpenHelper calls onCreate when the file is new and onUpgrade or onDowngrade
 * when the stored version differs. Both of the latter drop every table and call onCreate, so any
 * version change discards all rows. BCDatabaseDAO also calls onUpgrade directly to wipe the data.
 */
package com.alnolix.lar.bc.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper. Creates, drops and recreates the application tables.
 */

public class BCDatabaseHelper extends SQLiteOpenHelper {

    /** SQLite database version */
    @SuppressWarnings("WeakerAccess") public static final int DATABASE_VERSION = 1;
    /** SQLite database name */
    @SuppressWarnings("WeakerAccess") public static final String DATABASE_NAME = "BCDatabase.db";
    /** Acquirer id column name */
    static final String ACQUIRER_ID_DEF = "ACQ";

    /**
     * Appends "TMP" to a table name, e.g. "AID" becomes "AIDTMP".
     */
    static String tmp(String tableName) {
        return tableName + "TMP";
    }

    BCDatabaseHelper(Context context) {
        // A null cursor factory selects the default cursors; the file is opened on the first
        // getReadableDatabase or getWritableDatabase call, not here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";

    /**
     * Builds a CREATE TABLE statement for 36 TEXT columns with no key, so duplicate rows are
     * accepted; the last column has no separator so the statement closes cleanly with " )".
     */
    private static String createAIDTable(String tableName)
    {
        return
                "CREATE TABLE " + tableName + " (" +
                        "RECIDX" + TEXT_TYPE + COMMA_SEP +
                        "ACQ" + TEXT_TYPE + COMMA_SEP +
                        "AID" + TEXT_TYPE + COMMA_SEP +
                        "APPTYPE" + TEXT_TYPE + COMMA_SEP +
                        "DEFLABEL" + TEXT_TYPE + COMMA_SEP +
                        "ICCSTD" + TEXT_TYPE + COMMA_SEP +
                        "APPVER1" + TEXT_TYPE + COMMA_SEP +
                        "APPVER2" + TEXT_TYPE + COMMA_SEP +
                        "APPVER3" + TEXT_TYPE + COMMA_SEP +
                        "TRMCNTRY" + TEXT_TYPE + COMMA_SEP +
                        "TRMCURR" + TEXT_TYPE + COMMA_SEP +
                        "TRMCURREXP" + TEXT_TYPE + COMMA_SEP +
                        "MERCHID" + TEXT_TYPE + COMMA_SEP +
                        "MCC" + TEXT_TYPE + COMMA_SEP +
                        "TRMID" + TEXT_TYPE + COMMA_SEP +
                        "TRMCAPAB" + TEXT_TYPE + COMMA_SEP +
                        "ADDTRMCP" + TEXT_TYPE + COMMA_SEP +
                        "TRMTYPE" + TEXT_TYPE + COMMA_SEP +
                        "TACDEF" + TEXT_TYPE + COMMA_SEP +
                        "TACDEN" + TEXT_TYPE + COMMA_SEP +
                        "TACONL" + TEXT_TYPE + COMMA_SEP +
                        "FLRLIMIT" + TEXT_TYPE + COMMA_SEP +
                        "TCC" + TEXT_TYPE + COMMA_SEP +
                        "CTLSZEROAM" + TEXT_TYPE + COMMA_SEP +
                        "CTLSMODE" + TEXT_TYPE + COMMA_SEP +
                        "CTLSTRNLIM" + TEXT_TYPE + COMMA_SEP +
                        "CTLSFLRLIM" + TEXT_TYPE + COMMA_SEP +
                        "CTLSCVMLIM" + TEXT_TYPE + COMMA_SEP +
                        "CTLSAPPVER" + TEXT_TYPE + COMMA_SEP +
                        "TDOLDEF" + TEXT_TYPE + COMMA_SEP +
                        "DDOLDEF" + TEXT_TYPE + COMMA_SEP +
                        "ARCOFFLN" + TEXT_TYPE + COMMA_SEP +
                        "CTLSSELMODE" + TEXT_TYPE + COMMA_SEP +
                        "CTLSTACDEF" + TEXT_TYPE + COMMA_SEP +
                        "CTLSTACDEN" + TEXT_TYPE + COMMA_SEP +
                        "CTLSTACONL" + TEXT_TYPE +
                        " )";
    }
    /**
     * Eight TEXT columns with no primary key, like the AID layout.
     */
    private static String createPKTable(String tableName)
    {
        return
                "CREATE TABLE " + tableName + " (" +
                        "RECIDX" + TEXT_TYPE + COMMA_SEP +
                        "ACQ" + TEXT_TYPE + COMMA_SEP +
                        "RID" + TEXT_TYPE + COMMA_SEP +
                        "CAPKIDX" + TEXT_TYPE + COMMA_SEP +
                        "EXP" + TEXT_TYPE + COMMA_SEP +
                        "MOD" + TEXT_TYPE + COMMA_SEP +
                        "CHKSTAT" + TEXT_TYPE + COMMA_SEP +
                        "CHCKSUM" + TEXT_TYPE +
                        " )";
    }
    /**
     * Five TEXT columns, sharing RID and CAPKIDX with the CAPK layout.
     */
    private static String createRevokeTable(String tableName)
    {
        return
                "CREATE TABLE " + tableName + " (" +
                        "RECIDX" + TEXT_TYPE + COMMA_SEP +
                        "ACQ" + TEXT_TYPE + COMMA_SEP +
                        "RID" + TEXT_TYPE + COMMA_SEP +
                        "CAPKIDX" + TEXT_TYPE + COMMA_SEP +
                        "CERTSN" + TEXT_TYPE +
                        " )";
    }
    /**
     * The composite key (ACQ, TAG) holds one value per acquirer and tag name, which lets setTag
     * replace on conflict.
     */
    private static final String SQL_CREATE_ACQ_TAGS_ENTRIES =
            "CREATE TABLE ACQTAG (ACQ TEXT,TAG TEXT,VAL TEXT, PRIMARY KEY (ACQ,TAG) )";

    /**
     * One version string per acquirer; the DAO's REPLACE inserts rely on ACQ being the primary
     * key.
     */
    private static final String SQL_CREATE_TIMESTAMP_ENTRIES =
            "CREATE TABLE ACQINFO (ACQ TEXT PRIMARY KEY,TABVER TEXT )";

    /**
     * IF EXISTS keeps the drop from failing when a table was never created.
     */
    private static String dropTable(String tableName)
    { return "DROP TABLE IF EXISTS " + tableName; }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Each temporary table uses the same builder as its main table so their columns match by
        // position for the DAO's INSERT ... SELECT * copy.
        database.execSQL(createAIDTable("AID"));
        database.execSQL(createPKTable("CAPK"));
        database.execSQL(createRevokeTable("CERTREV"));

        database.execSQL(createAIDTable(BCDatabaseContract.AIDEntry.TABLE_TMP_NAME));
        database.execSQL(createPKTable(BCDatabaseContract.PublicKeyEntry.TABLE_TMP_NAME));
        database.execSQL(createRevokeTable(BCDatabaseContract.RevokedEntry.TABLE_TMP_NAME));

        database.execSQL(SQL_CREATE_TIMESTAMP_ENTRIES);

        database.execSQL(SQL_CREATE_ACQ_TAGS_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Drops all eight tables before recreating them; the version numbers are ignored, so every
        // call empties the database.
        database.execSQL(dropTable("AID"));
        database.execSQL(dropTable("CAPK"));
        database.execSQL(dropTable("CERTREV"));

        database.execSQL(dropTable(BCDatabaseContract.AIDEntry.TABLE_TMP_NAME));
        database.execSQL(dropTable(BCDatabaseContract.PublicKeyEntry.TABLE_TMP_NAME));
        database.execSQL(dropTable(BCDatabaseContract.RevokedEntry.TABLE_TMP_NAME));

        database.execSQL(dropTable("ACQINFO"));
        database.execSQL(dropTable("ACQTAG"));

        onCreate(database);
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The base SQLiteOpenHelper throws on a downgrade; delegating here rebuilds the schema
        // instead.
        onUpgrade(database, oldVersion, newVersion);
    }

}
