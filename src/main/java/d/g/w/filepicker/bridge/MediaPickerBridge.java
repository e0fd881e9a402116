/*
 * Packages what the user picked in native screens (images, album items, videos, camera captures,
 * cloud files, notes, resources, groups and chats) as JSON strings and passes them to
 * BaseProtocol.respond under fixed action names. It also starts the picker, camera and upload-list
 * screens that produce these items. Image lists are compressed and Base64-encoded on AsyncTask
 * worker threads, and each image goes out as its own response from onProgressUpdate, with the
 * protocol's loading view shown before and hidden after. Videos go through the cloud upload
 * manager with an UploadPopup that offers retry and close. Uri lists are loaded as UriFile objects
 * and handed to the observer classes for form uploads.
 */
package d.g.w.filepicker.bridge;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.elnoren.android.file.UriFile;
import com.elnoren.android.media.MediaMetadata;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.dalnetia.ThirdCloudData;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.clouddisk.ui.UploadListActivity;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.R;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.imaging.GsonProvider;
import app.imaging.ImageUtils;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils;
import app.file.util.StorageDirs;
import content.uri.UriReader;
import app.swipeback.AppContext;
import app.course.student.AttachPicker;
import app.api.ApiUrls;
import app.storage2.FileUtil;
import app.image3.VideoUploadHelper;
import app.dalnetia.mirror.MirrorResolver;
import app.cloud.audio.UploadCallback;
import app.cloud.audio.UploadPopup;
import cloud.belrafen.upload.CloudUploadManager;
import app.json.GsonFactory;
import app.base.lifecycle.AppLifecycleManager;
import app.util2.Logger2;
import app.common.util.StringUtils;
import app.voicerecord.AudioRecordManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hands picked images, videos, notes, resources, groups and chats back to the web page
 * through {@link BaseProtocol} callbacks.
 */
@NBSInstrumented
public class MediaPickerBridge {

    // 选择图片
    public static final String CHOOSE_IMAGE_ACTION = "CLIENT_CHOOSE_IMAGE_RESULT";
    // 选择资源
    public static final String SELECT_RES_ACTION = "CLIENT_SELECT_RES";
    // 选择笔记
    public static final String SELECT_NOTE_ACTION = "CLIENT_SELECT_NOTE";
    // 选择云盘资源
    public static final String SELECT_CLOUDRES_ACTION = "CLIENT_SELECT_CLOUDRES";
    // 录音
    public static final String AUDIO_RECORD_ACTION = "CLIENT_AUDIO_RECORD";

    /**
     * Action names for the group and chat selections sent by sendGroups and sendChats.
     */
    public static final String SELECT_GROUP_ACTION = "CLIENT_SELECT_GROUP";
    public static final String SELECT_CHAT_ACTION = "CLIENT_SELECT_CHAT";


    /**
     * Mirror settings changed in place by setMirrorIsMirror and setMirrorFid. The upload methods
     * here take their own MirrorConfig argument instead of reading this field.
     */
    public MirrorConfig mirrorConfig = new MirrorConfig();

    /**
     * Target length in pixels for an image's longest side. It is passed to compressUriScaled and
     * used by compressImage to choose a sample size.
     */
    public static final int MAX_IMAGE_SIZE = 850;

    /**
     * Keys for a note's display name and link in buildNoteSelectInfo.
     */
    public static final String NAME_KEY = "name";
    public static final String LINK_KEY = "link";

    /**
     * Handler() with no looper argument binds to the looper of the thread that constructs this
     * bridge, so the bridge must be created on a thread with a looper. The handler runs the
     * one-second popup dismissals after video uploads.
     */
    public Handler handler = new Handler();

