/*
 * Uploads one note to the server and applies the server's reply to the local note and image
 * tables. uploadNote runs a fixed pipeline: it checks network and account, marks the note's cid in
 * NoteUploadStatusManager, rewrites rich-text content, and hands pending voice or video
 * attachments to their upload managers (which defers the note). For other notes it uploads
 * embedded images, posts the note as form fields and then saves, replaces or deletes the local
 * note depending on the reply's action. Every exit after the first status mark stores a new status
 * for the cid or removes it, and most of them post a NoteChangedEvent. The three DAOs and the
 * Handler are created once per instance and shared by all methods, and the bitmap helpers at the
 * end cap the shorter image side at MAX_IMAGE_SIZE.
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
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.common.file.PathUtils;
import app.imaging.GsonProvider;
import app.util2.BitmapUtils;
import app.util2.LogDecryptor;
import app.common.util.StringUtils;
import app.net.http.HttpHelper;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import com.android.common.utils.NetworkUtils;
import app.live.HtmlEditorManager;
import app.api.ApiUrls;
import app.attachment.videoupload.NoteUploadStatusManager;
import app.attachment.videoupload.VideoUploadManager;
import app.attachment.videoupload.VoiceUploadManager;
import app.database2.NoteImageDao;
import app.datalist.ListRequestCodes;
import app.image3.ImageUploadUtil;
import app.image3.ImageUtils;
import note.detail.CreateNoteFragment;
import app.note.draft.NoteBookDao;
import app.note.draft.NoteDao;
import app.note.event.NoteChangedEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class CooperateNoteUploadLoader {

    /**
     * Limit in pixels for the shorter side of a bitmap, used by scaleBitmap and
     * decodeSampledBitmap.
     */
    public static final int MAX_IMAGE_SIZE = 1920;
    public Context context;

    public NoteDao noteDb;
    public NoteImageDao imageDb;
    public NoteBookDao notebookDb;
    /**
     * Bound to the Looper of the thread that constructs the loader, so the constructor must run on
     * a thread that has one. uploadNote can run on a TaskExecutor worker, and it posts the voice
     * and video enqueue calls through this handler so they run on that construction thread
     * instead.
     */
    public Handler handler = new Handler();

    public CooperateNoteUploadLoader(Context context) {
        this.context = context;
        noteDb = NoteDao.getInstance(context);
        imageDb = NoteImageDao.getInstance(context);
        notebookDb = NoteBookDao.getInstance(context);
    }

    /**
     * Runs uploadNote on the TaskExecutor and passes its result, which may be null, to the
     * callback; only the first note of the varargs is ever used.
     */
    public void uploadAsync(final TaskCallback<TData<String>> callback, final Note... note) {

        TaskExecutor.getInstance().submit(new BackgroundTask<TData<String>>() {
            @Override
            public TData<String> doInBackground() {
                return uploadNote(note);
            }
        }).setCallback(callback);

    }

    /**
     * Returns null when the note is skipped or deferred, or when the server gives an empty
     * response. Otherwise it returns a TData whose result is 1 on success or 0 with the server's
     * errorMsg. Callers must pass at least one element, since note[0] is read without a length
     * check.
     */
    public TData<String> uploadNote(Note... note) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return null;
        }

        Note mNote = note[0];
        if (mNote == null) {
            return null;
        }
        // The note whose cid matches the one currently open in CreateNoteFragment is not uploaded.
        if (TextUtils.equals(mNote.getCid(), CreateNoteFragment.currentNoteCid)) {
            return null;
        }
        if (AccountManager.getInstance().isGuest()) {
            return null;
        }

        // isLoggedIn also rejects an empty uid or the literal uid "guest", in addition to the
        // isGuest check above.
        if (!isLoggedIn()) {
            return null;
        }
        String noteCid = mNote.getCid();
        int currentStatus = NoteUploadStatusManager.getInstance().getStatus(noteCid);
        LogDecryptor.showNote(context.getApplicationContext(), "---CooperateNoteUploadLoader----currentStatus=====" + currentStatus);
        // A cid already holding status 0 returns at once, and 0 is exactly the mark set just
        // below. A second call for the same cid is therefore skipped while that mark stands.
        if (currentStatus == 0) {
            return null;
        }
        LogDecryptor.showNote(context.getApplicationContext(), "---CooperateNoteUploadLoader----noteCid=====" + noteCid + "---------note.getEditStatus()===" + mNote.getEditStatus());
        // The status is marked before any work and posted on the EventBus, so listeners see the
        // note as busy until one of the later exits replaces or removes the mark.
        NoteUploadStatusManager.getInstance().addCid(noteCid, 0);
        EventBus.getDefault().post(new NoteChangedEvent(noteCid, 0));

        String content = "";
        // Rich-text content is rewritten only when editor data exists and the edit status is not
        // 4. An empty rewrite result aborts with status 2 and clears the current cid, and the note
        // is not sent.
        if (mNote.getEditorData() != null && mNote.getEditStatus() != 4) {
            if (!TextUtils.isEmpty(mNote.getEditorData().getContent())) {
                content = HtmlEditorManager.getInstance(context).processHtmlImages(mNote.getEditorData().getContent());
                if (TextUtils.isEmpty(content)) {
                    LogDecryptor.showNote(context.getApplicationContext(), "---CooperateNoteUploadLoader----note=====null");
                    NoteUploadStatusManager.getInstance().addCid(noteCid, 2);
                    NoteUploadStatusManager.getInstance().setCurrentCid("");
                    EventBus.getDefault().post(new NoteChangedEvent(noteCid, 2));
                    return null;
                }
                mNote.getEditorData().setContent(content);
            }
        }

        boolean needBreak = false;
        // Type 26 is the voice branch and 29 the video branch; attachments of any other type pass
        // through untouched. In each branch an entry is skipped when it has no payload or its
        // payload status is 2. An entry that already has objectId2 or has no local file gets its
        // local path cleared and is treated as done. Only the remaining entries are queued, and
        // they set needBreak.
        List<Attachment> attachments = mNote.getAttachment();
        if (attachments != null && !attachments.isEmpty()) {
            for (Attachment attachment : attachments) {
                if (attachment.getAttachmentType() == 26) {
                    if (attachment.getAtt_voice() == null || attachment.getAtt_voice().getStatus() == 2) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2()) ||
                            TextUtils.isEmpty(attachment.getAtt_voice().getLocal_Path())) {
                        attachment.getAtt_voice().setLocal_Path(null);
                        continue;
                    }
                    needBreak = true;
                    final UploadAttachment upload = new UploadAttachment();
                    upload.setAttachment(attachment);
                    upload.setIsUploaded(0);
                    upload.setId(mNote.getCid());
                    upload.setFrom(ListRequestCodes.FROM_NOTE);
                    upload.setAttachmentType(26);
                    // The UploadAttachment is final so the Runnable can capture it; the enqueue
                    // happens later on the handler's thread, not inside this loop.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            VoiceUploadManager.getInstance(getContext(CooperateNoteUploadLoader.this)).enqueueVoice(upload);
                        }
                    });
                    continue;
                }
                if (attachment.getAttachmentType() == 29) {
                    if (attachment.getAtt_video() == null || attachment.getAtt_video().getStatus() == 2) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(attachment.getAtt_video().getObjectId2()) ||
                            TextUtils.isEmpty(attachment.getAtt_video().getFile_path())) {
                        attachment.getAtt_video().setFile_path(null);
                        continue;
                    }
                    needBreak = true;
                    final UploadAttachment upload = new UploadAttachment();
                    upload.setAttachment(attachment);
                    upload.setIsUploaded(0);
                    upload.setId(mNote.getCid());
                    upload.setFrom(ListRequestCodes.FROM_NOTE);
                    upload.setAttachmentType(29);
                    handler.post(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void run() {
                            VideoUploadManager.getInstance(getContext(CooperateNoteUploadLoader.this)).enqueueUpload(upload);
                        }
                    });
                    continue;
                }

            }
        }

        // With any voice or video still to upload, the note is not sent now: the cid gets status 3
        // and the current cid is cleared. Unlike the other exits, this one posts no
        // NoteChangedEvent.
        if (needBreak) {
            NoteUploadStatusManager.getInstance().addCid(noteCid, 3);
            NoteUploadStatusManager.getInstance().setCurrentCid("");
            return null;
        }

        // Only notes without editor data upload their images here. Rich-text notes count as
        // successful because their images went through processHtmlImages above.
        boolean uploadImageSuccess = false;
        //上传图片
        if (mNote.getEditorData() != null) {
            uploadImageSuccess = true;
        } else {
            uploadImageSuccess = uploadNoteImages(mNote);
            LogDecryptor.showNote(context.getApplicationContext(), "---CooperateNoteUploadLoader----uploadImageSuccess=====" + uploadImageSuccess);
        }
        mNote.setPicture_uploaded(uploadImageSuccess ? 1 : 0);


        // notebookCid, title, content and top are read here, before the edit-status-4 block below
        // copies values from the database. Those params therefore keep the passed note's values,
        // while sort is read later and takes the database value.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String notebookCid = mNote.getNotebookCid();
        String title = mNote.getTitle();
        String content_1 = mNote.getContent();
        int top = mNote.getTop();
        // ContentItems parses the plain content to find its images, which are used below to build
        // files_url.
        ContentItems contentItems = new ContentItems(context);
        contentItems.setContentText(mNote.getContent());
        List<NoteImage> imgs = contentItems.getNoteImages();

        String uploadUrl = ApiUrls.uploadNoteUrl(noteCid);
        Map<String, String> params = new HashMap<>();
        // For a note whose stored copy has edit status 4, notebookCid, top and sort are taken from
        // the stored copy.
        Note dbNote = NoteDao.getInstance(context).getNote(mNote.getCid());
        if (dbNote != null && dbNote.getEditStatus() == 4) {
            mNote.setNotebookCid(dbNote.getNotebookCid());
            mNote.setTop(dbNote.getTop());
            mNote.setSort(dbNote.getSort());
        }

        // Absent fields are sent as empty strings, except notebookCid, which falls back to "0".
        if (!StringUtils.isEmpty(puid))
            params.put("puid", puid);
        params.put("version", mNote.getVersion() + "");
        if (!StringUtils.isEmpty(notebookCid))
            params.put("notebookCid", notebookCid);
        else
            params.put("notebookCid", "0");
        if (!StringUtils.isEmpty(title))
            params.put("title", title);
        else
            params.put("title", "");
        if (!StringUtils.isEmpty(content_1))
            params.put("content", content_1);
        else
            params.put("content", "");

        EditorData editorData = mNote.getEditorData();
        // describes and rtf_content are sent only for rich-text notes; plain notes omit both keys.
        if (editorData != null) {
            if (!TextUtils.isEmpty(editorData.getDescribe())) {
                params.put("describes", editorData.getDescribe());
            } else {
                params.put("describes", "");
            }
            if (!TextUtils.isEmpty(editorData.getContent())) {
                params.put("rtf_content", editorData.getContent());
            } else {
                params.put("rtf_content", "");
            }
        }
        if (mNote.getAttachments() != null) {
            params.put("attachment", mNote.getAttachments());
        } else {
            params.put("attachment", "");
        }
        params.put("top", top + "");
        params.put("category", mNote.getCategory() + "");
        params.put("sort", mNote.getSort() + "");
        params.put("isRtf", mNote.getIsRtf() + "");

        // Edit status 4 forces action "2"; every other status sends the note's own action value.
        if (mNote.getEditStatus() == 4) {
            params.put("action", "2");
        } else {
            params.put("action", mNote.getAction() + "");
        }

        params.put("resourcesType", mNote.getResourcesType() + "");
        params.put("resourcesId", mNote.getResourcesId());
        params.put("extension", mNote.getExtension());
        params.put("transInfo", mNote.getTransInfo());
        if (!StringUtils.isEmpty(mNote.getTag())) {
            params.put("tag", mNote.getTag());
        } else {
            params.put("tag", "");
        }
        // Only edit status 2 sends delete "1".
        params.put("delete", mNote.getEditStatus() == 2 ? "1" : "0");

        boolean success = false;
        String msg = null;
        // status starts at 2 and becomes 1 only when the server answers result 1, so every other
        // outcome ends with the cid marked 2.
        int status = 2;
        try {
            List<TopicImage> needUpImages = new ArrayList<TopicImage>();
            // files_url maps each image code to its URL; images with no URL yet are left out. For
            // example, images with code "a" and URL "u" plus code "b" with no URL give {"a":"u"}.
            // No images gives an empty string.
            if (imgs != null && imgs.size() > 0) {
                JSONObject jsonObject = new JSONObject();
                for (TopicImage img : imgs) {
                    if (TextUtils.isEmpty(img.getImgUrl())) {
                        needUpImages.add(img);
                        continue;
                    }
                    jsonObject.put(img.getCode(), img.getImgUrl());
                }
                params.put("files_url", NBSJSONObjectInstrumentation.toString(jsonObject));
            } else {
                params.put("files_url", "");
            }

            String textResult = HttpHelper.postFields(uploadUrl, params);
            LogDecryptor.showPersistentNote(context.getApplicationContext(), "---CooperateNoteUploadLoader----serverResponse=====" + textResult, "note");
            // An empty response marks the cid 2, clears the current cid, posts the event and
            // returns null instead of a TData.
            if (TextUtils.isEmpty(textResult)) {
                NoteUploadStatusManager.getInstance().addCid(noteCid, 2);
                NoteUploadStatusManager.getInstance().setCurrentCid("");
                EventBus.getDefault().post(new NoteChangedEvent(noteCid, 2));
                return null;
            } else {
                JSONObject jsonObject = new JSONObject(textResult);
                JSONObject respon = null;
                // A missing result field reads as 0, which goes to the error branch.
                int updateResult = jsonObject.optInt("result", 0);
                if (updateResult == 1) {
                    success = true;
                    status = 1;
                    respon = jsonObject.optJSONObject("data");
                    String action = respon.optString("action");

                    // With no action in the reply, the server has accepted the upload. The new
                    // version and update time are stored, action and isNormalSave are reset to 0,
                    // and image records from imgs are saved. The note is written back only if its
                    // cid is already in the local table.
                    if (TextUtils.isEmpty(action)) {
                        int jsonVersion = respon.optInt("version");
                        long updateTime = respon.optLong("updateTime");
                        mNote.setVersion(jsonVersion);
                        mNote.setUpdateTime(updateTime);
                        mNote.setAction(0);
                        mNote.setIsNormalSave(0);
                        saveImagesFromJson(respon.optJSONArray("imgs"));
                        if (noteDb.exist(noteCid)) {
                            noteDb.saveNoteAuto(mNote);
                        }
                    } else {
                        // With action "update", the server's copy replaces the local note. It
                        // keeps the local picture_uploaded flag and attach titles, which are not
                        // taken from the reply.
                        if ("update".equals(action)) {
                            Gson gson = GsonProvider.getGson();
                            String jsonStr = respon.optString("note");
                            Note returnNote = !(gson instanceof Gson) ? gson.fromJson(jsonStr, Note.class)
                                    : NBSGsonInstrumentation.fromJson(gson, jsonStr, Note.class);
                            if (returnNote != null && !TextUtils.isEmpty(returnNote.getCid())) {
                                returnNote.setPicture_uploaded(mNote.getPicture_uploaded());
                                returnNote.setAttachTitles(mNote.getAttachTitles());
                                updateNote(returnNote);
                            }
                        } else if ("delete".equals(action)) {
                            if (noteDb.exist(noteCid)) {
                                noteDb.deleteNote(mNote);
                            }
                        } else if ("check".equals(action)) {
                            if (noteDb.exist(noteCid)) {
                                String nbCid = mNote.getNotebookCid();
                                if (!notebookDb.exist(nbCid)) {
                                    noteDb.deleteNote(mNote);
                                }
                            }
                        }
                    }
                } else {
                    // Failure replies keep status 2 and return the server's errorMsg in the TData.
                    msg = jsonObject.optString("errorMsg");
                }
            }
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }

        TData<String> tData = new TData<>();
        if (!success) {
            tData.setResult(0);
            tData.setErrorMsg(msg);
        } else {
            tData.setResult(1);
        }
        // Success removes the cid from the status manager entirely; any other outcome stores 2 and
        // clears the current cid. The event carries the final status either way.
        if (status == 1) {
            NoteUploadStatusManager.getInstance().removeCid(noteCid);
        } else {
            NoteUploadStatusManager.getInstance().addCid(noteCid, 2);
            NoteUploadStatusManager.getInstance().setCurrentCid("");
        }
        EventBus.getDefault().post(new NoteChangedEvent(noteCid, status));
        return tData;
    }


    /**
     * Returns true when no image lacks a URL. Otherwise it uploads each image that lacks a URL,
     * one at a time, and returns false if any file is missing or any upload returns empty or
     * throws.
     */
    private boolean uploadNoteImages(Note note) {
        ContentItems contentItems = new ContentItems(getContext(this));
        contentItems.setContentText(note.getContent());
        List<NoteImage> images = contentItems.getNoteImages();
        if (images.isEmpty()) {
            return true;
        }

        boolean uploadSuccess = true;
        List<TopicImage> needUpImages = new ArrayList<TopicImage>();
        if (images != null && images.size() > 0) {
            for (TopicImage img : images) {
                if (TextUtils.isEmpty(img.getImgUrl())) {
                    needUpImages.add(img);
                }
            }
        }
        if (needUpImages.isEmpty()) {
            return true;
        }
        while (needUpImages.size() > 0) {
            NoteImage image = (NoteImage) needUpImages.get(0);
            needUpImages.remove(0);
            // An image with no local path is skipped and does not count as a failure.
            if (TextUtils.isEmpty(image.getLocalPath())) {
                continue;
            }

            LogDecryptor.showNote(context.getApplicationContext(), "---NoteUploadTask----uploadNoteImage---------uploadNoteImage=====" + image.getLocalPath());
            try {
                File file = new File(image.getLocalPath());
                if (!file.exists()) {
                    uploadSuccess = false;
                    continue;
                }
                // Files above 200 * 1024 = 204800 bytes are compressed unless the image asks for
                // the original. A 300 KB file is replaced by the compressed copy, and the image's
                // local path is updated to point at it.
                if (!image.isUploadOriginal() && file.length() > 200 * 1024) {
                    String imgPath = ImageUtils.compressImageFile(image.getLocalPath());
                    // An empty compressed path skips the image without marking a failure, unlike a
                    // compressed file that does not exist.
                    if (TextUtils.isEmpty(imgPath)) {
                        continue;
                    }
                    file = new File(imgPath);
                    if (!file.exists()) {
                        LogDecryptor.showNote(context.getApplicationContext(), "---NoteUploadTask----uploadNoteImage---------!file.exists()");
                        uploadSuccess = false;
                        continue;
                    }
                    image.setLocalPath(imgPath);
                }
                LogDecryptor.showNote(context.getApplicationContext(), "---NoteUploadTask----uploadNoteImage---------file=====" + file.getPath());
                // A non-empty result means the upload succeeded and the loop moves on. An empty
                // result, or an exception, falls through to mark the whole batch as failed.
                String result = ImageUploadUtil.uploadEditorImage(getContext(this), image, null);
                if (!TextUtils.isEmpty(result)) {
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            uploadSuccess = false;
        }
        return uploadSuccess;
    }

    private boolean isLoggedIn() {
        AccountManager accountManager = AccountManager.getInstance();
        String uid = accountManager.getCurrentAccount().getUid();
        //uid为空 或者 guest 未登陆
        if (TextUtils.isEmpty(uid) || "guest".equals(uid)) {
            return false;
        }
        return true;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. Anything other than the three rotate
     * values, including flips, gives 0, and so does a path that is not a file or an unreadable
     * EXIF block.
     */
    public static int readExifRotation(String path) {
        File f = new File(path);
        int degree = 0;

        try {
            if (f.isFile() && f.exists()) {
                ExifInterface exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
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

    /**
     * Runs downloadImage on each image in the note's image list; a null note or list does nothing.
     */
    public void downloadNoteImages(Note note) {
        if (note == null) {
            return;
        }
        List<NoteImage> imgs = note.getImgs();
        if (imgs != null) {
            for (NoteImage noteImage : imgs) {
                downloadImage(noteImage);
            }
        }

    }

    /**
     * Image records are written before the note. The note row is saved only when its cid is
     * already stored locally.
     */
    private void updateNote(Note note) {
        if (note == null) {
            return;
        }
        downloadNoteImages(note);
        if (noteDb.exist(note.getCid())) {
            noteDb.saveNoteAuto(note);
        }
    }


    /**
     * Each element of the reply's imgs array is parsed into a NoteImage and passed to
     * downloadImage; a null or empty array does nothing.
     */
    private void saveImagesFromJson(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            Gson gson = GsonProvider.getGson();
            String jsonStr = null;
            if (!(jsonObject instanceof JSONObject)) {
                jsonStr = jsonObject.toString();
            } else {
                jsonStr = NBSJSONObjectInstrumentation.toString(jsonObject);
            }
            NoteImage image = !(gson instanceof Gson) ? gson.fromJson(jsonStr, NoteImage.class)
                    : NBSGsonInstrumentation.fromJson(gson, jsonStr, NoteImage.class);
            downloadImage(image);
        }
    }




    /**
     * Image records are keyed by code, and images without a code are ignored. If the stored URL
     * differs, the new record is saved with the old local path; otherwise the stored record is
     * used. The method ends early when that local path is an existing file. Otherwise it records
     * the path that PathUtils derives from the URL and saves the record, without fetching the file
     * in this code.
     */
    private void downloadImage(NoteImage image) {
        if (image == null || TextUtils.isEmpty(image.getCode())) {
            return;
        }
        NoteImage exist = imageDb.getById(image.getCode());
        if (exist != null) {
            if (!TextUtils.equals(image.getImgUrl(), exist.getImgUrl())) {
                image.setLocalPath(exist.getLocalPath());
                imageDb.saveOrUpdate(image);
            } else {
                image = exist;
            }
            String localPath = image.getLocalPath();
            if (!TextUtils.isEmpty(localPath) && new File(localPath).isFile()) {
                return;
            }
        }
        String imgPath = PathUtils.getImagePath(image.getImgUrl());
        image.setLocalPath(imgPath);
        File file = new File(imgPath);
        imageDb.saveOrUpdate(image);
        if (!file.isFile()) {//不存在
        }
    }

    /**
     * Decodes only the bounds, so no pixels are loaded. outMimeType has the form "image/png", and
     * dropping its first 6 characters leaves "png". An undecodable file gives "".
     */
    private String getImageMimeSubtype(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(path, options);
        String type = options.outMimeType;
        
        if (TextUtils.isEmpty(type)) {
            return "";
        }
        return type.substring(6, type.length());
    }

    /**
     * Encodes at quality 80. PNG is used only for png sources and JPEG for everything else,
     * including unknown types; the PNG encoder ignores the quality value.
     */
    private ByteArrayOutputStream compressBitmap(Bitmap bitmap, String path) {
        String type = getImageMimeSubtype(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (TextUtils.equals(type, "png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
        } else if (TextUtils.equals(type, "jpeg")) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        }
        return baos;
    }

    // Limits the shorter side of the bitmap to MAX_IMAGE_SIZE
    private Bitmap scaleBitmap(Bitmap bitmap) {
        Bitmap photo = null;
        if (bitmap == null) {
            return null;
        }
        // For a 4000x3000 bitmap the height is the shorter side and is above 1920, so the bitmap
        // is scaled to a height of 1920. A 1000x800 bitmap is returned as the same object.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w > h) {
            if (h > MAX_IMAGE_SIZE) {
                photo = BitmapUtils.scaleToHeight(bitmap, MAX_IMAGE_SIZE);
            } else {
                photo = bitmap;
            }
        } else {
            if (w > MAX_IMAGE_SIZE) {
                photo = BitmapUtils.scaleToWidth(bitmap, MAX_IMAGE_SIZE);
            } else {
                photo = bitmap;
            }
        }
        return photo;
    }

    /**
     * 缩放图片
     *
     * @param path
     * @return 缩放后的bitmap
     */
    public Bitmap decodeSampledBitmap(String path) {
        // Reads the bounds first, then decodes with a sample size equal to the shorter side
        // divided by MAX_IMAGE_SIZE using integer division. An 8000x6000 image gives 6000/1920 =
        // 3, and BitmapFactory rounds that down to 2, giving 4000x3000. A 3000x3000 image gives 1,
        // which is no reduction, so the result can still exceed the limit.
        Bitmap b = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(path, options);
        int w = options.outWidth;
        int h = options.outHeight;

        int inSample = 1;

        if (w > h) {
            if (h > MAX_IMAGE_SIZE)
                inSample = h / MAX_IMAGE_SIZE;
        } else {
            if (w > MAX_IMAGE_SIZE)
                inSample = w / MAX_IMAGE_SIZE;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSample;
        options.inPurgeable = true;
        options.inInputShareable = true;
        b = NBSBitmapFactoryInstrumentation.decodeFile(path, options);

        return b;
    }

    /**
     * Static accessor the anonymous Runnables use to reach the loader's context.
     */
    public static Context getContext(CooperateNoteUploadLoader loader){
        return loader.context;
    }

}
