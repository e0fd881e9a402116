/*
 * Rewrites editor HTML from EditorData records. Each method parses the string with Jsoup, edits
 * its img or cid elements, and serializes the body back without pretty printing. Inline base64
 * images become files named by the MD5 of their data URI, and local images are matched to
 * NoteImage rows through findImage. Remote images are either cached by posting an
 * ImageDownloadTask to the main handler, or replaced by uploaded URLs, asynchronously in
 * uploadImagesInHtml and synchronously in processHtmlImages and uploadImagesAndGetSources. Audio
 * and video attachments are queued for upload on the main thread. One lazily created instance
 * holds the application context.
 */
package app.live;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.NoteImage;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.common.file.PathUtils;
import app.imaging.GsonProvider;
import app.util2.LogDecryptor;
import app.util2.Md5Utils;
import app.util2.StringUtils3;
import app.attachment.UploadAttachmentListener;
import app.window.controller.ServiceHub;
import app.database2.NoteImageDao;
import app.datalist.BaseManager;
import app.datalist.ListRequestCodes;
import app.datalist.ThreadPools;
import app.image3.ImageUploadUtil;
import app.image3.ImageUtils;
import app.editor.db.EditorDataDao;
import app.editor.db.EditorDataDraftDao;
import editor.holder.NoteImageHolder;
import editor.holder.NoteImageIndexHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@NBSInstrumented
public class HtmlEditorManager extends BaseManager {
    /**
     * Set on the first getInstance call and never reset. The constructor stays public, so other
     * instances can still exist beside it.
     */
    public static HtmlEditorManager instance = null;
    /**
     * Bound to the main looper. Attachment uploads and ImageDownloadTask runs are posted here, so
     * they run only after the posting method has returned.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared with ImageLoadTarget, which runs each FileCopyTask on it so downloaded files are
     * copied outside the loader callback.
     */
    public static Executor executor = ThreadPools.getExecutor();

    public HtmlEditorManager(Context context) {
        super(context);
    }

    // 供同包的图片下载任务取得Context
    static Context getImageContext(HtmlEditorManager manager) {
        return manager.context;
    }

    /**
     * The context of the first call wins, and later calls return the same object whatever context
     * they pass. Only the application context is kept, so the static field holds no Activity.
     */
    public static HtmlEditorManager getInstance(Context context) {
        if (instance == null) {
            instance = new HtmlEditorManager(context.getApplicationContext());
        }
        return instance;
    }


