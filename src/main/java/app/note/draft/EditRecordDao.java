package app.note.draft;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnoren.mobile.note.EditRecord;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The edit records of each account (createrPuid), newest first, at most MAX_COUNT of them; a
 * record replaces the older one of the same type and cid.
 */
public class EditRecordDao {

    public static final String PREFS_NAME = "note_edit_record";
    public static final int MAX_COUNT = 30;

    public static volatile EditRecordDao instance;

    public final SharedPreferences preferences;
    public final Gson gson = new Gson();

    public EditRecordDao(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static EditRecordDao getInstance(Context context) {
        if (instance == null) {
            synchronized (EditRecordDao.class) {
                if (instance == null) {
                    instance = new EditRecordDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * Stores record first in its account's list; false without a puid or cid.
     */
    public synchronized boolean save(EditRecord record) {
        if (record == null || TextUtils.isEmpty(record.getCreaterPuid()) || TextUtils.isEmpty(record.getCid())) {
            return false;
        }
        if (record.getUpdateTime() == 0) {
            record.setUpdateTime(System.currentTimeMillis());
        }
        List<EditRecord> records = getRecords(record.getCreaterPuid());
        removeMatch(records, record.getType(), record.getCid());
        records.add(0, record);
        while (records.size() > MAX_COUNT) {
            records.remove(records.size() - 1);
        }
        return preferences.edit().putString(record.getCreaterPuid(), gson.toJson(records)).commit();
    }

    /**
     * Removes the account's record of this type and cid.
     */
    public synchronized boolean delete(String puid, int type, String cid) {
        if (TextUtils.isEmpty(puid)) {
            return false;
        }
        List<EditRecord> records = getRecords(puid);
        if (!removeMatch(records, type, cid)) {
            return false;
        }
        return preferences.edit().putString(puid, gson.toJson(records)).commit();
    }

    /**
     * The account's records, newest first; empty when there are none.
     */
    public synchronized List<EditRecord> getRecords(String puid) {
        List<EditRecord> records = null;
        String json = TextUtils.isEmpty(puid) ? null : preferences.getString(puid, null);
        if (!TextUtils.isEmpty(json)) {
            records = gson.fromJson(json, new TypeToken<List<EditRecord>>() {
            }.getType());
        }
        return records == null ? new ArrayList<EditRecord>() : records;
    }

    private static boolean removeMatch(List<EditRecord> records, int type, String cid) {
        for (int i = records.size() - 1; i >= 0; i--) {
            EditRecord old = records.get(i);
            if (old.getType() == type && TextUtils.equals(old.getCid(), cid)) {
                records.remove(i);
                return true;
            }
        }
        return false;
    }
}
