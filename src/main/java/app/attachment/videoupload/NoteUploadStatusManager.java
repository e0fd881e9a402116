/*
 * Keeps an upload status per cid in memory and remembers one current cid, in an eagerly created
 * singleton. Statuses are plain ints chosen by the callers.
 */
package app.attachment.videoupload;

import android.text.TextUtils;

import app.cache.store.Logger2;

import java.util.HashMap;
import java.util.Map;

public class NoteUploadStatusManager {

    private String currentCid;
    private Map<String, Integer> statusMap = new HashMap<>();

    public static NoteUploadStatusManager getInstance() {
        return instance;
    }

    private static NoteUploadStatusManager instance = new NoteUploadStatusManager();

    /**
     * currentCid is set before the empty check, so even an empty cid becomes current, while only
     * non-empty cids get a status.
     */
    public void addCid(String cid, int status) {
        Logger2.getLogger().i("NoteUploadingManager", "--------addCid--------cid-----" + cid + "-------status===" + status);
        currentCid = cid;
        if (TextUtils.isEmpty(cid)) return;
        statusMap.put(cid, status);
    }

    public void removeCid(String cid) {
        Logger2.getLogger().i("NoteUploadingManager", "------romoveCid------cid-----" + cid);
        // Clears the current cid when it is the one being removed, setting it to an empty string
        // rather than null.
        if (TextUtils.equals(cid, currentCid)) {
            currentCid = "";
        }
        if (TextUtils.isEmpty(cid)) return;

        if (statusMap.containsKey(cid)) {
            statusMap.remove(cid);
        }
    }

    public void setCurrentCid(String cid) {
        this.currentCid = cid;
    }

    /**
     * Returns -1 for a cid with no stored status.
     */
    public int getStatus(String cid) {
        int status = -1;
        if (statusMap.containsKey(cid)) {
            status = statusMap.get(cid);
        }
        Logger2.getLogger().i("NoteUploadingManager", "------getStatus-----cid-----" + cid + "-------status===" + status);
        return status;
    }

    public String getCurrentCid() {
        return currentCid;
    }

    /**
     * Leaves currentCid unchanged.
     */
    public void clearAll() {
        statusMap.clear();
    }
}
