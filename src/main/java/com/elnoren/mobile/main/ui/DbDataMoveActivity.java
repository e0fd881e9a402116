/*
 * Copies a fixed set of tables from the database of DbManager into the separate note, contact,
 * chat and topic databases, showing progress text as it goes. The work runs as an AsyncTask on
 * ThreadPools.DEFAULT_EXECUTOR. Each target table is emptied and refilled inside its own
 * transaction, and all tables for one target database are copied before that database is closed.
 * At the end a preference flag is saved as true, MainTabActivity is started and this screen
 * finishes.
 */
package com.elnoren.mobile.main.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.swipeback.BaseActivity2;
import app.database.DbRegistry;
import app.database.TableContract;
import app.contacts.dao.ContactDepartmentTable;
import app.contacts.dao.ContactPersonTable;
import app.study.data.StudyMemberTable;
import app.datalist.ThreadPools;
import app.database2.ChatDbManager;
import app.database2.ContactDbManager;
import app.database2.DbManager;
import app.database2.NoteDbManager;
import app.database2.NoteImageTable;
import app.database2.TopicDbManager;
import app.image3.PreferenceUtils;
import app.group.cache.NetInGroupInfoTable;
import app.group.cache.TopInTopicInfoTable;
import app.group.cache.TopicListInfoTable;
import app.swipeback.view.ViewUtils;

import java.util.concurrent.Executor;

public class DbDataMoveActivity extends BaseActivity2 {

    /**
     * Saved as true in onPostExecute, after every table has been copied.
     */
    public static final String SP_KEY_DATA_MOVE_SUCCESS = "SP_DB_DATA_MOVE_SUCCESS";

    public static Executor executor = ThreadPools.DEFAULT_EXECUTOR;

    public DbManager dbHelper;
    public NoteDbManager noteDbHelper;
    public ContactDbManager courseDbHelper;
    public ChatDbManager chatDbHelper;
    public TopicDbManager subjectDbHelper;

    public TextView progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_db_data_move);
        progressView = (TextView) ViewUtils.findView(this, R.id.tvProgress);

        dbHelper = DbManager.getInstance(this);
        chatDbHelper = ChatDbManager.getInstance(this);
        courseDbHelper = ContactDbManager.getInstance(this);
        noteDbHelper = NoteDbManager.getInstance(this);
        subjectDbHelper = TopicDbManager.getInstance(this);

        startDataMove();
    }

    private void startDataMove() {
        new AsyncTask<Void, String, String>() {
            @Override
            public String doInBackground(Void... voids) {
                // One read handle serves every copy and is closed only after all target databases
                // are done.
                SQLiteDatabase fromDb = dbHelper.getReadableDb();

                // 笔记图片表转存
                SQLiteDatabase toDb = noteDbHelper.getWritableDb();
                copyTable(fromDb, toDb, new NoteImageTable(), "正在优化笔记图片数据...");
                toDb.close();

                // 通讯录部门表和人员表转存
                toDb = courseDbHelper.getWritableDb();
                copyTable(fromDb, toDb, new ContactDepartmentTable(), "正在优化通讯录部门数据...");
                copyTable(fromDb, toDb, new ContactPersonTable(), "正在优化通讯录人员数据...");
                toDb.close();

                toDb = chatDbHelper.getWritableDb();
                copyTable(fromDb, toDb, new StudyMemberTable(), "正在聊天群人员数据...");
                toDb.close();

                toDb = subjectDbHelper.getWritableDb();
                copyTable(fromDb, toDb, new NetInGroupInfoTable(), "正在优化小组数据...");
                copyTable(fromDb, toDb, new TopInTopicInfoTable(), "正在优化话题列表置顶数据...");
                copyTable(fromDb, toDb, new TopicListInfoTable(), "正在优化话题列表数据...");
                toDb.close();

                fromDb.close();
                return null;
            }

            // Column names come from the source table, and every value is read and put as a
            // string, so the stored type depends on the target table's column types.
            private void copyTable(SQLiteDatabase from, SQLiteDatabase to, TableContract contract, String description) {
                String tableName = contract.getTableName();
                String[] columns = DbRegistry.getColumnNames(from, tableName);

                Cursor cursor = from.query(tableName, null, null, null, null, null, null);

                int total = cursor.getCount();
                int progress = 0;

                // The delete and all inserts share one transaction, so rerunning the copy replaces
                // the target rows instead of adding duplicates.
                to.beginTransaction();
                to.delete(tableName, null, null);
                while (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    for (String column : columns) {
                        int index = cursor.getColumnIndex(column);
                        values.put(column, cursor.getString(index));
                    }
                    to.insert(tableName, null, values);
                    progress++;
                    // Progress is posted every tenth row: 25 rows give updates at 10 and 20, and
                    // the final 25 is never shown before the next message replaces it.
                    if (progress % 10 == 0) {
                        publishProgress(description + " " + progress + "/" + total);
                    }
                }
                cursor.close();
                to.setTransactionSuccessful();
                to.endTransaction();
            }

            @Override
            public void onProgressUpdate(String... values) {
                // Runs on the main thread, so the view can be updated directly.
                progressView.setText(values[0]);
            }

            @Override
            public void onPostExecute(String s) {
                progressView.setText("所有数据优化完成!");
                PreferenceUtils.save(DbDataMoveActivity.this, SP_KEY_DATA_MOVE_SUCCESS, true);
                Intent intent = new Intent(DbDataMoveActivity.this, MainTabActivity.class);
                startActivity(intent);
                // Finishing here keeps back from returning to this screen from the main tabs.
                finish();
            }
        }.executeOnExecutor(executor);
    }

}
