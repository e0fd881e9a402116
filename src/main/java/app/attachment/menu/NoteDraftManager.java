/*
 * Keeps local note drafts and the server in step in both directions. Outgoing, syncNote handles
 * one note at a time behind the busy flag and queues other cids in pendingNoteIds. A note passes
 * through prepareEditorContent, an audio/video check and uploadNoteImages, then goes to
 * submitNoteAndUpdate on the main thread; each skip, failure, media wait or server reply clears
 * busy. Incoming, fetchDraftsFromServer asks for drafts changed since a per-account cursor, and
 * handleDraftPage merges the page into NoteDraftDao on a worker thread before passing unsynced
 * local notes to syncNote. saveNote sends a single note once, outside the queue.
 */
package app.attachment.menu;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteDraft;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.attachment.videoupload.VideoUploadManager;
import app.attachment.videoupload.VoiceUploadManager;
import app.attachment.AttachmentTitleHelper;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.net.ApiClient;
import app.net.Resource2;
import app.datalist.ListRequestCodes;
import app.database2.NoteImageDao;
import app.image3.ImageUploadUtil;
import app.image3.ImageUtils;
import app.image3.PreferenceUtils;
import app.live.HtmlEditorManager;
import app.note.draft.NoteDraftDao;
import app.note.remote.NoteApi;
import app.util2.StringUtils3;
import app.voicerecord.AudioRecordManager;
import note.detail.CreateNoteFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class NoteDraftManager {

    /**
     * Preference key prefix; the account puid is appended, so each account keeps its own
     * incremental-fetch cursor.
     */
    public static final String LAST_UPDATE_TIME_KEY = "notedraft_last_update_time";
    /**
     * Pixel limit for the shorter side of an image in decodeSampledBitmap; larger images are
     * subsampled by the integer ratio to it.
     */
    public static final int MAX_IMAGE_SIZE = 1920;

    public Context context;
    public NoteDraftDao noteStorage;
    // 同步进行中时排队等待的笔记 cid
    public List<String> pendingNoteIds = new ArrayList<>();
    /**
     * True while one note is in the outgoing pipeline, so syncNote queues other cids instead of
     * starting them. It is cleared on a skip, a failure, a media wait, or a success or error reply
     * from the server.
     */
    public boolean busy = false;
    /**
     * True from fetchDraftsFromServer until handleDraftPage finishes or the request reports an
     * error; a fetch started in between returns at once.
     */
    public boolean syncing = false;
    /**
     * Bound to the main looper; submitNoteAndUpdate is posted here so its observeForever call runs
     * on the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    // ==================== 构造 & 单例 ====================

    public NoteDraftManager(Context context) {
        // Background tasks read this context, so the singleton path passes the application
        // context.
        this.context = context;
        noteStorage = NoteDraftDao.getInstance(context);
    }

    /**
     * Lazily created shared instance; busy, syncing and the queue only coordinate callers that go
     * through this same instance.
     */
    public static NoteDraftManager sharedInstance;

    /**
     * Creates the instance on the first call using the application context, so it does not keep
     * the caller's activity alive; later calls ignore their argument.
     */
    public static NoteDraftManager getInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new NoteDraftManager(context.getApplicationContext());
        }
        return sharedInstance;
    }

    /**
     * Deletes the current user's local drafts (cache cleaning).
     */
    public void clear() {
        noteStorage.deleteAllForCurrentUser();
    }

    // ==================== 图片工具方法 ====================

    public static int readImageRotation(String imagePath) {
        // Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other tag value, including
        // normal or mirrored, returns 0, as do a path that is not a regular file and an
        // IOException while reading.
        int degree = 0;
        try {
            File file = new File(imagePath);
            if (file.isFile() && file.exists()) {
                ExifInterface exifInterface = new ExifInterface(imagePath);
                switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    public Bitmap decodeSampledBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads width and height into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(filePath, options);

        int bitmap_w = options.outWidth;
        int bitmap_h = options.outHeight;

        // The factor is the shorter side divided by MAX_IMAGE_SIZE using integer division. A
        // 6000x4000 image gives 4000/1920 = 2, and 4000x3000 gives 3000/1920 = 1, so no
        // subsampling. Square images take the width branch.
        int sample = 1;
        if (bitmap_h < bitmap_w) {
            if (bitmap_h > MAX_IMAGE_SIZE) {
                sample = bitmap_h / MAX_IMAGE_SIZE;
            }
        } else {
            if (bitmap_w > MAX_IMAGE_SIZE) {
                sample = bitmap_w / MAX_IMAGE_SIZE;
            }
        }

        // The second pass decodes the pixels with the computed factor, reusing the same options
        // object.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return NBSBitmapFactoryInstrumentation.decodeFile(filePath, options);
    }

    // ==================== 保存笔记 ====================

    public void saveNote(Note note) {
        // The image map is built on the image executor, then the note is sent once. busy, the
        // queue and local sync state are not touched.
        TaskExecutor
                .imageExecutor()
                .submit(new BackgroundTask<String>() {
                    @Override
                    public String doInBackground() {
                        // The content is parsed to find embedded images. Only images that already
                        // have a URL enter the map, keyed by code, for example {"c1":"u1"}. With
                        // no images the result is an empty string, not "{}".
                        ContentItems items = new ContentItems(context);
                        items.setContentText(note.getContent());

                        List<? extends TopicImage> noteImages = items.getNoteImages();
                        List<TopicImage> imgList = new ArrayList<>();
                        String imgs = "";
                        if (noteImages != null && noteImages.size() > 0) {
                            JSONObject object = new JSONObject();
                            for (TopicImage image : noteImages) {
                                if (TextUtils.isEmpty(image.getImgUrl())) {
                                    imgList.add(image);
                                } else {
                                    try {
                                        object.put(image.getCode(), image.getImgUrl());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            imgs = NBSJSONObjectInstrumentation.toString(object);
                        }
                        return imgs;
                    }
                })
                .setCallback(new TaskCallback<String>() {
                    @Override
                    public void onComplete(String imgs) {
                        if (imgs == null) {
                            return;
                        }
                        // Missing attachments are sent as an empty string, and missing editor data
                        // as null HTML.
                        String attachmentStr = note.getAttachments() != null ? note.getAttachments() : "";
                        String rtfHtmlStr = note.getEditorData() != null
                                ? note.getEditorData().getContent() : null;
                        // A note without a uuid gets a random one on the caller's object before
                        // sending; it is not saved locally here.
                        if (StringUtils3.isEmpty(note.getNote_uuid())) {
                            note.setNote_uuid(UUID.randomUUID().toString());
                        }
                        // Sent with delete 0 and category 1, whereas syncNote sends category 2 or
                        // 0; the reply is discarded by submitNoteQuietly.
                        submitNoteQuietly(
                                AccountManager.getInstance().getCurrentAccount().getPuid(),
                                note.getNote_uuid(),
                                note.getCid(),
                                note.getNotebookCid(),
                                note.getTitle(),
                                note.getContent(),
                                imgs,
                                attachmentStr,
                                rtfHtmlStr,
                                note.getIsRtf(),
                                0,
                                1,
                                note.getExtension());
                    }

                    // If the image-map task fails, nothing is sent.
                    @Override
                    public void onError(Throwable error) {
                    }
                });
    }

    // ==================== 同步笔记 ====================

    public void syncNote(String noteId) {
        // An empty cid means "run the next queued note"; with an empty queue the call does
        // nothing.
        if (StringUtils3.isEmpty(noteId)) {
            if (!pendingNoteIds.isEmpty()) {
                noteId = pendingNoteIds.remove(0);
                syncNote(noteId);
            }
            return;
        }
        if (busy) {
            // 正在同步时排队，当前正在编辑或录音的笔记除外
            if (!StringUtils3.isEqual(noteId, CreateNoteFragment.currentNoteCid)
                    && !StringUtils3.isEqual(noteId, AudioRecordManager.getBizId())) {
                // Each cid is queued only once. A cid open in the editor or being recorded is
                // dropped, not deferred, and is only sent by a later syncNote call.
                if (!pendingNoteIds.contains(noteId)) {
                    pendingNoteIds.add(noteId);
                }
            }
            return;
        }
        // Skips notes missing locally, and notes saved normally (isNormalSave 1) that still hold a
        // temporary attachment. The next queued cid then runs.
        Note stored = noteStorage.findByCid(noteId);
        if (stored == null || (stored.getIsNormalSave() == 1 && stored.getTempAttachment() != null)) {
            busy = false;
            if (!pendingNoteIds.isEmpty()) {
                noteId = pendingNoteIds.remove(0);
                syncNote(noteId);
            }
            return;
        }
        // The generated uuid is saved before any upload, so later syncs of the same note send the
        // same value.
        if (StringUtils3.isEmpty(stored.getNote_uuid())) {
            stored.setNote_uuid(UUID.randomUUID().toString());
            noteStorage.saveNote(stored);
        }
        // From here every path has to clear busy again, or all later syncNote calls only queue.
        busy = true;

        // delete 0 sends the full content. Any other value sends a deletion, and a result-1 reply
        // then removes the local row.
        if (stored.getDelete() == 0) {
            prepareEditorContent(stored, new TaskCallback<Note>() {
                @Override
                public void onComplete(Note note1) {
                    // Null means editor processing failed or produced empty HTML; the note is
                    // dropped for this round and the queue moves on.
                    if (note1 == null) {
                        busy = false;
                        if (!pendingNoteIds.isEmpty()) {
                            syncNote(pendingNoteIds.remove(0));
                        }
                        return;
                    }

                    // 有音视频附件进入上传队列时，本次不提交笔记
                    boolean needWait = false;
                    // stored and note1 are the same object, because prepareEditorContent returns
                    // the note it was given.
                    ArrayList<Attachment> atts = stored.getAttachment();
                    if (atts != null && !atts.isEmpty()) {
                        for (Attachment att : atts) {
                            // Type 26 is voice and 29 is video; missing media is skipped. Status 2 or
                            // a set objectId2 counts as already uploaded and the local path is cleared. A local file that
                            // still exists is handed to the upload manager, and the note waits for
                            // it.
                            if (att.getAttachmentType() == 26) {
                                if (att.getAtt_voice() == null || att.getAtt_voice().getStatus() == 2) {
                                    continue;
                                }
                                if (!TextUtils.isEmpty(att.getAtt_voice().getObjectId2())) {
                                    att.getAtt_voice().setLocal_Path(null);
                                    continue;
                                }
                                if (!TextUtils.isEmpty(att.getAtt_voice().getLocal_Path())) {
                                    UploadAttachment upAtt = new UploadAttachment();
                                    upAtt.setAttachment(att);
                                    upAtt.setIsUploaded(0);
                                    upAtt.setId(stored.getCid());
                                    upAtt.setFrom(ListRequestCodes.FROM_NOTE);
                                    upAtt.setAttachmentType(26);
                                    VoiceUploadManager.getInstance(context).enqueueVoice(upAtt);
                                    needWait = true;
                                } else {
                                    att.getAtt_voice().setLocal_Path(null);
                                }
                            } else if (att.getAttachmentType() == 29) {
                                if (att.getAtt_video() == null || att.getAtt_video().getStatus() == 2) {
                                    continue;
                                }
                                if (!TextUtils.isEmpty(att.getAtt_video().getObjectId2())) {
                                    att.getAtt_video().setFile_path(null);
                                    continue;
                                }
                                if (!TextUtils.isEmpty(att.getAtt_video().getFile_path())) {
                                    UploadAttachment upAtt = new UploadAttachment();
                                    upAtt.setAttachment(att);
                                    upAtt.setIsUploaded(0);
                                    upAtt.setId(stored.getCid());
                                    upAtt.setFrom(ListRequestCodes.FROM_NOTE);
                                    upAtt.setAttachmentType(29);
                                    VideoUploadManager.getInstance(context).enqueueUpload(upAtt);
                                    needWait = true;
                                } else {
                                    att.getAtt_video().setFile_path(null);
                                }
                            }
                        }
                    }
                    // Example: one voice attachment with a local path and no objectId2 is
                    // enqueued, needWait becomes true, and the method returns with no submission
                    // and the local sync state unchanged.
                    if (needWait) {
                        busy = false;
                        if (!pendingNoteIds.isEmpty()) {
                            syncNote(pendingNoteIds.remove(0));
                        }
                        return;
                    }
                    // Images are uploaded only after the media check; a false or null result drops
                    // the note for this round.
                    uploadNoteImages(stored, new TaskCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean isUploadSucc) {
                            if (isUploadSucc == null || !isUploadSucc) {
                                busy = false;
                                if (!pendingNoteIds.isEmpty()) {
                                    syncNote(pendingNoteIds.remove(0));
                                }
                                return;
                            }
                            // The map is built from note1's content after uploadNoteImages
                            // returns. Only images with a URL enter it, keyed by code.
                            ContentItems items = new ContentItems(context);
                            items.setContentText(note1.getContent());
                            List<? extends TopicImage> noteImages = items.getNoteImages();

                            List<TopicImage> imgList = new ArrayList<>();
                            String imgs = "";
                            if (noteImages != null && noteImages.size() > 0) {
                                JSONObject object = new JSONObject();
                                for (TopicImage image : noteImages) {
                                    if (TextUtils.isEmpty(image.getImgUrl())) {
                                        imgList.add(image);
                                    } else {
                                        try {
                                            object.put(image.getCode(), image.getImgUrl());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                imgs = NBSJSONObjectInstrumentation.toString(object);
                            }
                            final String imgsJson = imgs;
                            String attachmentStr = note1.getAttachments() != null
                                    ? note1.getAttachments() : "";
                            String rtfHtmlStr = note1.getEditorData() != null
                                    ? note1.getEditorData().getContent() : null;
                            // Submission runs on the main thread, and busy stays true until the
                            // server's reply arrives.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Category 2 is sent as is and any other category as 0; delete
                                    // is 0 on this path.
                                    submitNoteAndUpdate(
                                            AccountManager.getInstance().getCurrentAccount().getPuid(),
                                            note1.getNote_uuid(),
                                            note1.getCid(),
                                            note1.getNotebookCid(),
                                            note1.getTitle(),
                                            note1.getContent(),
                                            imgsJson,
                                            attachmentStr,
                                            rtfHtmlStr,
                                            note1.getIsRtf(),
                                            0,
                                            note1.getCategory() == 2 ? 2 : 0,
                                            note1.getExtension());
                                }
                            });
                        }

                        // Not reached through uploadNoteImages, which reports its errors as
                        // onComplete(false).
                        @Override
                        public void onError(Throwable error) {
                        }
                    });
                }

                // Not reached through prepareEditorContent, which reports its errors as
                // onComplete(null).
                @Override
                public void onError(Throwable error) {
                }
            });
        } else {
            // Deleted notes skip editor, media and image work. Title and content are still sent,
            // but images, attachments and HTML go as null with delete 1.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    submitNoteAndUpdate(
                            AccountManager.getInstance().getCurrentAccount().getPuid(),
                            stored.getNote_uuid(),
                            stored.getCid(),
                            stored.getNotebookCid(),
                            stored.getTitle(),
                            stored.getContent(),
                            null,
                            null,
                            null,
                            stored.getIsRtf(),
                            1,
                            stored.getCategory() == 2 ? 2 : 0,
                            stored.getExtension());
                }
            });
        }
    }

    /**
     * Runs processHtmlImages on the editor executor and returns the same Note with its HTML
     * rewritten. A note without editor data passes through unchanged. Empty processed HTML gives
     * null, and an executor error is also turned into onComplete(null), so callers only ever see
     * onComplete.
     */
    public void prepareEditorContent(Note note, TaskCallback<Note> callback) {
        TaskExecutor.editorExecutor().submit(new BackgroundTask<Note>() {
            @Override
            public Note doInBackground() {
                if (note.getEditorData() == null) {
                    return note;
                }
                String content = HtmlEditorManager.getInstance(context)
                        .processHtmlImages(note.getEditorData().getContent());
                if (StringUtils3.isEmpty(content)) {
                    return null;
                }
                note.getEditorData().setContent(content);
                return note;
            }
        }).setCallback(new TaskCallback<Note>() {
            @Override
            public void onComplete(Note result) {
                if (callback != null) {
                    callback.onComplete(result);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onComplete(null);
                }
            }
        });
    }

    // ==================== 上传图片 ====================

    private void uploadNoteImages(Note note, TaskCallback<Boolean> callback) {
        // Uploads the embedded images that have no URL yet, one after another on the image
        // executor. It returns false if any upload, compressed-file check or exception failed, and
        // true otherwise, including when nothing needed uploading. One failed image does not stop
        // the others.
        TaskExecutor.imageExecutor().submit(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                ContentItems items = new ContentItems(context);
                items.setContentText(note.getContent());
                List<? extends TopicImage> noteImages = items.getNoteImages();
                if (noteImages.isEmpty()) {
                    return true;
                }
                boolean isUploadSucc = true;
                // A note with editStatus 2 skips uploading and reports success.
                if (note.getEditStatus() != 2) {
                    List<TopicImage> uploadImage = new ArrayList<>();
                    if (noteImages != null && noteImages.size() > 0) {
                        for (TopicImage image : noteImages) {
                            if (TextUtils.isEmpty(image.getImgUrl())) {
                                uploadImage.add(image);
                            }
                        }
                    }
                    if (uploadImage.isEmpty()) {
                        return true;
                    }
                    while (uploadImage.size() > 0) {
                        // Every entry is cast to NoteImage, so the parsed items must be NoteImage
                        // instances.
                        NoteImage noteImage = (NoteImage) uploadImage.get(0);
                        uploadImage.remove(0);
                        // Images without a local path, or whose file no longer exists, are skipped
                        // without counting as a failure.
                        if (TextUtils.isEmpty(noteImage.getLocalPath())) {
                            continue;
                        }
                        try {
                            File f = new File(noteImage.getLocalPath());
                            if (!f.exists()) {
                                continue;
                            }
                            // 非原图且大于 200KB 时先压缩再上传
                            if (!noteImage.isUploadOriginal() && f.length() > 200 * 1024) {
                                // The threshold is 200 * 1024 = 204800 bytes, so a 300 KB file is
                                // compressed and a 150 KB file is sent as is. An empty compressed
                                // path skips the image silently, but a path to a missing file
                                // counts as a failure. On success the image's local path switches
                                // to the compressed file.
                                String tmpPathStr = ImageUtils.compressImageFile(noteImage.getLocalPath());
                                if (TextUtils.isEmpty(tmpPathStr)) {
                                    continue;
                                }
                                File tmpFile = new File(tmpPathStr);
                                if (!tmpFile.exists()) {
                                    isUploadSucc = false;
                                    continue;
                                }
                                noteImage.setLocalPath(tmpPathStr);
                            }
                            // An empty returned URL counts as a failure; the loop still tries the
                            // remaining images.
                            String imgUrl = ImageUploadUtil.uploadEditorImage(context, noteImage, null);
                            if (!TextUtils.isEmpty(imgUrl)) {
                                continue;
                            }
                            isUploadSucc = false;
                        } catch (Exception e) {
                            isUploadSucc = false;
                            e.printStackTrace();
                        }
                    }
                }
                return isUploadSucc;
            }
        }).setCallback(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                if (callback != null) {
                    callback.onComplete(result);
                }
            }

            @Override
            public void onError(Throwable error) {
                // Executor errors become false, so syncNote releases busy and advances the queue.
                if (callback != null) {
                    callback.onComplete(false);
                }
            }
        });
    }

    // ==================== 拉取草稿 ====================

    public void fetchDraftsFromServer() {
        // Only one fetch runs at a time. syncing is reset by handleDraftPage's finally block, or
        // by DraftListObserver on an error reply.
        if (syncing) {
            return;
        }
        final String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
        syncing = true;
        long lastTime = 0L;
        // The cursor is the last saved lastValue for this account. A value that does not parse as
        // a long is removed and the request uses 0, so "abc" resets to 0.
        try {
            String lastTimeStr = PreferenceUtils.getString(context, LAST_UPDATE_TIME_KEY + uid, "");
            if (!StringUtils3.isEmpty(lastTimeStr)) {
                lastTime = Long.parseLong(lastTimeStr);
            }
        } catch (Exception e) {
            PreferenceUtils.remove(context, LAST_UPDATE_TIME_KEY + uid);
        }

        ApiClient client = ApiClient.create("https://note-sync.example/");
        NoteApi noteApi = client.createService(NoteApi.class);
        // The reply goes to DraftListObserver, which handles a success on a new thread.
        noteApi.getNoteDraftList(
                uid,
                null,
                100,
                lastTime,
                1000)
                .observeForever(new DraftListObserver(this, uid));
    }

    /**
     * Runs on the DraftPageTask thread. It merges a page only when result is 1; a missing list
     * object ends the call without moving the cursor. syncing is reset in finally in every case,
     * exceptions included.
     */
    public void handleDraftPage(TDataList<NoteDraft> dataList, final String uid) {
        try {
            if (dataList != null && dataList.getResult() == 1) {
                TList<NoteDraft> dataTList = dataList.getData();
                if (dataTList == null) {
                    return;
                }
                int lastPage = dataTList.getLastPage();
                String lastValue = dataTList.getLastValue();
                List<NoteDraft> noteDrafts = dataTList.getList();
                if (noteDrafts != null && !noteDrafts.isEmpty()) {
                    for (NoteDraft draft : noteDrafts) {
                        // Drafts with neither noteCid nor cid cannot be matched to a local note
                        // and are ignored. When only cid is present, it stands in for noteCid.
                        if (StringUtils3.isEmpty(draft.getNoteCid()) && StringUtils3.isEmpty(draft.getCid())) {
                            continue;
                        }
                        // A server deletion removes the local copy if one exists, with no check
                        // for the note being open in the editor.
                        if (draft.getDeleted() == 1) {
                            if (StringUtils3.isEmpty(draft.getNoteCid()) && !StringUtils3.isEmpty(draft.getCid())) {
                                draft.setNoteCid(draft.getCid());
                            }
                            if (noteStorage.exist(draft.getNoteCid())) {
                                noteStorage.deleteByCid(draft.getNoteCid());
                            }
                            continue;
                        }
                        if (StringUtils3.isEmpty(draft.getNoteCid()) && !StringUtils3.isEmpty(draft.getCid())) {
                            draft.setNoteCid(draft.getCid());
                        }
                        // An existing local note is replaced only when the server copy is strictly
                        // newer: server 200 against local 150 overwrites, and equal times keep the
                        // local note. A newer server copy is still skipped when the local note is
                        // marked deleted, open in the editor or being recorded.
                        Note old = noteStorage.findByCid(draft.getNoteCid());
                        Note note = convertDraftToNote(draft);
                        if (old != null) {
                            if (note.getUpdateTime() > old.getUpdateTime()) {
                                if (old.getDelete() == 1
                                        || StringUtils3.isEqual(old.getCid(), CreateNoteFragment.currentNoteCid)
                                        || StringUtils3.isEqual(old.getCid(), AudioRecordManager.getBizId())) {
                                    continue;
                                }
                                // The local isNormalSave flag is carried over, because
                                // convertDraftToNote does not set it.
                                note.setIsNormalSave(old.getIsNormalSave());
                                noteStorage.saveNote(note);
                            }
                        } else {
                            noteStorage.saveNote(note);
                        }
                    }
                }
                // The server's lastValue becomes the next fetch's cursor, even for a page with no
                // drafts; an empty value keeps the old cursor.
                if (!StringUtils3.isEmpty(lastValue)) {
                    PreferenceUtils.putString(context, LAST_UPDATE_TIME_KEY + uid, lastValue);
                }
                // A lastPage other than 1 calls fetchDraftsFromServer; only a lastPage of 1 runs
                // the upload pass below.
                if (lastPage != 1) {
                    fetchDraftsFromServer();
                } else {
                    // Unsynced notes with no title, content, attachments or temporary attachment
                    // are deleted rather than sent. The rest go to syncNote: the first that passes
                    // its checks sets busy, and the later ones are queued.
                    List<Note> notes = noteStorage.listUnsynced();
                    if (notes != null && !notes.isEmpty()) {
                        for (Note note : notes) {
                            if (StringUtils3.isEmpty(note.getTitle())
                                    && StringUtils3.isEmpty(note.getContent())
                                    && StringUtils3.isEmpty(note.getAttachments())
                                    && StringUtils3.isEmpty(note.getTempAttachment_str())) {
                                noteStorage.deleteNote(note);
                                continue;
                            }
                            syncNote(note.getCid());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            syncing = false;
        }
    }

    // ==================== API 调用 ====================

    private void submitNoteAndUpdate(String uid, String noteUUID, final String cid, String notebookCid,
                                     String title, String content, String images, String attachments,
                                     String rtfHtml, int isRtf, final int delete, int category, String extension) {
        // Uploads one note. On a reply with result 1 it deletes the local row for a deletion, or
        // marks the row synced otherwise. A success reply with any other result still clears busy
        // and starts the next queued cid but leaves local state alone. An error reply clears busy
        // without pulling from the queue.
        ApiClient client = ApiClient.create("https://note-sync.example/");
        NoteApi noteApi = client.createService(NoteApi.class);
        noteApi.uploadNoteDraft(
                uid,
                noteUUID,
                cid,
                notebookCid,
                title,
                content,
                images,
                attachments,
                rtfHtml,
                isRtf,
                delete,
                category,
                extension)
                .observeForever(new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> resource) {
                        if (resource.isSuccess()) {
                            TData<String> data = resource.data;
                            if (data != null) {
                                if (data.getResult() == 1) {
                                    if (delete == 1) {
                                        noteStorage.deleteByCid(cid);
                                    } else {
                                        noteStorage.updateSyncState(1, cid);
                                    }
                                }
                            }
                            busy = false;
                            if (!pendingNoteIds.isEmpty()) {
                                syncNote(pendingNoteIds.remove(0));
                            }
                        } else if (resource.isError()) {
                            busy = false;
                        }
                    }
                });
    }

    /**
     * Sends the same request as submitNoteAndUpdate but discards the reply, so busy, the queue and
     * local sync state stay unchanged.
     */
    private void submitNoteQuietly(String uid, String noteUUID, String cid, String notebookCid,
                                   String title, String content, String images, String attachments,
                                   String rtfHtml, int isRtf, int delete, int category, String extension) {
        ApiClient client = ApiClient.create("https://note-sync.example/");
        NoteApi noteApi = client.createService(NoteApi.class);
        noteApi.uploadNoteDraft(
                uid,
                noteUUID,
                cid,
                notebookCid,
                title,
                content,
                images,
                attachments,
                rtfHtml,
                isRtf,
                delete,
                category,
                extension)
                .observeForever(new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> resource) {
                    }
                });
    }

    // ==================== DTO -> Note ====================

    private Note convertDraftToNote(NoteDraft draft) {
        // Builds a Note from a server draft. The ids cross over: the draft's cid becomes note_uuid
        // and its noteCid becomes the note's cid, which is the key handleDraftPage uses for
        // lookups.
        Note note = new Note();
        note.setUpdateTime(draft.getUpdateTime());
        note.setCreateTime(draft.getCreateTime());
        // editStatus is fixed at 5. uploadNoteImages only skips status 2, so these notes still
        // upload any images that have no URL.
        note.setEditStatus(5);
        List<NoteImage> imgs = draft.getImgs();
        note.setImgs(draft.getImgs());
        if (imgs != null && !imgs.isEmpty()) {
            // Each draft image is saved to the image table as a side effect, before the caller
            // stores the note.
            for (NoteImage img : imgs) {
                NoteImageDao.getInstance(context).saveOrUpdate(img);
            }
        }
        note.setNote_uuid(draft.getCid());
        note.setCid(draft.getNoteCid());
        ArrayList<Attachment> attachments = draft.getAttachment();
        note.setAttachment(attachments);
        if (attachments != null && !attachments.isEmpty()) {
            // Non-empty attachment titles are collected into a JSON array, for example
            // ["a.mp3","clip"]. When no title is non-empty, attachTitles is left unset.
            JSONArray titleArray = new JSONArray();
            for (Attachment att : attachments) {
                String title = AttachmentTitleHelper.getTitle(att);
                if (!StringUtils3.isEmpty(title)) {
                    titleArray.put(title);
                }
            }
            if (titleArray.length() > 0) {
                note.setAttachTitles(NBSJSONArrayInstrumentation.toString(titleArray));
            }
        }
        note.setNotebookCid(draft.getNotebookCid());
        // Rich-text drafts get EditorData keyed by noteCid, holding the HTML plus the plain
        // content, title and attachments; prepareEditorContent later processes that HTML. Plain
        // drafts get no editor data.
        if (draft.getIsRtf() == 1) {
            EditorData editorData = new EditorData();
            editorData.setId(draft.getNoteCid());
            editorData.setContent(draft.getRtf_content());
            editorData.setNoteContent(draft.getContent());
            editorData.setTitle(draft.getTitle());
            editorData.setAttachmentList(draft.getAttachment());
            note.setEditorId(draft.getNoteCid());
            note.setEditorData(editorData);
        }
        note.setContent(draft.getContent());
        note.setTitle(draft.getTitle());
        note.setDelete(draft.getDeleted());
        // Marked as synced because it mirrors the server copy.
        note.setIsSync(1);
        note.setCategory(draft.getCategory());
        note.setExtension(draft.getExtension());
        // userId comes from the account uid, while the requests in this class send the puid.
        note.setUserId(AccountManager.getInstance().getCurrentAccount().getUid());
        return note;
    }
}
