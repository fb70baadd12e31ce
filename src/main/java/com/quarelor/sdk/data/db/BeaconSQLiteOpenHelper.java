/*
 * Creates and upgrades the SQLite database that holds usable beacons and registered regions. The
 * platform helper calls onCreate for a new file and onUpgrade when the stored version is below 2.
 */
package com.quarelor.sdk.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quarelor.sdk.utils.LogManager;

public class BeaconSQLiteOpenHelper extends SQLiteOpenHelper {

    public BeaconSQLiteOpenHelper(Context context) {
        super(context, "3bitter.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogManager.v("create table start.");

        // UNIQUE with ON CONFLICT REPLACE means inserting an existing uuid, major and minor
        // replaces the old row, and created_at gets the time of the latest insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS usable_beacons(uuid TEXT NOT NULL, major INTEGER NOT NULL DEFAULT 0, minor INTEGER NOT NULL DEFAULT 0,created_at TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP, UNIQUE(uuid, major, minor) ON CONFLICT REPLACE);");

        // Rows are keyed by region_id and replaced on conflict; a new file already gets
        // beacon_type, so only version-1 files need the upgrade step.
        db.execSQL("CREATE TABLE IF NOT EXISTS regions(" +
                "region_id TEXT PRIMARY KEY ON CONFLICT REPLACE, " +
                "uuid TEXT NOT NULL, " +
                "register_time TEXT NOT NULL, " +
                "last_updated TEXT NOT NULL," +
                "region_type INTEGER DEFAULT 0," +
                "managed_region_type INTEGER DEFAULT 0," +
                "beacon_type INTEGER DEFAULT 0" +
                ");");


        LogManager.v("create table end.");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion >= newVersion) return;
        int v = oldVersion;
        // The loop includes newVersion, so each case runs when that version is reached: from 1 to
        // 2, v=1 matches nothing and v=2 adds the column.
        while (v <= newVersion) {
            switch (v) {
                case 2:
                    LogManager.v("database update to 2 from 1.");
                    db.execSQL("ALTER TABLE regions ADD beacon_type INTEGER DEFAULT 0;");
                    break;
            }
            v++;
        }
    }
}
