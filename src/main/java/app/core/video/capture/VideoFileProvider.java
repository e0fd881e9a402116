package app.core.video.capture;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

/**
 * Names (without ".mp4") of the captured videos that are still in use, kept in preferences.
 */
public class VideoFileProvider {

    public static final String PREFS = "video_capture";
    public static final String KEY_NAMES = "names";
    public static VideoFileProvider instance;
    public SharedPreferences prefs;

    public VideoFileProvider(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized VideoFileProvider getInstance(Context context) {
        if (instance == null) {
            instance = new VideoFileProvider(context.getApplicationContext());
        }
        return instance;
    }

    public ArrayList<String> getNames() {
        Set<String> names = prefs.getStringSet(KEY_NAMES, null);
        return names == null ? new ArrayList<String>() : new ArrayList<String>(new TreeSet<String>(names));
    }
}
