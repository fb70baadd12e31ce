/*
 * Runs table queries, inserts and deletes over the beacon database, mapping rows to objects
 * through a RowMapper. Every method is synchronized on the instance and opens the database for a
 * single call, closing it again before returning. Query results are copied into a list by toList
 * before the database is closed.
 */
package com.quarelor.sdk.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DaoImpl implements Dao{

    private final BeaconSQLiteOpenHelper helper;

    public DaoImpl(Context context) {
        helper = new BeaconSQLiteOpenHelper(context.getApplicationContext());
        // Opening the database here creates or upgrades the schema when the DAO is built, not on
        // its first query.
        helper.getWritableDatabase();
    }

    @Override
    public synchronized <T> List<T> query(String table, RowMapper<T> mapper) {
        return queryFiltered(table, null, null, mapper);
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    @Override
    public synchronized <T> List<T> queryFiltered(String table, String selection, String[] selectionArgs, RowMapper<T> mapper) {
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor cursor = db.query(table, null, selection, selectionArgs, null, null, null);
            // toList reads and closes the cursor before the finally block closes the database, so
            // no row is read from a closed database.
            return DaoImpl.toList(cursor, mapper);
        } finally {
            db.close();
        }
    }

    @Override
    public synchronized int delete(String table, String selection, String[] args) {
        // Without arguments it returns -1 and touches nothing, so a call with no arguments can
        // never delete a whole table; -1 is distinct from 0 rows deleted.
        if (args == null || args.length == 0) return -1;
        SQLiteDatabase db = getWritableDatabase();

        try {
            // Returns the number of rows removed.
            return db.delete(table, selection, args);
        } finally {
            if (db.isOpen()) db.close();
        }
    }

    @Override
    public synchronized long insert(String table, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            // insertOrThrow throws SQLException on a constraint failure instead of returning -1;
            // on success it returns the new row id.
            return db.insertOrThrow(table, null, values);
        } finally {
            if (db.isOpen()) db.close();
        }
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    /**
     * Maps rows in cursor order, and the position passed to the mapper starts at 1. A null or
     * empty cursor gives an immutable empty list. The cursor is closed however this ends.
     */
    private static <T> List<T> toList(Cursor cursor, RowMapper<T> rowMapper) {
        if (cursor == null) return Collections.emptyList();
        try {
            if (cursor.getCount() == 0) return Collections.emptyList();
            cursor.moveToFirst();
            List<T> rawDataList = new ArrayList<>();
            int rawPosition = 1;
            do {
                rawDataList.add(rowMapper.mapRow(cursor, rawPosition++));
            } while (cursor.moveToNext());
            return rawDataList;
        } finally {
            cursor.close();
        }
    }

}
