/*
 * Preload task that downloads one note's JSON and stores it in the note cache unless the cached
 * copy is already recent enough. load returns true when the cache already covers the requested
 * version or the fetched note was saved, and false otherwise.
 */
package app.preload.task;

import com.elnoren.mobile.webapp.preload.PreloadTask;

import app.base.lifecycle.AppLifecycleManager;
import app.api.ApiUrls;
import app.net.http.HttpHelper;
import app.preload.notecache.NoteCacheManager;

import org.json.JSONObject;

/**
 * 笔记离线预加载任务
 */
public class NotePreloadTask implements PreloadTask {
    public String noteId;
    public int version;

    public NotePreloadTask(String noteId, int version) {
        this.noteId = noteId;
        this.version = version;
    }

    @Override
    public Boolean load() {
        int noteVersion = NoteCacheManager.getInstance().getNoteVersion(getKey());
        // Example: a cached 3 with a requested 2 or 3 skips the download, while a cached 0 or -1
        // means not cached and always triggers a fetch.
        if (noteVersion > 0 && noteVersion >= version) {
            return true;
        }
        try {
            String url = ApiUrls.openedNoteUrl(
                    AppLifecycleManager.getInstance().getApplication(),
                                noteId, 0, 1, 0, 1080);
            String text = HttpHelper.getText(url);
            JSONObject object = new JSONObject(text);
            boolean fetchNewData = false;
            if (object.optInt("result") == 1) {
                JSONObject data = object.optJSONObject("data");
                if (data != null) {
                    // The stored version comes from the response, not from the requested one, so
                    // the cache records what the server returned.
                    int version = data.optInt("version");
                    fetchNewData = NoteCacheManager.getInstance().saveNote(noteId, text, version);
                }
            }
            return fetchNewData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String getKey() {
        return noteId;
    }

    @Override
    public PreloadType getType() {
        return PreloadType.NOTE;
    }

    @Override
    public int comparePriority(PreloadTask o) {
        // Yields only 1 or 0: 1 when this task's version is strictly higher than another note
        // task's, and 0 for an equal or lower version or any other task type.
        int compareVersion = 0;
        if (o instanceof NotePreloadTask) {
            NotePreloadTask other = (NotePreloadTask) o;
            if (this.version > other.version) {
                compareVersion = 1;
            }
        }
        return compareVersion;
    }
}
