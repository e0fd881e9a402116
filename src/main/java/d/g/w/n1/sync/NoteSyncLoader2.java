/*
 * Runs a two-way note sync with a server on a background task, and also offers image helpers for
 * EXIF rotation and sampled decoding. syncNotes calls checkSyncState, which checks network and
 * login. It then hands off to fetchNoteVersions, which pages through server version records
 * changed since a stored per-account timestamp. diffVersions filters those records and deletes
 * notes the server marks deleted; each locally pending note is uploaded by syncNote; the remaining
 * changed ids are fetched in batches by fetchNotes and saved with their image records. Every step
 * can clear the shared syncSuccess flag, and the timestamp is persisted only if the flag survives
 * the whole round. Progress is published as sticky NoteSyncEvent and per-note NoteChangedEvent
 * posts on the default EventBus.
 */
package d.g.w.n1.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteVersion;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.note.TNoteListData;
import com.elnoren.study.account.AccountManager;

import app.common.file.PathUtils;
import app.image3.JsonUtil;
import app.util2.LogDecryptor;
import app.base2.util.StringUtils2;
import app.cache.store.Logger2;
import app.live.HtmlEditorManager;
import com.android.common.utils.NetworkUtils;
import app.net.http.HttpHelper;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.api.ApiUrls;
import app.attachment.AttachmentTitleHelper;
import app.datalist.ListRequestCodes;
import app.imaging.GsonProvider;
import app.database2.NoteImageDao;
import app.attachment.videoupload.NoteUploadStatusManager;
import app.attachment.videoupload.VideoUploadManager;
import app.attachment.videoupload.VoiceUploadManager;
import app.note.draft.NoteBookDao;
import app.note.draft.NoteDao;
import app.note.event.NoteChangedEvent;
import app.note.event.NoteSyncEvent;
import note.detail.CreateNoteFragment;
import app.image3.ImageUploadUtil;
import app.image3.ImageUtils;
import app.image3.PreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple NoteSyncLoader implementation. This class can load data from network
 */
public class NoteSyncLoader2 {
    /**
     * Number of note ids joined into one fetch request in fetchNotes; for example, 65 ids become
     * batches of 30, 30 and 5.
     */
    public static final int PAGE_SIZE = 30;
    /**
     * Pixel limit for the shorter side in decodeSampledBitmap; the sample factor is that side
     * divided by this value, using integer division.
     */
    public static final int MAX_IMAGE_SIZE = 1920;
    /**
     * Key prefix for the stored sync timestamp; the account puid is appended, so each account
     * keeps its own value and a missing key reads back as 0.
     */
    public static final String LAST_UPDATE_TIME_KEY = "note_last_update_time";
    /**
     * The three DAOs are fetched once in the constructor and shared by every sync step.
     */
    public NoteDao noteDao;
    public NoteImageDao noteImageDao;
    public NoteBookDao notebookDao;
    public Context context;
    /**
     * Re-entry guard for syncNotes: set at the start of the background work and cleared in either
     * completion callback.
     */
    public boolean syncing = false;
    /**
     * Result of the current round: reset to true at the start of fetchNoteVersions, then cleared
     * by any failing page, note upload, held-back attachment, logout or batch fetch.
     */
    public boolean syncSuccess = true;

    /**
     * Bound to the looper of the thread that constructs the loader; syncNote posts voice and video
     * enqueue calls to it from the background task.
     */
    public Handler handler = new Handler();

    /**
     * Loaded from preferences at the start of each round, replaced by the server's value on the
     * last version page, and written back only when syncSuccess is still true.
     */
    public long lastUpdateTime;

    public static final String TYPE_COMMIT_NOTE = "type_commit_note";
    /**
     * Single shared loader, created lazily by getInstance.
     */
    public static NoteSyncLoader2 instance;

    /**
     * getInstance passes the application context here, so the DAOs are built from it rather than
     * from an activity.
     */
    public NoteSyncLoader2(Context context) {
        this.context = context;
        noteDao = NoteDao.getInstance(context);
        noteImageDao = NoteImageDao.getInstance(context);
        notebookDao = NoteBookDao.getInstance(context);
    }

    /**
     * Rechecked before each version page, each pending-note upload and each fetch batch, so a
     * logout during a round stops the remaining work.
     */
    private boolean isLoggedIn() {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        return !TextUtils.isEmpty(uid) && !"guest".equals(uid);
    }

