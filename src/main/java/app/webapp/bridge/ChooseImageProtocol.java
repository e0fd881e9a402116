/*
 * Serves the page's CLIENT_CHOOSE_IMAGE call. handle reads the JSON options into fields, then uses
 * the "camera" mode to open the full camera screen, the video picker, the album, the system camera
 * or a camera/album choice sheet. Each screen answers in onActivityResult under its own request
 * code. Photos, crops and album picks are gathered in selectedUris and then, by mode, passed to a
 * helper upload screen, sent directly, uploaded to the mirror, or base64-encoded off the main
 * thread by uploadSelected. Results and cancels reach the page as CLIENT_CHOOSE_IMAGE_RESULT. The
 * options set by the latest handle call are what later results and the sheet listener read.
 */
package app.webapp.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;

import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.CropConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.util2.ToastUtils2;
import app.file.util.StorageDirs;
import content.uri.UriReader;
import app.anim.AnimationEndListener;
import app.face.collect.ExamLogCollector;
import group.topic.detail.CropImageHelper;
import app.web.page.SessionKeyProvider;
import d.g.w.filepicker.bridge.BaseProtocol;
import d.g.w.filepicker.bridge.MediaPickerBridge;
import app.options.ActionSheet;
import app.imaging.ImageUtils;
import app.util2.StringUtils3;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Protocol(name = "CLIENT_CHOOSE_IMAGE")
@NBSInstrumented
public class ChooseImageProtocol extends BaseProtocol implements View.OnClickListener {
    /**
     * Request codes let onActivityResult tell which screen answered; each value fits in the lower
     * 16 bits that support-library fragments accept for startActivityForResult.
     */
    public static final int REQUEST_CAMERA = 0xff11;// 摄像机
    public static final int REQUEST_ALBUM = 0xff12;// 相册
    public static final int REQUEST_JCAMERA = 0xff17;// JCamera相机
    public static final int DEFAULT_MAX_SIDE_WIDTH = 850;// 默认压缩图片最大边长

    /**
     * Both of these codes are handed to the video select screen, which answers on one of them; the
     * two results are read differently, a data URI versus a "video_uri" extra.
     */
    public static int REQUEST_FILE_PICK = 0xff14;// 文件选取
    public static int REQUEST_VIDEO_PICK = 0xff15;// 视频选择文件

    /**
     * REQUEST_IMAGES answers the fragment upload screen with an "images" string;
     * REQUEST_PARCEL_LIST answers the mirror upload with a parcelable list under "data".
     */
    public static int REQUEST_IMAGES = 0xff16;// 返回云盘文件列表
    public static int REQUEST_PARCEL_LIST = 0xff18;//返回云盘文件列表parcel类型

    /**
     * Values of the page's "camera" argument. handle picks a launch path from them and
     * onActivityResult picks an upload path; any other value, such as 1 or a missing key read as
     * -1, ends at the choice sheet and later at uploadSelected.
     */
    public static final int MODE_THIRD_PARTY = 4;
    public static final int MODE_ALBUM_MIXED = 5;// 基于相机的混合选择，含视频与图片
    public static final int MODE_CROP = 6;// 图片裁剪上传
    public static final int MODE_VIDEO_PICK = 7;// 直接视频选取上传
    public static final int MODE_CAPTURE_PICK = 8;//直接视频拍照上传

    /**
     * URIs gathered from the camera, album, crop and capture screens. The list is cleared at each
     * handle call and after each send, so a later pick does not resend earlier files.
     */
    private List<Uri> selectedUris = new ArrayList<>();
    private ActionSheet choicePopup;

    private int maxImageCount = 9; // 可以选择的最大的图片数
    private boolean singleImage = false; //是否只能选择一张图片
    private boolean allowsEditing; //是否允许裁剪

    /**
     * Target of the system camera; because EXTRA_OUTPUT makes the camera write here,
     * onActivityResult reads the photo from this file instead of from the result intent.
     */
    private File cameraFile;

