/*
 * Keeps contacts in a local SQLite table with one row per name and phone pair. insert replaces a
 * contact's rows, and query reads rows back through a caller-supplied WHERE clause.
 * getLatestUpdateTime gives the newest stored timestamp, which callers can compare with the device
 * contacts. Each public method opens the database and closes it before returning.
 */
package com.iflytek.cyber.car.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.cyber.car.database.entity.Contact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactsSQLHelper extends SQLiteOpenHelper {
    private static final String NAME = "contacts.db";
    private static final String TABLE_NAME = "contacts";
    private static final int VERSION = 1;

    public ContactsSQLHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key on (name, phone) lets a name hold several numbers but never the same
        // number twice.
        db.execSQL("create table " + TABLE_NAME + "("
                + "name text, "
                + "phone text, "
                + "pinyin text, "
                + "update_time integer, "
                + "PRIMARY KEY " + "(" + Column.NAME + ", " + Column.PHONE + "));");
    }

    /**
     * Every Contact must have non-null phone and pinyinWords arrays, or the loops throw. A contact
     * with an empty phone array still has its old rows deleted, but nothing is inserted for it.
     */
    public void insert(List<Contact> contactList) {
        SQLiteDatabase db = getWritableDatabase();
        Set<String> clearedNames = new HashSet<>();
        for (Contact contact : contactList) {
            // Deletes a name's stored rows only the first time that name appears in this batch.
            // Numbers dropped from the device are removed, and a second Contact with the same name
            // adds to the first one instead of wiping it.
            if (clearedNames.add(contact.name)) {
                db.delete(TABLE_NAME, Column.NAME + " = ?", new String[] { contact.name });
            }
            for (String phone : contact.phone) {
                ContentValues values = new ContentValues();
                values.put(Column.NAME, contact.name);
                values.put(Column.PHONE, phone);
                values.put(Column.UPDATE_TIME, contact.updateTime);
                StringBuilder builder = new StringBuilder();
                // Joins the words with a trailing space, so ["zhang","san"] is stored as "zhang
                // san ".
                for (String word : contact.pinyinWords) {
                    builder.append(word).append(" ");
                }
                values.put(Column.PINYIN, builder.toString());
                db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
        db.close();
    }

    /**
     * selection and args go straight to SQLiteDatabase.query. Each row becomes its own Contact
     * with a single phone, so a name with two numbers comes back as two Contacts. The pinyin and
     * update_time columns are not read back.
     */
    public List<Contact> query(String selection, String[] args) {
        SQLiteDatabase db = getReadableDatabase();
        List<Contact> contactList = new ArrayList<>();

        Cursor cursor = db.query(TABLE_NAME, null, selection, args, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                contact.name = cursor.getString(cursor.getColumnIndex(Column.NAME));
                contact.phone = new String[] { cursor.getString(cursor.getColumnIndex(Column.PHONE)) };
                contactList.add(contact);
            }
            cursor.close();
        }
        db.close();

        return contactList;
    }

    /**
     * Orders by update_time descending with limit "1", so the loop runs at most once. It returns 0
     * when the table is empty, and callers can pass that to ContactQuery to fetch every contact.
     */
    public long getLatestUpdateTime() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[] { Column.UPDATE_TIME }, null, null,
                null, null, Column.UPDATE_TIME + " DESC", "1");
        long updateTime = 0;
        while (cursor.moveToNext()) {
            updateTime = cursor.getLong(cursor.getColumnIndex(Column.UPDATE_TIME));
        }
        cursor.close();
        db.close();
        return updateTime;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * These names must match the columns in onCreate's statement.
     */
    public static final class Column {
        public static final String PHONE = "phone";
        public static final String PINYIN = "pinyin";
        public static final String UPDATE_TIME = "update_time";
        public static final String NAME = "name";
    }
}
