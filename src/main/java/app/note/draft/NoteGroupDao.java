package app.note.draft;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnoren.mobile.note.NoteGroup;
import com.google.gson.Gson;

/**
 * The feed group (mine, special follow, a friend group...) last picked in the notes feed, kept
 * for each account (puid).
 */
public class NoteGroupDao {

    public static final String PREFS_NAME = "note_group";

    public static volatile NoteGroupDao instance;

    public final SharedPreferences preferences;
    public final Gson gson = new Gson();

    public NoteGroupDao(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static NoteGroupDao getInstance(Context context) {
        if (instance == null) {
            synchronized (NoteGroupDao.class) {
                if (instance == null) {
                    instance = new NoteGroupDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * Stores group as the selection of its account (group.getPuid()); false without a puid.
     */
    public boolean saveNoteGroup(NoteGroup group) {
        if (group == null || TextUtils.isEmpty(group.getPuid())) {
            return false;
        }
        return preferences.edit().putString(group.getPuid(), gson.toJson(group)).commit();
    }

    public boolean saveGroup(NoteGroup group) {
        return saveNoteGroup(group);
    }

    /**
     * The group last stored for the account, or null.
     */
    public NoteGroup getNoteGroup(String puid) {
        if (TextUtils.isEmpty(puid)) {
            return null;
        }
        String json = preferences.getString(puid, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, NoteGroup.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
