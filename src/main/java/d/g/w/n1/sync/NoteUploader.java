/*
 * Pushes one locally stored note to the server and folds the reply back into the local note and
 * image tables. uploadNote runs a chain of guards, normalizes the note id, marks the id as
 * uploading (0) in the shared upload-status registry and posts an event. It then hands pending
 * voice and video attachments to their upload managers, uploads inline images, posts the note
 * fields as a form and applies the server's instruction. The later exits move the id to failed
 * (2), to waiting for attachments (3), or out of the registry on success. The bitmap and EXIF
 * helpers at the end are not called by the upload path in this class.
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
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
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
import app.base2.util.StringUtils2;
import app.live.HtmlEditorManager;
import app.api.ApiUrls;
import app.datalist.ListRequestCodes;
import app.database2.NoteImageDao;
import note.detail.CreateNoteFragment;
import app.note.draft.NoteDao;
import app.note.draft.NoteBookDao;
import app.note.event.NoteUploadEvent;
import app.image3.ImageUtils;
import app.image3.ImageUploadUtil;
import app.attachment.videoupload.NoteUploadStatusManager;
import app.attachment.videoupload.VideoUploadManager;
import app.attachment.videoupload.VoiceUploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 笔记上传
 */
@NBSInstrumented
public class NoteUploader {

    /**
     * Limit in pixels on an image's shorter edge: scaleBitmap and decodeSampledBitmap only shrink
     * images whose shorter side exceeds it.
     */
    public static final int MAX_IMAGE_EDGE = 1920;

    public Context context;
    public NoteDao noteDao;
    public NoteBookDao notebookDao;
    public NoteImageDao imageDao;
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * this uploader; attachment enqueue calls are posted here so they run on that thread rather
     * than on the upload worker.
     */
    public Handler mainHandler = new Handler();

    /**
     * The DAO singletons are fetched once; context is kept for network checks, logging and the
     * upload managers.
     */
    public NoteUploader(Context context) {
        this.context = context;
        noteDao = NoteDao.getInstance(context);
        imageDao = NoteImageDao.getInstance(context);
        notebookDao = NoteBookDao.getInstance(context);
    }

