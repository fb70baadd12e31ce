/*
 * Reads every row of the usable_beacons table through the Dao and maps each row to an immutable
 * UsableBeacon that holds the uuid, major and minor columns.
 */
package com.quarelor.sdk;

import android.content.Context;
import android.database.Cursor;

import com.quarelor.sdk.data.db.Dao;
import com.quarelor.sdk.data.db.DaoImpl;

import java.util.List;

/**
 * The beacons the device may use, from the usable_beacons table.
 */
public class UsableBeaconManager {
    public static class UsableBeacon {
        private final int id;
        private final String uuid;
        private final int major;
        private final int minor;

        UsableBeacon(int id, String uuid, int major, int minor) {
            this.id = id;
            this.uuid = uuid;
            this.major = major;
            this.minor = minor;
        }

        public int getId() {
            return id;
        }

        public String getUuid() {
            return uuid;
        }

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }
    }

    private static final Dao.RowMapper<UsableBeacon> beaconRowMapper = new Dao.RowMapper<UsableBeacon>() {
        @Override
        public UsableBeacon mapRow(Cursor cursor, int rowNum) {
            // The id is the row number the Dao passes in, not a column, so it is only a position
            // within this one result. getColumnIndexOrThrow throws IllegalArgumentException if a
            // column is missing.
            return new UsableBeacon(rowNum,
                    cursor.getString(cursor.getColumnIndexOrThrow("uuid")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("major")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("minor")));
        }
    };

    private final Dao dao;

    public UsableBeaconManager(Context context) {
        dao = new DaoImpl(context);
    }

    /**
     * Each call runs a fresh query over the whole table; nothing is cached.
     */
    public List<UsableBeacon> getUsableBeacons() {
        return dao.query("usable_beacons", beaconRowMapper);
    }

    /**
     * Changes when beacons are added or removed.
     */
    public int getVersion() {
        // The version is the row count, so each call costs a full query and mapping; for example,
        // five rows give 5.
        return getUsableBeacons().size();
    }
}
