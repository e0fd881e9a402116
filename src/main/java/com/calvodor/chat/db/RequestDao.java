/*
 * Writes rows of the queued HTTP request table defined by ChatRequests, on a database handle
 * supplied by the caller. insertRequest stores a Request with its parameters packed as JSON,
 * increatedRequestId reads and raises a row's request count, and delRequest removes a row by its
 * _id.
 */
package com.calvodor.chat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.calvodor.chat.db.table.ChatRequests;
import com.calvodor.sdkbase.Request;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求表的操作
 *
 */
@NBSInstrumented
public class RequestDao implements ChatRequests {
    public String TAG = RequestDao.class.getSimpleName();
    public SQLiteDatabase db;

    public RequestDao(SQLiteDatabase db) {
        // The handle is only stored; this class neither opens nor closes it.
        this.db = db;
    }

    // 删除请求
    public int delRequest(long requestId) {
        int result = 0;
        String[] selectionArgs = new String[]{String.valueOf(requestId)};
        // Returns the number of rows deleted, 0 when no row has that _id.
        result = NBSSQLiteInstrumentation.delete(db,TABLE_NAME, _ID + "=?", selectionArgs);
        return result;
    }

    // 更新请求次数
    public int increatedRequestId(long requestId) {
        int result = 0;
        String[] columns = new String[]{REQUEST_COUNT};
        String selection = _ID + "=?";
        String[] selectionArgs = new String[]{String.valueOf(requestId)};
        // The count is read here and count + 1 is written back by a separate update, outside a
        // transaction. Example: a stored count of 2 becomes 3 and the method returns 1; a missing
        // row returns 0.
        Cursor cursor = NBSSQLiteInstrumentation.query(db,TABLE_NAME, columns, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int requesetCount = cursor.getInt(cursor.getColumnIndex(REQUEST_COUNT));
                    ContentValues cv = new ContentValues();
                    cv.put(REQUEST_COUNT, (requesetCount + 1));
                    result = NBSSQLiteInstrumentation.update(db,TABLE_NAME, cv, selection, selectionArgs);
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    // 新增请求
    public long insertRequest(Request request) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(URL, request.url);
        // Enums are stored by name(), so renaming a constant breaks rows already queued.
        initialValues.put(METHOD, request.method.name());
        // Creation time is stored in epoch milliseconds.
        initialValues.put(CREATE_TIME, System.currentTimeMillis());
        initialValues.put(TYPE, request.type);
        initialValues.put(REQUEST_TYPE, request.requestType.name());

        String requesterId = request.requesterId == null ? "" : request.requesterId;
        initialValues.put(REQUEST_ID, requesterId);

        // Null or empty params leave PARAMETER at its column default ''. Otherwise each entry
        // becomes one object, e.g. {a=1} gives [{"key":"a","value":"1"}], in the map's iteration
        // order.
        if (request.params != null && request.params.size() > 0) {
            JSONArray array = new JSONArray();
            for (Map.Entry<String, String> entry : request.params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                JSONObject obj = new JSONObject();
                try {
                    obj.put("key", key);
                    obj.put("value", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                array.put(obj);
            }

            initialValues.put(PARAMETER, NBSJSONArrayInstrumentation.toString(array));
        }

        return NBSSQLiteInstrumentation.insert(db,TABLE_NAME, null, initialValues);
    }
}
