/*
 * Keeps a local SQLite store of recent place searches as PoiItem rows, plus tables for saved
 * addresses, behind one shared helper. getInstance hands out a single helper, close discards it,
 * and onCreate builds four tables on the first open. insert reads the history oldest first through
 * select, trims it, drops any entry with the same POI id, then writes a fresh row built by
 * generate, so the history stays small and the newest search is stored last. getId reads only the
 * server address table.
 */
package com.iflytek.cyber.car.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryOpenHelper extends SQLiteOpenHelper {

    /**
     * Also passed to the superclass constructor as the database name, so the database and the
     * history table share this name.
     */
    private static final String TABLE_NAME = "search_history";
    public static final String TABLE_SERVER_ADDRESS = "server_address";
    public static final String TABLE_HOME_COMPANY = "home_company";
    public static final String TABLE_ADDRESS = "address";

    /**
     * 服务器查询字段
     */
    public static final String[] SERVER_PROJECTION = {Column.SAVE_ID, Column.UUID, Column.NAME, Column.USERNAME,
            Column.NAME_PINYIN, Column.ADDRESS, Column.ADDRESS_NAME, Column.LATITUDE, Column.LONGITUDE, Column.CITY,
            Column.PROVINCE};

    /**
     * Passed to the superclass as the schema version; onUpgrade has an empty body, so raising the
     * number alters no table.
     */
    private static final int VERSION = 1;

    /**
     * Shared helper returned by getInstance; close sets it back to null so the next call builds a
     * new one.
     */
    private static SearchHistoryOpenHelper sInstance;

    /**
     * Creates the helper with the given context on the first call and returns that same object
     * afterwards until close runs.
     */
    public static SearchHistoryOpenHelper getInstance(Context context) {
        if (sInstance == null)
            sInstance = new SearchHistoryOpenHelper(context);

        return sInstance;
    }

    private SearchHistoryOpenHelper(Context context) {
        super(context, TABLE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Search history rows; created_at and updated_at are declared text but receive the
        // millisecond timestamp from generate, and insert orders by created_at to find the oldest
        // rows.
        String search_history = "create table " + TABLE_NAME + "(" +
                Column.ID + " integer primary key autoincrement, " +
                Column.POI_ID + " text, " +
                Column.TITLE + " text, " +
                Column.SNIPPET + " text, " +
                Column.PROVINCE + " text, " +
                Column.CITY + " text, " +
                Column.AD + " text, " +
                Column.LAT + " real, " +
                Column.LNG + " real, " +
                Column.CREATED_AT + " text, " +
                Column.UPDATED_AT + " text);";
        db.execSQL(search_history);

        // 创建地址
        db.execSQL("create table " + TABLE_ADDRESS + "(" +
                Column.ID + " integer primary key autoincrement, " +
                Column.TITLE + " text, " +
                Column.UUID + " text, " +
                Column.SNIPPET + " text, " +
                Column.LAT + " real, " +
                Column.LNG + " real, " +
                Column.CATEGORY + " text)");

        // 创建家、公司
        db.execSQL("create table " + TABLE_HOME_COMPANY + "(" +
                Column.ID + " integer primary key autoincrement, " +
                Column.TITLE + " text, " +
                Column.UUID + " text, " +
                Column.SNIPPET + " text, " +
                Column.LAT + " real, " +
                Column.LNG + " real, " +
                Column.CATEGORY + " text)");

        // 创建服务器类型地址
        String table_server_address = "create table " + TABLE_SERVER_ADDRESS + "(" +
                Column.ID + " integer primary key autoincrement, " +
                Column.SAVE_ID + " real, " +
                Column.UUID + " text, " +
                Column.NAME + " text, " +
                Column.USERNAME + " text, " +
                Column.LATITUDE + " real, " +
                Column.LONGITUDE + " real, " +
                Column.NAME_PINYIN + " text, " +
                Column.PROVINCE + " text, " +
                Column.CITY + " text, " +
                Column.ADDRESS + " text, " +
                Column.ADDRESS_NAME + " text)";
        // Of the four tables, only search_history and server_address are read or written by
        // methods here; the address and home_company tables share one layout.
        db.execSQL(table_server_address);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void close() {
        super.close();
        // Dropping the singleton means a later getInstance opens the database through a fresh
        // helper.
        if (sInstance != null)
            sInstance = null;
    }

    /**
     * where is appended as-is after the table name, so it must be a whole clause such as a where
     * or an order by; null lists the newest rows first by created_at. Each row becomes a PoiItem
     * with its point, title, snippet, province, city and ad name, and an empty table gives an
     * empty list.
     */
    public List<PoiItem> select(String where) {
        String sql;
        if (where != null)
            sql = String.format("select * from %s %s", TABLE_NAME, where);
        else
            sql = String.format("select * from %s order by %s desc", TABLE_NAME, Column.CREATED_AT);

        Cursor cursor = getReadableDatabase().rawQuery(sql, null);

        List<PoiItem> list = new ArrayList<>();

        while (cursor.moveToNext()) {
            String poiId = cursor.getString(cursor.getColumnIndex(Column.POI_ID));
            String title = cursor.getString(cursor.getColumnIndex(Column.TITLE));
            double lat = cursor.getDouble(cursor.getColumnIndex(Column.LAT));
            double lng = cursor.getDouble(cursor.getColumnIndex(Column.LNG));
            String snippet = cursor.getString(cursor.getColumnIndex(Column.SNIPPET));
            String province = cursor.getString(cursor.getColumnIndex(Column.PROVINCE));
            String city = cursor.getString(cursor.getColumnIndex(Column.CITY));
            String ad = cursor.getString(cursor.getColumnIndex(Column.AD));

            PoiItem item = new PoiItem(poiId, new LatLonPoint(lat, lng), title, snippet);
            item.setProvinceName(province);
            item.setCityName(city);
            item.setAdName(ad);
            list.add(item);
        }

        cursor.close();

        return list;
    }

    public void delete(String poiId) {
        // Removes every history row with this POI id, not just one.
        getWritableDatabase().delete(TABLE_NAME, Column.POI_ID + " = ?", new String[]{poiId});
    }

    public void deleteAll() {
        // _id is an autoincrement key that starts at 1, so the condition _id > 0 matches every
        // row.
        getWritableDatabase().delete(TABLE_NAME, Column.ID + " > ?", new String[]{"0"});
    }

    /**
     * Example: with 7 stored rows, the loop deletes the 2 oldest and leaves 5; any row with the
     * same POI id as item is then removed, and the new row is added, giving at most 6 rows.
     */
    public void insert(PoiItem item) {
        // Ascending created_at puts the oldest row at index 0, which the trimming loop removes
        // first.
        List<PoiItem> list = select(String.format("order by %s", Column.CREATED_AT));

        while (list.size() >= 6) {
            delete(list.get(0).getPoiId());
            list.remove(0);
        }

        // Removing an earlier copy of the same place means searching it again moves it to the
        // newest position instead of storing it twice.
        for (PoiItem poiItem : list) {
            if (poiItem.getPoiId().equals(item.getPoiId())) {
                delete(poiItem.getPoiId());
            }
        }

        getWritableDatabase().insert(TABLE_NAME, null, generate(item));
    }

    /**
     * created_at and updated_at both get the current time in milliseconds, which sets the order
     * used by select and insert; item must have a non-null LatLonPoint, or the last two puts
     * throw.
     */
    private ContentValues generate(PoiItem item) {
        ContentValues values = new ContentValues();
        values.put(Column.POI_ID, item.getPoiId());
        values.put(Column.TITLE, item.getTitle());
        values.put(Column.SNIPPET, item.getSnippet());

        long time = System.currentTimeMillis();

        values.put(Column.CREATED_AT, time);
        values.put(Column.UPDATED_AT, time);
        values.put(Column.PROVINCE, item.getProvinceName());
        values.put(Column.CITY, item.getCityName());
        values.put(Column.AD, item.getAdName());
        values.put(Column.LAT, item.getLatLonPoint().getLatitude());
        values.put(Column.LNG, item.getLatLonPoint().getLongitude());

        return values;
    }

    /**
     * 获取地址ID
     *
     * @param uuid 地址uuid
     */
    public long getId(String uuid) {
        SQLiteDatabase database = getReadableDatabase();
        String[] args = {uuid};
        Cursor cursor = database.query(TABLE_SERVER_ADDRESS, SERVER_PROJECTION, Column.UUID + " = ?", args, null, null, null);
        // -1 is returned when no row has this uuid; with several matches, the loop keeps the id
        // value of the last row the cursor yields.
        long id = -1;
        while (cursor.moveToNext()) {
            // Reads the id column (SAVE_ID), not the _id primary key.
            id = cursor.getLong(cursor.getColumnIndex(Column.SAVE_ID));
        }
        cursor.close();
        return id;
    }

    /**
     * Column names shared by all four tables; ID is the autoincrement key _id, while SAVE_ID maps
     * to a separate id column in server_address.
     */
    private final class Column {
        static final String ID = "_id";
        static final String SAVE_ID = "id";
        static final String NAME = "name";
        static final String POI_ID = "poi_id";
        static final String TITLE = "title";
        static final String SNIPPET = "snippet";
        static final String CREATED_AT = "created_at";
        static final String UPDATED_AT = "updated_at";
        static final String PROVINCE = "province";
        static final String CITY = "city";
        static final String AD = "ad";
        static final String LAT = "lat";
        static final String LNG = "lng";
        static final String UUID = "uuid";
        static final String ADDRESS = "address";
        static final String CATEGORY = "category";
        static final String USERNAME = "username";
        static final String LATITUDE = "latitude";
        static final String LONGITUDE = "longitude";
        static final String NAME_PINYIN = "name_pinyin";
        static final String ADDRESS_NAME = "address_name";
    }
}