    /**
     * 使用本地路径，上传附件
     *
     * @param editorData
     * @param id
     * @return
     */
    public boolean uploadAttachments(final EditorData editorData, final String id, final UploadAttachmentListener listener) {
        // Returns true when at least one upload was posted. It returns false for null data, for a
        // null or empty list, or when every attachment is skipped; attachments whose type is
        // neither 26 nor 29 are ignored.
        if (editorData == null) return false;
        List<Attachment> attachmentList = editorData.getAttachmentList();
        boolean isUploading = false;
        if (attachmentList != null && !attachmentList.isEmpty()) {
            for (final Attachment attachment : attachmentList) {
                if (attachment.getAttachmentType() == 26) {
                    //已上传或没有本地录音的，置空Local_Path后跳过
                    if (!TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2())
                            || TextUtils.isEmpty(attachment.getAtt_voice().getLocal_Path())) {
                        // Skipping also clears the path on the attachment itself, so an entry with
                        // a non-empty objectId2 leaves here without a local path even though no
                        // upload starts.
                        attachment.getAtt_voice().setLocal_Path(null);
                        continue;
                    }
                    // The request is marked not yet uploaded and carries the record id passed in
                    // plus a fixed request code, so the upload helper can route the result.
                    final UploadAttachment uploadAttachment = new UploadAttachment();
                    uploadAttachment.setAttachment(attachment);
                    uploadAttachment.setIsUploaded(0);
                    uploadAttachment.setId(id);
                    uploadAttachment.setFrom(ListRequestCodes.requestCode47);
                    uploadAttachment.setAttachmentType(26);
                    // The helper calls run on the main thread after this method returns, so a true
                    // result means the uploads are queued, not started or finished.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ServiceHub.getDalneTiaHelper().addUploadListener(listener);
                            ServiceHub.getDalneTiaHelper().startUpload(uploadAttachment);
                        }
                    });
                    isUploading = true;
                } else if (attachment.getAttachmentType() == 29) {
                    //已上传或没有本地视频的，置空File_path后跳过
                    if (!TextUtils.isEmpty(attachment.getAtt_video().getObjectId2())
                            || TextUtils.isEmpty(attachment.getAtt_video().getFile_path())) {
                        attachment.getAtt_video().setFile_path(null);
                        continue;
                    }
                    // Same request as the branch for type 26, but with a different request code,
                    // and it is handed to startVideoUpload.
                    final UploadAttachment uploadAttachment = new UploadAttachment();
                    uploadAttachment.setAttachment(attachment);
                    uploadAttachment.setIsUploaded(0);
                    uploadAttachment.setId(id);
                    uploadAttachment.setFrom(ListRequestCodes.requestCode1);
                    uploadAttachment.setAttachmentType(29);
                    mainHandler.post(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void run() {
                            ServiceHub.getDalneTiaHelper().removeUploadListener(listener);
                            ServiceHub.getDalneTiaHelper().startVideoUpload(uploadAttachment);
                        }
                    });
                    isUploading = true;
                }
            }
            // Both returns give the same flag; it becomes true only where a post was made.
            return isUploading;
        }
        return isUploading;
    }

    /**
     * 更新附件至html内容
     *
     * @param code
     * @param attachment
     */
    public EditorData updateTopicAttachment(String code, Attachment attachment) {
        // Reads the record from the draft table by code. Returns null when no record exists.
        // Returns the record unchanged when its content is blank, the attachment is null, or no
        // element has a cid attribute equal to attachment.getCid(). The result is not saved back
        // to the table here.
        EditorData editorData = null;
        EditorDataDraftDao editorDataDraftDao = EditorDataDraftDao.getInstance(context);
        editorData = editorDataDraftDao.getById(code);
        if (editorData == null) return null;
        String textContent = editorData.getContent();
        if (StringUtils3.isBlank(textContent) || attachment == null) return editorData;
        String attCid = attachment.getCid();
        Document document = Jsoup.parseBodyFragment(textContent);
        ArrayList<Element> attachmentList = document.getElementsByAttributeValue("cid", attCid);
        if (attachmentList == null || attachmentList.isEmpty()) return editorData;
        //处理音、视频
        if (attachment.getAtt_video() != null) {
            // The local path is cleared on the passed attachment before it is serialized, so
            // neither the JSON in the HTML nor the stored list keeps it. Video is checked first,
            // so an attachment with both parts only loses the video path.
            attachment.getAtt_video().setFile_path(null);
        } else if (attachment.getAtt_voice() != null) {
            attachment.getAtt_voice().setLocal_Path(null);
        }

        for (Element e : attachmentList) {
            String attJson = "";
            try {
                // The same JSON is built once per matching element. If serialization throws,
                // attJson stays empty and that element is left untouched.
                attJson = GsonProvider.getGson().toJson(attachment);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (!StringUtils3.isBlank(attJson)) {
                // Each matching element gets id equal to the cid and the full attachment JSON in
                // its name attribute; any existing id or name is overwritten.
                e.attr("id", attachment.getCid());
                e.attr("name", attJson);
            }
        }
        Document.OutputSettings outputSettings = document.outputSettings();
        // Without this, Jsoup would re-indent the fragment and add line breaks to the stored
        // content.
        outputSettings.prettyPrint(false);
        editorData.setContent(document.body().html());
        ArrayList<Attachment> listAtt = editorData.getAttachmentList();//编辑内容存的附件
        // Replaces only the first entry whose cid equals the attachment's, keeping its position.
        // If none matches, the list is left as it was and the attachment is not appended.
        for (int i = 0; i < listAtt.size(); i++) { //更新附件信息
            Attachment ltmp = listAtt.get(i);
            String lcid = ltmp.getCid();
            if (StringUtils3.isEqual(attCid, lcid)) {
                listAtt.remove(i);
                listAtt.add(i, attachment);
                break;
            }
        }
        editorData.setAttachmentList(listAtt);
        return editorData;
    }

    /**
     * 更新附件至动态的html内容
     *
     * @param code
     * @param attachment
     */
    public EditorData updateNoteAttachment(String code, Attachment attachment) {
        // Same steps as updateTopicAttachment, but the record is read from EditorDataDao instead
        // of the draft table; again nothing is saved here.
        EditorData editorData = null;
        EditorDataDao editorDataDao = EditorDataDao.getInstance(context);
        editorData = editorDataDao.getById(code);
        if (editorData == null) return null;
        String textContent = editorData.getContent();
        if (StringUtils3.isBlank(textContent) || attachment == null) return editorData;
        String attCid = attachment.getCid();
        Document document = Jsoup.parseBodyFragment(textContent);
        ArrayList<Element> attachmentList = document.getElementsByAttributeValue("cid", attCid);
        if (attachmentList == null || attachmentList.isEmpty()) return editorData;
        //处理音、视频
        if (attachment.getAtt_video() != null) {
            attachment.getAtt_video().setFile_path(null);
        } else if (attachment.getAtt_voice() != null) {
            attachment.getAtt_voice().setLocal_Path(null);
        }

        for (Element e : attachmentList) {
            String attJson = "";
            try {
                attJson = GsonProvider.getGson().toJson(attachment);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (!StringUtils3.isBlank(attJson)) {
                e.attr("id", attachment.getCid());
                e.attr("name", attJson);
            }
        }
        Document.OutputSettings outputSettings = document.outputSettings();
        outputSettings.prettyPrint(false);
        editorData.setContent(document.body().html());
        ArrayList<Attachment> listAtt = editorData.getAttachmentList();//编辑内容存的附件
        for (int i = 0; i < listAtt.size(); i++) { //更新附件信息
            Attachment ltmp = listAtt.get(i);
            String lcid = ltmp.getCid();
            if (StringUtils3.isEqual(attCid, lcid)) {
                listAtt.remove(i);
                listAtt.add(i, attachment);
                break;
            }
        }
        editorData.setAttachmentList(listAtt);
        return editorData;
    }

    /**
     * Returns null for a null record or blank content. Otherwise returns the content after
     * processImages, which also stores the remote image list on editorData.
     */
    public String processContent(EditorData editorData) {
        if (editorData == null || StringUtils3.isBlank(editorData.getContent())) {
            return null;
        }
        return processImages(editorData, editorData.getContent());
    }

    /**
     * Prepares HTML for display. Data URIs become local files, remote images are pointed at
     * existing local copies or queued for download into the cache, and each image without an
     * objectid gets one. EventBus events go out for every objectid assigned and for sources that
     * are neither remote nor local. Returns null for blank input and the input unchanged if
     * anything throws.
     */
    public String processImages(EditorData editorData, String htmlData) {
        if (StringUtils3.isBlank(htmlData)) {
            return null;
        }
        try {
            Document document = Jsoup.parseBodyFragment(htmlData);
            ArrayList<Element> imgList = document.select("img");
            ArrayList<String> mImgList = new ArrayList<String>();
            String url = "";
            String code = "";
            if (imgList != null && imgList.size() > 0) {
                for (int i = 0; i < imgList.size(); i++) {
                    Element ele = imgList.get(i);
                    String path = ele.attr("src");
                    if (!StringUtils3.isBlank(path)) {
                        // Example: src 'data:image/jpeg;base64,AAAA' gives ext 'jpeg' and
                        // base64Data 'AAAA'. The type must be three or four word characters
                        // followed directly by ';base64,', so any other form keeps its src as is.
                        Pattern pattern = Pattern.compile("^data:image/(\\w{3,4});base64,");
                        Matcher matcher = pattern.matcher(path);
                        if (matcher.find()) {
                            String ext = matcher.group(1);
                            String base64Data = path.substring(matcher.end());
                            // The file name is the MD5 of the whole data URI, so the same inline
                            // image always maps to the same file, and a file already present is
                            // reused rather than rewritten. If the write fails, src and path keep
                            // the data URI.
                            String name = Md5Utils.md5Hex(path);
                            String path2 = PathUtils.buildLocalPath(name + "." + ext);
                            if (!StringUtils3.isBlank(path2)) {
                                File file2 = new File(path2);
                                if (file2.exists()) {
                                    ele.attr("src", path2);
                                    path = path2;
                                } else {
                                    if (ImageUtils.writeBase64ToFile(base64Data, path2)) {
                                        ele.attr("src", path2);
                                        path = path2;
                                    }
                                }
                            }
                        }
                    }
                    // A file produced by the step above does not start with http, so it moves on
                    // to the else-if below.
                    if (!StringUtils3.isBlank(path) && path.startsWith("http")) {
                        if (path.contains("site.example")) {    //转化为原图地址
                            // Rewrites the first size segment between slashes to 'origin', so a
                            // segment '/800_600cQ50/' becomes '/origin/'. Each number needs at
                            // least two digits and no leading zero, so '/8_6/' stays as it is.
                            Pattern pattern = Pattern.compile("(?<=/)[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*(?=/)");    // Pattern匹配的正则表达式
                            Matcher mat = pattern.matcher(path);
                            path = mat.replaceFirst("origin");
                        }
                        // Collects the rewritten URL whether or not a local copy is found; this
                        // list is stored on editorData at the end.
                        mImgList.add(path);
                        code = ele.attr("objectid");
                        // findImage uses the objectid when present, and the URL only when the
                        // objectid is empty.
                        NoteImage noteImage = findImage(code, path, null);
                        if (noteImage != null) {
                            String localPath = noteImage.getLocalPath();
                            if (!StringUtils3.isEmpty(localPath) && !StringUtils3.isEmpty(localPath)) {
                                // rotateImageFile returns the path to use. When it differs from
                                // the stored one, the record is saved with the new path so later
                                // lookups find it.
                                String filePath = ImageUtils.rotateImageFile(localPath);
                                if (!StringUtils3.isBlank(filePath) && !StringUtils3.isEqual(filePath, localPath)) {
                                    noteImage.setLocalPath(filePath);
                                    saveImage(noteImage);
                                }
                                File file2 = new File(filePath);
                                if (file2.isFile()) {
                                    ele.attr("src", "file://" + file2.getAbsolutePath());//更改img的SRC的值
                                    //加上链接直接替换为本地图片并且没有noteId
                                    if (StringUtils3.isEmpty(code)) {
                                        // An objectid is written only when the element had none,
                                        // and the NoteImageHolder event announces that new link
                                        // between element and record.
                                        if (!StringUtils3.isEmpty(noteImage.getCode())) {
                                            ele.attr("objectid", noteImage.getCode());
                                            EventBus.getDefault().post(new NoteImageHolder(noteImage));
                                        }
                                    }
                                    continue;
                                }
                            }
                        }
                        url = path;
                        // The cache path is derived from the URL. It replaces any local path the
                        // record had, including one whose file was missing.
                        String localPath = PathUtils.buildCachePath(path);
                        if (noteImage == null) {
                            // A new record keeps the element's objectid, which may be empty; the
                            // next step then gives it a random UUID so the row and the element
                            // share a key.
                            noteImage = new NoteImage();
                            noteImage.setImgUrl(path);//设置远程地址
                            noteImage.setCode(code);
                        }
                        if (StringUtils3.isEmpty(noteImage.getCode())) {
                            noteImage.setCode(UUID.randomUUID().toString());
                        }
                        noteImage.setLocalPath(localPath);
                        // The row is saved before any download starts, so it exists even if the
                        // download fails; ImageLoadTarget may then delete it.
                        NoteImageDao.getInstance(context).saveOrUpdate(noteImage);

                        if (StringUtils3.isEmpty(code)) {
                            ele.attr("objectid", noteImage.getCode());
                            EventBus.getDefault().post(new NoteImageHolder(noteImage));
                        }

                        //下载远程图片
                        if (!StringUtils3.isBlank(localPath)) {
                            //缓存本地图片
                            File file2 = new File(localPath);
                            if (!file2.isFile()) {
                                // Downloads only when the cache file is missing. The task runs
                                // later on the main thread and carries the loop index i, which
                                // identifies the image in a failure event.
                                mainHandler.post(new ImageDownloadTask(HtmlEditorManager.this, url, localPath, noteImage, i));
                            }
                        }
                    } else if (StringUtils3.isBlank(path) || !path.startsWith("file://") && !path.startsWith("/")) {
                        EventBus.getDefault().post(new NoteImageIndexHolder(null, i));
                    }
                }
            }

            if (editorData != null) {
                // Replaces the record's image list with the remote URLs gathered above, in
                // document order.
                editorData.setImgList(mImgList);
            }
            document.outputSettings().prettyPrint(false);
            return document.body().html();
        } catch (Exception e) {
            e.printStackTrace();
            return htmlData;
        }
    }

    /**
     * Gives the image a random UUID code if it has none, then saves it.
     */
    private void saveImage(NoteImage image) {
        if (StringUtils3.isEmpty(image.getCode())) {
            image.setCode(UUID.randomUUID().toString());
        }
        NoteImageDao.getInstance(context).saveOrUpdate(image);
    }

    /**
     * Uses only the first non-empty key, in the order code, URL, local path, and never falls back
     * to the next one. A code with no row therefore returns null even when a row matches the URL.
     * Returns null when all three keys are empty.
     */
    private NoteImage findImage(String code, String url, String localPath) {
        NoteImageDao noteImageDao = NoteImageDao.getInstance(context);
        if (!StringUtils3.isEmpty(code)) {
            return noteImageDao.getById(code);
        } else if (!StringUtils3.isEmpty(url)) {
            return noteImageDao.getByUrl(url);
        } else if (!StringUtils3.isEmpty(localPath)) {
            return noteImageDao.getByLocalPath(localPath);
        }
        return null;
    }

    /**
     * Replaces local images with uploaded URLs and reports through the callback. onSuccess
     * receives the rewritten HTML and every image URL collected; onFailure means an upload failed
     * or left a URL blank. Blank html or a null callback returns without any callback. When
     * nothing needs uploading, the callback runs before this method returns; otherwise it runs
     * from the upload callback.
     */
    public void uploadImagesInHtml(String html, final EditorCallback callback) {
        if (StringUtils3.isBlank(html) || callback == null) {
            return;
        }
        final List<String> imgList = new ArrayList<String>();
        final Document document = Jsoup.parseBodyFragment(html);
        ArrayList<Element> imgElements = document.select("img");
        if (imgElements != null && imgElements.size() > 0) {
            // Two parallel lists: the element at index i is rewritten with the URL of the image at
            // index i, so both must always be added together.
            final Elements imgElementsUploadList = new Elements();
            final List<NoteImage> imgsUploadList = new ArrayList<NoteImage>();
            for (Element ele : imgElements) {
                String path = ele.attr("src");
                LogDecryptor.showNote(context, "---CommonHtmlEditorManager----path1=====" + path);
                if (StringUtils3.isBlank(path)) {
                    continue;
                }
                if (!StringUtils3.isBlank(path)) {
                    Pattern pattern = Pattern.compile("^data:image/(\\w{3,4});base64,");
                    Matcher matcher = pattern.matcher(path);
                    if (matcher.find()) {
                        String ext = matcher.group(1);
                        String base64Data = path.substring(matcher.end());
                        String name = Md5Utils.md5Hex(path);
                        String path2 = PathUtils.buildLocalPath(name + "." + ext);
                        if (!StringUtils3.isBlank(path2)) {
                            File file2 = new File(path2);
                            if (file2.exists()) {
                                ele.attr("src", path2);
                                path = path2;
                            } else {
                                if (ImageUtils.writeBase64ToFile(base64Data, path2)) {
                                    ele.attr("src", path2);
                                    path = path2;
                                }
                            }
                        }
                    }
                }
                LogDecryptor.showNote(context, "---CommonHtmlEditorManager----path2=====" + path);
                String code = ele.attr("objectid");
                LogDecryptor.showNote(context, "---CommonHtmlEditorManager----code=====" + code);
                // For a remote image on another host, a known local copy is used instead, so it
                // takes the local branch below. Without one, the external URL is kept and listed
                // as is.
                if (path.startsWith("http") && !isInternalUrl(path)) {//对于外部链接的图片，如果本地图片存在则优先使用本地
                    NoteImage noteImageExt = findImage(code, path, null);
                    if (noteImageExt != null && !StringUtils3.isEmpty(noteImageExt.getLocalPath())) {
                        path = noteImageExt.getLocalPath();
                    }
                }

                // Anything starting with 'file' or '/' is treated as local. All other sources,
                // including data URIs that could not be written, are kept and added to imgList.
                if (path.startsWith("file") || path.startsWith("/")) {
                    LogDecryptor.showNote(context, "---CommonHtmlEditorManager----path3=====" + path);
                    String uriEncodedPath = Uri.parse(path).getEncodedPath();
                    LogDecryptor.showNote(context, "---CommonHtmlEditorManager----path4=====" + uriEncodedPath);
                    if (StringUtils3.isEmpty(uriEncodedPath)) {
                        continue;
                    }
                    String uriDecodedPath = Uri.decode(uriEncodedPath);
                    LogDecryptor.showNote(context, "---CommonHtmlEditorManager----path5=====" + uriDecodedPath);
                    File file = new File(uriDecodedPath);

                    // Looks up by objectid first, and by the decoded local path only when the
                    // objectid is empty.
                    NoteImage noteImage = findImage(code, null, uriDecodedPath);
                    if (noteImage != null) {
                        String url = noteImage.getImgUrl();
                        // An image already uploaded to the internal host is swapped for its URL,
                        // with no new upload.
                        if (!StringUtils3.isBlank(url) && isInternalUrl(url)) {//找到,且有服务器链接,直接替换
                            ele.attr("src", url);
                            imgList.add(url);
                            if (!StringUtils3.isEmpty(noteImage.getCode())) {
                                ele.attr("objectid", noteImage.getCode());
                            }
                            continue;
                        }
                    }

                    // A local file that does not exist is neither uploaded nor listed, and its src
                    // stays as it was.
                    if (file.isFile()) {
                        if (noteImage == null) {//数据库中没有则直接使用本地文件
                            noteImage = new NoteImage();
                            noteImage.setLocalPath(file.getAbsolutePath());
                        }
                        // The element's objectid overrides the record's code. Unlike
                        // processHtmlImages, no UUID is assigned and no objectid is written here.
                        if (!StringUtils3.isEmpty(code)) {
                            noteImage.setCode(code);
                        }

                        imgElementsUploadList.add(ele);
                        imgsUploadList.add(noteImage);
                    } else {
                        LogDecryptor.showNote(context, "---CommonHtmlEditorManager----!file.isFile()=====");
                    }
                } else {
                    imgList.add(path);
                }
            }

            // The return below keeps the final synchronous onSuccess from also running, so the
            // callback fires once per call.
            if (imgsUploadList.size() > 0) {
                ImageUploadUtil.uploadEditorImages(context, imgsUploadList, new ImageUploadUtil.UploadListCallback() {
                    @Override
                    public void onSuccess(List<String> urls) {
                        LogDecryptor.showNote(context, "---CommonHtmlEditorManager----onUploadSuccess=====");
                        boolean isSuccess = true;
                        // Each image's getImgUrl after the upload decides the result. A single
                        // blank URL makes the whole call fail and discards the document, even
                        // though other elements were already rewritten.
                        for (int i = 0; i < imgElementsUploadList.size(); i++) {
                            Element ele2 = imgElementsUploadList.get(i);
                            NoteImage noteImage = imgsUploadList.get(i);
                            String url = noteImage.getImgUrl();
                            LogDecryptor.showNote(context, "---CommonHtmlEditorManager----onUploadSuccess=====url===" + url);
                            if (!StringUtils3.isBlank(url)) {
                                ele2.attr("src", url);
                                if (imgList != null) {
                                    imgList.add(url);
                                }
                            } else {
                                isSuccess = false;
                            }
                        }
                        LogDecryptor.showNote(context, "---CommonHtmlEditorManager----onUploadSuccess=====isSuccess===" + isSuccess);
                        if (isSuccess) {
                            document.outputSettings().prettyPrint(false).escapeMode();
                            String htmlData = document.body().html();
                            callback.onSuccess(htmlData, imgList);
                        } else {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        LogDecryptor.showNote(context, "---CommonHtmlEditorManager----onUploadFail=====errorMsg===" + errorMsg);
                        callback.onFailure();
                    }
                });
                return;
            }
        }
        // Reached when there are no img elements or no existing local files to upload; the
        // callback then runs synchronously.
        document.outputSettings().prettyPrint(false);
        String htmlData = document.body().html();
        callback.onSuccess(htmlData, imgList);
    }

    /**
     * Synchronous counterpart of uploadImagesInHtml. Each local image is uploaded on the calling
     * thread through ImageUploadUtil.uploadEditorImage and its src replaced with the returned URL.
     * Returns blank input as is, null if any upload gave a blank URL, and otherwise the rewritten
     * HTML.
     */
    public String processHtmlImages(String html) {
        if (StringUtils3.isBlank(html)) return html;
        boolean isSuccess = true;
        final List<String> imgList = new ArrayList<String>();
        Document document = Jsoup.parseBodyFragment(html);
        ArrayList<Element> imgElements = document.select("img");
        if (imgElements != null && imgElements.size() > 0) {
            for (Element ele : imgElements) {
                String path = ele.attr("src");
                LogDecryptor.showNote(context, "---CommonHtmlEditorManager----path1=====" + path);
                if (StringUtils3.isBlank(path)) {
                    continue;
                }
                if (!StringUtils3.isBlank(path)) {
                    Pattern pattern = Pattern.compile("^data:image/(\\w{3,4});base64,");
                    Matcher matcher = pattern.matcher(path);
                    if (matcher.find()) {
                        String ext = matcher.group(1);
                        String base64Data = path.substring(matcher.end());
                        String name = Md5Utils.md5Hex(path);
                        String path2 = PathUtils.buildLocalPath(name + "." + ext);
                        if (!StringUtils3.isBlank(path2)) {
                            File file2 = new File(path2);
                            if (file2.exists()) {
                                ele.attr("src", path2);
                                path = path2;
                            } else {
                                if (ImageUtils.writeBase64ToFile(base64Data, path2)) {
                                    ele.attr("src", path2);
                                    path = path2;
                                }
                            }
                        }
                    }
                }
                LogDecryptor.showNote(context, "---CommonHtmlEditorManager----path2=====" + path);
                String code = ele.attr("objectid");
                LogDecryptor.showNote(context, "---CommonHtmlEditorManager----code=====" + code);
                if (path.startsWith("http") && !isInternalUrl(path)) {//对于外部链接的图片，如果本地图片存在则优先使用本地
                    NoteImage noteImageExt = findImage(code, path, null);
                    if (noteImageExt != null && !StringUtils3.isEmpty(noteImageExt.getLocalPath())) {
                        path = noteImageExt.getLocalPath();
                    }
                }
                if (path.startsWith("file") || path.startsWith("/")) {
                    LogDecryptor.showNote(context, "---CommonHtmlEditorManager----path3=====" + path);
                    String uriEncodedPath = Uri.parse(path).getEncodedPath();
                    LogDecryptor.showNote(context, "---CommonHtmlEditorManager----path4=====" + uriEncodedPath);
                    if (StringUtils3.isEmpty(uriEncodedPath)) {
                        continue;
                    }
                    String uriDecodedPath = Uri.decode(uriEncodedPath);
                    LogDecryptor.showNote(context, "---CommonHtmlEditorManager----path5=====" + uriDecodedPath);
                    File file = new File(uriDecodedPath);

                    NoteImage noteImage = findImage(code, null, uriDecodedPath);
                    if (noteImage != null) {
                        String url = noteImage.getImgUrl();
                        if (!StringUtils3.isBlank(url) && isInternalUrl(url)) {//找到,且有服务器链接,直接替换
                            ele.attr("src", url);
                            imgList.add(url);
                            if (!StringUtils3.isEmpty(noteImage.getCode())) {
                                ele.attr("objectid", noteImage.getCode());
                            }
                            continue;
                        }
                    }

                    if (file.isFile()) {
                        if (noteImage == null) {//数据库中没有则直接使用本地文件
                            noteImage = new NoteImage();
                            noteImage.setLocalPath(file.getAbsolutePath());
                        }
                        // Elements without an objectid get a random UUID, written into the element
                        // as well, so the record and the element stay linked after upload.
                        if (!StringUtils3.isEmpty(code)) {
                            noteImage.setCode(code);
                        } else {
                            noteImage.setCode(UUID.randomUUID().toString());
                            ele.attr("objectid", noteImage.getCode());
                        }
                        // A failed upload marks the result, but the loop continues, so later
                        // images are still uploaded.
                        String url = ImageUploadUtil.uploadEditorImage(context, noteImage, null);
                        if (!StringUtils3.isBlank(url)) {
                            ele.attr("src", url);
                        } else {
                            isSuccess = false;
                        }
                    } else {
                        LogDecryptor.showNote(context, "---CommonHtmlEditorManager----!file.isFile()=====");
                    }
                } else {
                    imgList.add(path);
                }
            }
        }
        document.outputSettings().prettyPrint(false);
        String htmlData = document.body().html();
        // The document is serialized before this check, but on failure only null is returned.
        if (!isSuccess) return null;
        return htmlData;
    }

    /**
     * Needs the leading dot and the trailing slash, so it is stricter than the plain
     * 'site.example' checks in processImages and ImageLoadTarget.
     */
    private boolean isInternalUrl(String url) {
        return url.contains(".site.example/");
    }

    /**
     * onSuccess gets the rewritten body HTML and the image URLs collected; onFailure carries no
     * detail.
     */
    public interface EditorCallback {
        void onSuccess(String content, List<String> imgs);

        void onFailure();
    }

    /**
     * Lists one NoteImage per usable img element. Local files give their row, or a new row holding
     * the path; rows already uploaded are used directly; other sources give their row, or a new
     * row holding the source. A data URI is therefore listed as a record whose URL is the data URI
     * itself, and a local path whose file is missing is left out.
     */
    public List<NoteImage> getImagesFromHtml(String html) {
        final List<NoteImage> imgs = new ArrayList<NoteImage>();
        if (StringUtils3.isBlank(html)) {
            return imgs;
        }

        Document document = Jsoup.parseBodyFragment(html);
        ArrayList<Element> imgElements = document.select("img");
        if (imgElements != null && imgElements.size() > 0) {
            for (Element ele : imgElements) {
                String path = ele.attr("src");
                if (StringUtils3.isBlank(path)) {
                    continue;
                }
                String code = ele.attr("objectid");
                NoteImage noteImage = null;
                // The row found here is reused below when the source stays remote.
                if (path.startsWith("http") && !isInternalUrl(path)) {//对于外部链接的图片，如果本地图片存在则优先使用本地
                    noteImage = findImage(code, path, null);
                    if (noteImage != null && !StringUtils3.isEmpty(noteImage.getLocalPath())) {
                        path = noteImage.getLocalPath();
                    }
                }

                if (path.startsWith("file") || path.startsWith("/")) {
                    // getPath returns the already decoded path, the same result the other methods
                    // reach with getEncodedPath plus Uri.decode.
                    String uriDecodedPath = Uri.parse(path).getPath();
                    if (StringUtils3.isEmpty(uriDecodedPath)) {
                        continue;
                    }
                    File file = new File(uriDecodedPath);

                    // Replaces any row from the external lookup, searching by objectid or by the
                    // decoded path.
                    noteImage = findImage(code, null, uriDecodedPath);
                    if (noteImage != null) {
                        String url = noteImage.getImgUrl();
                        if (!StringUtils3.isBlank(url) && isInternalUrl(url)) {//找到,且有服务器链接,直接替换
                            ele.attr("src", url);
                            imgs.add(noteImage);
                            if (!StringUtils3.isEmpty(noteImage.getCode())) {
                                ele.attr("objectid", noteImage.getCode());
                            }
                            continue;
                        }
                    }

                    if (file.isFile()) {
                        if (noteImage == null) {//数据库中没有则直接使用本地文件
                            noteImage = new NoteImage();
                            noteImage.setLocalPath(file.getAbsolutePath());
                        }
                        if (!StringUtils3.isEmpty(code)) {
                            noteImage.setCode(code);
                        }

                        imgs.add(noteImage);
                    }
                } else {
                    // Internal URLs are never looked up, so they always get a new record holding
                    // only the URL. External ones reuse a row found above when that row had no
                    // local path.
                    if (noteImage == null) {
                        noteImage = new NoteImage();
                        noteImage.setImgUrl(path);
                    }
                    imgs.add(noteImage);
                }
            }
        }
        return imgs;
    }


    /**
     * 处理本地图片
     *
     * @param editorData
     * @param htmlData
     * @return
     */
    public String processLocalImages(EditorData editorData, String htmlData) {
        if (StringUtils3.isBlank(htmlData)) {
            return null;
        }
        try {
            Document document = Jsoup.parseBodyFragment(htmlData);
            ArrayList<Element> imgList = document.select("img");
            ArrayList<String> mImgList = new ArrayList<String>();
            if (imgList != null && imgList.size() > 0) {
                for (int i = 0; i < imgList.size(); i++) {
                    Element ele = imgList.get(i);
                    String path = ele.attr("src");
                    if (!StringUtils3.isBlank(path)) {
                        Pattern pattern = Pattern.compile("^data:image/(\\w{3,4});base64,");
                        Matcher matcher = pattern.matcher(path);
                        if (matcher.find()) {
                            String ext = matcher.group(1);
                            String base64Data = path.substring(matcher.end());
                            String name = Md5Utils.md5Hex(path);
                            String path2 = PathUtils.buildLocalPath(name + "." + ext);
                            if (!StringUtils3.isBlank(path2) && new File(path2).exists()) {
                                ele.attr("src", path2);
                            } else if (ImageUtils.writeBase64ToFile(base64Data, path2)) {
                                ele.attr("src", path2);
                            }
                        }
                    }
                }
            }

            if (editorData != null) {
                editorData.setImgList(mImgList);
            }
            document.outputSettings().prettyPrint(false);
            return document.body().html();
        } catch (Exception e) {
            e.printStackTrace();
            return htmlData;
        }
    }


    /**
     * Uploads the content's local images synchronously, like processHtmlImages. The rewritten HTML
     * is written back into editorData only when every upload returns a URL. Returns an empty list
     * for null data or blank content, and null on any failed upload.
     */
    public List<String> uploadImagesAndGetSources(EditorData editorData) {
        List<String> sources = new ArrayList<>();
        if (editorData == null || StringUtils3.isBlank(editorData.getContent())) return sources;

        boolean isSuccess = true;
        String htmlData = editorData.getContent();
        Document document = Jsoup.parseBodyFragment(htmlData);
        ArrayList<Element> imgElements = document.select("img");
        if (imgElements != null && imgElements.size() > 0) {
            for (Element ele : imgElements) {
                String path = ele.attr("src");
                LogDecryptor.showNote(context, "---CommonHtmlEditorManager----path1=====" + path);
                if (StringUtils3.isBlank(path)) {
                    continue;
                }
                if (!StringUtils3.isBlank(path)) {
                    Pattern pattern = Pattern.compile("^data:image/(\\w{3,4});base64,");
                    Matcher matcher = pattern.matcher(path);
                    if (matcher.find()) {
                        String ext = matcher.group(1);
                        String base64Data = path.substring(matcher.end());
                        String name = Md5Utils.md5Hex(path);
                        String path2 = PathUtils.buildLocalPath(name + "." + ext);
                        if (!StringUtils3.isBlank(path2)) {
                            File file2 = new File(path2);
                            if (file2.exists()) {
                                ele.attr("src", path2);
                                path = path2;
                            } else {
                                if (ImageUtils.writeBase64ToFile(base64Data, path2)) {
                                    ele.attr("src", path2);
                                    path = path2;
                                }
                            }
                        }
                    }
                }
                LogDecryptor.showNote(context, "---CommonHtmlEditorManager----path2=====" + path);
                String code = ele.attr("objectid");
                LogDecryptor.showNote(context, "---CommonHtmlEditorManager----code=====" + code);
                if (path.startsWith("http") && !isInternalUrl(path)) {//对于外部链接的图片，如果本地图片存在则优先使用本地
                    NoteImage noteImageExt = findImage(code, path, null);
                    if (noteImageExt != null && !StringUtils3.isEmpty(noteImageExt.getLocalPath())) {
                        path = noteImageExt.getLocalPath();
                    }
                }
                if (path.startsWith("file") || path.startsWith("/")) {
                    LogDecryptor.showNote(context, "---CommonHtmlEditorManager----path3=====" + path);
                    String uriEncodedPath = Uri.parse(path).getEncodedPath();
                    LogDecryptor.showNote(context, "---CommonHtmlEditorManager----path4=====" + uriEncodedPath);
                    if (StringUtils3.isEmpty(uriEncodedPath)) {
                        continue;
                    }
                    String uriDecodedPath = Uri.decode(uriEncodedPath);
                    LogDecryptor.showNote(context, "---CommonHtmlEditorManager----path5=====" + uriDecodedPath);
                    File file = new File(uriDecodedPath);

                    NoteImage noteImage = findImage(code, null, uriDecodedPath);
                    if (noteImage != null) {
                        String url = noteImage.getImgUrl();
                        if (!StringUtils3.isBlank(url) && isInternalUrl(url)) {//找到,且有服务器链接,直接替换
                            ele.attr("src", url);
                            // sources receives the URLs of images already uploaded and every
                            // source that is not local. URLs from new uploads below only go into
                            // the HTML.
                            sources.add(url);
                            if (!StringUtils3.isEmpty(noteImage.getCode())) {
                                ele.attr("objectid", noteImage.getCode());
                            }
                            continue;
                        }
                    }

                    if (file.isFile()) {
                        if (noteImage == null) {//数据库中没有则直接使用本地文件
                            noteImage = new NoteImage();
                            noteImage.setLocalPath(file.getAbsolutePath());
                        }
                        if (!StringUtils3.isEmpty(code)) {
                            noteImage.setCode(code);
                        } else {
                            // Elements without an objectid receive a random UUID, both on the
                            // record and in the element.
                            noteImage.setCode(UUID.randomUUID().toString());
                            ele.attr("objectid", noteImage.getCode());
                        }
                        // Uploads run one after another on the calling thread. A blank result
                        // marks failure, but the remaining images are still uploaded.
                        String url = ImageUploadUtil.uploadEditorImage(context, noteImage, null);
                        if (!StringUtils3.isBlank(url)) {
                            ele.attr("src", url);
                        } else {
                            isSuccess = false;
                        }
                    } else {
                        LogDecryptor.showNote(context, "---CommonHtmlEditorManager----!file.isFile()=====");
                    }
                } else {
                    sources.add(path);
                }
            }
        }
        document.outputSettings().prettyPrint(false);
        htmlData = document.body().html();
        if (!isSuccess) return null;
        // On failure editorData keeps its old content; on success the content is replaced without
        // pretty printing.
        editorData.setContent(htmlData);
        return sources;
    }
}