    private boolean animating = false;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    /**
     * Mode from the last handle call. Results are routed by whatever mode was requested most
     * recently, since onActivityResult reads this field rather than anything in the returned
     * intent.
     */
    private int cameraMode;
    private int isCropCover = 0;  // 是否剪裁为封面
    private double compressQuality = -1;  //图片压缩质量
    private int maxSideWidth = DEFAULT_MAX_SIDE_WIDTH;  //压缩时最大边长
    private long maxVideoSize;  //选择的视频大小限制
    private int showIdCard;  //是否显示身份证
    private int maxVideoDuration;//视频时长限制
    /**
     * Created in the constructor, so it posts to the looper of the thread that built this
     * protocol; postResult uses it to leave the background task.
     */
    private Handler handler = new Handler();
    private String uploadParams;  //云盘参数
    private String uploadConfig;
    private int cameraQuality = 2; // 0 最低,1一般 2 良好，默认2
    private int saveGallery = 1; // 是否保存图片到相册 0 否，1 是,默认是
    private int saveVideoGallery = 1; // 是否保存视频到相册 0 否,1 是,默认是
    private int albumShowType; // 相册支持展示的类型
    private int captureType; //拍照、录像模式
    private MirrorConfig mirrorConfig;//云盘相关参数
    private String pendingMessage;
    private MediaPickerBridge mediaHelper;

    public ChooseImageProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        // Replaces the default of 9 with the resource value. handle falls back to the current
        // field for "maxImageCount", so a count given in one call becomes the default for the
        // next.
        maxImageCount = activity.getResources().getInteger(com.gartetor.R.integer.img_choose_maxSize);
        slideInAnimation = AnimationUtils.loadAnimation(this.activity, com.elnoren.mobile.R.anim.slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(this.activity, com.elnoren.mobile.R.anim.slide_out_bottom);
        // The sheet must exist before handle runs, since showMenu and showOrHideMenu dereference
        // choicePopup.
        initPopup();
        mediaHelper = new MediaPickerBridge();
    }

    public static final int MODE_ALL = 0;
    public static final int MODE_VIDEO_CAPTURE = 2;
    public static final int MODE_FRAGMENT = 3;

    private void requestCameraPermission() {
        // The host must be a FragmentActivity, or the cast throws. A denied permission only shows
        // a toast, and the page receives no result.
        new RxPermissions((FragmentActivity) getHostActivity())
            .request(Manifest.permission.CAMERA)
            .subscribe((Consumer<Boolean>) granted -> {
                if (granted) {
                    openCamera();
                } else {
                    ToastUtils2.show(getHostActivity(), com.gartetor.R.string.fz_permission_camera);
                }
            });
    }


    private void openAlbum() {
        boolean isCrop = allowsEditing;
        CropConfig cropConfig = CropConfig.create(isCrop);
        // In single-image mode the count is capped at one and the in-album camera is hidden; the
        // current selection is passed to the selector, and the result returns under REQUEST_ALBUM.
        AlbumSelector.builder()
                .setSelectMode(2)
                .setMaxCount(!singleImage ? maxImageCount : 1)
                .setShowCamera(!singleImage)
                .setCropConfig(cropConfig)
                .setSelected(this.selectedUris)
                .setSelectMode(albumShowType)
                .launchFromFragment(hostFragment(), REQUEST_ALBUM);
    }