    /**
     * Compresses each picked uri and sends it as {"files":[{name,type,data}]}, one respond call
     * per image in list order. A failure on one uri is printed and skipped, and the rest still go
     * out. A null list returns before any loading view is shown. The caller's list is cleared at
     * the end, so it must be mutable and no longer needed.
     */
    public void sendPickedImages(final Context context, final List<Uri> uris, final BaseProtocol protocol) {
        if (uris == null) {
            return;
        }
        // doInBackground runs on the shared thread pool. publishProgress moves each JSON string to
        // onProgressUpdate on the main thread, which is where the page is answered.
        new AsyncTask<Void, String, List<String>>() {
            @Override
            public void onPreExecute() {
                protocol.cancelView.showLoading(AppContext.getString(R.string.common_please_wait));
            }

            @Override
            public List<String> doInBackground(Void... voids) {
                List<String> needRemoves = new ArrayList<>();

                for (Uri uri : uris) {
                    JSONArray files = new JSONArray();
                    JSONObject file = new JSONObject();
                    try {
                        // The compressed copy supplies the file name and the data below; the
                        // original uri is read only when no copy was made.
                        String path = ImageUtils.compressUriScaled(context, uri, 30D, MAX_IMAGE_SIZE);
                        File image = new File(path);
                        String fileName = "";
                        if (image.exists()) {
                            fileName = image.getName();
                        }
                        // Example: "IMG_1.jpg" gives lastIndexOf 5, so the suffix is "jpg" and the
                        // MIME lookup returns image/jpeg. A name without a dot gives -1 + 1 = 0,
                        // so the whole name becomes the suffix.
                        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
                        file.put("name", fileName);
                        file.put("type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix));
                        file.put("data", UriReader.readBase64(context, image.exists() ? Uri.fromFile(image) : uri));
                        files.put(file);

                        JSONObject result = new JSONObject();
                        result.put("files", files);
                        publishProgress(NBSJSONObjectInstrumentation.toString(result));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return needRemoves;
            }

            @Override
            public void onProgressUpdate(String... values) {
                // Each publishProgress call passes exactly one string, so values[0] is the whole
                // response.
                protocol.respond(CHOOSE_IMAGE_ACTION, values[0]);
            }

            @Override
            public void onPostExecute(List<String> paths) {
                // Runs after every progress update has been delivered. It deletes the paths
                // returned by doInBackground, then clears the caller's list and hides the loading
                // view.
                for (String path : paths) {
                    File image = new File(path);
                    if (image.exists()) {
                        image.delete();
                    }
                }
                uris.clear();
                protocol.cancelView.hideLoading();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Opens the upload list screen from a fragment with the uris, target folder and type. A null
     * list opens nothing.
     */
    public void uploadFragmentFiles(final Fragment fragment, MirrorConfig mirrorConfig, List<Uri> uris, int type, String folderId, String folderName) {
        if (uris == null) {
            return;
        }
        UploadListActivity.startFromFragment(fragment, mirrorConfig, uris, folderId, folderName, type);
    }

    /**
     * Serializes the whole list with the shared Gson and stores the resulting text, not an array,
     * under selectInfo, so the page has to parse selectInfo a second time. Example: [{"a":1}]
     * becomes {"selectInfo":"[{\"a\":1}]"}. Errors are printed and nothing is sent.
     */
    public void sendCloudResources(List<Object> result, BaseProtocol protocol) {

        if (result == null) {
            return;
        }

        try {
            Gson gson = GsonProvider.get();
            String selectInfo = gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson,result) :gson.toJson(result);
            JSONObject object = new JSONObject();
            object.put("selectInfo", selectInfo);
            protocol.respond(SELECT_CLOUDRES_ACTION, NBSJSONObjectInstrumentation.toString(object));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the same launch as uploadFragmentFiles with the same arguments.
     */
    public void uploadFragmentFilesWithTitle(final Fragment fragment, MirrorConfig mirrorConfig, List<Uri> uris, int type, String folderId, String folderName) {
        if (uris == null) {
            return;
        }
        UploadListActivity.startFromFragment(fragment, mirrorConfig, uris, folderId, folderName, type);
    }

    /**
     * Does the same as uploadFragmentFiles, launched from a WebAppViewerFragment; that start
     * method takes the uris before mirrorConfig.
     */
    public void uploadWebAppFiles(final WebAppViewerFragment fragment, MirrorConfig mirrorConfig, List<Uri> uris, int type, String folderId, String folderName) {
        if (uris == null) {
            return;
        }
        UploadListActivity.startFromWebApp(fragment, uris, mirrorConfig, folderId, folderName, type);
    }

    /**
     * For each album item, sends either the original file or a compressed JPEG copy,
     * Base64-encoded, as its own {"files":[...]} response. Compressed copies are collected in
     * needRemoves and deleted in onPostExecute after every item has been sent. A failing item is
     * printed and skipped. The caller's list is cleared at the end.
     */
    public void sendAlbumImages(final Context context, final List<AlbumItem> list, final BaseProtocol protocol) {
        if (list == null) {
            return;
        }
        // Only the application context is captured by the background task; it is used to find the
        // image cache directory.
        final Context applicationContext = context.getApplicationContext();

        new AsyncTask<Void, String, List<String>>() {
            @Override
            public void onPreExecute() {
                protocol.cancelView.showLoading(AppContext.getString(R.string.common_please_wait));
            }

            @Override
            public List<String> doInBackground(Void... voids) {
                List<String> needRemoves = new ArrayList<>();

                for (AlbumItem album : list) {
                    JSONArray files = new JSONArray();
                    JSONObject file = new JSONObject();
                    try {
                        String name;
                        String path = album.getMediaPath();
                        if (album.isUploadOriginal()) {
                            name = new File(path).getName();
                        } else {
                            // The file name is the current time down to milliseconds (17 digits)
                            // plus ".jpg", written into the "image" subdirectory of the external
                            // cache.
                            String cacheFileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
                            File image = new File(StorageDirs.externalCacheSubdirectory(applicationContext, "image").getDirectory(), cacheFileName);
                            // The cache subdirectory is created first so that the compressed JPEG
                            // can be written into it.
                            if (!image.getParentFile().exists()) {
                                image.getParentFile().mkdirs();
                            }
                            compressImage(path, image.getAbsolutePath());
                            // path now points at the compressed copy, so both the name and the
                            // Base64 data below come from it, and the copy is queued for deletion.
                            path = image.getAbsolutePath();
                            name = image.getName();
                            needRemoves.add(path);
                        }

                        // Original files keep their own extension, for example "clip.png" gives
                        // "png"; compressed copies always give "jpg".
                        String suffix = name.substring(name.lastIndexOf(".") + 1);
                        file.put("name", name);
                        file.put("type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix));
                        file.put("data", VideoUploadHelper.encodeFileToBase64(path));
                        files.put(file);

                        JSONObject result = new JSONObject();
                        result.put("files", files);
                        publishProgress(NBSJSONObjectInstrumentation.toString(result));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return needRemoves;
            }

            @Override
            public void onProgressUpdate(String... values) {
                protocol.respond(CHOOSE_IMAGE_ACTION, values[0]);
            }

            // Deletes only the compressed copies listed in needRemoves. Items sent as originals
            // are never listed, so their files are kept.
            @Override
            public void onPostExecute(List<String> paths) {
                for (String path : paths) {
                    File image = new File(path);
                    if (image.exists()) {
                        image.delete();
                    }
                }
                // This clears the caller's list, which must therefore be mutable.
                list.clear();
                protocol.cancelView.hideLoading();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Copies the list, then sends it in the same way as sendCloudResources, as Gson text under
     * selectInfo, but with SELECT_RES_ACTION.
     */
    public void sendResources(List<Resource> list, BaseProtocol protocol) {
        if (list == null) {
            return;
        }
        List<Resource> resources = new ArrayList<>();
        resources.addAll(list);
        try {
            Gson gson = GsonProvider.get();
            String selectInfo = gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson,resources) :gson.toJson(resources);
            JSONObject object = new JSONObject();
            object.put("selectInfo", selectInfo);
            protocol.respond(SELECT_RES_ACTION, NBSJSONObjectInstrumentation.toString(object));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the upload list from a plain Context with mirror settings but no folder id or name.
     */
    public void uploadContextFiles(Context context, MirrorConfig mirrorConfig, List<Uri> uris, int type) {
        if (uris == null) {
            return;
        }
        UploadListActivity.startFromContext(context, mirrorConfig, uris, null, null, type);
    }

    /**
     * Makes the same launch as uploadContextFiles, with null mirror settings.
     */
    public void uploadContextFilesPlain(Context context, List<Uri> uris, int type) {
        if (uris == null) {
            return;
        }
        UploadListActivity.startFromContext(context, null, uris, null, null, type);
    }


    /**
     * Uses launchFromFragment, which takes no folder arguments.
     */
    public void uploadFragmentUris(Fragment fragment, MirrorConfig mirrorConfig, List<Uri> uris, int type) {
        if (uris == null) {
            return;
        }
        UploadListActivity.launchFromFragment(fragment, uris, mirrorConfig, type);
    }

    /**
     * Turns each album item's media path into a file uri, keeping list order, before opening the
     * upload list.
     */
    public void uploadAlbumFragment(Fragment fragment, MirrorConfig mirrorConfig, List<AlbumItem> list, int type, String folderId, String folderName) {
        if (list == null) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        for (AlbumItem item : list) {
            uris.add(Uri.fromFile((new File(item.getMediaPath()))));
        }
        UploadListActivity.startFromFragment(fragment, mirrorConfig, uris, folderId, folderName, type);
    }




    /**
     * Builds {"selectInfo":"[...]"} with the array stored as text. Note and NoteInfo items get
     * name, link, title, noteCid and shareUrl, plus creator fields for NoteInfo. NoteBook items
     * are added only when type isn't 0, and they carry isNoteFile 1. Any other Parcelable is
     * skipped. An exception stops the loop before selectInfo is put, so "{}" is returned.
     */
    private String buildNoteSelectInfo(Context context, List<Parcelable> list, int type) {

        JSONObject result = new JSONObject();
        JSONArray resources = new JSONArray();
        try {

            for (Parcelable p : list) {
                if (p instanceof Note || p instanceof NoteInfo) {
                    Note note = (Note) p;
                    JSONObject resource = new JSONObject();
                    // 该笔记名称
                    resource.put(NAME_KEY, note.getNoteTitle(context));
                    // 该笔记链接
                    String noteUrl = String.format("https://notes.example/share/%s?t=3", note.getCid());
                    // The link is built from the note's cid.
                    resource.put(LINK_KEY, noteUrl);
                    String title = note.getTitle();
                    resource.put("title", title);
                    String cid = note.getCid();
                    resource.put("noteCid", cid);
                    resource.put("shareUrl", note.getShareUrl());
                    // 作者
                    if (note instanceof NoteInfo) {
                        NoteInfo noteInfo = (NoteInfo) note;
                        resource.put("createrName", noteInfo.getCreaterName());
                        resource.put("createrId ", noteInfo.getCreaterId());
                        resource.put("createrPuid ", noteInfo.getCreaterPuid());
                    }
                    resources.put(resource);
                } else if (p instanceof NoteBook && type != 0) {
                    // Notebooks appear here only because type is nonzero; with type 0 they are
                    // left out entirely.
                    NoteBook noteBook = (NoteBook) p;
                    JSONObject resource = new JSONObject();
                    //该笔记本的id
                    resource.put("cid", noteBook.getCid());
                    //该笔记本描述
                    resource.put("introduce", noteBook.getIntroduce());
                    //是否笔记文件 - 1 表示true

                    resource.put("isNoteFile", 1);
                    //笔记本名称
                    resource.put("name", noteBook.getName());
                    resource.put("openedState", noteBook.getOpenedState());

                    resources.put(resource);
                }
            }

            // The array goes in as a string, so the page parses selectInfo again.
            result.put("selectInfo", NBSJSONArrayInstrumentation.toString(resources));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NBSJSONObjectInstrumentation.toString(result);
    }

    /**
     * Converts album paths to file uris as uploadAlbumFragment does, but launches from a
     * WebAppViewerFragment.
     */
    public void uploadWebAppAlbum(WebAppViewerFragment fragment, MirrorConfig mirrorConfig, List<AlbumItem> list, int type, String folderId, String folderName) {
        if (list == null) {
            return;
        }

        List<Uri> uris = new ArrayList<>();
        for (AlbumItem item : list) {
            uris.add(Uri.fromFile((new File(item.getMediaPath()))));
        }

        UploadListActivity.startFromWebApp(fragment, uris, mirrorConfig, folderId, folderName, type);
    }

    /**
     * files is put as the string it is given, so the page gets that text unchanged under "files",
     * next to the camera code.
     */
    public void sendCameraFiles(String files, int cameraCode, BaseProtocol protocol) {
        try {
            JSONObject result = new JSONObject();
            result.put("camera", cameraCode);
            result.put("files", files);
            protocol.respond(CHOOSE_IMAGE_ACTION, NBSJSONObjectInstrumentation.toString(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Serializes the list to JSON text first; "files" still holds a string, as in sendCameraFiles.
     */
    public void sendDalneTiaCameraFiles(List<DalneTiaFile1> filesArrays, int cameraCode, BaseProtocol protocol) {
        try {
            JSONObject result = new JSONObject();
            result.put("camera", cameraCode);
            result.put("files", GsonFactory.toJson(filesArrays));
            protocol.respond(CHOOSE_IMAGE_ACTION, NBSJSONObjectInstrumentation.toString(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes with a sample size chosen from the longest side divided by MAX_IMAGE_SIZE, then
     * saves the bitmap as JPEG at quality 30. Example: 4000x3000 gives 4000/850 ≈ 4.71, which maps
     * to 4 and decodes at 1000x750; a 1200-pixel side gives 1.41, which is left as is and is below
     * 2, so no sampling happens. An OutOfMemoryError is printed and swallowed, and the bitmap is
     * recycled in every case.
     */
    private void compressImage(String srcPath, String destPath) {
        Bitmap res = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // The first pass only fills outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            NBSBitmapFactoryInstrumentation.decodeFile(srcPath, options);
            // 取长和宽中较大的值
            float be = Math.max(options.outWidth, options.outHeight) / (float) MAX_IMAGE_SIZE;
            // 结果都小于图片的原始尺寸，这样才能产生缩放效果，否则返回原图
            if (be > 8.0f) {
                be = 16.0f;
            } else if (be >= 6.0f) {
                be = 8.0f;
            } else if (be >= 3.0f) {
                be = 4.0f;
            } else if (be > 1.5f) {
                be = 2.0f;
            }

            // After the mapping, be is 2, 4, 8 or 16, or at most 1.5. So only the mapped powers of
            // two pass this check, and the int cast is exact.
            if (be >= 2.0f) {
                options.inSampleSize = (int) be;
            }
            // The second pass decodes the pixels at the chosen sample size, using RGB_565.
            options.inJustDecodeBounds = false;
            res = NBSBitmapFactoryInstrumentation.decodeFile(srcPath, options);
            CommonUtils2.saveBitmapWithFormat(res, destPath, Bitmap.CompressFormat.JPEG, 30);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } finally {
            if (res != null) {
                res.recycle();
            }
        }
    }

    /**
     * Sends the list as Gson text under selectInfo with SELECT_CLOUDRES_ACTION, the same way
     * sendCloudResources does.
     */
    public void sendDalneTiaFiles(ArrayList<DalneTiaFile1> result, BaseProtocol protocol) {
        if (result == null) {
            return;
        }

        try {
            Gson gson = GsonProvider.get();
             String selectInfo = gson instanceof  Gson ? NBSGsonInstrumentation.toJson(gson,result) :gson.toJson(result);
            JSONObject object = new JSONObject();
            object.put("selectInfo", selectInfo);
            protocol.respond(SELECT_CLOUDRES_ACTION, NBSJSONObjectInstrumentation.toString(object));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list sends nothing; an empty list still sends {"selectInfo":"[]"}.
     */
    public void sendNotes(final Context context, final List<Parcelable> list, final BaseProtocol protocol, final int type) {
        if (list == null) {
            return;
        }
        String selectInfo = buildNoteSelectInfo(context, list, type);
        protocol.respond(SELECT_NOTE_ACTION, selectInfo);
    }

    /**
     * Starts the video selection screen for a result, so the choice comes back to the fragment's
     * onActivityResult with requestCode.
     */
    public static void startVideoSelectFragment(Fragment fragment, int type, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), VideoSelectActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startVideoSelectActivity(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, VideoSelectActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * cameraCode -50 means no camera code, so the success JSON leaves out the camera keys. maxSize
     * 0 turns the size limit off.
     */
    public void uploadVideoUri(Activity activity, MirrorConfig mirrorConfig, Uri videoUri, BaseProtocol protocol, String uploadConfig, String requestParams) {
        uploadVideoChecked(activity, mirrorConfig, videoUri, -50, 0L, protocol, uploadConfig, requestParams);
    }

    /**
     * Has a size limit and a camera code but no upload config or request params.
     */
    public void uploadVideoLimited(Activity activity, MirrorConfig mirrorConfig, Uri videoUri, int cameraCode, long maxSize, BaseProtocol protocol) {
        uploadVideoTagged(activity, mirrorConfig, videoUri, cameraCode, maxSize, protocol, null);
    }

    /**
     * Has no mirror settings, no camera code, no size limit and no extra config.
     */
    public void uploadVideoSimple(Activity activity, Uri videoUri, BaseProtocol protocol) {
        uploadVideoUri(activity, null, videoUri, protocol, null, null);
    }

    /**
     * Passes no extra request params.
     */
    public void uploadVideoTagged(Activity activity, MirrorConfig mirrorConfig, Uri videoUri, int cameraCode, long maxSize, BaseProtocol protocol, String uploadConfig) {
        uploadVideoChecked(activity, mirrorConfig, videoUri, cameraCode, maxSize, protocol, uploadConfig, null);
    }

    public void uploadVideoChecked(Activity activity, final MirrorConfig mirrorConfig, Uri videoUri, final int cameraCode, long maxSize, final BaseProtocol protocol, final String uploadConfig, final String requestParams) {
        // extractVideoInfo returns null when the content query finds no row, which leaves the
        // path empty.
        HashMap<String, Object> map = extractVideoInfo(activity, videoUri);
        String path = map != null && map.containsKey("path") ? (String) map.get("path") : "";
        // A missing path only shows a toast; unlike the oversized case below, the page gets no
        // cancel response.
        if (StringUtils3.isEmpty(path)) {
            ToastUtils.show(activity, activity.getResources().getString(com.elnoren.mobile.R.string.video_no_tip));
            return;
        }
        // The unboxing assumes the query also filled "size" whenever it filled "path".
        final long size = (long) map.get("size");
        // Example: maxSize 10 MB and size 12 MB show a toast naming the limit and send the cancel
        // result with result -1.
        if (maxSize != 0 && size > maxSize) {
            ToastUtils.show(activity, "视频文件超过"+ FileUtil.formatSize(maxSize));
            sendCancelResult(protocol, cameraCode);
            return;
        }

        uploadVideoFile(activity, mirrorConfig, new File(path), size, cameraCode, protocol, uploadConfig, requestParams);
    }


    /**
     * Reads the video the same way as uploadVideoChecked, but has no size limit and sends the
     * result to fileInfoListener instead of the page.
     */
    public void uploadVideoToView(final Activity activity, Uri videoUri, final AttachPicker.FileInfoListener fileInfoListener, final View view) {
        HashMap<String, Object> map = extractVideoInfo(activity, videoUri);
        String path = map != null && map.containsKey("path") ? (String) map.get("path") : "";
        if (StringUtils3.isEmpty(path)) {
            ToastUtils.show(activity, activity.getResources().getString(com.elnoren.mobile.R.string.video_no_tip));
            return;
        }
        final long size = (long) map.get("size");
        uploadVideoFileToView(activity, new File(path), size, fileInfoListener, view);
    }

    public static HashMap<String, Object> extractVideoInfo(Activity activity, Uri videoUri) {
        if (videoUri.toString().startsWith("content://")) {
            ContentResolver resolver = activity.getContentResolver();
            Cursor cursor = resolver.query(videoUri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    HashMap<String, Object> map = new HashMap<>();
                    String path = "";
                    int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    if (columnIndex > -1) {
                        path = cursor.getString(columnIndex);
                        map.put("path", path);
                    }
                    int sizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                    if (sizeIndex > -1) {
                        long size = cursor.getLong(sizeIndex);
                        map.put("size", size);
                    }
                    // The cursor is closed before the metadata is read; metadata extraction needs
                    // only the path.
                    cursor.close();
                    putVideoMetadata(activity, map, path);
                    return map;
                }
                // When there is no first row, the cursor is closed here and the method falls
                // through to return null.
                cursor.close();
            }
        } else {
            File file = new File(videoUri.getPath());
            HashMap<String, Object> map = new HashMap<>();
            map.put("path", file.getAbsolutePath());
            map.put("size", file.length());
            putVideoMetadata(activity, map, videoUri.getPath());
            return map;
        }
        return null;
    }

    /**
     * Adds duration, width and height read from the media file. An empty path, as when the DATA
     * column is missing, adds nothing.
     */
    public static void putVideoMetadata(Context context, HashMap<String, Object> map, String path) {
        if (StringUtils3.isEmpty(path)) {
            return;
        }
        MediaMetadata metadata = MediaMetadata.extract(context, Uri.fromFile(new File(path)));
        map.put("duration", metadata.duration);
        map.put("width", metadata.videoWidth);
        map.put("height", metadata.videoHeight);
    }

    /**
     * Uploads the video through the shared cloud upload manager and shows progress in a popup
     * anchored at the protocol's cancel view. On success it sends name, thumbnail, ids, camera
     * code, extension, size and mirror data under CHOOSE_IMAGE_ACTION. The request always carries
     * srcAsHd=1, and the optional uploadConfig and requestParams JSON maps add to it. The mirror
     * settings are set on the shared manager just before the upload starts.
     */
    private void uploadVideoFile(final Activity activity, final MirrorConfig mirrorConfig, final File videoFile, final long size, final int cameraCode, final BaseProtocol protocol, String uploadConfig, String requestParams) {

        // A new popup is created on every call, including every retry.
        final UploadPopup popup = new UploadPopup(activity, protocol.cancelView.getAnchor());
        CloudUploadConfig config = new CloudUploadConfig();
        config.putRequestParams("srcAsHd", "1");

        if (((StringUtils) null).isNotEmpty(uploadConfig)) {
            config.setUploadConfigs(((GsonFactory) null).fromJson(uploadConfig, HashMap.class));
        }

        // requestParams must be a JSON object; each of its entries is added as a request
        // parameter.
        if (((StringUtils) null).isNotEmpty(requestParams)) {
            HashMap<String, String> requestParamsMap = ((GsonFactory) null).fromJson(requestParams, HashMap.class);
            for (String key : requestParamsMap.keySet()) {
                config.putRequestParams(key, requestParamsMap.get(key));
            }
        }
        ((CloudUploadManager) null).getInstance().setMirrorConfig(mirrorConfig);
        ((CloudUploadManager) null).getInstance().upload(Uri.fromFile(videoFile), config, new UploadCallback() {
            @Override
            public void onStart() {
                // Each callback returns early once the activity is finishing, so the popup isn't
                // touched after that.
                if (activity.isFinishing()) {
                    return;
                }
                popup.showWithBackground(Color.parseColor("#33000000"));
            }

            @Override
            public void onProgress(int progress, int max) {
                if (activity.isFinishing()) {
                    return;
                }
                popup.updateProgress(progress, max);
            }

            @Override
            public void onResult(com.gartetor.loader.Result result) {
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    // Status 1 counts as success. The popup shows success and is dismissed one
                    // second later through the shared handler.
                    if (result.getStatus() == 1) {
                        popup.showSuccess();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popup.dismiss();
                            }
                        }, 1000);
                        // A successful result with null data still shows success but sends nothing
                        // to the page.
                        DalneTiaFile1 dalneTiaFile = (DalneTiaFile1) result.getData();
                        if (dalneTiaFile != null) {
                            String objectId = dalneTiaFile.getObjectId();
                            String resid = dalneTiaFile.getResid();

                            JSONObject jo = new JSONObject();

                            String fullName = videoFile.getName();
                            jo.put("name", fullName);
                            jo.put("thumbnail", dalneTiaFile == null ? "" : dalneTiaFile.getThumbnail());
                            jo.put("objectid", objectId);
                            jo.put("resid", resid);
                            // With the -50 sentinel both keys are left out; otherwise both hold
                            // the code as a string, for example 3 gives "camare":"3" and
                            // "camera":"3".
                            if (cameraCode != -50) {
                                jo.put("camare", cameraCode + "");
                                jo.put("camera", "" + cameraCode);
                            }

                            // "type" carries the extension, for example "movie.mp4" gives "mp4",
                            // not a MIME type.
                            String suffix = fullName.substring(fullName.lastIndexOf(".") + 1);
                            jo.put("type", suffix);
                            jo.put("datasize", size);

                            //是否开启镜像
                            if (mirrorConfig != null) {
                                jo.put("isMirror", mirrorConfig.getIsMirror());
                                // fid and the mirror JSON are added only when isMirror equals 1;
                                // any other value sends isMirror alone.
                                if (mirrorConfig.getIsMirror() == 1) {
                                    jo.put("fid", mirrorConfig.getFid());
                                    jo.put("mirrorConfig", ((MirrorResolver) null).buildMirrorJson(mirrorConfig.getFid()));
                                }
                            } else {
                                jo.put("isMirror", 0);
                            }

                            String content = NBSJSONObjectInstrumentation.toString(jo);
                            protocol.respond(CHOOSE_IMAGE_ACTION, content);
                        }
                    } else {
                        // On failure the page gets nothing; the user can retry or close from the
                        // popup.
                        popup.showFailure();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popup.dismiss();
                            }
                        }, 1000);
                    }
                } catch (Exception e) {
                }
            }
        });

        // The listener is attached after the upload has started.
        popup.setListener(new UploadPopup.UploadStateListener() {
            @Override
            public void onRetry() {
                // Retry calls the whole method again, with a new popup and a new upload using the
                // same arguments.
                uploadVideoFile(activity, mirrorConfig, videoFile, size, cameraCode, protocol, uploadConfig, requestParams);
            }

            @Override
            public void onClose() {
                // Close cancels the manager's current call if there is one, then tells the page
                // the upload was cancelled.
                if (((CloudUploadManager) null).getInstance().getUploadCall() != null) {
                    ((CloudUploadManager) null).getInstance().getUploadCall().cancel();
                }
                sendCancelResult(protocol, cameraCode);
            }
        });
    }

    /**
     * Replies under the protocol's own name rather than a fixed action, with result -1 and the
     * camera code. A null protocol sends nothing.
     */
    private void sendCancelResult(BaseProtocol protocol, int cameraCode) {
        if (protocol != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("result", -1);
                result.put("camera", cameraCode);
                protocol.respond(protocol.protocolName, NBSJSONObjectInstrumentation.toString(result));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same popup flow as uploadVideoFile, but without mirror settings or extra config.
     * The success JSON has camera "2" fixed and no thumbnail, and it goes to fileInfoListener if
     * one is given. Failure also shows the server message. Closing the popup does nothing here.
     */
    public void uploadVideoFileToView(final Activity activity, final File videoFile, final long size, final AttachPicker.FileInfoListener fileInfoListener, final View view) {
        final UploadPopup popup = new UploadPopup(activity, view);
        CloudUploadConfig config = new CloudUploadConfig();
        config.putRequestParams("srcAsHd", "1");

        ((CloudUploadManager) null).getInstance().upload(Uri.fromFile(videoFile), config, new UploadCallback() {
            @Override
            public void onStart() {
                if (activity.isFinishing()) {
                    return;
                }
                popup.showWithBackground(Color.parseColor("#33000000"));
            }

            @Override
            public void onProgress(int progress, int max) {
                if (activity.isFinishing()) {
                    return;
                }
                popup.updateProgress(progress, max);
            }

            @Override
            public void onResult(com.gartetor.loader.Result result) {
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    if (result.getStatus() == 1) {
                        popup.showSuccess();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popup.dismiss();
                            }
                        }, 1000);
                        DalneTiaFile1 dalneTiaFile = (DalneTiaFile1) result.getData();
                        if (dalneTiaFile != null) {
                            String objectId = dalneTiaFile.getObjectId();
                            String resid = dalneTiaFile.getResid();

                            JSONObject jo = new JSONObject();

                            String fullName = videoFile.getName();
                            jo.put("name", fullName);
                            jo.put("objectid", objectId);
                            jo.put("resid", resid);
                            // The camera value is always "2" in this path, whatever produced the
                            // video.
                            jo.put("camare", "2");
                            jo.put("camera", "2");
                            String suffix = fullName.substring(fullName.lastIndexOf(".") + 1);
                            jo.put("type", suffix);
                            jo.put("datasize", size);

                            String content = NBSJSONObjectInstrumentation.toString(jo);
                            Logger2.log("BottomPaneUtilVideo ", content);
                            if (fileInfoListener != null) {
                                fileInfoListener.onResult(content);
                            }
                        }
                    } else {
                        popup.showFailure();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popup.dismiss();
                            }
                        }, 1000);
                        // Only this view-based upload shows the result message on failure.
                        ToastUtils.show(activity, result.getMessage());
                    }
                } catch (Exception e) {
                }
            }
        });

        popup.setListener(new UploadPopup.UploadStateListener() {
            @Override
            public void onRetry() {
                // Retry starts a fresh popup and upload with the same file and view.
                uploadVideoFileToView(activity, videoFile, size, fileInfoListener, view);
            }

            @Override
            public void onClose() {
            }
        });

    }


    /**
     * Loads the uri as a UriFile on the application context and attaches a VideoFileObserver,
     * which checks the size and starts the form upload.
     */
    public void uploadFileUri(Activity activity, Uri uri, BaseProtocol protocol) {
        String uploadUrl = ApiUrls.formFileUrl();
        // observeForever ties the observer to no lifecycle owner.
        UriFile.factory().createLoader().loadUriFile(AppLifecycleManager.getInstance().getApplication(), uri)
                .observeForever(new VideoFileObserver(this, activity, uploadUrl, protocol));
    }



    /**
     * An empty or null list returns before any loading starts.
     */
    public void uploadFileUris(Activity activity, List<Uri> uriList, BaseProtocol protocol) {
        if (uriList == null || uriList.isEmpty()) {
            return;
        }
        // The list goes to ImageFileListObserver, which uploads all files in one request.
        String uploadUrl = ApiUrls.formFileUrl();
        UriFile.factory().createLoader().loadUriFiles(AppLifecycleManager.getInstance().getApplication(), uriList)
                .observeForever(new ImageFileListObserver(this, activity, uploadUrl, protocol));


    }

    /**
     * Opens the camera for up to maxNum images. An active voice call takes priority over recording
     * state 1 for the one-option message shown in the camera.
     */
    public void startCameraActivity(Activity activity, int maxNum, int cameraCode) {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withMaxImage(maxNum);
        builder.withStatus(257);//显示拍摄类型

        AudioRecordManager audioRecordManager = AudioRecordManager.getInstance();
        if (VoiceCallManager.isActive()) {
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        } else if (audioRecordManager != null && audioRecordManager.getState() == 1) {
            builder.withSingleOptMessage("正在录音，请稍后再试");
        }
        JCameraActivity.start(activity, builder.build(), cameraCode);
    }

    /**
     * Uses defaults: video quality 2 (preview width 1900), save to gallery 1, and image quality
     * -1, which gives capture quality 100.
     */
    public void startCameraFragment(Fragment fragment, int maxSize, int captureType, int showType, int cameraCode) {
        startCameraWithOptions(fragment, maxSize, captureType, showType, 2, 1, -1, cameraCode);
    }


    /**
     * Builds the camera config from the page's options and opens the camera from a fragment.
     * captureType 1 is the only value passed on to the builder.
     */
    public void startCameraWithOptions(Fragment fragment, int maxSize, int captureType, int showType,
                                       int videoQuality, int saveToGallery, double imageQuality, int cameraCode) {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withMaxImage(maxSize);
        if (captureType == 1) {
            builder.withCaptureType(1);//拍摄类型
        }
        applyVideoQuality(videoQuality, builder);
        // A fraction up to 1 becomes a percentage, for example 0.8 gives 80; -1 or anything above
        // 1 gives 100.
        if (imageQuality != -1 && imageQuality <= 1) {
            builder.withCaptureQuality((int) (imageQuality * 100));
        } else {
            builder.withCaptureQuality(100);
        }

        builder.withSaveToGallery(saveToGallery);
        AudioRecordManager audioRecordManager = AudioRecordManager.getInstance();
        builder.withStatus(showType);//显示拍摄类型

        if (VoiceCallManager.isActive()) {
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        } else if (audioRecordManager != null && audioRecordManager.getState() == 1) {
            builder.withSingleOptMessage("正在录音，请稍后再试");
        }

        JCameraActivity.startFromFragment(fragment, builder.build(), cameraCode);
    }

    /**
     * Does the same as startCameraWithOptions, and adds a separate gallery flag for videos and a
     * display mode chosen by orientation.
     */
    public void startCameraFull(Fragment fragment, int orientation, int maxPicNum, int captureType,
                                int showType, int videoQuality, int saveToGallery, int saveToGalleryVideo, double imageQuality, int status, int cameraCode) {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withMaxImage(maxPicNum);
        if (captureType == 1) {
            builder.withCaptureType(1);//拍摄类型
        }

        applyVideoQuality(videoQuality, builder);
        if (imageQuality != -1 && imageQuality <= 1) {
            builder.withCaptureQuality((int) (imageQuality * 100));
        } else {
            builder.withCaptureQuality(100);
        }

        builder.withSaveToGallery(saveToGallery);
        builder.withSaveVideoToGallery(saveToGalleryVideo);
        AudioRecordManager audioRecordManager = AudioRecordManager.getInstance();
        builder.withStatus(showType);//显示拍摄类型

        if (VoiceCallManager.isActive()) {
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        } else if (audioRecordManager != null && audioRecordManager.getState() == 1) {
            builder.withSingleOptMessage("正在录音，请稍后再试");
        }
        // Only orientation 1 or 2 sets a display mode; other values leave the builder's own mode.
        if (orientation == 1) {
            builder.withShowMode(65283);
        } else if (orientation == 2) {
            builder.withShowMode(65284);
        }
        JCameraActivity.startFromFragment(fragment, builder.build(), cameraCode);
    }

    /**
     * Maps the quality level to a maximum preview width: 1 gives 1200, 3 gives 2500, and anything
     * else, including 2, gives 1900.
     */
    private void applyVideoQuality(int videoQuality, JCameraConfig.JCameraConfigBuilder builder) {
        switch (videoQuality) {
            case 1:
                builder.withMaxPreviewWith(1200);
                break;
            case 3:
                builder.withMaxPreviewWith(2500);
                break;
            default:
                builder.withMaxPreviewWith(1900);
                break;
        }
    }
    /**
     * Sends html, size and duration under AUDIO_RECORD_ACTION; any exception is dropped and
     * nothing is sent.
     */
    public void sendThirdCloudData(ThirdCloudData data, BaseProtocol protocol) {
        try {
            JSONObject result = new JSONObject();
            result.put("html", data.getHtml());
            result.put("size", data.getSize());
            result.put("duration", data.getDuration());
            protocol.respond(AUDIO_RECORD_ACTION, NBSJSONObjectInstrumentation.toString(result));
        } catch (Exception e) {
        }
    }
    /**
     * The string is passed through to the page unchanged.
     */
    public void sendAudioRecord(String data, BaseProtocol protocol) {
        protocol.respond(AUDIO_RECORD_ACTION, data);
    }

    /**
     * Builds each group's JSON by hand, with imgUrl taken from the logo. selectInfo holds the
     * array as text, as in the note and chat replies.
     */
    public void sendGroups(List<Group> groups, BaseProtocol protocol) {
        if (groups == null)
            return;

        JSONObject result = new JSONObject();
        JSONArray selectInfo = new JSONArray();
        try {

            for (Group p : groups) {
                JSONObject option = new JSONObject();
                option.put("bbsid", p.getBbsid());
                option.put("id", p.getId());
                option.put("imgUrl", p.getLogo());
                option.put("name ", p.getName());
                option.put("ctype", p.getCtype());

                selectInfo.put(option);
            }
            // The array goes in as a string, so the page parses selectInfo again.
            result.put("selectInfo", NBSJSONArrayInstrumentation.toString(selectInfo));
            protocol.respond(SELECT_GROUP_ACTION, NBSJSONObjectInstrumentation.toString(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends each conversation's id, title and list picture as groupId, groupName and listPic, with
     * the array stored as text under selectInfo.
     */
    public void sendChats(ArrayList<ConversationInfo> conversationInfos, BaseProtocol protocol) {
        if (conversationInfos == null)
            return;

        JSONObject result = new JSONObject();
        JSONArray selectInfo = new JSONArray();
        try {

            for (ConversationInfo p : conversationInfos) {
                JSONObject option = new JSONObject();
                option.put("groupId", p.getId());
                option.put("groupName", p.getTitle());
                option.put("listPic", p.getListPic());
                selectInfo.put(option);
            }
            result.put("selectInfo", NBSJSONArrayInstrumentation.toString(selectInfo));
            protocol.respond(SELECT_CHAT_ACTION, NBSJSONObjectInstrumentation.toString(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both setters change the shared mirrorConfig object in place rather than replacing it.
     */
    public void setMirrorIsMirror(int isMirror) {
        this.mirrorConfig.setIsMirror(isMirror);
    }

    public void setMirrorFid(String fid) {
        this.mirrorConfig.setFid(fid);
    }


}
