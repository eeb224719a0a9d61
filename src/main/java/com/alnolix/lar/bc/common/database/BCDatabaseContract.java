package com.alnolix.lar.bc.common.database;

/**
 * Names of the staging tables a table load writes before BCDatabaseDAO.writeTables copies them to the live ones.
 */
public final class BCDatabaseContract {

    private BCDatabaseContract() {
    }

    public static final class AIDEntry {
        public static final String TABLE_TMP_NAME = BCDatabaseHelper.tmp("AID");
    }

    public static final class PublicKeyEntry {
        public static final String TABLE_TMP_NAME = BCDatabaseHelper.tmp("CAPK");
    }

    public static final class RevokedEntry {
        public static final String TABLE_TMP_NAME = BCDatabaseHelper.tmp("CERTREV");
    }
}
