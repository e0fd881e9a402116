/*
 * Uploads images to a cloud file service and prepares them first. Album pictures are rotated or
 * compressed into local copies and tracked as NoteImage records in NoteImageDao; the preview urls
 * that come back are written onto those records in list order. Each single-file upload hashes the
 * file and asks the server whether that hash is already stored. If it is, the file is registered
 * by metadata alone; otherwise it is sent as a multipart form. The result is the preview url with
 * width, height and size appended. Async entry points run this on TaskExecutor and report through
 * UploadListCallback or UploadMapCallback, while TokenManager holds token state shared by every
 * upload.
 */
package app.image3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elnoren.library.network.ServerException;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.loader.Result;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.imaging.GsonProvider;
import app.common.result.ErrorResultFactory;
import app.util2.BitmapUtils;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.json.GsonFactory;
import app.net.ApiClient;
import app.net.config.ApiConfig;
import app.net.http.HttpHelper;
import app.net.retrofit.ApiService;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.util.StringUtils2;
import app.util2.Logger2;
import app.api.ApiUrls;
import app.dalnetia.api.TokenManager;
import app.database2.NoteImageDao;
import app.dalnetia.mirror.MirrorResolver;
import cloud.belrafen.upload.ProgressListener;
import retrofit2.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.json.JSONObject;

/**
 * Static helpers only; no instance state is kept, and the shared state lives in NoteImageDao and
 * TokenManager.
 */
@NBSInstrumented
public class ImageUploadUtil {
    /**
     * Limit in pixels for the shorter edge of an image, used when sampling in decodeSampledBitmap
     * and when scaling in scaleBitmap.
     */
    public static final int MAX_EDGE = 720;

    /**
     * Does nothing with its arguments, so the messages its callers build are discarded, including
     * those that contain the token.
     */
    public static void logUpload(Context context, String log) {
        // No-op.
    }

    public static void prepareAlbumImages(Context appContext,
                                          List<AlbumItem> albumItems,
                                          List<NoteImage> noteImages,
                                          List<String> uploadImages) {
        // Fills noteImages and uploadImages in the same order, which assignImageUrls later relies
        // on to pair urls with images.
        collectNoteImages(appContext, albumItems, noteImages, uploadImages);
    }

