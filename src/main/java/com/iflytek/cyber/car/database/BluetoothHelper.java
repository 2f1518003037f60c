/*
 * Stores remembered Bluetooth devices in one SQLite table of bluetooth.db, matched by device name.
 * insert adds a row only when hasRepeat finds no row with that name. updateToken rewrites the
 * token of every row with that name, and delete removes them. query reads rows newest first into
 * ConnectDevice objects and recomputes their connected flag from SppController and HeadsetChecker.
 * Every value is stored as text, including the last time, which query parses back to a long.
 */
package com.iflytek.cyber.car.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.iflytek.cyber.car.database.entity.ConnectDevice;
import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;
import com.iflytek.cyber.car.device.bluetooth.spp.SppController;
import com.iflytek.cyber.car.util.logger.L;

import java.util.ArrayList;
import java.util.List;

public class BluetoothHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "bluetooth.db";
    private static final String TABLE_NAME = "bluetooths";
    private static final String TYPE_ID = "typeId";
    private static final String NAVI_TYPE = "naviType";
    private static final String DEVICE_TOKEN = "deviceToken";
    private static final String NAME = "name";
    private static final String PAGE_ID = "pageId";
    private static final String PROTOCOL_VERSION = "protocolVersion";
    private static final String PREFIX = "prefix";
    private static final String LAST_TIME = "lastTime";
    private static final String ID = "id";
    private static final String MUSIC_SOURCE = "music_source";
    private static final int VERSION = 1;
    private Context context;

    public BluetoothHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except id is text; prefix is NOT NULL, so SQLite refuses to insert a device
        // whose prefix is null.
        db.execSQL("create table " + TABLE_NAME
                + "(" + ID + " integer primary key autoincrement, "
                + NAME + " text, "
                + PREFIX + " text not null, "
                + PAGE_ID + " text, "
                + PROTOCOL_VERSION + " text, "
                + LAST_TIME + " text, "
                + MUSIC_SOURCE + " text, "
                + DEVICE_TOKEN + " text, "
                + NAVI_TYPE + " text, "
                + TYPE_ID + " text"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The duplicate check is by name only: a second device with the same name is skipped even if
     * its other fields differ, and the stored row keeps its old values; updateToken is the path
     * that changes the token.
     */
    public void insert(@NonNull ConnectDevice device) {
        if (hasRepeat(device.name)) {
            // 跳过重复数据
            return;
        }

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NAME, device.name);
        values.put(PAGE_ID, device.pageID);
        values.put(PREFIX, device.prefix);
        values.put(PROTOCOL_VERSION, device.protocolVersion);
        values.put(MUSIC_SOURCE, device.musicSource);
        values.put(LAST_TIME, device.lastTime);
        // Token, type id and navigation type are left out when null, so those columns stay SQL
        // NULL and query returns them as null.
        if (device.deviceToken != null) {
            values.put(DEVICE_TOKEN, device.deviceToken);
        }
        if (device.typeId != null) {
            values.put(TYPE_ID, device.typeId);
        }
        if (device.naviType != null) {
            values.put(NAVI_TYPE, device.naviType);
        }
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    public void updateToken(@NonNull ConnectDevice device) {
        L.e("更新token："+device.toString());
        SQLiteDatabase db = getWritableDatabase();
        L.e("update " + TABLE_NAME + " set " + DEVICE_TOKEN + "=*** where " + NAME + "=" + device.name);
        // Both arguments pass through String.valueOf, so a null token is stored as the text "null"
        // rather than SQL NULL, and every row with the matching name is updated.
        db.execSQL("update " + TABLE_NAME + " set " + DEVICE_TOKEN + "=? where " + NAME + "=?",
                new Object[]{String.valueOf(device.deviceToken), String.valueOf(device.name)});
    }

    public boolean hasRepeat(String name) {
        // String.valueOf turns a null name into the text "null", so a null argument matches only
        // rows whose stored name is that text, not rows with SQL NULL names.
        Cursor cursor = getReadableDatabase().rawQuery("select * from " + TABLE_NAME + " where " + NAME + "=? order by " + ID + " desc", new String[]{String.valueOf(name)});
        try {
            return cursor.getCount() != 0;
        } finally {
            cursor.close();
        }
    }

    public List<ConnectDevice> query() {
        return query(null);
    }

    public List<ConnectDevice> query(String name) {
        List<ConnectDevice> deviceList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // A null name lists every row. Either way rows come ordered by id descending, so the most
        // recently inserted device comes first.
        Cursor cursor = name != null
                ? db.rawQuery("select * from " + TABLE_NAME + " where " + NAME + "=? order by " + ID + " desc", new String[]{name})
                : db.rawQuery("select * from " + TABLE_NAME + " order by " + ID + " desc", null);

        while (cursor.moveToNext()) {
            ConnectDevice device = new ConnectDevice();
            device.name = cursor.getString(cursor.getColumnIndex(NAME));
            device.pageID = cursor.getString(cursor.getColumnIndex(PAGE_ID));
            device.protocolVersion = cursor.getString(cursor.getColumnIndex(PROTOCOL_VERSION));
            device.prefix = cursor.getString(cursor.getColumnIndex(PREFIX));
            device.musicSource = cursor.getString(cursor.getColumnIndex(MUSIC_SOURCE));
            device.typeId = cursor.getString(cursor.getColumnIndex(TYPE_ID));
            device.naviType = cursor.getString(cursor.getColumnIndex(NAVI_TYPE));
            device.deviceToken = cursor.getString(cursor.getColumnIndex(DEVICE_TOKEN));
            // The time column is text; a null or non-numeric value makes parseLong throw
            // NumberFormatException, and the device gets lastTime 0.
            try {
                device.lastTime = Long.parseLong(cursor.getString(cursor.getColumnIndex(LAST_TIME)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                device.lastTime = 0;
            }
            deviceList.add(device);
        }
        cursor.close();
        db.close();
        // The connected state is not stored but recomputed on every query. A device counts as
        // connected only while SppController is in STATE_CONNECT, HeadsetChecker holds a device,
        // and the two names are equal; otherwise the flag is set to false.
        ConnectDevice connectedDevice = HeadsetChecker.get().connectDevice;
        for (ConnectDevice deviceInfo : deviceList) {
            deviceInfo.setPropertyByProtocol();
            if (SppController.get().getState() == SppController.STATE_CONNECT && deviceInfo.name != null && connectedDevice != null && deviceInfo.name.equals(connectedDevice.name)) {
                deviceInfo.isConnected = true;
            } else {
                deviceInfo.isConnected = false;
            }
        }
        return deviceList;
    }

    public void delete(String name) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME, NAME + "=?", new String[]{String.valueOf(name)});
    }
}
