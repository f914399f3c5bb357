/*
 * Loads every stored result from scan_ssv_history into a list, newest first, and shows it in a
 * one-line-per-row ListView. Tapping row n opens the result screen with the nth string of that
 * same list. When App.database() returns null the list simply stays empty.
 */
package com.solradex.ssev.smartscanner.au;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.solradex.ssev.smartscanner.App;
import com.solradex.ssev.smartscanner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored scans, newest first. Tapping one opens it on the result screen.
 */
public class SyvHistoryActivity extends BaseActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, SyvHistoryActivity.class);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_history;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        titleBar.setTitle(getString(R.string.title_history));
        final List<String> results = new ArrayList<>();
        SQLiteDatabase database = App.database();
        if (database != null) {
            // Ordering by _id DESC puts the newest first because AUTOINCREMENT ids only grow: rows
            // "first" (id 1) and "second" (id 2) come back as "second", "first".
            Cursor cursor = database.query("scan_ssv_history", new String[]{"scan_ssv_result"},
                    null, null, null, null, "_id DESC");
            while (cursor.moveToNext()) {
                // Column 0 is scan_ssv_result, the only column requested.
                results.add(cursor.getString(0));
            }
            cursor.close();
        }
        ListView list = findViewById(R.id.history_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, results));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter shows results in list order, so position indexes results directly.
                SsrResultActivity.start(SyvHistoryActivity.this, results.get(position));
            }
        });
    }
}