    /**
     * Returns the preview url for one editor image, or the local path unchanged when it is not a
     * regular file, or null on any failure. On success the url and dimensions are stored on
     * noteImage and saved in NoteImageDao. The dao is checked first, so an unchanged file is never
     * uploaded twice.
     */
    public static String uploadEditorImage(Context context, NoteImage noteImage, ProgressListener progressListener) {
        File file = new File(noteImage.getLocalPath());
        if (!file.isFile()) {
            return noteImage.getLocalPath();
        }
        logUpload(context, "---ImageUploadUtil----uploadEditorImg2Cloud=====path===" + noteImage.getLocalPath());
        NoteImageDao imageDao = NoteImageDao.getInstance(context);
        NoteImage temp = imageDao.getByLocalPath(noteImage.getLocalPath());
        // Set before the cache check so the record saved after a new upload carries this file time
        // for the next comparison.
        noteImage.setLocalFileTime(file.lastModified());
        if (temp != null && !TextUtils.isEmpty(temp.getImgUrl())) {
            // A cached url is reused only while the file's modification time equals the stored
            // time; editing the image changes lastModified and forces a new upload.
            if (file.lastModified() == temp.getLocalFileTime()) {
                noteImage.setImgUrl(temp.getImgUrl());
                logUpload(context, "---ImageUploadUtil----uploadEditorImg2Cloud=====url===" + noteImage.getImgUrl());
                return noteImage.getImgUrl();
            } else {
                // The stale record is removed by this image's code before uploading again.
                imageDao.deleteById(noteImage.getCode());
            }
        }

        boolean isTemp = false;
        String suffix = file.getName().toLowerCase();
        // The check is case-insensitive because the name was lowercased, so "IMG.JPG" passes
        // unchanged.
        if (!suffix.endsWith(".jpg") &&
                !suffix.endsWith(".png") &&
                !suffix.endsWith(".gif") &&
                !suffix.endsWith(".jpeg") &&
                !suffix.endsWith(".bmp")) {
            // A file such as "scan.dat" is copied byte for byte to "scan.dat.jpg"; only the name
            // changes, so the server sees an image extension.
            file = new File(file.getPath() + ".jpg");
            // If that sibling already exists it is used as is, and isTemp stays false so it is not
            // deleted afterwards.
            if (!file.isFile()) {
                CommonUtils2.copyFile(new File(noteImage.getLocalPath()), file);
                if (!file.isFile()) {
                    logUpload(context, "---ImageUploadUtil----uploadEditorImg2Cloud=====copy failed===");
                    return null;
                }
                // isTemp marks the copy made here; every later exit deletes it so no extra file is
                // left behind.
                isTemp = true;
            }
        }

        String token = TokenManager.getInstance().getToken();
        logUpload(context, "---ImageUploadUtil----uploadEditorImg2Cloud=====token===" + token);
        if (TextUtils.isEmpty(token)) {
            if (isTemp) {
                file.delete();
            }
            return null;
        }

        // The hash comes from fileMd5, so files over 1 MB are identified by their ends and length
        // only, and a read failure yields an empty string.
        String crc = fileMd5(file);
        String crcUrl = ApiUrls.crcCheckUrl(
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                crc,
                token);
        String crcResponse = null;
        try {
            crcResponse = HttpHelper.getText(crcUrl);
        } catch (Exception e) {
            e.printStackTrace();
            if (isTemp) {
                file.delete();
            }
            return null;
        }
        logUpload(context, "---ImageUploadUtil----uploadEditorImg2Cloud=====crc_response===" + crcResponse);
        if (TextUtils.isEmpty(crcResponse)) {
            if (isTemp) {
                file.delete();
            }
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(crcResponse);
            // getBoolean throws when "exist" is missing or not a boolean, and the catch below
            // turns that into a null result.
            boolean isExist = jsonObject.getBoolean("exist");
            // When the server already has this hash, only metadata (size, current time in
            // milliseconds, hash, name and token) is posted, and the file bytes are not sent.
            if (isExist) {
                String url = ApiUrls.uploadCheckUrl();
                Map<String, String> fields = new HashMap<>();
                fields.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
                fields.put("fs", file.length() + "");
                fields.put("date", System.currentTimeMillis() + "");
                fields.put("crc", crc);
                fields.put("fnorigin", file.getName());
                fields.put("_token", token);
                String responseString = HttpHelper.postFields(url, fields);
                JSONObject resultJson = new JSONObject(responseString);
                boolean result = resultJson.getBoolean("result");
                if (result) {
                    DalneTiaFile1 file1 = GsonFactory.fromJson(resultJson.optString("data"), DalneTiaFile1.class);
                    if (file1 != null &&
                            !TextUtils.isEmpty(file1.getObjectId())) {
                        int width = noteImage.getWidth();
                        int height = noteImage.getHeight();
                        // Dimensions already on noteImage are trusted; only missing or
                        // non-positive ones are measured from the file and stored back.
                        if (width <= 0 || height <= 0) {
                            int[] size = ImageUtils.getImageSize(file.getPath());
                            noteImage.setWidth(size[0]);
                            noteImage.setHeight(size[1]);
                            width = size[0];
                            height = size[1];
                        }
                        String imageUrl = null;
                        if (StringUtils2.isNotEmpty(file1.getPreviewUrl())) {//图片仅使用preview
                            imageUrl = file1.getPreviewUrl();
                            // The preview URL gets the size appended as a query string, e.g.
                            // "?rw=1080&rh=1920&_fileSize=204800&_orientation=1". The preview URL
                            // is appended after formatting, so any '%' in it is kept as it is.
                            imageUrl = imageUrl + String.format("?rw=%d&rh=%d&_fileSize=%d&_orientation=1", width, height, file.length());
                            noteImage.setImgUrl(imageUrl);
                            imageDao.saveOrUpdate(noteImage);
                        }
                        if (isTemp) {
                            file.delete();
                        }
                        return imageUrl;
                    } else {
                        if (isTemp) {
                            file.delete();
                        }
                        return null;
                    }
                } else {
                    if (isTemp) {
                        file.delete();
                    }
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (isTemp) {
                file.delete();
            }
            return null;
        }

        // Reached only when the server reported that the hash is not stored yet.
        Map<String, File> files = new HashMap<>();
        Map<String, String> fields = new HashMap<>();
        String url = ApiUrls.uploadFileUrl();
        try {
            files.put("file", file);
            fields.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
            fields.put("_token", token);
            // Upload progress goes to progressListener; a non-2xx reply throws ServerException and
            // ends in the catch below.
            String serverResponse = postMultipartForm(url, fields, files, progressListener);
            logUpload(context, "---ImageUploadUtil----uploadEditorImg2Cloud=====serverResponse===" + serverResponse);
            JSONObject jsonObject = new JSONObject(serverResponse);
            // optBoolean gives false when "result" is missing, which leads to a null return.
            boolean result = jsonObject.optBoolean("result");
            if (result) {
                // If "data" is absent, resultJson is null and the toString call below throws,
                // which the catch turns into a null return.
                JSONObject resultJson = jsonObject.optJSONObject("data");
                Gson gson = GsonProvider.getGson();
                String data = resultJson instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(resultJson) : resultJson.toString();
                DalneTiaFile1 file1 = !(gson instanceof Gson)
                        ? gson.fromJson(data, DalneTiaFile1.class)
                        : NBSGsonInstrumentation.fromJson(gson, data, DalneTiaFile1.class);
                if (file1 != null &&
                        !TextUtils.isEmpty(file1.getObjectId())) {
                    int width = noteImage.getWidth();
                    int height = noteImage.getHeight();
                    if (width <= 0 || height <= 0) {
                        int[] size = ImageUtils.getImageSize(file.getPath());
                        noteImage.setWidth(size[0]);
                        noteImage.setHeight(size[1]);
                        width = size[0];
                        height = size[1];
                    }
                    String imageUrl = null;
                    if (StringUtils2.isNotEmpty(file1.getPreviewUrl())) {
                        imageUrl = file1.getPreviewUrl();
                        imageUrl = imageUrl + String.format("?rw=%d&rh=%d&_fileSize=%d&_orientation=1", width, height, file.length());
                        noteImage.setImgUrl(imageUrl);
                        imageDao.saveOrUpdate(noteImage);
                    }
                    if (isTemp) {
                        file.delete();
                    }
                    return imageUrl;
                } else {
                    if (isTemp) {
                        file.delete();
                    }
                    return null;
                }
            } else {
                if (isTemp) {
                    file.delete();
                }
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (isTemp) {
                file.delete();
            }
            return null;
        }
    }

    /**
     * Turns album items into NoteImage records and collects the local paths that still need
     * uploading. Non-pictures, empty paths and paths that are not regular files are skipped. Each
     * kept item's mediaUrl is replaced by the path of its processed copy.
     */
    public static void collectNoteImages(Context context,
                                         List<AlbumItem> albumItems,
                                         List<NoteImage> mNoteImages,
                                         List<String> mUploadImages) {
        NoteImageDao imageDao = NoteImageDao.getInstance(context);
        for (AlbumItem item : albumItems) {
            // Media type is stored as the enum ordinal, so it is compared with TYPE_PICTURE's
            // ordinal.
            if (item.getMediaType() != AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()) {
                continue;
            }
            String originalPath = item.getMediaPath();
            if (TextUtils.isEmpty(originalPath)) {
                continue;
            }
            File file = new File(originalPath);
            if (!file.isFile()) {
                continue;
            }
            String path;
            // Originals and files under 204800 bytes are only rotated; for example a 150 KB photo
            // is rotated, while a 500 KB one is compressed unless the original was requested.
            if (item.isUploadOriginal()) {
                path = ImageUtils.rotateImageFile(originalPath);
            } else if (file.length() < 200 * 1024) {
                path = ImageUtils.rotateImageFile(originalPath);
            } else {
                path = ImageUtils.compressImageFile(originalPath);
            }
            item.setMediaUrl(path);
            // Lookup is by the processed path, so a repeat call finds the same record and keeps
            // any url it already has.
            NoteImage image = imageDao.getByLocalPath(path);
            if (image == null) {
                image = new NoteImage();
                image.setLocalPath(path);
                // A random UUID becomes the record's code, which uploadEditorImage uses when
                // deleting stale records.
                image.setCode(UUID.randomUUID().toString());
                imageDao.insert(image);
            }
            mNoteImages.add(image);
        }
        // Runs over the whole list, including entries the caller had already put in it, and keeps
        // list order so urls can be matched back later.
        for (NoteImage image : mNoteImages) {
            if (TextUtils.isEmpty(image.getImgUrl())) {
                mUploadImages.add(image.getLocalPath());
            }
        }
    }

    /**
     * Same result as assignImageUrls.
     */
    public static List<String> fillImageUrls(Context context,
                                             List<NoteImage> noteImages,
                                             List<String> urls) {
        return assignImageUrls(context, noteImages, urls);
    }

    /**
     * Builds the final url list. Images that already have a url keep it; the others take the next
     * unused entry of urls in turn, and each one is updated in the dao. For example, images [A
     * with url a, B, C] and urls [b] give [a, b], and C is left out because urls ran out.
     */
    public static List<String> assignImageUrls(Context context,
                                               List<NoteImage> noteImages,
                                               List<String> urls) {
        NoteImageDao imageDao = NoteImageDao.getInstance(context);
        List<String> newUrls = new ArrayList<>();
        int count = 0;
        for (NoteImage image : noteImages) {
            if (!TextUtils.isEmpty(image.getImgUrl())) {//图片已上传
                newUrls.add(image.getImgUrl());
                continue;
            }

            // continue rather than break, so images later in the list that already have a url are
            // still included.
            if (count >= urls.size()) {
                continue;
            }
            image.setImgUrl(urls.get(count++));
            newUrls.add(image.getImgUrl());
            imageDao.update(image);
        }
        return newUrls;
    }

    /**
     * Decodes the file at a reduced size so the shorter edge is near MAX_EDGE, reading the bounds
     * first and the pixels second.
     */
    public static Bitmap decodeSampledBitmap(String file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // decoded.
        NBSBitmapFactoryInstrumentation.decodeFile(file, options);

        int width = options.outWidth;
        int height = options.outHeight;

        // Integer division of the shorter edge: 3000x4000 gives 3000 / 720 = 4 and decodes about
        // 750x1000; 2000x1500 gives 1500 / 720 = 2 and about 1000x750. Square images take the
        // width branch.
        int multiple = 1;
        if (height < width) {
            if (height > MAX_EDGE) {
                multiple = height / MAX_EDGE;
            }
        } else {
            if (width > MAX_EDGE) {
                multiple = width / MAX_EDGE;
            }
        }

        // 通过指定的宽高获取指定的bitmap
        options.inJustDecodeBounds = false;
        // Set after inJustDecodeBounds is cleared, so the second decode returns the sampled
        // bitmap.
        options.inSampleSize = multiple;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return NBSBitmapFactoryInstrumentation.decodeFile(file, options);
    }

    /**
     * Encodes the whole bitmap as JPEG at quality 80 into memory; the caller owns both the stream
     * and the bitmap.
     */
    public static ByteArrayOutputStream compressToJpeg(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        return outputStream;
    }

    /**
     * Rotates by degree and limits the shorter edge to MAX_EDGE, possibly returning the same
     * Bitmap instance.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int degree) {
        return scaleBitmapToLimit(bitmap, MAX_EDGE, degree);
    }

    public static String uploadImageFile(Context context, File file) {
        // A null config means token type 0 and an empty fid when the base url is resolved.
        return uploadMirrorImageFile(context, file, null);
    }

    /**
     * Uploads a file and returns its preview url with the size query appended, or null on any
     * failure. It follows the same check, register-or-upload path as uploadEditorImage, against a
     * base url picked from mirrorConfig. It neither reads nor writes NoteImageDao, so the same
     * file may be sent again.
     */
    public static String uploadMirrorImageFile(Context context, File tempFile, MirrorConfig mirrorConfig) {
        if (tempFile == null || !tempFile.isFile()) {
            return null;
        }
        Context appContext = context.getApplicationContext();
        File file = tempFile;
        boolean isTemp = false;
        String suffix = file.getName().toLowerCase();
        if (!suffix.endsWith(".jpg") &&
                !suffix.endsWith(".png") &&
                !suffix.endsWith(".gif") &&
                !suffix.endsWith(".jpeg") &&
                !suffix.endsWith(".bmp")) {
            file = new File(file.getPath() + ".jpg");
            if (!file.isFile()) {
                CommonUtils2.copyFile(tempFile, file);
                if (!file.isFile()) {
                    logUpload(context, "---ImageUploadUtil----uploadEditorImgFile2Cloud=====copy failed===");
                    return null;
                }
                isTemp = true;
            }
        }
        int tokenType = 0;
        if (null != mirrorConfig) {
            // The token type, fid and base url are set on the TokenManager singleton before
            // getToken runs; with a null config the values from an earlier call are left in place.
            tokenType = mirrorConfig.getIsMirror();
            TokenManager.getInstance().setTokenType(tokenType);
            TokenManager.getInstance().setAccountFid(mirrorConfig.getFid());
            TokenManager.getInstance().setBaseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), tokenType, ""));
        }
        // Resolved again here for the request urls, using fid "" and type 0 when no config is
        // given.
        String baseUrl = MirrorResolver.resolveYunPanUrl(mirrorConfig == null ? "" : mirrorConfig.getFid(), tokenType, "");
        String token = TokenManager.getInstance().getToken();
        logUpload(context, "---ImageUploadUtil----uploadEditorImgFile2Cloud=====token===" + token);
        if (TextUtils.isEmpty(token)) {
            if (isTemp) {
                file.delete();
            }
            return null;
        }
        String crc = fileMd5(file);
        String crcUrl = ApiUrls.mirrorCrcCheckUrl(baseUrl,
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                crc,
                token);
        String crcResponse = null;
        try {
            crcResponse = HttpHelper.getText(crcUrl);
        } catch (Exception e) {
            e.printStackTrace();
            if (isTemp) {
                file.delete();
            }
            return null;
        }
        logUpload(appContext, "---ImageUploadUtil----uploadEditorImgFile2Cloud=====crc_response===" + crcResponse);
        if (TextUtils.isEmpty(crcResponse)) {
            if (isTemp) {
                file.delete();
            }
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(crcResponse);
            boolean isExist = jsonObject.getBoolean("exist");
            // As in uploadEditorImage, a hash already on the server is registered by metadata
            // without sending the file.
            if (isExist) {
                String url = ApiUrls.mirrorUploadCheckUrl(baseUrl);
                Map<String, String> fields = new HashMap<>();
                fields.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
                fields.put("fs", file.length() + "");
                fields.put("date", System.currentTimeMillis() + "");
                fields.put("crc", crc);
                fields.put("fnorigin", file.getName());
                fields.put("_token", token);
                String responseString = HttpHelper.postFields(url, fields);
                JSONObject resultJson = new JSONObject(responseString);
                boolean result = resultJson.getBoolean("result");
                if (result) {
                    DalneTiaFile1 file1 = GsonFactory.fromJson(resultJson.optString("data"), DalneTiaFile1.class);
                    if (file1 != null &&
                            !TextUtils.isEmpty(file1.getObjectId())) {
                        // Dimensions are always measured from the file, since there is no
                        // NoteImage to take them from.
                        int[] size = ImageUtils.getImageSize(file.getPath());
                        int width = size[0];
                        int height = size[1];
                        String imageUrl = null;
                        if (StringUtils2.isNotEmpty(file1.getPreviewUrl())) {//图片仅使用preview
                            imageUrl = file1.getPreviewUrl();
                            imageUrl = imageUrl + String.format("?rw=%d&rh=%d&_fileSize=%d&_orientation=1", width, height, file.length());
                        }
                        if (isTemp) {
                            file.delete();
                        }
                        return imageUrl;
                    } else {
                        if (isTemp) {
                            file.delete();
                        }
                        return null;
                    }
                } else {
                    if (isTemp) {
                        file.delete();
                    }
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (isTemp) {
                file.delete();
            }
            return null;
        }

        Map<String, File> files = new HashMap<>();
        Map<String, String> fields = new HashMap<>();
        String url = ApiUrls.mirrorUploadFileUrl(baseUrl);
        try {
            files.put("file", file);
            fields.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
            fields.put("_token", token);
            // Sent through HttpHelper.uploadFiles, so no progress is reported for this path.
            String serverResponse = HttpHelper.uploadFiles(url, fields, files);
            logUpload(appContext, "---ImageUploadUtil----uploadEditorImgFile2Cloud=====serverResponse===" + serverResponse);
            JSONObject jsonObject = new JSONObject(serverResponse);
            boolean result = jsonObject.optBoolean("result");
            if (result) {
                JSONObject resultJson = jsonObject.optJSONObject("data");
                Gson gson = GsonProvider.getGson();
                String data = resultJson instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(resultJson) : resultJson.toString();
                DalneTiaFile1 file1 = !(gson instanceof Gson)
                        ? gson.fromJson(data, DalneTiaFile1.class)
                        : NBSGsonInstrumentation.fromJson(gson, data, DalneTiaFile1.class);
                if (file1 != null && !TextUtils.isEmpty(file1.getObjectId())) {
                    int[] size = ImageUtils.getImageSize(file.getPath());
                    int width = size[0];
                    int height = size[1];
                    String imageUrl = null;
                    if (StringUtils2.isNotEmpty(file1.getPreviewUrl())) {
                        imageUrl = file1.getPreviewUrl();
                        imageUrl = imageUrl + String.format("?rw=%d&rh=%d&_fileSize=%d&_orientation=1", width, height, file.length());
                    }
                    if (isTemp) {
                        file.delete();
                    }
                    return imageUrl;
                } else {
                    if (isTemp) {
                        file.delete();
                    }
                    return null;
                }
            } else {
                if (isTemp) {
                    file.delete();
                }
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (isTemp) {
                file.delete();
            }
            return null;
        }
    }

    /**
     * Posts text fields and files as one multipart form request through ApiClient and returns the
     * response body text, or null when the body is null. Entries with a null key or value are
     * skipped and keys are trimmed. A non-2xx status throws ServerException carrying the error
     * body.
     */
    public static String postMultipartForm(@NonNull String url,
                                           @NonNull Map<String, String> textMap,
                                           @NonNull Map<String, File> fileMap,
                                           final ProgressListener progressListener) throws Exception {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // FORM makes the body multipart/form-data, which the server's "file" part expects.
        builder.setType(MultipartBody.FORM);
        if (textMap != null) {
            for (Map.Entry<String, String> entry : textMap.entrySet()) {
                if (entry.getKey() == null ||
                        entry.getValue() == null) {
                    continue;
                }
                builder.addFormDataPart(entry.getKey().trim(), entry.getValue());
            }
        }
        if (fileMap != null) {
            for (Map.Entry<String, File> entry : fileMap.entrySet()) {
                if (entry.getKey() == null ||
                        entry.getValue() == null) {
                    continue;
                }
                // The wrapper lets progressListener be null; each file part reports progress,
                // total and done through it.
                ProgressFileBody body = new ProgressFileBody(entry.getValue(), new ProgressListener() {
                    @Override
                    public void onProgress(long progress, long total, boolean done) {
                        if (progressListener != null) {
                            progressListener.onProgress(progress, total, done);
                        }
                    }
                });
                // The file's own name is sent as the part's filename, so a copied image goes up
                // with its ".jpg" name.
                builder.addFormDataPart(entry.getKey().trim(), entry.getValue().getName(), body);
            }
        }
        MultipartBody body = builder.build();
        ApiClient client = ApiClient.getInstance()
                .config(ApiConfig.uploadConfig)
                .baseUrl("https://cloud.example/");
        ApiService service = client.create(ApiService.class);
        // execute() is synchronous, so this must not run on the main thread; the callers here run
        // it inside background tasks.
        Response<ResponseBody> response = service.postBody(url, body).execute();
        if (!response.isSuccessful()) {
            throw new ServerException(response.errorBody());
        }
        ResponseBody responseBody = response.body();
        return responseBody != null
                ? responseBody.string()
                : null;
    }

    /**
     * Returns the lowercase hex digest from toHexString, or "" when the file cannot be opened or
     * read, because every exception is swallowed.
     */
    public static String fileMd5(File f) {
        String md5 = "";

        try {
            // computeMd5 also closes the stream, so this close acts on a stream that is already
            // closed.
            FileInputStream in = new FileInputStream(f);
            md5 = toHexString(in);
            in.close();
        } catch (Exception e) {
        }

        return StringUtils3.isEmpty(md5) ? "" : md5;
    }

    /**
     * Maps the EXIF orientation to clockwise degrees: 90, 180 or 270. An unreadable file, a
     * missing tag (read as -1) or any other value, flipped ones included, gives 0.
     */
    public static int readExifRotation(String fileName) {
        int degree = 0;
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(fileName);
        } catch (IOException e) {
        }
        if (exifInterface != null) {
            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            switch (ori) {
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
        return degree;
    }

    /**
     * Converts the digest to two lowercase hex digits per byte. Adding 0x100 forces three digits
     * and substring(1) drops the leading 1: byte 0x0a becomes 266, then "10a", then "0a".
     */
    public static String toHexString(InputStream in) throws Exception {
        byte[] b = computeMd5(in);

        StringBuffer res = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            res.append(Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1));
        }
        return res.toString();
    }

    // Files over 1 MB are hashed from their first and last 512 KB only; the length is always mixed in.
    public static byte[] computeMd5(InputStream in) throws Exception {
        byte[] buffer = new byte[512 * 1024];
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // The size comes from available(), which for a freshly opened file stream is taken as the
        // file length.
        long total = in.available();
        if (total > 1024 * 1024) {
            IOUtils.read(in, buffer);
            md5.update(buffer);
            // For a 3 MB file (3145728 bytes) the first 524288 bytes are read, 2097152 are
            // skipped, and the last 524288 are read, ending exactly at the end.
            in.skip(total - 1024 * 1024);
            IOUtils.read(in, buffer);
            md5.update(buffer);
        } else {
            int n;
            do {
                n = in.read(buffer);
                if (n > 0) {
                    md5.update(buffer, 0, n);
                }
            } while (n != -1);
        }
        // The length is added as lowercase hex text, e.g. 3145728 becomes "300000", so files with
        // equal sampled bytes but different sizes hash differently.
        md5.update(Long.toHexString(total).getBytes());
        in.close();
        return md5.digest();
    }

    /**
     * Wraps a JPEG of the bitmap, quality 80, in a ByteArrayBody named by a random UUID with no
     * extension. The bitmap is recycled here, so the caller must not draw or reuse it afterwards.
     */
    public static ContentBody createBitmapBody(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = compressToJpeg(bitmap);
        String fileName = UUID.randomUUID().toString();
        ContentBody contentBody = new ByteArrayBody(outputStream.toByteArray(), fileName);
        bitmap.recycle();
        try {
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contentBody;
    }

    /**
     * Builds an upload part from an image file: sampled decode, EXIF rotation, shorter edge
     * limited to MAX_EDGE, JPEG at quality 80. Returns null when decoding runs out of memory.
     */
    public static ContentBody buildImagePart(String filePath) {
        Bitmap bm;
        try {
            // Only the decode step is guarded against OutOfMemoryError; the scaling step is
            // outside the try.
            bm = decodeSampledBitmap(filePath);
        } catch (OutOfMemoryError error) {
            Logger2.log("TopicUploadTask", "out of memory");
            System.gc();
            return null;
        }
        int degree = readExifRotation(filePath);
        bm = scaleBitmap(bm, degree);

        if (null == bm) {
            return null;
        }
        ByteArrayOutputStream jpgStream = compressToJpeg(bm);
        // The part name is the text after the last '/', e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg";
        // with no slash, lastIndexOf gives -1 and the whole path is used.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        ContentBody contentBody = new ByteArrayBody(jpgStream.toByteArray(), fileName);
        bm.recycle();
        try {
            jpgStream.flush();
            jpgStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contentBody;
    }

    /**
     * Limits the shorter edge to maxLen and rotates by degree through BitmapUtils; a square bitmap
     * is handled by the width branch.
     */
    public static Bitmap scaleBitmapToLimit(Bitmap bitmap, final int maxLen, int degree) {
        int width, height;
        Bitmap newBitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // Only the shorter edge is limited to maxLen. When it already fits and needs no rotation,
        // the same Bitmap instance is returned, so recycling the result also recycles the input.
        if (height < width) {
            if (height > maxLen) {
                newBitmap = BitmapUtils.scaleByHeight(bitmap, maxLen, degree);
            } else {
                newBitmap = degree == 0 ? bitmap : BitmapUtils.scale(bitmap, 1f, degree);
            }
        } else {
            if (width > maxLen) {
                newBitmap = BitmapUtils.scaleByWidth(bitmap, maxLen, degree);
            } else {
                newBitmap = degree == 0 ? bitmap : BitmapUtils.scale(bitmap, 1f, degree);
            }
        }
        return newBitmap;
    }

    /**
     * Receives the uploaded urls in list order, or an error message.
     */
    public interface UploadListCallback {
        void onSuccess(List<String> urls);

        void onFailure(String error);
    }

    /**
     * Receives a map from each item's original media path to its uploaded url, or an error
     * message.
     */
    public interface UploadMapCallback {
        void onSuccess(Map<String, String> urls);

        void onFailure(String error);
    }

    /**
     * Processes and uploads album pictures on a background task and delivers the urls in album
     * order. Images whose records already hold a url are not uploaded again. The first missing
     * file or failed upload aborts the batch with an error, so no partial url list reaches the
     * callback.
     */
    public static void uploadAlbumItems(Context context,
                                        List<AlbumItem> albumItems,
                                        UploadListCallback callback) {
        // Filled by prepareAlbumImages inside the background task; they are captured by the task
        // and are not shared with the caller.
        List<NoteImage> mNoteImages = new ArrayList<>();
        List<String> mUploadImages = new ArrayList<>();
        Context appContext = context.getApplicationContext();
        TaskExecutor.getInstance().execute(new BackgroundTask<TDataList<String>>() {
            @Override
            public TDataList<String> doInBackground() {
                prepareAlbumImages(appContext, albumItems, mNoteImages, mUploadImages);

                // images
                TDataList<String> urlsResult = null;
                List<String> imageUrlTemp = new ArrayList<>();
                // Paths are uploaded one at a time in list order, so url i belongs to the i-th
                // image without a url.
                if (!mUploadImages.isEmpty()) {
                    for (String filePath : mUploadImages) {
                        if (TextUtils.isEmpty(filePath)) {
                            return ErrorResultFactory.create(
                                    appContext,
                                    null,
                                    context.getString(R.string.exception_data_json_error));
                        }

                        File file = new File(filePath);
                        if (!file.isFile()) {
                            return ErrorResultFactory.create(
                                    appContext,
                                    null,
                                    context.getString(R.string.exception_data_json_error));
                        }
                        String url = uploadImageFile(
                                appContext,
                                file);
                        if (TextUtils.isEmpty(url)) {
                            return ErrorResultFactory.create(
                                    appContext,
                                    null,
                                    context.getString(R.string.exception_data_is_empty));
                        }
                        imageUrlTemp.add(url);
                    }
                }

                // 包装结果
                urlsResult = new TDataList<>();
                urlsResult.setResult(1);
                TList<String> tList = new TList<>();
                tList.setList(imageUrlTemp);
                urlsResult.setData(tList);
                // Pairs the new urls with images that lacked one and merges them with urls already
                // stored, producing one url per image in album order.
                List<String> urls = fillImageUrls(context, mNoteImages,
                        urlsResult.getData().getList());
                urlsResult.getData().setList(urls);
                return urlsResult;
            }
        }).addCallback(new TaskCallback<TDataList<String>>() {
            @Override
            public void onComplete(TDataList<String> result) {
                // A result code of 1 means success; anything else passes the error message from
                // ErrorResultFactory to onFailure.
                if (result.getResult() == 1) {
                    if (callback != null) {
                        callback.onSuccess(result.getData().getList());
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(result.getErrorMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Processes album pictures and uploads each one, returning a map keyed by the item's original
     * media path. Unlike uploadAlbumItems, urls stored in NoteImageDao are not consulted, so every
     * item is sent.
     */
    public static void uploadAlbumFiles(Context context,
                                        List<AlbumItem> albumItems,
                                        UploadMapCallback callback) {
        List<NoteImage> mNoteImages = new ArrayList<>();
        List<String> mUploadImages = new ArrayList<>();
        Context appContext = context.getApplicationContext();
        TaskExecutor.getInstance().execute(new BackgroundTask<Result<Map<String, String>>>() {
            @Override
            public Result<Map<String, String>> doInBackground() {
                Result<Map<String, String>> result = new Result<>();
                prepareAlbumImages(appContext, albumItems, mNoteImages, mUploadImages);

                // images
                Map<String, String> urlsTemp = new HashMap<>();
                if (!albumItems.isEmpty()) {
                    for (AlbumItem item : albumItems) {
                        // mediaUrl is the processed copy that collectNoteImages set; the first
                        // item without one, or whose file is missing or whose upload fails, ends
                        // the task with only a message set.
                        if (TextUtils.isEmpty(item.getMediaUrl())) {
                            result.setMessage(context.getString(R.string.exception_data_json_error));
                            return result;
                        }

                        File file = new File(item.getMediaUrl());
                        if (!file.isFile()) {
                            result.setMessage(context.getString(R.string.exception_data_json_error));
                            return result;
                        }
                        String url = uploadImageFile(
                                appContext,
                                file);
                        if (TextUtils.isEmpty(url)) {
                            result.setMessage(context.getString(R.string.exception_data_json_error));
                            return result;
                        }
                        // The key is the original mediaPath, so callers look up urls by the paths
                        // they passed in, not by the processed copies.
                        urlsTemp.put(item.getMediaPath(), url);
                    }
                }

                // 包装结果
                if (!urlsTemp.isEmpty()) {
                    result.setResult(1);
                    result.setData(urlsTemp);
                }
                return result;
            }
        }).addCallback(new TaskCallback<Result<Map<String, String>>>() {
            @Override
            public void onComplete(Result<Map<String, String>> result) {
                if (result.getResult() == 1) {
                    if (callback != null) {
                        callback.onSuccess(result.getData());
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(result.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Uses the default base url and token type, since no mirror config is passed.
     */
    public static void uploadBitmap(Context context, Bitmap bitmap, UploadListCallback callback) {
        uploadBitmapWithConfig(context, null, bitmap, callback);
    }

    /**
     * Saves the bitmap to a file, uploads it with the given mirror config, and reports the url as
     * a one-element list. A null bitmap returns at once without calling the callback.
     */
    public static void uploadBitmapWithConfig(Context context,
                                              MirrorConfig mirrorConfig,
                                              Bitmap bitmap, UploadListCallback callback) {
        if (bitmap == null) {
            return;
        }

        Context appContext = context.getApplicationContext();
        TaskExecutor.getInstance().execute(new BackgroundTask<TDataList<String>>() {
            @Override
            public TDataList<String> doInBackground() {
                try {
                    // The temporary file is named by a random UUID, so concurrent calls do not
                    // write to the same path.
                    String filePath = ImageUtils.saveBitmap(bitmap, UUID.randomUUID().toString());
                    if (TextUtils.isEmpty(filePath)) {
                        logUpload(appContext, "----------uploadImages-----------" + context.getString(R.string.exception_data_json_error));
                        return ErrorResultFactory.create(
                                context,
                                null,
                                context.getString(R.string.exception_data_json_error));
                    }
                    File file = new File(filePath);
                    if (!file.exists()) {
                        return ErrorResultFactory.create(
                                context,
                                null,
                                context.getString(R.string.exception_data_is_empty));
                    }
                    String url = uploadMirrorImageFile(
                            appContext,
                            file, mirrorConfig);

                    // 包装结果
                    TDataList<String> urlsResult = null;
                    // An empty url still gives result 1, and the callback then gets onSuccess with
                    // an empty list instead of onFailure.
                    if (!TextUtils.isEmpty(url)) {
                        urlsResult = new TDataList<>();
                        urlsResult.setResult(1);
                        TList<String> tList = new TList<>();
                        List<String> mUploadedImages = new ArrayList<>();
                        mUploadedImages.add(url);
                        tList.setList(mUploadedImages);
                        urlsResult.setData(tList);
                    } else {
                        urlsResult = new TDataList<>();
                        urlsResult.setResult(1);
                        TList<String> tList = new TList<>();
                        tList.setList(new ArrayList<String>());
                        urlsResult.setData(tList);
                    }
                    // Runs only after a normal upload attempt; the exception path below returns
                    // without deleting the saved file.
                    file.delete();
                    return urlsResult;
                } catch (Exception e) {
                    e.printStackTrace();
                    return ErrorResultFactory.create(
                            context,
                            e,
                            null);
                }
            }
        }).addCallback(new TaskCallback<TDataList<String>>() {
            @Override
            public void onComplete(TDataList<String> result) {
                if (result.getResult() == 1) {
                    if (callback != null) {
                        callback.onSuccess(result.getData().getList());
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(result.getErrorMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Uploads editor images one by one on a background task, storing each url on its NoteImage and
     * in NoteImageDao through uploadEditorImage. An empty or null list reports onFailure at once.
     */
    public static void uploadEditorImages(Context context,
                                          final List<NoteImage> noteImages,
                                          final UploadListCallback callback) {
        if (noteImages == null || noteImages.isEmpty()) {
            if (callback != null) {
                callback.onFailure("图片列表为空");
            }
            return;
        }

        final Context appContext = context.getApplicationContext();
        TaskExecutor.getInstance().execute(new BackgroundTask<TDataList<NoteImage>>() {
            @Override
            public TDataList<NoteImage> doInBackground() {
                // Return values are ignored; callers read the urls from the NoteImage objects,
                // which uploadEditorImage updates in place.
                for (NoteImage image : noteImages) {
                    logUpload(appContext, "---ImageUploadUtil----uploadEditorImages=====url===" + image.getLocalPath());
                    uploadEditorImage(appContext, image, null);
                }
                return null;
            }
        }).addCallback(new TaskCallback<TDataList<NoteImage>>() {
            @Override
            public void onComplete(TDataList<NoteImage> result) {
                // Success is reported with null whatever happened to each image, and onError below
                // does the same, so the callback never carries urls or failures.
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }
}
