/*
 * SQLite store for the logged-in user: one table of id and token that holds at most one row.
 * saveConsumer replaces the row, clearConsumer empties the table, and getConsumer reads the first
 * row back or returns an empty Consumer. Each call opens the database and closes it before
 * returning.
 */
package com.alvavia.cointrade.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvavia.cointrade.bean.Consumer;

/**
 * 保存登录用户（最多一个），使登录在重启后仍然有效
 */
public class ConsumerDao extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cointrade.db";
    private static final String TABLE = "consumer";

    public ConsumerDao(Context context) {
        // Schema version 1. onUpgrade is empty, so raising this number would keep the old table as
        // it is.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER, token TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** 保存用户，替换之前保存的 */
    public void saveConsumer(Consumer consumer) {
        SQLiteDatabase db = getWritableDatabase();
        // Delete and insert share one transaction, so an exception between them rolls back the
        // delete and keeps the earlier row.
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            ContentValues values = new ContentValues();
            values.put("id", consumer.getId());
            values.put("token", consumer.getToken());
            db.insert(TABLE, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public void clearConsumer() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE, null, null);
        db.close();
    }

    /** 读取保存的用户，没有时返回未登录的空Consumer */
    public Consumer getConsumer() {
        Consumer consumer = new Consumer();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{"id", "token"}, null, null, null, null, null);
        // With no row, id stays 0 and token stays null, which is the logged-out state.
        if (cursor.moveToFirst()) {
            consumer.setId(cursor.getInt(0));
            consumer.setToken(cursor.getString(1));
        }
        cursor.close();
        db.close();
        return consumer;
    }
}
