/*
 * Opens the SQLite file bili_track.db through SQLiteOpenHelper, creating the single event table
 * the first time the file is made.
 */
package com.bilibili.track.storage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The tracking database. Columns stand in the order BiliDataBaseManager.getBeanByCursor reads them.
 */
public class BiliDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "bili_track.db";
    private static final int DB_VERSION = 1;

    public BiliDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate only for a new file, and "if not exists" keeps the
        // statement harmless if the table is already there; _logid is the autoincrement key that
        // identifies each row.
        db.execSQL("create table if not exists BaseBean ("
                + "_logid integer primary key autoincrement, eventId text, trackDetail text, pageName text, "
                + "logType text, user_id text, deviceInfo text, logLevel text, trace_id text, server_id text, "
                + "game_id text, sdk_ver text, app_id text, model_name text, is_focus integer, Uploaded integer, "
                + "logTime integer, trackSn integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