    /**
     * Runs uploadNote on the shared task executor and hands its value to callback, and that value
     * is null when the note was skipped; strings are forwarded unchanged, so the first one must be
     * the note cid.
     */
    public void uploadNoteAsync(TaskCallback<TData<String>> callback, String... strings) {
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<String>>() {
            @Override
            public TData<String> doInBackground() {
                return uploadNote(strings);
            }
        }).setCallback(callback);
    }

    //上传笔记
    public TData<String> uploadNote(String... strings) {
        // This guard and the next ones return null before the status registry is touched or any
        // event is posted, so a skipped note keeps whatever upload state it had.
        if (!StringUtils2.isNetworkConnected(context)) {
            return null;
        }
        // The first argument is the cid, so an empty argument array throws here.
        String cid = strings[0];

        Note note = noteDao.getNote(cid);
        // A missing note and a note with edit status 5 are both skipped.
        if (note == null || note.getEditStatus() == 5) {
            return null;
        }
        if (TextUtils.equals(cid, CreateNoteFragment.currentNoteCid)) {
            return null;
        }
        // Guest accounts are refused, and so are accounts whose uid is empty or the literal
        // "guest" (see isLoggedIn).
        if (AccountManager.getInstance().isGuest()) {
            return null;
        }
        if (!isLoggedIn()) { //未登录
            return null;
        }
        // A note with a relation id, or whose cid is not 36 characters long (the length of
        // UUID.randomUUID().toString()), is rewritten before upload. The relation id is cleared. A
        // wrongly sized cid is replaced by a fresh UUID after the row under the old cid is
        // deleted, so the table does not keep both rows; for example a 10-character cid gets a new
        // 36-character one.
        if (!TextUtils.isEmpty(note.getRelationId()) || cid.length() != 36) {
            note.setRelationId("");
            if (cid.length() != 36) {
                noteDao.deleteNote(note);
                cid = UUID.randomUUID().toString();
                note.setCid(cid);
            }
            noteDao.saveNoteDefault(note);
        }
        // Read again after the possible rename so the status updates, URL and events below all use
        // the new cid.
        cid = note.getCid();


        //正在上传则跳过
        int currentStatus = NoteUploadStatusManager.getInstance().getStatus(cid);
        LogDecryptor.showNote(context.getApplicationContext(), "---NoteUploadLoader----currentStatus=====" + currentStatus);
        // Status 0 means a run for this cid is already in flight, so this call backs off without
        // changing anything.
        if (currentStatus == 0) {
            return null;
        }
        LogDecryptor.showNote(context.getApplicationContext(), "---NoteUploadLoader----noteCid=====" + cid + "---------note.getEditStatus()===" + note.getEditStatus());
        // 状态：0 上传中，1 成功，2 失败，3 等待附件上传
        NoteUploadStatusManager.getInstance().addCid(cid, 0);
        EventBus.getDefault().post(new NoteUploadEvent(cid, 0));
        //网络上传笔记
        int status = 2;
        //处理图片
        if (note.getEditorData() != null && note.getEditStatus() != 4 && !TextUtils.isEmpty(note.getEditorData().getContent())) {

            // Rich-text content goes through the editor manager's image processing, and the result
            // replaces the HTML on this in-memory note; edit status 4 skips this step. An empty
            // result counts as failure: the cid is marked 2, the current cid is cleared and a
            // failure event is posted.
            String html = HtmlEditorManager.getInstance(context).processHtmlImages(note.getEditorData().getContent());

            if (TextUtils.isEmpty(html)) {
                LogDecryptor.showNote(context.getApplicationContext(), "---NoteUploadLoader----note=====" + "null");
                NoteUploadStatusManager.getInstance().addCid(cid, 2);
                NoteUploadStatusManager.getInstance().setCurrentCid("");
                EventBus.getDefault().post(new NoteUploadEvent(cid, 2));
                return null;
            }
            note.getEditorData().setContent(html);
        }
        // Set when at least one voice or video attachment was handed to an upload manager in the
        // loop below.
        boolean flag_attachment = false;
        ArrayList<Attachment> attachments = note.getAttachment();
        if (attachments != null && !attachments.isEmpty()) {
            for (Attachment attachment : attachments) {
                // Type 26 is read through the voice accessor; an entry whose voice data is missing
                // or has status 2 is left untouched.
                if (attachment.getAttachmentType() == 26) {
                    if (attachment.getAtt_voice() == null || attachment.getAtt_voice().getStatus() == 2) {
                        continue;
                    }
                    // A voice file is queued only when it has a local path but no objectId2 yet;
                    // otherwise its local path is cleared on this in-memory note.
                    if (TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2()) && !TextUtils.isEmpty(attachment.getAtt_voice().getLocal_Path())) {

                        final UploadAttachment uploadAttachment = new UploadAttachment();
                        uploadAttachment.setAttachment(attachment);
                        uploadAttachment.setIsUploaded(0);
                        uploadAttachment.setId(note.getCid());
                        uploadAttachment.setFrom(ListRequestCodes.requestCode1);
                        uploadAttachment.setAttachmentType(26);
                        // The enqueue call is posted to mainHandler instead of being made on this
                        // background thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                VoiceUploadManager.getInstance(context).enqueueVoice(uploadAttachment);
                            }
                        });
                        flag_attachment = true;
                    } else {
                        attachment.getAtt_voice().setLocal_Path(null);
                    }
                } else if (attachment.getAttachmentType() == 29) {
                    // Type 29 is read through the video accessor, with the same skip rule as
                    // voice.
                    if (attachment.getAtt_video() == null || attachment.getAtt_video().getStatus() == 2) {
                        continue;
                    }
                    // A video that already has objectId2, or has no file path, needs no upload:
                    // its file path is cleared and the loop moves on.
                    if (!TextUtils.isEmpty(attachment.getAtt_video().getObjectId2()) || TextUtils.isEmpty(attachment.getAtt_video().getFile_path())) {
                        attachment.getAtt_video().setFile_path(null);
                        continue;
                    }

                    final UploadAttachment uploadAttachment = new UploadAttachment();
                    uploadAttachment.setAttachment(attachment);
                    uploadAttachment.setIsUploaded(0);
                    uploadAttachment.setId(note.getCid());
                    uploadAttachment.setFrom(ListRequestCodes.requestCode1);
                    uploadAttachment.setAttachmentType(29);
                    mainHandler.post(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void run() {
                            VideoUploadManager.getInstance(context).enqueueUpload(uploadAttachment);
                        }
                    });
                    flag_attachment = true;
                }
            }
        }

        // While any attachment upload is pending, the note itself is not sent. The cid is parked
        // at status 3, the current cid is cleared, and no event is posted for this exit.
        if (flag_attachment) {
            NoteUploadStatusManager.getInstance().addCid(cid, 3);
            NoteUploadStatusManager.getInstance().setCurrentCid("");
            return null;
        }

        //编辑笔记不处理图片，默认上传成功
        if (note.getEditorData() != null) {
            // Notes with editor data are marked picture-uploaded without running uploadNoteImages;
            // plain notes record 1 or 0 from that upload.
            note.setPicture_uploaded(1);
        } else {
            boolean uploadImageSuccess = uploadNoteImages(note);

            LogDecryptor.showNote(context.getApplicationContext(), "---NoteUploadLoader----uploadImageSuccess=====" + uploadImageSuccess);

            int isPicUpload = uploadImageSuccess ? 1 : 0;
            note.setPicture_uploaded(isPicUpload);
        }

        TData<String> result = new TData<>();
        String errorMsg = null;
        String jsonStr = "";
        // These values are captured before the edit-status-4 override below. So notebookCid and
        // top in the form come from the note as it was here, while sort is read after the
        // override.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String notebookCid = note.getNotebookCid();
        String title = note.getTitle();
        String content = note.getContent();
        int top = note.getTop();

        // Images are parsed out of the plain content text; only the ones that carry an image URL
        // are sent, in files_url below.
        ContentItems contentItems = new ContentItems(context);
        contentItems.setContentText(note.getContent());
        List<NoteImage> imageList = contentItems.getNoteImages();

        String uploadUrl = ApiUrls.uploadNoteUrl(cid);

        Map<String, String> postParams = new HashMap<>();
        Note oldNote = NoteDao.getInstance(context).getNote(note.getCid());
        // For edit status 4, the notebook, top flag and sort are restored from the stored row with
        // the same cid.
        if (oldNote != null && oldNote.getEditStatus() == 4) {
            note.setNotebookCid(oldNote.getNotebookCid());
            note.setTop(oldNote.getTop());
            note.setSort(oldNote.getSort());
        }
        // puid is left out when empty. The other optional strings fall back to defaults so the
        // form always carries them: notebookCid becomes "0", and title, content, attachment and
        // tag become empty strings.
        if (!StringUtils.isEmpty(puid)) {
            postParams.put("puid", puid);
        }
        postParams.put("version", note.getVersion() + "");

        if (!StringUtils.isEmpty(notebookCid)) {
            postParams.put("notebookCid", notebookCid);
        } else {
            postParams.put("notebookCid", "0");
        }
        if (!StringUtils.isEmpty(title)) {
            postParams.put("title", title);
        } else {
            postParams.put("title", "");
        }
        if (!StringUtils.isEmpty(content)) {
            postParams.put("content", content);
        } else {
            postParams.put("content", "");
        }
        EditorData editorData = note.getEditorData();
        // describes and rtf_content are sent only for notes with editor data.
        if (editorData != null) {
            if (!TextUtils.isEmpty(editorData.getDescribe())) {
                postParams.put("describes", editorData.getDescribe());
            } else {
                postParams.put("describes", "");
            }
            if (!TextUtils.isEmpty(editorData.getContent())) {
                postParams.put("rtf_content", editorData.getContent());
            } else {
                postParams.put("rtf_content", "");
            }
        }
        if (note.getAttachments() != null) {
            postParams.put("attachment", note.getAttachments());
        } else {
            postParams.put("attachment", "");
        }
        postParams.put("top", top + "");
        postParams.put("category", note.getCategory() + "");
        postParams.put("sort", note.getSort() + "");
        postParams.put("isRtf", note.getIsRtf() + "");
        // Edit status 4 forces action 2; any other status sends the note's own action.
        if (note.getEditStatus() == 4) {
            postParams.put("action", "2");
        } else {
            postParams.put("action", note.getAction() + "");
        }
        postParams.put("resourcesType", note.getResourcesType() + "");
        postParams.put("resourcesId", note.getResourcesId());
        // extension is omitted for category 2.
        if (note.getCategory() != 2) {
            postParams.put("extension", note.getExtension());
        }
        postParams.put("transInfo", note.getTransInfo());
        if (!StringUtils.isEmpty(note.getTag())) {
            postParams.put("tag", note.getTag());
        } else {
            postParams.put("tag", "");
        }
        // Edit status 2 is sent as delete=1; every other status is sent as delete=0.
        postParams.put("delete", note.getEditStatus() == 2 ? "1" : "0");
        // Starts true, so any path that does not reach a successful reply, including an exception,
        // reports failure in the result.
        boolean hasError = true;
        try {

            JSONObject resultJson;
            List<NoteImage> unuploadImageList = new ArrayList<>();
            // files_url maps each image code to its URL as a JSON object string, e.g.
            // {"c1":"url1"} for a single image with code c1. Images without a URL are left out,
            // and an empty image list sends an empty string.
            if (imageList != null && imageList.size() > 0) {
                JSONObject imgsJson = new JSONObject();
                for (NoteImage noteImage : imageList) {
                    if (TextUtils.isEmpty(noteImage.getImgUrl())) {
                        unuploadImageList.add(noteImage);
                    } else {
                        imgsJson.put(noteImage.getCode(), noteImage.getImgUrl());
                    }
                }
                postParams.put("files_url", NBSJSONObjectInstrumentation.toString(imgsJson));
            } else {
                postParams.put("files_url", "");
            }
            // Blocking form post. An empty reply marks the cid failed and returns null instead of
            // a result object.
            String serverResponse = HttpHelper.postFields(uploadUrl, postParams);
            LogDecryptor.showPersistentNote(context.getApplicationContext(), "---NoteUploadLoader----serverResponse=====" + serverResponse, "note");
            if (TextUtils.isEmpty(serverResponse)) {
                NoteUploadStatusManager.getInstance().addCid(cid, 2);
                NoteUploadStatusManager.getInstance().setCurrentCid("");
                EventBus.getDefault().post(new NoteUploadEvent(cid, 2));
                return null;
            }
            jsonStr = serverResponse;
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Any result other than 1 keeps the failure path and carries the server's errorMsg
            // into the returned object.
            if (jsonObject.optInt("result", 0) != 1) {
                errorMsg = jsonObject.optString("errorMsg");
            } else {
                status = 1;
                resultJson = jsonObject.optJSONObject("data");
                // An empty action is a normal save: the server's version and update time are
                // stored, action and isNormalSave are reset to 0, image records from imgs are
                // cached, and the note is saved.
                String action = resultJson.optString("action");
                hasError = false;
                if (TextUtils.isEmpty(action)) {
                    int version = resultJson.optInt("version");
                    long updateTime = resultJson.optLong("updateTime");
                    note.setVersion(version);
                    note.setUpdateTime(updateTime);
                    note.setAction(0);
                    note.setIsNormalSave(0);
                    JSONArray jsonArray = resultJson.optJSONArray("imgs");
                    saveImagesFromJson(jsonArray);
                    noteDao.saveNoteAuto(note);
                } else if ("update".equals(action)) {
                    String noteJson = resultJson.optString("note");
                    // The server copy arrives as a JSON string and is parsed with the shared Gson.
                    // It takes over this note's picture-uploaded flag and attachment titles before
                    // saving; a copy without a cid is ignored.
                    Note newNote = NBSGsonInstrumentation.fromJson(GsonProvider.getGson(), noteJson, Note.class);
                    if (newNote != null && !TextUtils.isEmpty(newNote.getCid())) {
                        newNote.setPicture_uploaded(note.getPicture_uploaded());
                        newNote.setAttachTitles(note.getAttachTitles());
                        saveNote(newNote);
                    }
                } else if ("delete".equals(action)) {
                    noteDao.deleteNote(note);
                } else if ("check".equals(action)) {
                    notebookCid = note.getNotebookCid();
                    if (notebookDao.exist(notebookCid)) {
                        hasError = true;
                    } else {
                        noteDao.deleteNote(note);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The returned result and the registry are decided separately: the result follows
        // hasError, while the registry and the event follow status.
        if (!hasError) {
            result.setResult(1);
        } else {
            result.setResult(0);
            result.setErrorMsg(errorMsg);
        }
        // Success removes the cid from the registry rather than storing 1; any other outcome
        // stores 2 and clears the current cid. The event carries the final status either way.
        if (status == 1) {
            NoteUploadStatusManager.getInstance().removeCid(cid);
        } else {
            NoteUploadStatusManager.getInstance().addCid(cid, 2);
            NoteUploadStatusManager.getInstance().setCurrentCid("");
        }
        EventBus.getDefault().post(new NoteUploadEvent(cid, status));
        return result;
    }

    /**
     * Logged in means a non-empty uid other than the literal "guest".
     */
    private boolean isLoggedIn() {
        String uid = AccountManager.getInstance().getAccount().getUid();
        return !TextUtils.isEmpty(uid) && !"guest".equals(uid);
    }

    /**
     * 保存笔记
     *
     * @param note
     */
    private void saveNote(Note note) {
        // Saves the note first and then updates its image records through downloadNoteImages.
        if (note == null) {
            return;
        }
        noteDao.saveNoteAuto(note);
        downloadNoteImages(note);
    }


    /**
     * 上传笔记图片
     *
     * @param note
     * @return
     */
    private boolean uploadNoteImages(Note note) {
        // Uploads, one at a time, the images in the plain content that have no URL yet, and
        // returns false if any of them failed. Images without a local path, and images whose
        // compression gave no path, are skipped without counting as failures. Later images are
        // still tried after a failure.
        ContentItems contentItems = new ContentItems(context);
        contentItems.setContentText(note.getContent());
        List<NoteImage> imageList = contentItems.getNoteImages();
        if (imageList.isEmpty()) {
            return true;
        }
        List<NoteImage> unuploadImageList = new ArrayList<>();
        if (imageList != null && imageList.size() > 0) {
            for (NoteImage noteImage : imageList) {
                if (TextUtils.isEmpty(noteImage.getImgUrl())) {
                    unuploadImageList.add(noteImage);
                }
            }
        }
        if (unuploadImageList.isEmpty()) {
            return true;
        }
        boolean success = true;
        while (unuploadImageList.size() > 0) {
            // Images are taken from the front of the working list until it is empty.
            NoteImage img = unuploadImageList.get(0);
            unuploadImageList.remove(0);
            if (TextUtils.isEmpty(img.getLocalPath())) {
                continue;
            }
            LogDecryptor.showNote(context.getApplicationContext(), "---NoteUploadLoader----uploadNoteImage---------uploadNoteImage=====" + img.getLocalPath());
            try {
                File file = new File(img.getLocalPath());
                // A missing source file counts as a failure.
                if (!file.exists()) {
                    success = false;
                    continue;
                }
                // Only images not flagged for original upload and larger than 200 KB (204800
                // bytes) are compressed. For example, a 307200-byte file is replaced by its
                // compressed copy, and that copy's path is stored on the image.
                if (!img.isUploadOriginal() && file.length() > 200 * 1024) {
                    String imagePath = ImageUtils.compressImageFile(img.getLocalPath());
                    //图片压缩
                    if (TextUtils.isEmpty(imagePath)) {
                        continue;
                    }
                    file = new File(imagePath);
                    if (!file.exists()) {
                        LogDecryptor.showNote(context.getApplicationContext(), "---NoteUploadLoader----uploadNoteImage---------" + "!file.exists()");
                        success = false;
                        continue;
                    }
                    img.setLocalPath(imagePath);
                }
                LogDecryptor.showNote(context.getApplicationContext(), "---NoteUploadLoader----uploadNoteImage---------" + "file=====" + file.getPath());
                //图片上传
                String upResult = ImageUploadUtil.uploadEditorImage(context, img, null);
                // A non-empty reply counts as success and skips the failure mark; an empty reply
                // or an exception falls through to success = false.
                if (!TextUtils.isEmpty(upResult)) {
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            success = false;
        }
        return success;
    }

    /**
     * 本地笔记图片
     *
     * @param note
     */
    public void downloadNoteImages(Note note) {
        // Records a local path for each image in the note's image list by passing it to
        // cacheImage.
        if (note == null) {
            return;
        }
        List<NoteImage> imageList = note.getImgs();
        if (imageList != null) {
            for (NoteImage image : imageList) {
                cacheImage(image);
            }
        }
    }

    /**
     * 保存图片信息
     *
     * @param json
     */
    private void saveImagesFromJson(JSONArray json) {
        // Each array element is turned into a NoteImage through Gson by way of its JSON string,
        // then passed to cacheImage.
        if (json == null || json.length() == 0) {
            return;
        }
        for (int i = 0; i < json.length(); i++) {
            JSONObject object = json.optJSONObject(i);
            NoteImage image = NBSGsonInstrumentation.fromJson(GsonProvider.getGson(), NBSJSONObjectInstrumentation.toString(object), NoteImage.class);
            cacheImage(image);
        }
    }

    /**
     * 保存图片到本地
     *
     * @param image
     */
    private void cacheImage(NoteImage image) {
        // Images without a code are ignored, because the code is the key into the image table.
        if (image == null) {
            return;
        }
        String code = image.getCode();
        if (TextUtils.isEmpty(code)) {
            return;
        }
        NoteImage existImage = imageDao.getById(code);
        // An existing row with a different URL passes its local path on to the new record, which
        // is then saved; with the same URL the stored row is used as it is. In both cases, a local
        // path that points at an existing file ends the method.
        if (existImage != null) {
            if (!TextUtils.equals(image.getImgUrl(), existImage.getImgUrl())) {
                image.setLocalPath(existImage.getLocalPath());
                imageDao.saveOrUpdate(image);
            } else {
                image = existImage;
            }
            String imagePath = image.getLocalPath();
            if (!TextUtils.isEmpty(imagePath) && new File(imagePath).isFile()) {
                return;
            }
        }
        // Reached for new images, or when the known path has no file behind it: a path is derived
        // from the URL and the record is saved with it.
        String imageUrl = image.getImgUrl();
        String savePath = PathUtils.getLocalPath(imageUrl);
        image.setLocalPath(savePath);
        File file = new File(savePath);
        imageDao.saveOrUpdate(image);
        if (file.isFile()) {
            return;
        }
    }

    /**
     * 获取旋转角度
     *
     * @param path
     * @return
     */
    public static int getExifRotation(String path) {
        // Returns 90, 180 or 270 for the matching EXIF rotate tags, and 0 for any other
        // orientation, for a missing file, or when reading fails.
        int degree = 0;
        try {
            File fImage = new File(path);
            if (fImage.isFile() && fImage.exists()) {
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
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Reads only the header and drops the first six characters of the MIME type, so "image/png"
     * becomes "png"; a file that cannot be decoded yields an empty string.
     */
    private String getImageExtension(String srcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(srcPath, options);
        String mimeType = options.outMimeType;
        return TextUtils.isEmpty(mimeType) ? "" : mimeType.substring(6, mimeType.length());
    }

    /**
     * 图片压缩
     *
     * @param src
     * @param fileName
     * @return
     */
    private ByteArrayOutputStream compressBitmap(Bitmap src, String fileName) {
        // PNG input is re-encoded as PNG, and JPEG and every other type become JPEG, all at
        // quality 80.
        String type = getImageExtension(fileName);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (TextUtils.equals(type, "png")) {
            src.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        } else if (TextUtils.equals(type, "jpeg")) {
            src.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        } else {
            src.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        }
        return byteArrayOutputStream;
    }

    /**
     * 图片缩放
     *
     * @param src
     * @return
     */
    private Bitmap scaleBitmap(Bitmap src) {
        // Scales the bitmap so its shorter edge equals MAX_IMAGE_EDGE when that edge is larger. A
        // 4000x3000 bitmap is scaled to height 1920, a 3000x4000 one to width 1920, and a square
        // uses the width branch. Smaller bitmaps are returned unchanged.
        if (src == null)
            return null;

        Bitmap bitmap = null;
        int width = src.getWidth();
        int height = src.getHeight();
        if (height < width) {
            if (height > MAX_IMAGE_EDGE) {
                bitmap = BitmapUtils.scaleToHeight(src, MAX_IMAGE_EDGE);
                src = bitmap;
            }
        } else {
            if (width > MAX_IMAGE_EDGE) {
                bitmap = BitmapUtils.scaleToWidth(src, MAX_IMAGE_EDGE);
                src = bitmap;
            }
        }
        return src;
    }

    /**
     * 解析(缩放)bitmap
     *
     * @return
     */
    public Bitmap decodeSampledBitmap(String path) {

        // The first pass reads only the dimensions. The second pass decodes with a sample size
        // equal to the shorter edge divided by MAX_IMAGE_EDGE in integer division: 6000x4000 gives
        // 4000/1920 = 2, while 4000x3000 gives 3000/1920 = 1, so no subsampling.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(path, options);

        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        if (height < width) {
            if (height > MAX_IMAGE_EDGE) {
                inSampleSize = height / MAX_IMAGE_EDGE;
            }
        } else {
            if (width > MAX_IMAGE_EDGE) {
                inSampleSize = width / MAX_IMAGE_EDGE;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return NBSBitmapFactoryInstrumentation.decodeFile(path, options);
    }
}
