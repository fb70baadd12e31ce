/*
 * Table access for the SDK's managers. query and queryFiltered return one object per row, which a
 * RowMapper builds from the cursor and the row's number; delete and insert change rows.
 */
package com.quarelor.sdk.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

public interface Dao {
    interface RowMapper<T> {
        T mapRow(Cursor cursor, int rowNum);
    }

    <T> List<T> query(String table, RowMapper<T> mapper);

    <T> List<T> queryFiltered(String table, String selection, String[] selectionArgs, RowMapper<T> mapper);

    int delete(String table, String selection, String[] args);

    long insert(String table, ContentValues values);
}
