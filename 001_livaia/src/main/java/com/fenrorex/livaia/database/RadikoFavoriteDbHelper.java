/*
 * Keeps favourite radio channels in a local SQLite table, with one shared helper per application.
 * INSTANCE returns the helper. insert and deleteById change rows keyed by favoriteid, and queryAll
 * reads them back as RadikoFavoriteEntity objects in _id order. A channel saved again replaces its
 * old row and moves to the end of the list.
 */
package com.fenrorex.livaia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenrorex.livaia.entity.RadikoFavoriteEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourite radio channels, one row per favoriteid (the channel id).
 */
public class RadikoFavoriteDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "radiko_favorite.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "radiko_favorite";

    private static RadikoFavoriteDbHelper sInstance;
    /**
     * INSTANCE compares this by identity to tell whether the cached helper belongs to the current
     * application.
     */
    private final Context mAppContext;

    private RadikoFavoriteDbHelper(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
        mAppContext = appContext;
    }

    /**
     * Synchronized so two threads calling at once cannot each build a helper over the same
     * database file.
     */
    public static synchronized RadikoFavoriteDbHelper INSTANCE(Context context) {
        Context appContext = context.getApplicationContext();
        // One helper per application context (a new one only when the application itself is new).
        if (sInstance == null || sInstance.mAppContext != appContext) {
            sInstance = new RadikoFavoriteDbHelper(appContext);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on favoriteid is what makes insert replace a channel's row; sort
        // is nullable, unlike the other values it is an integer.
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "favoriteid TEXT NOT NULL UNIQUE, "
                + "name TEXT, img TEXT, url TEXT, day TEXT, description TEXT, sort INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every saved channel and builds an empty table, so no row is carried over when
        // DB_VERSION rises.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Saves the channel; a row with the same favoriteid is replaced.
     */
    public void insert(RadikoFavoriteEntity entity) {
        ContentValues values = new ContentValues();
        values.put("favoriteid", entity.getFavoriteid());
        values.put("name", entity.getName());
        values.put("img", entity.getImg());
        values.put("url", entity.getUrl());
        values.put("day", entity.getDay());
        values.put("description", entity.getDescription());
        // A null Integer is stored as SQL NULL, and queryAll reads it back as null rather than 0.
        values.put("sort", entity.getSort());
        // REPLACE deletes the clashing row and inserts a new one with a larger _id. For example,
        // with channels A at _id 1 and B at _id 2, saving A again moves it behind B.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteById(String favoriteid) {
        getWritableDatabase().delete(TABLE, "favoriteid = ?", new String[]{favoriteid});
    }

    /**
     * All stored channels in the order they were saved, each marked as favourite.
     */
    public List<RadikoFavoriteEntity> queryAll() {
        List<RadikoFavoriteEntity> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                RadikoFavoriteEntity entity = new RadikoFavoriteEntity();
                entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                entity.setFavoriteid(cursor.getString(cursor.getColumnIndexOrThrow("favoriteid")));
                entity.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                entity.setImg(cursor.getString(cursor.getColumnIndexOrThrow("img")));
                entity.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                entity.setDay(cursor.getString(cursor.getColumnIndexOrThrow("day")));
                entity.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                int sortIndex = cursor.getColumnIndexOrThrow("sort");
                // getInt on a NULL column returns 0, so the isNull check is what keeps an unset
                // sort apart from a real 0.
                entity.setSort(cursor.isNull(sortIndex) ? null : cursor.getInt(sortIndex));
                // No column holds this flag: a row counts as a favourite just by being stored.
                entity.setIsFavorite(true);
                list.add(entity);
            }
        } finally {
            // Closed in finally, so if getColumnIndexOrThrow throws on a missing column the cursor
            // is still released.
            cursor.close();
        }
        return list;
    }
}
