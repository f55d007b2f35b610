/*
 * Keeps liked audio albums in a local SQLite table, with one shared helper per application.
 * INSTANCE returns the helper. insert and deleteById change rows keyed by favoriteid, and queryAll
 * reads them back as FavoriteEntity objects in _id order. insert replaces any row with the same
 * favoriteid, so saving an album again moves it to the end of that order.
 */
package com.fenrorex.livaia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenrorex.livaia.entity.FavoriteEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Liked audio albums, one row per favoriteid (the album id).
 */
public class LivaiaFavoriteDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "livaia_favorite.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "livaia_favorite";

    private static LivaiaFavoriteDbHelper sInstance;
    /**
     * INSTANCE compares this by identity to tell whether the cached helper belongs to the current
     * application.
     */
    private final Context mAppContext;

    private LivaiaFavoriteDbHelper(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
        mAppContext = appContext;
    }

    /**
     * Synchronized so two threads calling at once cannot each build a helper over the same
     * database file.
     */
    public static synchronized LivaiaFavoriteDbHelper INSTANCE(Context context) {
        Context appContext = context.getApplicationContext();
        // One helper per application context (a new one only when the application itself is new).
        if (sInstance == null || sInstance.mAppContext != appContext) {
            sInstance = new LivaiaFavoriteDbHelper(appContext);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on favoriteid is what lets insert replace an album's row instead
        // of adding a second row for it.
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "favoriteid TEXT NOT NULL UNIQUE, "
                + "fid TEXT, fname TEXT, name TEXT, img TEXT, description TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every saved album and builds an empty table, so no row is carried over when
        // DB_VERSION rises.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Saves the album; a row with the same favoriteid is replaced.
     */
    public void insert(FavoriteEntity entity) {
        ContentValues values = new ContentValues();
        values.put("favoriteid", entity.getFavoriteid());
        values.put("fid", entity.getFid());
        values.put("fname", entity.getFname());
        values.put("name", entity.getName());
        values.put("img", entity.getImg());
        values.put("description", entity.getDescription());
        // REPLACE deletes the clashing row and inserts a new one, so the album gets a fresh,
        // larger _id. For example, with A at _id 1 and B at _id 2, saving A again gives it _id 3,
        // and queryAll then returns B before A.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteById(String favoriteid) {
        getWritableDatabase().delete(TABLE, "favoriteid = ?", new String[]{favoriteid});
    }

    /**
     * All stored albums in the order they were saved, each marked as favourite.
     */
    public List<FavoriteEntity> queryAll() {
        List<FavoriteEntity> list = new ArrayList<>();
        // Ordering by the autoincrement _id gives the order of saving; an empty table gives an
        // empty list.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                FavoriteEntity entity = new FavoriteEntity();
                entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                entity.setFavoriteid(cursor.getString(cursor.getColumnIndexOrThrow("favoriteid")));
                entity.setFid(cursor.getString(cursor.getColumnIndexOrThrow("fid")));
                entity.setFname(cursor.getString(cursor.getColumnIndexOrThrow("fname")));
                entity.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                entity.setImg(cursor.getString(cursor.getColumnIndexOrThrow("img")));
                entity.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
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