    /**
     * Returns the strings "true" or "false", which are handed unchanged to the syncNotes callback.
     * With no network, a sticky event carrying the previous round's syncSuccess and changed=false
     * is posted; a guest or empty uid returns "false" without any event.
     */
    private String checkSyncState() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            EventBus.getDefault().postSticky(new NoteSyncEvent(null, System.currentTimeMillis(), syncSuccess, false));
            return "false";
        }
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (TextUtils.isEmpty(uid) || "guest".equals(uid)) {
            return "false";
        }
        return fetchNoteVersions() ? "true" : "false";
    }

    /**
     * An empty or null list returns true without touching the DAO; otherwise the result is
     * whatever noteDao.saveNotes reports.
     */
    private boolean saveNotes(List<Note> notes) {
        if (notes == null || notes.isEmpty()) {
            return true;
        }
        for (Note note : notes) {
            List<Attachment> attachments = note.getAttachment();
            JSONArray attachTitles;
            // Builds a JSON array of the non-empty attachment titles and stores it on the note
            // only when at least one title exists; a note without titled attachments keeps its
            // current attachTitles value.
            if (attachments != null && !attachments.isEmpty()) {
                attachTitles = new JSONArray();
                for (Attachment attachment : attachments) {
                    String title = AttachmentTitleHelper.getTitle(attachment);
                    if (!TextUtils.isEmpty(title)) {
                        attachTitles.put(title);
                    }
                }
                if (attachTitles.length() > 0) {
                    note.setAttachTitles(attachTitles.toString());
                }
            }
        }
        return noteDao.saveNotes(notes);
    }

    /**
     * Saves a single server-provided note and then registers its images through
     * downloadNoteImages; a null note is ignored.
     */
    private void saveNote(Note note) {
        if (note == null) {
            return;
        }
        noteDao.saveNoteAuto(note);
        downloadNoteImages(note);
    }

    /**
     * 获取NoteSyncLoader2实例
     */
    public static synchronized NoteSyncLoader2 getInstance(Context context) {
        // Synchronized so concurrent first calls cannot build two loaders; only the first caller's
        // application context is kept.
        if (instance == null) {
            instance = new NoteSyncLoader2(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 读取图片的旋转的角度
     */
    public static int getImageRotation(String path) {
        // Returns 0, 90, 180 or 270. A missing path, a directory, an EXIF read failure or any
        // other orientation value gives 0.
        int digree = 0;
        ExifInterface exif = null;
        try {
            File file = new File(path);
            if (!file.isFile() || !file.exists()) {
                return 0;
            }
            // An IOException leaves exif null, which falls through to the default of 0.
            exif = new ExifInterface(path);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (exif != null) {
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotation tags are mapped; mirrored orientations are treated as
            // unrotated.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    digree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    digree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    digree = 270;
                    break;
            }

        }
        return digree;
    }

    // Uploads the note's images that have no URL yet; false if any of them failed.
    private boolean uploadNoteImages(Note note) {

        // Image entries are parsed from the note's stored content text, not from the note's image
        // list.
        ContentItems contentItems = new ContentItems(context);
        contentItems.setContentText(note.getContent());
        List<NoteImage> images = contentItems.getNoteImages();
        if (images.isEmpty()) {
            return true;
        }
        List<NoteImage> needUploadImages = new ArrayList<NoteImage>();
        if (images != null && images.size() > 0) {
            for (NoteImage img : images) {
                if (TextUtils.isEmpty(img.getImgUrl())) {
                    needUploadImages.add(img);
                }
            }
        }

        if (needUploadImages.isEmpty()) {
            return true;
        }

        boolean successfull = true;

        // Works through the list as a queue by taking the head each time; an entry with no local
        // path is dropped without affecting the result.
        while (needUploadImages != null && needUploadImages.size() > 0) {
            boolean uploadSuccess = false;
            NoteImage item = needUploadImages.get(0);
            needUploadImages.remove(0);
            if (TextUtils.isEmpty(item.getLocalPath())) {
                continue;
            }

            LogDecryptor.showNote(context.getApplicationContext(), "---NoteSyncLoader----uploadNoteImage---------uploadNoteImage=====" + item.getLocalPath());
            try {

                File file = new File(item.getLocalPath());

                // A local file that no longer exists leaves uploadSuccess false, so the overall
                // result becomes false.
                if (file.exists()) {

                    // Files over 200 KB (204,800 bytes) are compressed unless the image is marked
                    // to upload as original. For example, a 300 KB photo is compressed, and the
                    // item's local path is rewritten to the compressed copy before the upload.
                    if (!item.isUploadOriginal() && file.length() > 200 * 1024) {
                        String compresspath = ImageUtils.compressImageFile(item.getLocalPath());
                        if (TextUtils.isEmpty(compresspath)) {
                            successfull = false;
                            continue;
                        }
                        file = new File(compresspath);
                        if (!file.exists()) {
                            LogDecryptor.showNote(context.getApplicationContext(), "---NoteSyncLoader----uploadNoteImage---------!file.exists()=====");
                            successfull = false;
                            continue;
                        }
                        item.setLocalPath(compresspath);
                    }

                    // Upload success is judged only by a non-empty returned string.
                    String obj = ImageUploadUtil.uploadEditorImage(context, item, null);

                    if (!TextUtils.isEmpty(obj)) {
                        uploadSuccess = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                uploadSuccess = false;
            }

            // One failure makes the final result false, but the loop still attempts every
            // remaining image.
            successfull = successfull && uploadSuccess;
        }

        return successfull;
    }

    /**
     * Counts how many times fetchNoteVersions has cleared the stored timestamp and restarted
     * during one sync; it is capped at 3 and reset to 0 at the start and end of every syncNotes
     * run.
     */
    public int retryCount = 0;

    /**
     * Returns immediately if a sync is already running; otherwise the whole round runs on the
     * TaskExecutor, and the callback gets the result of checkSyncState.
     */
    public void syncNotes(final TaskCallback callback) {
        Logger2.getLogger().log("sync..");
        if (syncing) {
            return;
        }
        // execute in background
        TaskExecutor.getInstance().execute(new BackgroundTask<String>() {
            @Override
            public String doInBackground() {
                // The guard is raised inside the background work, and it is lowered only after the
                // callback has been notified.
                syncing = true;
                retryCount = 0;
                return checkSyncState();
            }
        }).then(new TaskCallback<String>() {
            @Override
            public void onComplete(String response) {
                retryCount = 0;
                if (callback != null) {
                    callback.onComplete(response);
                }
                syncing = false;
            }

            @Override
            public void onError(Throwable err) {
                retryCount = 0;
                if (callback != null) {
                    // Errors are delivered through onComplete as well, so the callback receives
                    // either a String or a Throwable.
                    callback.onComplete(err);
                }
                syncing = false;
            }
        });
    }

    public boolean isSyncing() {
        return syncing;
    }

    /**
     * Filters the server version list in place and returns the note ids that must be fetched. Pass
     * one drops versions whose cid matches a pending local note, because those are uploaded
     * instead. It also drops versions marked deleted and deletes the matching local note. Pass two
     * drops ids whose local copy is already at or above the server version. Example: versions A
     * v3, B deleted and C v5, with A pending and local C at v5. A is dropped, B is dropped and
     * deleted locally, and C is collected and then dropped, so the result is empty.
     */
    private List<String> diffVersions(List<NoteVersion> versionList, List<Note> localNotes) {
        List<String> needUpdateList = new ArrayList<>();
        for (int i = 0; i < versionList.size(); i++) {
            NoteVersion v = versionList.get(i);
            boolean didDeleteLocal = false;
            for (Note localNote : localNotes) {
                if (TextUtils.equals(v.getNoteCid(), localNote.getCid())) {
                    // Removing by object shifts later entries left, so the index is stepped back
                    // to avoid skipping the next version.
                    versionList.remove(v);
                    i--;
                    didDeleteLocal = true;
                    break;
                }
            }

            if (!didDeleteLocal) {
                // A deleted flag only matters for notes that are not pending; a pending local note
                // with the same cid was already excluded above.
                if (v.getDeleted() == 1) {
                    versionList.remove(v);
                    i--;
                    // 删除本地笔记.
                    Note note = noteDao.getNote(v.getNoteCid());
                    if (note != null) {
                        noteDao.deleteNote(note);
                    }
                } else {
                    needUpdateList.add(v.getNoteCid());
                }
            }
        }

        // Loads only the local notes whose ids are candidates, so the version comparison below
        // covers just those notes.
        List<Note> appearList = noteDao.listByLocalIds(needUpdateList);
        if (!appearList.isEmpty()) {
            for (int i = 0; i < versionList.size(); i++) {
                NoteVersion v = versionList.get(i);
                for (Note localNote : appearList) {
                    if (!TextUtils.equals(v.getNoteCid(), localNote.getCid())) {
                        continue;
                    }
                    // Equal versions also count as up to date, so only a strictly newer server
                    // version is fetched.
                    if (v.getVersion() <= localNote.getVersion()) {
                        versionList.remove(v);
                        needUpdateList.remove(v.getNoteCid());
                        i--;
                    }
                    break;
                }
            }
        }

        return needUpdateList;
    }

    /**
     * Drives a full round: page through versions, upload pending notes, fetch changed notes, then
     * persist the timestamp and post a sticky event. Returns the final syncSuccess.
     */
    private boolean fetchNoteVersions() {

        Logger2.getLogger().log("getNoteVersionList...");
        syncSuccess = true;
        // This snapshot is used twice: to exclude pending cids from the version diff and as the
        // list of notes to upload afterwards.
        List<Note> pendingNotes = noteDao.listPendingNotes();

        int allLocalCount = noteDao.countUserNotes();
        int localPendingCount = pendingNotes.size();

        boolean allSuccess = true;
        List<String> needUpdateIds = new ArrayList<>();
        String url = "";
        String pageSize = "500";
        // Starts at 1 so the first page is always requested; after each parsed page it becomes the
        // server's reported page count.
        int pageNum = 1; // default get at least one page.

        // A stored value of 0, or no stored value, requests the full version history.
        lastUpdateTime = PreferenceUtils.getLong(context, LAST_UPDATE_TIME_KEY + AccountManager.getInstance().getCurrentAccount().getPuid(), 0);

        int count = 0;
        while (count < pageNum) {
            if (!isLoggedIn()) {
                allSuccess = false;
                break;
            }
            count++;
            // Every page of a round is requested with the same starting timestamp, because the
            // field is replaced only once the last page arrives.
            String lastUpdateStr = "" + lastUpdateTime;
            url = ApiUrls.getNotesVersionUrl(context, lastUpdateStr, "" + count, pageSize);
            LogDecryptor.showNote(context.getApplicationContext(), "---NoteSyncLoader----getNoteVersionList=====url====" + url);
            try {
                boolean success = false;
                String serverResponse = HttpHelper.getText(url);
                if (!TextUtils.isEmpty(serverResponse)) {
                    JSONObject jsonObject = new JSONObject(serverResponse);

                    LogDecryptor.showPersistentNote(context.getApplicationContext(), "---NoteSyncLoader----getNoteVersionList=====response====" + serverResponse, "note");
                    int result = jsonObject.optInt("result", 0);
                    // Any non-zero result counts as success for this page; an empty body or a zero
                    // result marks the round as failed, and the loop still continues if more pages
                    // are known.
                    if (result != 0) {
                        success = true;
                        TNoteListData<NoteVersion> listData = null;

                        // Gson needs the generic element type at runtime to build TNoteListData of
                        // NoteVersion items.
                        ParameterizedType type = newParameterizedType(TNoteListData.class, NoteVersion.class);
                        listData = JsonUtil.getGson().fromJson(jsonObject.optString("data"), type);
                        if (listData == null) {
                            allSuccess = false;
                            // The page counter has already advanced, so a page that cannot be
                            // parsed is skipped without changing pageNum.
                            continue;
                        }

                        // Empty first page while the server reports many more notes than exist locally: reset and retry
                        if ((listData.getList() == null || listData.getList().isEmpty()) && count == 1 && retryCount < 3) {
                            // Example: realCount 150 against 100 local plus 10 pending leaves a
                            // gap of 40, which is over 20. The stored timestamp is removed, so the
                            // recursive call reads 0 and lists everything. That call's result is
                            // returned directly, and this call's uploads and fetches are skipped.
                            if (listData.getRealCount() - (allLocalCount + localPendingCount) > 20) {
                                retryCount++;
                                PreferenceUtils.remove(context, LAST_UPDATE_TIME_KEY + AccountManager.getInstance().getCurrentAccount().getPuid());
                                return fetchNoteVersions();
                            }
                        }

                        // diffVersions also trims the page's list and may delete local notes as a
                        // side effect.
                        if (listData.getList() != null) {
                            List<String> appearList = diffVersions(listData.getList(), pendingNotes);
                            if (!appearList.isEmpty()) {
                                needUpdateIds.addAll(appearList);
                            }
                        }

                        // for next page only
                        pageNum = listData.getPageCount();
                        // The new timestamp is taken only from the final page, and that same
                        // condition ends the loop.
                        if (count == pageNum) {
                            lastUpdateTime = listData.getLastUpdateTime();
                        }
                    }
                }
                allSuccess = allSuccess && success;
            } catch (Exception e) {
                e.printStackTrace();
                allSuccess = false;
            }
        }

        // syncSuccess is set back to true at the start of each round and AND-ed here, so a
        // failure anywhere in this round keeps the flag false until the round ends.
        syncSuccess = syncSuccess && allSuccess;

        // commit saved notes to server.
        if (pendingNotes != null && !pendingNotes.isEmpty()) {
            // Pending notes are committed one by one; a logout stops the rest and fails the round.
            for (Note localNote : pendingNotes) {
                if (!isLoggedIn()) {
                    syncSuccess = false;
                    break;
                }
                syncNote(localNote);
            }
        }

        // Changed notes are fetched after the local commits, and each batch can further clear
        // syncSuccess.
        fetchNotes(needUpdateIds);

        // Only a fully successful round clears the upload-status tracker, saves the new timestamp,
        // and resets canSync to 0 on notebooks listed with status 1, reloading notes once if any
        // were reset.
        if (syncSuccess) {
            NoteUploadStatusManager.getInstance().clearAll();
            LogDecryptor.showNote(context.getApplicationContext(), "---NoteSyncLoader----getNoteVersionList=====lastUpdateTime====" + lastUpdateTime);
            PreferenceUtils.put(context, LAST_UPDATE_TIME_KEY + AccountManager.getInstance().getCurrentAccount().getPuid(), lastUpdateTime);
            // [新的笔记本]列表数据处理
            List<NoteBook> list = notebookDao.listBooksByStatus(1);
            if (list != null && !list.isEmpty()) {
                for (NoteBook n : list) {
                    n.setCanSync(0);
                    notebookDao.update(n);
                }

                NoteManager.getInstance(context).reloadNotes();
            }
        }

        // 同步完成，发送通知
        if ((pendingNotes != null && !pendingNotes.isEmpty()) || !needUpdateIds.isEmpty()) {
            // The event's changed flag is true when anything was pending or fetched this round,
            // even if the round failed.
            EventBus.getDefault().postSticky(new NoteSyncEvent(null, System.currentTimeMillis(), syncSuccess, true));
        } else {
            EventBus.getDefault().postSticky(new NoteSyncEvent(null, System.currentTimeMillis(), syncSuccess, false));
        }

        return syncSuccess;
    }

    /**
     * Splits the ids into comma-joined batches of PAGE_SIZE and posts each batch; a logout between
     * batches stops the rest and marks the round failed.
     */
    private void fetchNotes(List<String> needUpdateIds) {
        LogDecryptor.showNote(context.getApplicationContext(), "---NoteSyncLoader----getNoteList====");
        if (needUpdateIds == null || needUpdateIds.isEmpty()) {
            return;
        }
        List<String> cidsArray = new ArrayList<String>();
        int k;
        int j;
        int totalCnt = needUpdateIds.size();

        // This is a ceiling division: 65 ids give 65 / 30 = 2 with remainder 5, so 3 pages.
        int pageCnt = (totalCnt % PAGE_SIZE == 0) ? (totalCnt / PAGE_SIZE) : (totalCnt / PAGE_SIZE + 1);

        for (int i = 0; i < pageCnt; i++) {
            // k is the exclusive end index, capped at the total; for the third page of 65 ids, 90
            // is reduced to 65, so ids 60 to 64 are taken.
            k = i + 1;
            k = k * PAGE_SIZE;
            if (k > totalCnt) {
                k = totalCnt;
            }
            StringBuilder cidStr = new StringBuilder();
            for (j = i * PAGE_SIZE; j < k; j++) {
                cidStr.append(needUpdateIds.get(j));
                // Each batch string keeps a trailing comma, for example "a,b,c,".
                cidStr.append(",");
            }

            if (cidStr.length() > 0) {
                cidsArray.add(cidStr.toString());
            }
        }

        for (String str : cidsArray) {
            if (!isLoggedIn()) {
                syncSuccess = false;
                break;
            }
            fetchNotesFromServer(str);
        }
    }

    /**
     * Parses each entry of the server's image array into a NoteImage and passes it through
     * downloadImage, which records it in the image table; the collected list is local to this
     * method.
     */
    private void saveNoteImages(JSONArray json) {
        if (json == null || json.length() == 0) return;

        List<NoteImage> images = new ArrayList<NoteImage>();
        // 遍历JSONArray
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.optJSONObject(i);
            NoteImage noteImage = downloadImage(JsonUtil.getGson().fromJson(item.toString(), NoteImage.class));
            if (noteImage != null) {
                images.add(noteImage);
            }
        }
    }

    /**
     * Builds a runtime ParameterizedType so Gson can deserialize generic wrappers such as
     * TListData of Note; the owner type is null, as for a top-level class.
     */
    public static ParameterizedType newParameterizedType(Class rawType, final Type... typeArguments) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }


    /**
     * Registers every image listed on the note; the returned value of each downloadImage call is
     * not used here.
     */
    public void downloadNoteImages(Note localNote) {
        if (localNote == null) {
            return;
        }
        List<NoteImage> images = localNote.getImgs();
        if (images != null) {
            for (NoteImage img : images) {
                downloadImage(img);
            }
        }
    }

    /**
     * Returns the image only when its cache file is still missing, which means it needs
     * downloading. It returns null for a null image, an image without a code, or one whose file
     * already exists. Along the way it upserts the image record with a local path.
     */
    private NoteImage downloadImage(NoteImage im) {
        if (im == null || TextUtils.isEmpty(im.getCode())) {
            return null;
        }

        NoteImage dbNote = noteImageDao.getById(im.getCode());
        if (dbNote != null) {
            // A new URL for a known code saves the incoming record but keeps the previously stored
            // local path; if that file is still present, null is returned.
            if (!TextUtils.equals(im.getImgUrl(), dbNote.getImgUrl())) {
                im.setLocalPath(dbNote.getLocalPath());
                noteImageDao.saveOrUpdate(im);
            } else {
                // Same URL: the stored record, including its local path, is used as is.
                im = dbNote;
            }
            String localPath = im.getLocalPath();
            if (!TextUtils.isEmpty(localPath)) {
                File file = new File(localPath);
                if (file != null && file.isFile()) {
                    return null;
                }
            }
        }
        String filePath = null;

        // The local path is derived from the image URL, and it is written to the record before the
        // file is checked.
        filePath = PathUtils.getCachePathFromUrl(im.getImgUrl());
        im.setLocalPath(filePath);
        File file = null;
        file = new File(filePath);
        if (file != null) {
            noteImageDao.saveOrUpdate(im);
            if (file.isFile()) {
                // already cached at the local path
                return null;
            }
        }
        return im;
    }

    /**
     * Posts one comma-joined batch of cids and saves the returned notes. An empty body, a zero
     * result, an unparsable list, a failed save or an exception clears syncSuccess, and success
     * leaves it unchanged.
     */
    private void fetchNotesFromServer(String cids) {
        String url = ApiUrls.noteListUrl(context, "", "", 1, 30, 1000);
        boolean allSuccess = true;
        try {
            boolean success = false;
            Map<String, String> postFields = new HashMap<String, String>();
            postFields.put("noteCids", cids);
            String serverResponse = HttpHelper.postFields(url, postFields);
            LogDecryptor.showPersistentNote(context.getApplicationContext(), "---NoteSyncLoader----getNoteFromServer=====" + serverResponse, "note");
            if (TextUtils.isEmpty(serverResponse)) {
                allSuccess = false;
                // An empty body ends the batch here, so nothing from it is saved.
                syncSuccess = allSuccess;
                return;
            }
            JSONObject jsonObject = new JSONObject(serverResponse);
            int result = jsonObject.optInt("result", 0);
            if (result == 0) {
                syncSuccess = false;
                return;
            }
            success = true;
            TListData<Note> listData;
            ParameterizedType type = newParameterizedType(TListData.class, Note.class);
            listData = GsonProvider.getGson().fromJson(jsonObject.optString("data"), type);
            if (listData == null) {
                allSuccess = false;
                syncSuccess = allSuccess;
                return;
            }
            // Attachment titles are rebuilt before the save; the DAO's boolean decides the batch
            // result.
            success = saveNotes(listData.getList());
            allSuccess = allSuccess && success;
        } catch (Exception e) {
            e.printStackTrace();
            allSuccess = false;
        }
        // Equivalent to allSuccess && syncSuccess; for example, a successful batch after an
        // earlier failure still leaves the flag false.
        allSuccess = !allSuccess || !syncSuccess ? false : true;
        syncSuccess = allSuccess;
    }

    /**
     * Decodes in two passes: first only the bounds, then the pixels with an integer sample factor
     * taken from the shorter side. Example: a 4000x6000 portrait gives 4000 / 1920 = 2, while a
     * 4000x3000 landscape gives 3000 / 1920 = 1, so it is not downsampled.
     */
    public Bitmap decodeSampledBitmap(String data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // In bounds-only mode no bitmap is returned and only outWidth and outHeight are filled; an
        // unreadable file leaves them at -1, so the sample stays 1.
        BitmapFactory.decodeFile(data, options);

        int sample = 1;
        int width = options.outWidth;
        int height = options.outHeight;

        if (height < width) {
            // landscape: sample by the height.
            if (height > MAX_IMAGE_SIZE) {
                sample = height / MAX_IMAGE_SIZE;
            }
        } else {
            // portrait: sample by the width.
            if (width > MAX_IMAGE_SIZE) {
                sample = width / MAX_IMAGE_SIZE;
            }
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(data, options);
    }

    /**
     * Uploads one pending note. It first filters by edit status, open editor and guest account,
     * and normalises the cid. Then it marks the note as uploading, processes editor images, queues
     * pending voice and video, uploads inline images, posts the fields, and finally applies the
     * server's reply.
     */
    private void syncNote(Note localNote) {

        if (localNote == null) {
            return;
        }

        // Edit status 5 is left untouched; status 0 only has its cid cleared from the
        // upload-status tracker.
        if (localNote.getEditStatus() == 5) {
            return;
        }

        if (localNote.getEditStatus() == 0) {
            NoteUploadStatusManager.getInstance().removeCid(localNote.getCid());
            return;
        }
        String noteCid = localNote.getCid();
        // The note currently open in the create-note screen is skipped this round.
        if (TextUtils.equals(noteCid, CreateNoteFragment.currentNoteCid)) {
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        // A note with a relation id, or with a cid whose length is not 36 (the length of a UUID
        // string), is rewritten. The relation id is cleared, and a short cid such as "123" has its
        // row deleted and is replaced by a random UUID. The note is then saved, and noteCid
        // follows the new value.
        if (!TextUtils.isEmpty(localNote.getRelationId()) || noteCid.length() != 36) {
            localNote.setRelationId("");
            if (noteCid.length() != 36) {
                // 未同步
                noteDao.deleteNote(localNote);
                localNote.setCid(UUID.randomUUID().toString());
            }
            noteDao.saveNoteDefault(localNote);
            noteCid = localNote.getCid();
        }

        // Status 0 is the value set just below when an upload starts, so a note already at 0 is
        // not started again.
        int status = NoteUploadStatusManager.getInstance().getStatus(noteCid);
        LogDecryptor.showNote(context.getApplicationContext(), "---NoteSyncLoader----currentStatus=====" + status);
        if (status == 0) {
            return;
        }

        LogDecryptor.showNote(context.getApplicationContext(), "---NoteSyncLoader----noteCid=====" + noteCid + "---------note.getEditStatus()===" + localNote.getEditStatus());
        NoteUploadStatusManager.getInstance().addCid(noteCid, 0);
        // Listeners get 0 when the upload starts, then 1 or 2 from the final post, or 2 from any
        // early failure exit.
        EventBus.getDefault().post(new NoteChangedEvent(noteCid, 0));

        boolean noResource = false;

        // Rich-editor HTML has its images processed before upload, except for edit status 4. An
        // empty result marks the note failed with status 2 and stops before any post; this exit
        // does not clear syncSuccess.
        if (localNote.getEditorData() != null && localNote.getEditStatus() != 4) {
            if (!TextUtils.isEmpty(localNote.getEditorData().getContent())) {

                String content = localNote.getEditorData().getContent();
                String content1 = HtmlEditorManager.getInstance(context).processHtmlImages(content);
                if (TextUtils.isEmpty(content1)) {
                    LogDecryptor.showNote(context.getApplicationContext(), "---NoteSyncLoader----note=====null");
                    NoteUploadStatusManager.getInstance().addCid(noteCid, 2);
                    NoteUploadStatusManager.getInstance().setCurrentCid("");
                    EventBus.getDefault().post(new NoteChangedEvent(noteCid, 2));
                    return;
                }

                localNote.getEditorData().setContent(content1);
            }

        }

        ArrayList<Attachment> tempList = localNote.getAttachment();

        // check upload audio/video
        if (tempList != null && !tempList.isEmpty()) {
            for (Attachment attachment : tempList) {

                // Type 26 is voice and 29 is video. Missing media or media with status 2 is skipped.
                // Media with no objectId2 but a local file is queued for upload on the handler's
                // thread, and the note is held back with status 3 until that finishes. Otherwise
                // the local path is cleared.
                if (attachment.getAttachmentType() == 26) {
                    if (attachment.getAtt_voice() == null || attachment.getAtt_voice().getStatus() == 2) {
                        continue;
                    }
                    if (TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2()) && !TextUtils.isEmpty(attachment.getAtt_voice().getLocal_Path())) {
                        final UploadAttachment uploadAttachment = new UploadAttachment();
                        uploadAttachment.setAttachment(attachment);
                        uploadAttachment.setIsUploaded(0);
                        uploadAttachment.setId(localNote.getCid());
                        uploadAttachment.setFrom(ListRequestCodes.FROM_NOTE);
                        uploadAttachment.setAttachmentType(26);

                        this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                VoiceUploadManager.getInstance(context).enqueueVoice(uploadAttachment);
                            }
                        });
                        noResource = true;
                    } else {
                        attachment.getAtt_voice().setLocal_Path(null);
                    }
                } else if (attachment.getAttachmentType() == 29) {
                    if (attachment.getAtt_video() == null || attachment.getAtt_video().getStatus() == 2) {
                        continue;
                    }
                    if (TextUtils.isEmpty(attachment.getAtt_video().getObjectId2()) && !TextUtils.isEmpty(attachment.getAtt_video().getFile_path())) {

                        final UploadAttachment uploadAttachment = new UploadAttachment();
                        uploadAttachment.setAttachment(attachment);
                        uploadAttachment.setIsUploaded(0);
                        uploadAttachment.setId(localNote.getCid());
                        uploadAttachment.setFrom(ListRequestCodes.FROM_NOTE);
                        uploadAttachment.setAttachmentType(29);
                        this.handler.post(new Runnable() {
                            @Override
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            public void run() {
                                VideoUploadManager.getInstance(context).enqueueUpload(uploadAttachment);
                            }
                        });
                        noResource = true;
                    } else {
                        attachment.getAtt_video().setFile_path(null);
                    }
                }
            }
        }

        // While media is queued, the note is marked with status 3, nothing is posted, and the
        // round is failed, so the timestamp is not advanced and the note stays pending for a later
        // round.
        if (noResource) {
            NoteUploadStatusManager.getInstance().addCid(noteCid, 3);
            NoteUploadStatusManager.getInstance().setCurrentCid("");
            syncSuccess = false;
            return;
        }

        boolean picUploaded = true;
        // Rich-editor notes skip inline image upload and are marked as uploaded; other notes
        // record the upload result as 1 or 0, and a failed image upload does not stop the post.
        if (localNote.getEditorData() != null) {
            localNote.setPicture_uploaded(1);
        } else {
            picUploaded = uploadNoteImages(localNote);
            LogDecryptor.showNote(context.getApplicationContext(), "---NoteSyncLoader----uploadImageSuccess=====" + picUploaded);
            localNote.setPicture_uploaded(picUploaded ? 1 : 0);
        }
        String serverResponse = "";
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String tmpNotebookCid = localNote.getNotebookCid();
        String title = localNote.getTitle();
        String noteBody = localNote.getContent();
        // The content is parsed again here to build the files_url map sent with the note.
        ContentItems contentItems = new ContentItems(context);
        contentItems.setContentText(localNote.getContent());
        List<NoteImage> images = contentItems.getNoteImages();

        String noteUrl = ApiUrls.uploadNoteUrl(noteCid);
        Map<String, String> kv = new HashMap<String, String>();

        // When the stored copy has edit status 4, its top and sort values are the ones posted
        // below; the notebookCid field uses tmpNotebookCid, which was read before this step.
        Note _note = NoteDao.getInstance(context).getNote(localNote.getCid());
        if (_note != null) {
            if (_note.getEditStatus() == 4) {
                localNote.setNotebookCid(_note.getNotebookCid());
                localNote.setTop(_note.getTop());
                localNote.setSort(_note.getSort());
            }
        }

        // Blank values are still sent: notebookCid falls back to "0", and title, content and tag
        // fall back to an empty string.
        if (!StringUtils2.isBlank(puid)) {
            kv.put("puid", puid);
        }
        kv.put("version", "" + localNote.getVersion());
        if (!StringUtils2.isBlank(tmpNotebookCid)) {
            kv.put("notebookCid", tmpNotebookCid);
        } else {
            kv.put("notebookCid", "0");
        }
        if (!StringUtils2.isBlank(title)) {
            kv.put("title", title);
        } else {
            kv.put("title", "");
        }
        if (!StringUtils2.isBlank(noteBody)) {
            kv.put("content", noteBody);
        } else {
            kv.put("content", "");
        }
        EditorData editorData = localNote.getEditorData();
        if (editorData != null) {
            if (!TextUtils.isEmpty(editorData.getDescribe())) {
                kv.put("describes", editorData.getDescribe());
            } else {
                kv.put("describes", "");
            }
            if (!TextUtils.isEmpty(editorData.getContent())) {
                kv.put("rtf_content", editorData.getContent());
            } else {
                kv.put("rtf_content", "");
            }
        }

        if (localNote.getAttachments() != null) {
            kv.put("attachment", localNote.getAttachments());
        } else {
            kv.put("attachment", "");
        }
        kv.put("top", "" + localNote.getTop());
        kv.put("category", "" + localNote.getCategory());
        kv.put("sort", "" + localNote.getSort());
        kv.put("isRtf", "" + localNote.getIsRtf());

        // Edit status 4 is posted as action 2; every other status sends the note's own action.
        if (localNote.getEditStatus() == 4) {
            kv.put("action", "" + 2);
        } else {
            kv.put("action", "" + localNote.getAction());
        }
        kv.put("resourcesType", "" + localNote.getResourcesType());
        kv.put("resourcesId", localNote.getResourcesId());
        // The extension field is left out for category 2.
        if (localNote.getCategory() != 2) {
            kv.put("extension", localNote.getExtension());
        }
        kv.put("transInfo", localNote.getTransInfo());

        if (!StringUtils2.isBlank(localNote.getTag())) {
            kv.put("tag", localNote.getTag());
        } else {
            kv.put("tag", "");
        }
        // Edit status 2 is sent as a delete request.
        kv.put("delete", localNote.getEditStatus() == 2 ? "1" : "0");
        boolean statusSuccess = true;
        // stays false unless the server accepted the note and its reply was read
        boolean noteCommitted = false;
        try {
            JSONObject jsonObject = null;
            List<NoteImage> needUploadImages = new ArrayList<NoteImage>();
            String dataStr = "";
            try {
                // files_url is a JSON object mapping each image code to its URL. Images without a
                // URL are left out of the map, and a note without images sends an empty string.
                if (images != null && images.size() > 0) {
                    JSONObject obj = new JSONObject();
                    for (TopicImage img : images) {
                        if (TextUtils.isEmpty(img.getImgUrl())) {
                            needUploadImages.add((NoteImage) img);
                            continue;
                        }
                        obj.put(img.getCode(), img.getImgUrl());
                    }
                    dataStr = obj.toString();
                    kv.put("files_url", dataStr);
                } else {
                    kv.put("files_url", dataStr);
                }

                serverResponse = HttpHelper.postFields(noteUrl, kv);
            } catch (Exception e) {
                // A failure while building or posting the request marks the note with status 2,
                // fails the round, and returns before the status handling below.
                e.printStackTrace();
                syncSuccess = false;
                NoteUploadStatusManager.getInstance().addCid(noteCid, 2);
                NoteUploadStatusManager.getInstance().setCurrentCid("");
                EventBus.getDefault().post(new NoteChangedEvent(localNote.getCid(), 2));
                return;
            }
            LogDecryptor.showPersistentNote(context.getApplicationContext(), "---NoteSyncLoader----serverResponse=====" + serverResponse, "note");
            if (TextUtils.isEmpty(serverResponse)) {
                syncSuccess = false;
                NoteUploadStatusManager.getInstance().addCid(noteCid, 2);
                NoteUploadStatusManager.getInstance().setCurrentCid("");
                EventBus.getDefault().post(new NoteChangedEvent(localNote.getCid(), 2));
                return;
            }
            jsonObject = new JSONObject(serverResponse);
            // Only a result of exactly 1 is accepted; any other value ends with status 2, and
            // noteCommitted stays false, which fails the round.
            if (jsonObject.optInt("result", 0) == 1) {
                try {
                    JSONObject data = jsonObject.optJSONObject("data");
                    String action = data.optString("action");
                    // If the data object is missing, the exception is caught below before this
                    // flag is set, so statusSuccess stays true but the round counts as failed.
                    noteCommitted = true;

                    // No action means the server accepted the local copy: the returned version and
                    // update time are stored, action and isNormalSave are reset to 0, the returned
                    // images are registered, and the note is saved.
                    if (TextUtils.isEmpty(action)) {
                        int version = data.optInt("version");
                        long updateTime = data.optLong("updateTime");
                        localNote.setVersion(version);
                        localNote.setUpdateTime(updateTime);
                        localNote.setAction(0);
                        localNote.setIsNormalSave(0);
                        JSONArray json = data.optJSONArray("imgs");
                        saveNoteImages(json);
                        noteDao.saveNoteAuto(localNote);
                    } else if ("update".equals(action)) {
                        // The server copy replaces the local note, keeping the local
                        // picture_uploaded and attachTitles values; a reply without a cid is
                        // ignored.
                        String noteJson = data.optString("note");
                        Note serverNote = GsonProvider.getGson().fromJson(noteJson, Note.class);
                        if (serverNote != null && !TextUtils.isEmpty(serverNote.getCid())) {
                            serverNote.setPicture_uploaded(localNote.getPicture_uploaded());
                            serverNote.setAttachTitles(localNote.getAttachTitles());
                            saveNote(serverNote);
                        }
                    } else if ("delete".equals(action)) {
                        noteDao.deleteNote(localNote);
                    } else if ("check".equals(action)) {
                        // If the note's notebook still exists locally, the note is kept; otherwise
                        // the local note is deleted.
                        String nbCid = localNote.getNotebookCid();
                        if (notebookDao.exist(nbCid)) {
                            // the note is kept, but this sync round counts as incomplete
                            noteCommitted = false;
                        } else {
                            noteDao.deleteNote(localNote);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                statusSuccess = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            statusSuccess = false;
        }

        // On success the note leaves the tracker; on failure it is recorded with status 2 and the
        // current cid is cleared.
        if (statusSuccess) {
            NoteUploadStatusManager.getInstance().removeCid(localNote.getCid());
        } else {
            NoteUploadStatusManager.getInstance().addCid(noteCid, 2);
            NoteUploadStatusManager.getInstance().setCurrentCid("");
        }

        EventBus.getDefault().post(new NoteChangedEvent(localNote.getCid(), statusSuccess ? 1 : 2));

        // Any note that was not confirmed as committed fails the whole round, so lastUpdateTime is
        // not saved.
        syncSuccess = syncSuccess && noteCommitted;

    }
}
