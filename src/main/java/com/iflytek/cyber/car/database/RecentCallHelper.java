/*
 * Keeps a log of calls in one SQLite table of recent_calls.db. insert appends one row per call
 * with name, phone and time, and query returns all rows newest first as RecentCall objects. Both
 * methods open the database and close it before returning.
 */
package com.iflytek.cyber.car.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.iflytek.cyber.car.database.entity.RecentCall;

import java.util.ArrayList;
import java.util.List;

public class RecentCallHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "recent_calls.db";
    private static final String TABLE_NAME = "recent_calls";
    private static final String NAME = "name";
    private static final String PHONE = "phone";
    private static final String TIME = "time";
    private static final String ID = "id";
    private static final int VERSION = 1;

    public RecentCallHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Phone is NOT NULL, so SQLite refuses a RecentCall without a phone; time is stored as
        // text, and query parses it back.
        db.execSQL("create table " + TABLE_NAME
                + "(" + ID + " integer primary key autoincrement, "
                + NAME + " text, "
                + PHONE + " text not null, "
                + TIME + " text"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * There is no duplicate check: calling the same number twice gives two rows, and query returns
     * both.
     */
    public void insert(@NonNull RecentCall recentCall) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NAME, recentCall.name);
        values.put(PHONE, recentCall.phone);
        values.put(TIME, recentCall.time);
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    public List<RecentCall> query() {
        List<RecentCall> recentCalls = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Rows are ordered by autoincrement id descending, so insertion order decides recency, not
        // the stored time value.
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " order by " + ID + " desc", null);

        while (cursor.moveToNext()) {
            RecentCall recentCall = new RecentCall();
            recentCall.name = cursor.getString(cursor.getColumnIndex(NAME));
            recentCall.phone = cursor.getString(cursor.getColumnIndex(PHONE));
            String time = cursor.getString(cursor.getColumnIndex(TIME));
            // A null or non-numeric time makes parseLong throw NumberFormatException, and the call
            // gets time 0.
            try {
                recentCall.time = Long.parseLong(time);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                recentCall.time = 0;
            }
            recentCalls.add(recentCall);
        }

        cursor.close();
        db.close();
        return recentCalls;
    }
}
