package com.solradex.ssev.smartscanner;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import unnamed.ToastUtil;

/**
 * The application. It keeps itself in {@link #instance} and opens the scan history database.
 */
public class App extends Application {
    public static App instance;
    private static SQLiteOpenHelper helper;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ToastUtil.context = this;
        helper = new SQLiteOpenHelper(this, "scan_history.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE scan_ssv_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, scan_ssv_result TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The writable history database, or null when it can't be opened.
     */
    public static SQLiteDatabase database() {
        try {
            return helper.getWritableDatabase();
        } catch (Exception e) {
            return null;
        }
    }
}