    private void openCamera() {
        String cropCacheDir = CropImageHelper.getCropCacheDir();
        // Named by the current time in milliseconds inside the crop cache directory, whose parent
        // is created if missing before the camera is asked to write there.
        this.cameraFile = new File(cropCacheDir, System.currentTimeMillis() + ".jpg");
        if (!this.cameraFile.getParentFile().exists()) {
            this.cameraFile.getParentFile().mkdirs();
        }
        // The FileProvider authority is built from the package name plus ".appFileProvider" and must
        // match the provider declared for the app, or getUriForFile throws.
        Uri uriForFile = FileProvider.getUriForFile(activity, activity.getPackageName() + ".appFileProvider", this.cameraFile);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 0);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
        // The answer comes back under REQUEST_CAMERA, where the image is read from cameraFile.
        hostFragment().startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    /**
     * Tells the page the pick was abandoned by sending {"result":-1,"camera":cameraMode} as
     * CLIENT_CHOOSE_IMAGE_RESULT.
     */
    private void sendCancelResult() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("result", -1);
            obj.put("camera", cameraMode);
            sendToPage("CLIENT_CHOOSE_IMAGE_RESULT", NBSJSONObjectInstrumentation.toString(obj));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fallback upload for modes without their own path. Each selected image is compressed and
     * base64-encoded off the main thread and sent to the page as a separate message
     * {"files":[info]}. A URI that throws is logged and skipped, so the page can get fewer
     * messages than there were URIs.
     */
    private void uploadSelected() {
        webClient.showLoading(activity.getString(com.gartetor.R.string.common_please_wait));

        BackgroundTask<Object> task = new BackgroundTask<Object>() {

            @Override
            public List<String> doInBackground() {
                for (Uri uri : selectedUris) {
                    try {
                        JSONObject object = buildFileInfo(uri);
                        JSONArray array = new JSONArray();
                        array.put(object);
                        JSONObject result = new JSONObject();
                        result.put("files", array);
                        // postResult moves sendToPage onto the handler's thread instead of calling
                        // it from this background thread.
                        postResult(NBSJSONObjectInstrumentation.toString(result));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        };

        // Both callbacks hide the loading indicator and clear the selection, so success and
        // failure leave the same state behind.
        TaskExecutor.getInstance()
                .execute(task)
                .bindTo(hostFragment(), new TaskCallback<Object>() {

                    @Override
                    public void onComplete(Object result) {
                        webClient.hideLoading();
                        selectedUris.clear();
                    }

                    @Override
                    public void onError(Throwable error) {
                        webClient.hideLoading();
                        selectedUris.clear();
                    }
                });
    }

    //直接发送所选图片集合
    private void handleSelectedImages() {
        webClient.showLoading(activity.getString(com.gartetor.R.string.common_please_wait));
        // With an empty list the loading indicator shown above is not hidden here. The helper
        // reads its own copy in the background, since the list is cleared here at once.
        if (selectedUris != null && !selectedUris.isEmpty()) {
            mediaHelper.sendPickedImages(activity, new ArrayList<>(selectedUris), this);
            selectedUris.clear();
        }
    }

    /**
     * Passes the live list rather than a copy; the helper's answer returns under
     * REQUEST_PARCEL_LIST, and the list is cleared there once results arrive.
     */
    private void uploadToMirror() {
        mediaHelper.uploadFragmentFilesWithTitle(hostFragment(),
                mirrorConfig, selectedUris,
                REQUEST_PARCEL_LIST, uploadParams, uploadConfig);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        final int id = v.getId();
        // The cancel button and the background area both close the sheet; the enter and exit calls
        // around this bracket the click for instrumentation.
        if (id == com.elnoren.mobile.R.id.choose_canncel || id == com.elnoren.mobile.R.id.rlMain) {
            showOrHideMenu(false);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Third-party mode sends a single picked file through the helper, passing this protocol as the
     * callback target.
     */
    private void processUri(Uri uri) {
        mediaHelper.uploadFileUri(activity, uri, this);
    }

    /**
     * Maps the EXIF orientation tag to the degrees given to rotateAndSave: ROTATE_90 gives 90,
     * ROTATE_180 gives 180 and ROTATE_270 gives 270. Mirrored or transposed orientations, a
     * missing tag and an unreadable file all give 0, so those images are used unrotated.
     */
    public static int getExifRotation(String imgPath) {
        try {
            ExifInterface exifInterface = new ExifInterface(imgPath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
            return degrees;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Called from the background task; each posted Runnable runs sendToPage on the handler's
     * thread, in the order the results were posted.
     */
    private void postResult(final String result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendToPage("CLIENT_CHOOSE_IMAGE_RESULT", result);
            }
        });
    }

    private void showMenu() {
        // Other popups are closed before the choice sheet is shown.
        dismissOtherPopups();
        showOrHideMenu(true);
    }

    /**
     * The labels also serve as identifiers, because the sheet listener compares the chosen text
     * with these same strings.
     */
    private List<String> buildOptions() {
        List<String> options = new ArrayList<>();
        options.add(activity.getResources().getString(com.elnoren.mobile.R.string.choose_camera));
        options.add(activity.getResources().getString(com.elnoren.mobile.R.string.choose_pick));
        return options;
    }

    @Override
    public void handle(String argument) {

        try {
            // Logs the request and drops any earlier selection before the new options are read.
            ExamLogCollector.getInstance().log(SessionKeyProvider.get().keyFor(hostFragment()), "choose_image");
            selectedUris.clear();
            // A null argument, a parse error or an unmatched mode all skip the returns below and
            // end at the choice sheet; fields set before a parse error keep their new values.
            if (argument != null) {
                JSONObject args = new JSONObject(argument);
                singleImage = args.optBoolean("singleImage");
                cameraMode = args.optInt("camera", -1);
                if (cameraMode == -1) {
                    // The misspelled key is read only when "camera" is absent or -1.
                    cameraMode = args.optInt("camare", -1);// 兼容以前的错误单词
                }
                cameraQuality = args.optInt("cameraQuality", 2);
                saveGallery = args.optInt("saveGallery", 1);
                saveVideoGallery = args.optInt("saveVideoGallery", 1);
                // optDouble gives NaN for a missing key, so compressQuality becomes NaN in that
                // case, not the field's initial -1.
                compressQuality = args.optDouble("compressQuality");
                showIdCard = args.optInt("showIdCard", 0);
                allowsEditing = args.optBoolean("allowsEditing", true);
                maxImageCount = args.optInt("maxImageCount", maxImageCount);
                maxSideWidth = args.optInt("maxSideWidth", DEFAULT_MAX_SIDE_WIDTH);
                maxVideoSize = args.optLong("maxVideoSize");
                maxVideoDuration = args.optInt("maxVideoDuration", 0);


                isCropCover = args.optInt("isCropCover", 0);

                int isMirror = args.optInt("isMirror", 0);
                String fid = args.optString("fid");
                String domain = args.optString("mirrorConfig", "");

                // A new MirrorConfig is built on every call with an argument, even when isMirror
                // is 0, so later uploads get this call's settings.
                mirrorConfig = new MirrorConfig(fid, isMirror, domain);
                //云盘参数
                uploadParams = args.optString("uploadParams");
                uploadConfig = args.optString("uploadConfig");

                if (cameraMode == MODE_ALL || cameraMode == MODE_ALBUM_MIXED) {
                    // MODE_ALL passes format 0 and MODE_ALBUM_MIXED passes showIdCard; both open
                    // the full camera with type 257 and answer under REQUEST_JCAMERA.
                    int format = cameraMode == MODE_ALL ? 0
                            : showIdCard;
                    mediaHelper.startCameraFull(hostFragment(),
                                            format,
                                            maxImageCount,
                                            isCropCover,
                                            257,
                                            cameraQuality,
                                            saveGallery,
                                            saveVideoGallery,
                                            compressQuality,
                                            maxVideoDuration,
                                            REQUEST_JCAMERA);
                    return;
                } else if (cameraMode == MODE_VIDEO_CAPTURE) {
                    MediaPickerBridge.startVideoSelectFragment(hostFragment(), REQUEST_FILE_PICK, REQUEST_VIDEO_PICK);
                    return;
                } else if (cameraMode == MODE_THIRD_PARTY) {
                    // thirdDataType picks the source: 0 opens the system camera after a permission
                    // check, 1 the choice sheet and 2 the video picker. Any other value opens
                    // nothing and sends no result.
                    int thirdDataType = args.optInt("thirdDataType");
                    if(thirdDataType == 0){
                        requestCameraPermission();
                    } else if (thirdDataType == 1) {
                        showMenu();
                    } else if (thirdDataType == 2) {
                        MediaPickerBridge.startVideoSelectFragment(hostFragment(), REQUEST_FILE_PICK, REQUEST_VIDEO_PICK);
                    }
                    return;
                } else if (cameraMode == MODE_CROP) {
                    openAlbum();
                    return;
                } else if (cameraMode == MODE_VIDEO_PICK) {
                    // The same full camera as MODE_ALL, but with type 259 and format 0.
                    mediaHelper.startCameraFull(hostFragment(),
                                            0,
                                            maxImageCount,
                                            isCropCover,
                                            259,
                                            cameraQuality,
                                            saveGallery,
                                            saveVideoGallery,
                                            compressQuality,
                                            maxVideoDuration,
                                            REQUEST_JCAMERA);
                    return;
                }else if(cameraMode == MODE_CAPTURE_PICK){
                    // captureType is set only here and stays for later calls; the choice sheet
                    // reads it to pick the camera type, and albumShowType sets what the album
                    // shows.
                    captureType = args.optInt("captureType", -1);
                    albumShowType = args.optInt("albumShowType", 2);// 相册选择图片的类型
                    showMenu();
                    return;
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        showMenu();
    }

    public void initPopup() {
        choicePopup = new ActionSheet();
        List<String> options = buildOptions();
        choicePopup.setup(activity, options);
        choicePopup.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemSelected(String text) {
                if (StringUtils3.isEqual(text, activity.getResources().getString(com.elnoren.mobile.R.string.choose_camera))) {
                    // Maps captureType to a camera type: 1 gives 258, 2 gives 259, and any other
                    // value, such as 0 or the default -1, keeps 257.
                    int cameraType = 257;
                    if(captureType != 0){
                        if(captureType == 1){
                            cameraType = 258;
                        } else if(captureType == 2){
                            cameraType = 259;
                        }
                    }
                    mediaHelper.startCameraFull(hostFragment(),
                                            0,
                                            maxImageCount,
                                            isCropCover,
                                            cameraType,
                                            cameraQuality,
                                            saveGallery,
                                            saveVideoGallery,
                                            compressQuality,
                                            maxVideoDuration,
                                            REQUEST_JCAMERA);
                } else if (StringUtils3.isEqual(text, activity.getResources().getString(com.elnoren.mobile.R.string.choose_pick))) {
                    // The album choice goes through openAlbum, which uses singleImage and
                    // allowsEditing from the last handle call.
                    openAlbum();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Rotates the bitmap by the given degrees and writes it as a quality-100 JPEG under a
     * millisecond-timestamp name in the image cache directory, returning that file. A write error
     * is only logged, and the File is still returned; the source bitmap is left to the caller to
     * recycle.
     */
    public static File rotateAndSave(Context context, int degrees, Bitmap sourceBitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Example: a 2000x1500 bitmap rotated by 90 becomes 1500x2000, with filtering on for the
        // resampled pixels.
        Bitmap rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
        File directory = StorageDirs.externalCacheSubdirectory(context, "image").getDirectory();
        if (!directory.exists()) {
            directory.mkdirs();
        }
        String imageName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
        File targetFile = new File(directory, imageName);
        try {
            FileOutputStream targetFileOut = new FileOutputStream(targetFile);
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, targetFileOut);
            targetFileOut.flush();
            targetFileOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return targetFile;
    }

    /**
     * A show request is ignored while the sheet is up, and a hide request while it is down. While
     * animating is true a hide request returns early; the listener sets the flag when the
     * slide-out starts, then dismisses the sheet and clears it when the slide-out ends.
     */
    private void showOrHideMenu(boolean show) {
        if (show && !choicePopup.isShowing()) {
            choicePopup.show(webClient.getAnchor());
        } else if (!show && choicePopup.isShowing()) {
            if (animating) {
                return;
            }
            slideOutAnimation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    choicePopup.dismiss();
                    animating = false;
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        // Each branch may add to selectedUris and set handled, and only then does the dispatch at
        // the end run; the early returns skip it and leave the selection unsent.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                if (cameraFile == null) {
                    return;
                } else if (singleImage && allowsEditing) {
                    // Single-image editing goes to the crop screen first. Its result returns under
                    // CROP_IMAGE_ACTIVITY_REQUEST_CODE and is added there, so handled stays false
                    // here.
                    CropImageHelper.startCropFragmentForResult(hostFragment(), Uri.fromFile(cameraFile).toString(), 1, 1, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
                } else {
                    int angle = getExifRotation(cameraFile.getPath());
                    if (angle != 0) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // Decoding at inSampleSize 2 halves each side before rotating: a 4000x3000
                        // photo loads as 2000x1500, a quarter of the pixels.
                        opts.inSampleSize = 2;
                        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(cameraFile.getPath(), opts);
                        File rotatedFile = rotateAndSave(getHostActivity(), angle, bitmap);
                        Uri uri = Uri.fromFile(rotatedFile);
                        // The rotated copy, not cameraFile, goes into the selection; cameraFile
                        // itself stays on disk.
                        this.selectedUris.add(uri);

                        //回收bitmap?
                        bitmap.recycle();
                    } else {
                        Uri uri = Uri.fromFile(cameraFile);
                        this.selectedUris.add(uri);
                    }
                    handled = true;
                }
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                AlbumResult result = AlbumSelector.parseResult(data);
                if (result == null || result.getSelectedList() == null) {
                    return;
                }
                List<Uri> uriList = result.getSelectedList();
                selectedUris.addAll(uriList);
                handled = true;
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result is read before the result code is checked, and only an OK result
            // adds its URI.
            CropImageView.CropResult cropResult = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = cropResult.getUri();
                this.selectedUris.add(uri);
                handled = true;
            }

        } else if (requestCode == REQUEST_FILE_PICK) {//文件选择
            // Third-party mode sends the file straight to processUri; otherwise the helper checks
            // it against maxVideoSize. Only an explicit cancel is reported to the page, and an OK
            // result without data sends nothing.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri vdUri = data.getData();
                if(cameraMode == MODE_THIRD_PARTY){
                    processUri(vdUri);
                } else {
                    mediaHelper.uploadVideoLimited(activity,
                            mirrorConfig,
                            vdUri,
                            cameraMode,
                            maxVideoSize,
                            this);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                sendCancelResult();
            }

        } else if (requestCode == REQUEST_VIDEO_PICK) {//视频选择
            // Unlike the file pick branch, any outcome other than OK with data is reported to the
            // page as a cancel.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String uriStr = data.getStringExtra("video_uri");
                Uri videoUri = Uri.parse(uriStr);
                if(cameraMode == MODE_THIRD_PARTY){
                    processUri(videoUri);
                } else {
                    mediaHelper.uploadVideoLimited(activity,
                            mirrorConfig,
                            videoUri,
                            cameraMode,
                            maxVideoSize,
                            this);
                }
            } else {
                sendCancelResult();
            }
        } else if (requestCode == REQUEST_IMAGES && resultCode == Activity.RESULT_OK
                && data != null) {
            // Finishes the flow that the end dispatch starts for modes 3, 5, 6 and 7, forwarding
            // the upload screen's "images" string to the page through the helper.
            String images = data.getStringExtra("images");
            mediaHelper.sendCameraFiles(images, cameraMode, this);
            selectedUris.clear();
        } else if (requestCode == REQUEST_PARCEL_LIST) {
            // A cancelled upload screen may return no intent, which gives no results.
            ArrayList results = data != null ? data.getParcelableArrayListExtra("data") : null;
            if (results != null && !results.isEmpty()) {
                mediaHelper.sendDalneTiaCameraFiles(results, cameraMode, this);
                selectedUris.clear();
            }
        } else if (requestCode == REQUEST_JCAMERA) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                JCameraResult result = data.getParcelableExtra("data");
                if (result != null) {
                    // optMode 1 carries photos; any other value is treated as a single video.
                    if (result.getOptMode() == 1) {
                        List<Uri> uriList = result.getImageUris();
                        if (uriList == null || uriList.isEmpty()) {
                            return;
                        }
                        selectedUris.addAll(uriList);
                        handled = true;
                    } else {
                        Uri vdUri = result.getVideoUri();
                        // Outside MODE_CAPTURE_PICK the video is uploaded at once and handled
                        // stays false; in that mode it joins the selection and goes on through
                        // uploadToMirror.
                        if(cameraMode != MODE_CAPTURE_PICK){
                            mediaHelper.uploadVideoChecked(activity,
                                    mirrorConfig,
                                    vdUri,
                                    cameraMode,
                                    maxVideoSize,
                                    this,uploadConfig,uploadParams);
                        } else {
                            selectedUris.add(vdUri);
                            handled = true;
                        }
                    }
                }
            }
        }
        if (handled) {
            // Routes the collected URIs by mode. Modes 3, 5, 6 and 7 open the fragment upload
            // screen, which answers under REQUEST_IMAGES; third-party mode sends them directly;
            // capture mode uploads to the mirror, which answers under REQUEST_PARCEL_LIST; any
            // other mode base64-encodes them through uploadSelected.
            if (cameraMode == MODE_FRAGMENT || cameraMode == MODE_ALBUM_MIXED || cameraMode == MODE_CROP || cameraMode == MODE_VIDEO_PICK) {
                mediaHelper.uploadFragmentFilesWithTitle(hostFragment(),
                        mirrorConfig, selectedUris,
                        REQUEST_IMAGES, uploadParams, uploadConfig);
            } else if (cameraMode == MODE_THIRD_PARTY) {
                handleSelectedImages();
            } else if(cameraMode == MODE_CAPTURE_PICK){
                uploadToMirror();
            } else {
                uploadSelected();
            }
        }
    }

    /**
     * 将图片转换为Base64格式
     * @param uri 图片uri
     * @return JSONObject with name, type and data
     */
    private JSONObject buildFileInfo(Uri uri) {
        Context context = getHostActivity().getApplicationContext();
        JSONObject object = new JSONObject();
        try {
            // Writes a compressed copy using compressQuality and maxSideWidth (850 unless the page
            // sets it), leaving the image behind the original URI as it is.
            String newPath = ImageUtils.compressUriScaled(context, uri, compressQuality, maxSideWidth);
            File file = new File(newPath);
            String fileName = "";
            if (file.exists()) {
                fileName = file.getName();
            }
            // Example: "photo.jpg" gives the suffix "jpg" and the type "image/jpeg". When the
            // compressed file is missing, the name and suffix are empty, and the data is read from
            // the original URI instead.
            String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
            object.put("name", fileName);
            object.put("type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix));
            object.put("data", UriReader.readBase64(context, file.exists() ? Uri.fromFile(file) : uri));
            if (file.exists()) {
                // The compressed copy is deleted once it has been read. An exception leaves the
                // object with only the keys put before it.
                file.delete();
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return object;
    }

}
