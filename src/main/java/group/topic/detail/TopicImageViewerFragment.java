package group.topic.detail;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.arch.lifecycle.Observer;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.elnoren.android.os.MainHandler;
import com.elnoren.bookshelf.BookShelf;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.imageeditlibrary.EditorParams;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.IllegalParams;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.SmartTouchLayout;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.ocr.OcrCropImageActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.elnoren.mobile.dalnetia.bean.PreviewConfig;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.base.BackHandler;
import app.base.BaseFragment;
import app.util2.BitmapUtils;
import app.clipboard.ClipboardHelper;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.CloudFolderChooser;
import app.cloud.CloudUploader;
import app.dalnetia.service.DalneTiaService;
import cloud.belrafen.repo.IllegalParamsSubmitter;
import app.cloud.upload.UploadManager;
import app.datalist.ListRequestCodes;
import app.datalist.ThreadPools;
import app.common.menu.BottomMenu;
import app.copy.ImageCopyHelper;
import app.swipeback.AppContext;
import app.swipeback.NavigationFragment;
import app.swipeback.PopupManager;
import app.imaging.ImageUtils;
import app.media.store.MediaStoreUtils;
import app.imageeditor.EditImageCallback;
import app.imageeditor.EditorIntentFactory;
import app.imageedit.id.UniqueId;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;
import app.common.file.PathUtils;
import app.preview.api.DownloadService;
import app.progress.ProgressInterceptor;
import cloud.belrafen.upload.ProgressListener;
import app.reader.scan.ScanHelper;
import app.launch.ResourceCollector;
import app.scan.ScanResultHandler;
import app.core.main.profile.settings.SwitchSettings;
import app.storage.StorageUtils;
import app.ext.file.AppFileManager;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.task.TaskHandle;
import app.image3.ImageUrlUtils;
import app.util.Md5Util;
import app.base2.util.StringUtils2;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.file.util.FileUtils2;
import app.util2.Md5Utils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.base.task.ApiRequest;
import group.topic.api.CastScreenService;
import group.topic.util.ColorEvaluator;
import group.topic.util.NotchUtils;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as a back handler, so an open upload panel is closed before the page is left. It also
 * serves as a pre-draw listener whose callback fades the root background in.
 */
@NBSInstrumented
public class TopicImageViewerFragment extends BaseFragment implements BackHandler, ViewTreeObserver.OnPreDrawListener {

    /**
     * Argument keys read by initData and initListeners. The offset is the zero-based page
     * position, and the total is the page count shown in the indicator.
     */
    public static final String KEY_TOTAL_COUNT = "totalCount";
    public static final String KEY_OFFSET = "offset";
    public static final String KEY_IMAGE_ITEM = "imageItem";
    public final static String KEY_CAN_CHECK_ORI_IMG = "canCheckOriImg";
    public final static String KEY_CAN_CLICK_CLOSE = "canClickClose";
    public final static String KEY_WEBP = "webp";
    public final static int REQUEST_UNUSED_16538 = 0x409A;
    /**
     * Forward request code. When it returns RESULT_OK, onActivityResult finishes the editor
     * activity held in pendingActivity; the field is cleared for any result.
     */
    public final static int REQUEST_FORWARD = 0x409B;
    public final static int REQUEST_UNUSED_16540 = 0x409C;
    /**
     * OCR crop request code. An OK result with data is passed on unchanged as the host activity's
     * result, and then the activity is finished.
     */
    public final static int REQUEST_OCR = 0x409D;
    public static final int MAX_RETRY_COUNT = 3;
    public static final int INITIAL_RETRY_COUNT = 1;
    public static Executor executor = ThreadPools.getDefaultExecutor();
    /**
     * Orientations the image view accepts. Computed degrees are normalized into 0..359 and checked
     * against this list before setOrientation is called.
     */
    public final static List<Integer> rotations = Arrays.asList(0, 90, 180, 270);

    public View bottomBar;
    public TextView progressText;
    public ImageView cancelButton;
    public ImageView editButton;
    public View editContainer;
    public ImageView shareButton;
    public ImageView saveButton;
    public ImageView moreButton;
    /**
     * Feature flags for this page. Each option is on only when its getter returns 1, and a default
     * instance is used when the image carries none.
     */
    public PreviewConfig previewConfig;
    /**
     * Path handed in with the TopicImage. When it names an existing file, loadLocalImage shows it
     * and loadImage skips every network path.
     */
    public String localPath;
    /**
     * Full-size image url, falling back to thumbUrl when empty. It keys the original-download
     * progress listener and feeds both size probes.
     */
    public String imageUrl;
    public BottomMenu optionMenu;
    /**
     * Image center captured when the full image finishes loading. syncCastScreen measures offsets
     * against it, and restoreScale resets savedCenter to it.
     */
    public PointF pendingCenter;
    public boolean useWebp;
    /**
     * Most recent center, updated on load and by syncCastScreen. rotateImage recenters on it after
     * changing orientation.
     */
    public PointF savedCenter;
    public View rootView;
    public GestureDetector gestureDetector;
    public NavigationFragment.FragmentCallback navigationCallback;
    /**
     * Where the viewer was opened from. SOURCE_SEND and SOURCE_PREVIEW download through the server
     * service instead of Glide and fetch the original as well as the thumbnail, and for them
     * onReady leaves the loading bar alone.
     */
    public int pageSource;
    public Activity context;
    public GifImageView gifView;
    public String sourcePath;
    /**
     * Low-resolution preview handed to the image view along with the full image. Once set, it is
     * reused by later showImage calls that get no preview file.
     */
    public ImageSource previewSource;
    /**
     * Output of the last successful edit. collectImage and uploadToCloud prefer it over
     * localFilePath.
     */
    public String editedPath;
    public TopicImage topicImage;
    public int screenHeight;
    public String jsonSource;
    public int menuState;
    public TextView reviewText;
    public ScanResultHandler shareHelper;
    /**
     * Screen-sized thumbnail url, or a local path when the thumbnail is already on disk. Its cache
     * path also receives the downloaded original.
     */
    public String thumbUrl;
    /**
     * Editor activity waiting on a forward or a cloud save. It is finished after a successful
     * forward or a chosen folder, and cleared when the folder choice is cancelled.
     */
    public AppCompatActivity pendingActivity;
    public int position;
    public ProgressDialog progressDialog;
    public int totalCount;
    /**
     * Running QR detection task. A new detection cancels the previous one, so only the latest
     * result opens the menu.
     */
    public TaskHandle task;
    /**
     * Glide target of the original download, kept so that the cancel button can clear it.
     */
    public Target<File> glideTarget;
    public SubsamplingScaleImageView imageView;
    public ImageChangeListener replaceListener;
    public ProgressBar loadingBar;
    public NBSTraceUnit _nbs_trace;
    public TextView indicatorText;
    /**
     * Absolute path of the file now on screen, set only by showImage. The edit, forward, save,
     * copy, OCR and QR actions all read it.
     */
    public String localFilePath;
    public TextView errorText;
    public TextView retryText;
    public View errorView;
    public TextView errorNoImageText;
    public View errorLayout;
    public View checkOriginalLayout;
    public SmartTouchLayout touchLayout;
    public View uploadView;
    public ProgressBar uploadProgress;
    public TextView uploadCloseButton;
    public TextView uploadProgressText;
    public View uploadingLayout;
    public View uploadSuccessLayout;
    public View uploadFailLayout;
    public TextView uploadFailRetryText;
    /**
     * Whether the check-original bar may be offered after a thumbnail is shown. initImage clears
     * it when the original is reported to be under 204800 bytes.
     */
    public boolean checkOriginalEnable = false;
    /**
     * Original byte count from the size probe. downloadOriginal uses it as the total when the
     * response reports none.
     */
    public long originalSize = 0L;
    // -1: not detected yet, 1: the image contains a QR code, 0: it does not
    public int qrCodeFlag = -1;
    /**
     * 1 for portrait, 0 for landscape; calculateScales picks its fitting rules from it.
     */
    public int orientation = 1;
    /**
     * Debounces cast-screen syncing. scheduleScaleCheck posts message 1 to it, and touches disable
     * it while a finger is down.
     */
    public ScaleCheckHandler scaleHandler = new ScaleCheckHandler();
    /**
     * Allows one automatic retry of a failed download. It is cleared before retrying and set again
     * only by the manual retry buttons.
     */
    public boolean retryEnabled = true;
    /**
     * Only its top is read, and it is subtracted from the screen height to get the height
     * available to the image.
     */
    public Rect viewRect = new Rect();
    /**
     * True while a cast sync request is in flight, so further syncs are dropped until that request
     * succeeds or fails.
     */
    public boolean requesting = false;
    /**
     * Single click handler for the bottom bar, the upload panel and the image surfaces, which it
     * tells apart by view identity.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            if (view == progressText) {
                // Starts the original download, which is copied into the cache path of the
                // thumbnail url.
                String path = PathUtils.getCachePath(thumbUrl);
                downloadOriginal(path, originalSize);
            } else if (view == cancelButton) {
                // Cancelling clears the Glide request and deletes any copy already written to that
                // cache path, then restores the check-original bar.
                if (Glide.with(context) != null) {
                    Glide.with(context).clear(glideTarget);
                    String path = PathUtils.getCachePath(thumbUrl);
                    if (!StringUtils3.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    cancelButton.setVisibility(View.GONE);
                    progressText.setEnabled(true);
                    showCheckOriginal();
                }
            } else if (view == uploadCloseButton) {
                cancelUpload();
                uploadView.setVisibility(View.GONE);
            } else if (view == uploadFailRetryText) {
                collectImage();
            } else if (view != imageView && view != errorView && view != gifView) {
                if (view == reviewText) {
                    openImageEditor();
                } else if (view == editButton) {
                    openImageEditor();
                } else if (view == moreButton) {
                    showMoreMenu();
                } else if (view == shareButton) {
                    forwardImage();
                } else if (view == saveButton) {
                    requestSavePermission();
                }
            } else {
                // Stops a queued scale check from syncing while the viewer closes.
                scaleHandler.setEnabled(false);
                finishWithTransition();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    /**
     * Scales from calculateScales, as {initial, min, max}; restoreScale reapplies the initial one.
     */
    public float[] scaleValues = null;
    /**
     * EXIF rotation of the shown file, in degrees.
     */
    public int rotation = 0;
    /**
     * Long press on the image opens the options menu and returns true, so the press is consumed.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            NBSActionInstrumentation.onLongClickEventEnter(view, this);
            showMoreMenu();
            NBSActionInstrumentation.onLongClickEventExit();
            return true;
        }
    };
    public SubsamplingScaleImageView.OnImageEventListener imageEventListener = new SubsamplingScaleImageView.OnImageEventListener() {
        @Override
        public void onImageLoaded() {
            // Both centers start at the loaded image's center, which is the baseline for cast
            // offsets and for rotation.
            pendingCenter = imageView.getCenter();
            savedCenter = imageView.getCenter();
        }

        @Override
        public void onPreviewLoadError(Exception e) {
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onReady() {
            errorLayout.setVisibility(View.GONE);
            // For the send and preview sources the loading bar belongs to the server download, so
            // it is not hidden here.
            if (pageSource != ListRequestCodes.SOURCE_SEND && pageSource != ListRequestCodes.SOURCE_PREVIEW) {
                loadingBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onImageLoadError(Exception e) {
        }

        @Override
        public void onPreviewReleased() {
        }

        @Override
        public void onTileLoadError(Exception e) {
        }
    };
    /**
     * Last scale reported by the image view; rotateImage reapplies it after changing orientation.
     */
    public float currentScale = 1.0F;
    /**
     * Any pan or zoom schedules a cast sync, debounced by scheduleScaleCheck.
     */
    public SubsamplingScaleImageView.OnStateChangedListener stateListener = new SubsamplingScaleImageView.OnStateChangedListener() {
        @Override
        public void onCenterChanged(PointF center, int origin) {
            scheduleScaleCheck();
        }

        @Override
        public void onScaleChanged(float scale, int origin) {
            currentScale = scale;
            scheduleScaleCheck();
        }
    };
    public Handler mainHandler = new MainHandler(this);

    /**
     * Closes through the activity's back handling, then swaps in a fade transition. It does
     * nothing once the fragment is detached.
     */
    private void finishWithTransition() {
        if (isAdded()) {
            getActivity().onBackPressed();
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Marks the original download as complete, hides the cancel button and hides the whole bar
     * 1000 ms later.
     */
    private void onOriginalDownloaded() {
        progressText.setText(getResources().getString(com.elnoren.mobile.R.string.complete_down_image));
        cancelButton.setVisibility(View.GONE);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Parses as (activity finishing) or (fragment detached); either one skips touching
                // the views.
                if (getActivity() != null && getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                checkOriginalLayout.setVisibility(View.GONE);
            }
        }, 1000L);
    }

    /**
     * Uploads a temp copy of the edited or shown image, with progress in the upload panel, then
     * collects the uploaded file. An empty path or a missing file does nothing.
     */
    private void collectImage() {
        String path;
        if (!StringUtils3.isBlank(editedPath)) {
            path = editedPath;
        } else {
            path = localFilePath;
        }
        if (StringUtils3.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            File tempFile = copyToTemp(file);
            if (tempFile != null) {
                UploadManager.getInstance().upload(this, new UploadManager.UploadListener() {
                    @Override
                    public void onProgress(long progress, long total, boolean done) {
                        uploadProgress.setMax((int) total);
                        uploadProgress.setProgress((int) progress);
                        // Percent is progress over total times 100, truncated, so 512 of 2048
                        // bytes shows 25%.
                        uploadProgressText.setText((int) (progress * 1.0 / total * 100.0) + "%");
                    }

                    @Override
                    public void onStart() {
                        uploadView.setVisibility(View.VISIBLE);
                        uploadingLayout.setVisibility(View.VISIBLE);
                        uploadFailLayout.setVisibility(View.GONE);
                        uploadSuccessLayout.setVisibility(View.GONE);
                        uploadProgress.setProgress(0);
                        uploadProgressText.setText("");
                    }
                }, Uri.fromFile(tempFile), new Observer<Object>() {
                    @Override
                    public void onChanged(@Nullable Object value) {
                        if (value instanceof Result) {
                            Result result = (Result) value;
                            // Status 1 is success: the panel is hidden and the returned file is
                            // collected. Any other status shows the failure layout and hides the
                            // panel after 1000 ms.
                            if (result.getStatus() == 1) {
                                uploadingLayout.setVisibility(View.GONE);
                                uploadFailLayout.setVisibility(View.GONE);
                                uploadSuccessLayout.setVisibility(View.VISIBLE);
                                uploadView.setVisibility(View.GONE);
                                DalneTiaFile1 data = (DalneTiaFile1) result.getData();
                                if (data != null) {
                                    collectCloudFile(data);
                                    loadingBar.setVisibility(View.GONE);
                                }
                            } else {
                                uploadView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadView.setVisibility(View.GONE);
                                    }
                                }, 1000L);
                                uploadSuccessLayout.setVisibility(View.GONE);
                                uploadFailLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Whether saving to the gallery is switched on in the app settings; it gates the menu's save
     * item.
     */
    private boolean canSaveImage() {
        return SwitchSettings.getInstance().isSaveImageEnabled(getContext());
    }

    /**
     * Each call drops a queued message 1 and queues another 200 ms later, so a burst of pan and
     * zoom events yields a single check. Outside casting state 1, nothing is queued.
     */
    private void scheduleScaleCheck() {
        if (ClassCastScreenManager.getInstance().getState() != 1) {
            return;
        }
        scaleHandler.removeMessages(1);
        scaleHandler.sendEmptyMessageDelayed(1, 200L);
    }

    /**
     * Forwards a temp copy of the shown file. If no file is shown, it only shows a not-found
     * toast.
     */
    private void forwardImage() {
        if (!TextUtils.isEmpty(localFilePath) && new File(localFilePath).isFile()) {
            File file = new File(localFilePath);
            if (file.exists()) {
                forwardEditedImage(copyToTemp(file).getAbsolutePath(), null, REQUEST_FORWARD);
            }
        } else {
            ToastUtils2.show(context, com.elnoren.mobile.R.string.image_note_found);
        }
    }

    /**
     * Fills the check-original bar with the original's size. With getGetOriginSize 1, a background
     * HEAD request reads Content-Length, and only sizes above 204800 bytes show the bar. Otherwise
     * the _fileSize query parameter is used, and any value other than -1 shows it. For 350000
     * bytes, the text gets (341.8K) appended.
     */
    private void showCheckOriginal() {
        if (!isAdded()) {
            return;
        }
        if (previewConfig.getGetOriginSize() == 1) {
            TaskExecutor.getInstance().execute(new BackgroundTask<Integer>() {
                @Override
                public Integer doInBackground() {
                    int contentLength;
                    try {
                        HttpURLConnection connection = (HttpURLConnection) NBSInstrumentation.openConnection(new URL(ApiRequest.resolveUrl(imageUrl))
                                .openConnection());
                        connection.setRequestMethod("HEAD");
                        contentLength = connection.getContentLength();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed request counts as size 0, which the callback treats like a
                        // small image, so it hides the bar.
                        contentLength = 0;
                    }
                    return contentLength;
                }
            }).setCallback(new TaskCallback<Integer>() {
                @Override
                public void onComplete(Integer size) {
                    if (context != null && !context.isFinishing()) {
                        // The threshold is 204800 bytes, 200 KB; an unknown Content-Length of -1
                        // fails this test too.
                        if (size.intValue() > 204800) {
                            progressText.setText(getString(com.elnoren.mobile.R.string.check_original_img) + "("
                                    + formatFileSize(size.intValue()) + ")");
                            originalSize = (long) size.intValue();
                            // Even above the threshold, the bar shows only when
                            // isOriginalAvailable accepts imageUrl.
                            updateCheckOriginalVisibility();
                        } else {
                            checkOriginalLayout.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                }
            });
            // Placeholder label while the HEAD request runs; the callback replaces it.
            progressText.setText(com.elnoren.mobile.R.string.check_original_img);
        } else {
            int fileSize = getFileSize(imageUrl);
            if (fileSize != -1) {
                TextView view = progressText;
                String string = getString(com.elnoren.mobile.R.string.check_original_img);
                long size = fileSize;
                view.setText(string + "(" + formatFileSize(size) + ")");
                originalSize = size;
                updateCheckOriginalVisibility();
            } else {
                progressText.setText(com.elnoren.mobile.R.string.check_original_img);
                checkOriginalLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The edit button shows only when a config exists and allows editing.
     */
    private void updateEditVisibility() {
        View view = editContainer;
        PreviewConfig config = previewConfig;
        view.setVisibility(config != null && config.getEdit() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the caller-given local file if it exists, using thumbUrl as a preview only when it
     * names an existing local file. It returns whether it did so, so that loadImage can stop.
     */
    private boolean loadLocalImage() {
        if (!StringUtils3.isBlank(localPath) && new File(localPath).exists()) {
            if (!StringUtils3.isBlank(thumbUrl)) {
                showImage(new File(localPath), new File(thumbUrl));
            } else {
                showImage(new File(localPath), null);
            }
            checkImmediatelyEdit();
            return true;
        }
        return false;
    }

    /**
     * QR detection runs once per page. The first open decodes the image and opens the menu from
     * the callback; later opens reuse qrCodeFlag.
     */
    private void showMoreMenu() {
        menuState = 0;
        int flag = qrCodeFlag;
        if (flag == -1) {
            detectQrCode();
        } else {
            showOptionMenu(flag);
        }
    }

    private void updateCheckOriginalVisibility() {
        if (isOriginalAvailable()) {
            checkOriginalLayout.setVisibility(View.VISIBLE);
        } else {
            checkOriginalLayout.setVisibility(View.GONE);
        }
    }

    private void showBookshelfDialog() {
        new CustomerDialog(getContext()).setMessage(com.elnoren.mobile.R.string.already_add_to_bookshelf)
                .setPositiveButton(com.elnoren.mobile.R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openBookshelf();
                    }
                }).setNegativeButton(com.elnoren.mobile.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void cancelUpload() {
        UploadManager.getInstance().cancel();
    }

    /**
     * Decodes the shown file off the main thread and looks for a QR code. It stores 1 or 0 in
     * qrCodeFlag before opening the menu; a detached fragment drops the result.
     */
    private void detectQrCode() {
        TaskHandle handle = task;
        if (handle != null && !handle.isCanceled()) {
            task.cancel();
        }
        if (getContext() != null) {
            Context appContext = getContext().getApplicationContext();
            if (appContext == null) {
                return;
            }
            task = TaskExecutor.getInstance().execute(new BackgroundTask<String>() {
                @Override
                public String doInBackground() {
                    File file = new File(localFilePath);
                    if (file.exists()) {
                        // Uses the same decode settings as decodeQrCode; RGB_565 takes two bytes
                        // per pixel.
                        Bitmap bitmap = BitmapUtils.decode(appContext, Uri.fromFile(file), Bitmap.Config.RGB_565, 48000000);
                        if (bitmap != null) {
                            return ScanHelper.decodeBitmap(appContext, bitmap);
                        }
                    }
                    return null;
                }
            });
            task.setCallback(new TaskCallback<String>() {
                @Override
                public void onComplete(String result) {
                    if (isAdded()) {
                        if (result != null && result.length() != 0) {
                            qrCodeFlag = 1;
                        } else {
                            qrCodeFlag = 0;
                        }
                        showOptionMenu(qrCodeFlag);
                    }
                }

                @Override
                public void onError(Throwable e) {
                }
            });
        }
    }

    /**
     * Opens the editor once. The flag is reset to 0 before opening, so later showImage paths do
     * not reopen it.
     */
    private void checkImmediatelyEdit() {
        if (previewConfig.getImmediatelyEdit() == 1) {
            previewConfig.setImmediatelyEdit(0);
            openImageEditor();
        }
    }

    /**
     * Accepts only http or https urls that contain star3. The prefix check is case-insensitive,
     * but the contains check is not.
     */
    private boolean isOriginalAvailable() {
        return StringUtils2.isNotEmpty(imageUrl) && imageUrl.toLowerCase().startsWith("http") && imageUrl.contains("star3");
    }

    /**
     * Asks for write storage permission and saves localFilePath to the gallery. A denial, with or
     * without a rationale, shows a toast and calls onBackPressed.
     */
    private void requestSavePermission() {
        new RxPermissions(this).requestEach("android.permission.WRITE_EXTERNAL_STORAGE").subscribe((Consumer<Permission>) permission -> {
            if (permission.granted) {
                saveImageToGallery(localFilePath);
            } else if (permission.shouldShowRequestPermissionRationale) {
                ToastUtils2.show(getContext(), com.gartetor.R.string.public_permission_external_storage_failed);
                onBackPressed();
            } else {
                ToastUtils2.show(getContext(), com.gartetor.R.string.public_permission_external_storage_failed);
                onBackPressed();
            }
        });
    }

    /**
     * Lets the user pick a cloud folder, uploads there, and finishes any editor activity that is
     * waiting.
     */
    private void saveToCloud() {
        CloudFolderChooser.openChooser(getContext(), new CloudFolderChooser.FolderChooseListener() {
            @Override
            public void onChosen(DalneTiaFile1 file, DalneTiaFile1 folder) {
                uploadToCloud(file, folder);
                if (pendingActivity != null) {
                    pendingActivity.finish();
                    pendingActivity = null;
                }
            }

            @Override
            public void onCancel() {
                pendingActivity = null;
            }
        });
    }

    /**
     * Returns the last segment of the image url's path, so a path ending in /img/pic.png gives
     * pic.png. It returns null when there is no path or parsing throws.
     */
    private String getImageFileName() {
        try {
            String path = Uri.parse(topicImage.getImgUrl()).getPath();
            if (path != null) {
                return new File(path).getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void openBookshelf() {
        Intent intent = new Intent(getContext(), BookShelf.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Opens the image editor on localFilePath. The output goes in the same directory, named by the
     * md5 of a fresh unique id plus .jpg, so /cache/a.png yields that hash with .jpg in /cache.
     * The menu titles passed in are compared again in the callback, so both places must use the
     * same strings.
     */
    public void openImageEditor() {
        if (StringUtils3.isBlank(localFilePath)) {
            return;
        }
        File file = new File(localFilePath);
        if (!file.exists()) {
            return;
        }
        String name = file.getName();
        String newName = Md5Util.md5(UniqueId.generate());
        String outputPath = localFilePath.replace(name, newName + ".jpg");
        ArrayList<String> list = new ArrayList<>();
        list.add(getString(com.elnoren.mobile.R.string.image_edit_forward));
        // Direct send is offered only to the send source, replace only when the config allows it,
        // and gallery save only when the settings allow it.
        if (pageSource == ListRequestCodes.SOURCE_SEND) {
            list.add(getString(com.elnoren.mobile.R.string.image_edit_direct_send));
        }
        if (previewConfig.getReplace() == 1) {
            list.add(getString(com.elnoren.mobile.R.string.image_edit_replace_image));
        }
        list.add(getString(com.elnoren.mobile.R.string.image_edit_save_to_cloud));
        if (SwitchSettings.getInstance().isSaveImageEnabled(getContext())) {
            list.add(getString(com.elnoren.mobile.R.string.image_edit_save_image));
        }
        EditorParams params = new EditorParams();
        params.setImageUri(Uri.fromFile(file));
        params.setOutputPath(outputPath);
        params.setInsertGallery(false);
        params.setMenuList(list);
        params.setShowMenu(previewConfig.getShowOpt());
        EditorIntentFactory.getInstance().start(getContext(), params, new EditImageCallback() {
            @Override
            public boolean onEditFinished(AppCompatActivity activity, String path, boolean success, String menu) {
                // On success the edited path is recorded first. With showOpt 1 the chosen menu
                // title picks the action; otherwise the result goes straight back to the host
                // activity along with the original url.
                if (success) {
                    editedPath = path;
                    File editedFile = new File(path);
                    // Returns true without acting when the editor reported success but produced no
                    // file.
                    if (StringUtils3.isBlank(path) || !editedFile.exists()) {
                        return true;
                    }
                    if (previewConfig.getShowOpt() == 1) {
                        if (StringUtils3.isEqual(getString(com.elnoren.mobile.R.string.image_edit_save_to_cloud), menu)) {
                            saveToCloud();
                            // The editor activity is kept so that saveToCloud's folder callback
                            // can finish it.
                            pendingActivity = activity;
                            return true;
                        }
                        if (StringUtils3.isEqual(getString(com.elnoren.mobile.R.string.image_edit_forward), menu)) {
                            // Forwarded from the editor activity, so that activity receives the
                            // forward result.
                            forwardEditedImage(path, activity, 241);
                            return true;
                        }
                        if (StringUtils3.isEqual(getString(com.elnoren.mobile.R.string.image_edit_save_image), menu)) {
                            saveImageToGallery(path);
                        } else if (StringUtils3.isEqual(getString(com.elnoren.mobile.R.string.image_edit_replace_image), menu)) {
                            replaceImage(path, position);
                        } else if (StringUtils3.isEqual(getString(com.elnoren.mobile.R.string.image_edit_direct_send), menu)) {
                            // Direct send returns the edited path to the host activity and closes
                            // it.
                            Intent intent = new Intent();
                            intent.putExtra("filePath", editedPath);
                            context.setResult(Activity.RESULT_OK, intent);
                            context.finish();
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("filePath", editedPath);
                        intent.putExtra("originalUrl", imageUrl);
                        context.setResult(Activity.RESULT_OK, intent);
                        context.finish();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Pushes the indicator below a display notch, records the screen height and orientation, and
     * builds a double-tap detector whose only extra work is scheduling a cast sync.
     */
    private void initScreen() {
        if (NotchUtils.hasNotch(context)) {
            int notchHeight = NotchUtils.getNotchHeight(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, notchHeight, 0, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            indicatorText.setLayoutParams(params);
        }
        screenHeight = DensityUtils.getScreenHeight(getActivity());
        updateOrientation();
        shareHelper = new ScanResultHandler(this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                scheduleScaleCheck();
                return super.onDoubleTap(event);
            }
        });
    }

    /**
     * Derives the thumbnail and original urls from the TopicImage, then loads. The thumbnail is
     * litimg, or the image url when litimg is blank, resized to the screen. An original reported
     * as smaller than 204800 bytes, for example _fileSize=150000, is used as the thumbnail itself,
     * and the check-original bar is switched off.
     */
    private void initImage() {
        String litimg = topicImage.getLitimg();
        thumbUrl = getResizedUrl(StringUtils3.isBlank(litimg) ? topicImage.getImgUrl() : litimg);
        imageUrl = topicImage.getImgUrl();
        if (StringUtils3.isEmpty(imageUrl)) {
            imageUrl = thumbUrl;
        }
        int fileSize = getFileSize(imageUrl);
        if (fileSize != -1 && fileSize < 204800) {
            thumbUrl = imageUrl;
            checkOriginalEnable = false;
        }
        localPath = topicImage.getLocalPath();
        previewConfig = topicImage.getConfig();
        if (previewConfig == null) {
            previewConfig = new PreviewConfig();
        }
        loadImage();
    }

    private void initListeners() {
        Bundle arguments = getArguments();
        // Defaults to true when there are no arguments. With arguments, a missing key reads as
        // false, so the image is then not tap-to-close.
        boolean canClickClose = arguments != null ? arguments.getBoolean(KEY_CAN_CLICK_CLOSE) : true;
        progressText.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        uploadCloseButton.setOnClickListener(clickListener);
        if (canClickClose) {
            imageView.setOnClickListener(clickListener);
            errorView.setOnClickListener(clickListener);
            gifView.setOnClickListener(clickListener);
        }
        reviewText.setOnClickListener(clickListener);
        imageView.setOnImageEventListener(imageEventListener);
        // Swipe-to-exit stays on, while the touch layout's own zoom is turned off.
        touchLayout.setMoveExitEnable(true);
        touchLayout.setZoomEnable(false);
        imageView.setOnLongClickListener(longClickListener);
        gifView.setOnLongClickListener(longClickListener);
        imageView.setOnStateChangedListener(stateListener);
        // The cast touch listener is installed only if casting is active when the listeners are
        // set up.
        if (ClassCastScreenManager.getInstance().getState() == 1) {
            imageView.setOnTouchListener(new View.OnTouchListener() {
                public float downX;
                public float downY;

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Feeds the double-tap detector and returns false, so the image view still
                    // handles the gesture itself.
                    if (gestureDetector != null) {
                        gestureDetector.onTouchEvent(event);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Lifting the finger re-enables the scale check; putting it down disables
                        // it, so no sync fires in the middle of a gesture.
                        scaleHandler.setEnabled(true);
                        // a tap without movement does not change the visible region
                        if (Math.abs(event.getX() - downX) < DensityUtils.dp2px(context, 5.0F)
                                && Math.abs(event.getY() - downY) < DensityUtils.dp2px(context, 5.0F)) {
                            return false;
                        }
                        scheduleScaleCheck();
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        scaleHandler.setEnabled(false);
                        downX = event.getX();
                        downY = event.getY();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Maps the current configuration to the orientation field: 0 for landscape, 1 for portrait.
     */
    private void updateOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 0;
        } else {
            orientation = 1;
        }
    }

    /**
     * Error view whose retry button reloads the cloud object with the automatic retry re-armed.
     */
    private void showCloudLoadFailed() {
        loadingBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                retryEnabled = true;
                loadCloudObject();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Error view whose retry button downloads the thumbnail again with the automatic retry
     * re-armed.
     */
    private void showLoadFailed() {
        loadingBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                retryEnabled = true;
                loadThumb(thumbUrl);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Resolves the cloud object to http urls through the service and continues in
     * onCloudObjectLoaded. Loading states are ignored, and errors show the cloud retry view.
     * Without an image object, nothing happens.
     */
    private void loadCloudObject() {
        if (topicImage.getImageObject() != null) {
            DalneTiaService.getInstance()
                    .getCloudObjectByFid(topicImage.getImageObject().getResId(), topicImage.getImageObject().getObjectId(),
                            topicImage.getImageObject().getFid(), topicImage.getImageObject().getIsMirror(), "")
                    .observe(this, new Observer<Resource2<CloudObject>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudObject> response) {
                            if (response != null && !response.isLoading()) {
                                if (response.isSuccess()) {
                                    CloudObject object = response.data;
                                    if (object != null) {
                                        onCloudObjectLoaded(object);
                                    }
                                } else if (response.isError()) {
                                    showCloudLoadFailed();
                                }
                            }
                        }
                    });
        }
    }

    // Sends the current scale and the offset of the visible center to the cast screen.
    private void syncCastScreen() {
        // Nothing is sent without a thumbnail url, while a request is in flight, before the view
        // has a center, or before the image size and pendingCenter are known.
        if (StringUtils3.isBlank(thumbUrl)) {
            return;
        }
        if (requesting) {
            return;
        }
        PointF center = imageView.getCenter();
        if (center == null) {
            return;
        }
        savedCenter = center;
        float centerX = center.x;
        float centerY = center.y;
        int imageOrientation = imageView.getOrientation();
        // Offsets are the center's movement from pendingCenter divided by the image size, with
        // width and height swapped for 90 and 270 degrees. For orientation 0, pendingCenter (500,
        // 800), center (400, 600) and a 1000 by 2000 image, offsetX is 100/1000 = 0.1 and offsetY
        // is 200/2000 = 0.1.
        if (imageView.getSWidth() != 0 && imageView.getSHeight() != 0) {
            PointF initialCenter = pendingCenter;
            if (initialCenter != null) {
                float offsetY;
                float deltaX;
                int size;
                if (imageOrientation != 90 && imageOrientation != 270) {
                    offsetY = (initialCenter.y - centerY) / imageView.getSHeight();
                    deltaX = pendingCenter.x - centerX;
                    size = imageView.getSWidth();
                } else {
                    offsetY = (pendingCenter.y - centerY) / imageView.getSWidth();
                    deltaX = pendingCenter.x - centerX;
                    size = imageView.getSHeight();
                }
                float offsetX = deltaX / size;
                float scale = imageView.getScale();
                try {
                    // The raw body is stored in a Result and its status is parsed from it; any
                    // status other than 1 shows the message as an error.
                    ApiClient.newBuilder().parser(new ResponseParser<Result>() {
                        @Override
                        public Result parse(ResponseBody body) throws IOException {
                            String data = body.string();
                            Result result = new Result<>();
                            result.setRawData(data);
                            DataParser.parseResultStatus(context, result);
                            return result;
                        }
                    }).baseUrl("https://cast.service.example/").create(CastScreenService.class)
                            .syncImage(thumbUrl, scale, offsetX, offsetY)
                            .observe(this, new Observer<Resource2<Result>>() {
                                @Override
                                public void onChanged(@Nullable Resource2<Result> response) {
                                    // Loading shows the bar and sets requesting; success or error
                                    // clears both.
                                    if (response.isLoading()) {
                                        loadingBar.setVisibility(View.VISIBLE);
                                        requesting = true;
                                    } else if (response.isSuccess()) {
                                        Result result = response.data;
                                        if (result.getStatus() != 1) {
                                            ToastUtils2.showError(context, result.getMessage());
                                        }
                                        requesting = false;
                                        loadingBar.setVisibility(View.GONE);
                                    } else if (response.isError()) {
                                        requesting = false;
                                        loadingBar.setVisibility(View.GONE);
                                    }
                                }
                            });
                } catch (Exception e) {
                    // A failure while building the request must clear requesting, or every later
                    // sync would be dropped.
                    requesting = false;
                }
            }
        }
    }

    public void loadImage() {
        if (loadLocalImage()) {
            return;
        }
        loadingBar.setVisibility(View.VISIBLE);
        String cachePath = PathUtils.getCachePath(imageUrl);
        File file = new File(cachePath);
        String filePath = getFilePath(imageUrl);
        if (!StringUtils3.isBlank(filePath) && new File(filePath).exists()) {
            showImage(new File(filePath));
            checkImmediatelyEdit();
        } else if (file.exists()) {
            if (!StringUtils3.isBlank(thumbUrl)) {
                showImage(file, new File(thumbUrl));
            } else {
                showImage(file);
            }
            checkImmediatelyEdit();
        } else if (previewConfig.getJustShowOriginImg() == 1) {
            loadOriginal(cachePath, file);
        } else {
            // A thumbnail that is already a local file becomes the preview for the full image that
            // follows.
            File thumbFile = new File(thumbUrl);
            if (thumbFile.isFile()) {
                previewSource = ImageSource.uri(Uri.fromFile(thumbFile));
            }
            loadThumb(thumbUrl);
            if (pageSource == ListRequestCodes.SOURCE_SEND || pageSource == ListRequestCodes.SOURCE_PREVIEW) {
                loadOriginal(cachePath, file);
            }
        }
    }

    /**
     * Reads the arguments into fields and chooses how to start. A cloud object with a config is
     * resolved first, an image with no url or local path gets defaults, and any other image goes
     * through initImage. The indicator shows the one-based position, so offset 0 of 5 shows 1/5.
     */
    public void initData() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            previewConfig = new PreviewConfig();
        }
        checkOriginalEnable = arguments.getBoolean(KEY_CAN_CHECK_ORI_IMG, false);
        useWebp = arguments.getBoolean(KEY_WEBP, true);
        topicImage = (TopicImage) arguments.getParcelable(KEY_IMAGE_ITEM);
        position = arguments.getInt(KEY_OFFSET);
        totalCount = arguments.getInt(KEY_TOTAL_COUNT);
        pageSource = arguments.getInt(ListRequestCodes.KEY_SOURCE);
        // jsonSrt holds the report context; it defaults to empty, and then the report leaves out
        // those fields.
        jsonSource = arguments.getString("jsonSrt", "");
        TopicImage image = topicImage;
        if (image == null) {
            previewConfig = new PreviewConfig();
        } else if (image.getConfig() != null && topicImage.getImageObject() != null) {
            previewConfig = topicImage.getConfig();
            loadCloudObject();
        } else if (StringUtils3.isBlank(topicImage.getImgUrl()) && StringUtils3.isBlank(topicImage.getLitimg())
                && StringUtils3.isBlank(topicImage.getLocalPath())) {
            previewConfig = new PreviewConfig();
        } else {
            initImage();
        }
        updateEditVisibility();
        indicatorText.setText(position + 1 + "/" + totalCount);
        PreviewConfig config = previewConfig;
        if (config != null) {
            if (config.getShowReview() == 1) {
                reviewText.setVisibility(View.VISIBLE);
            } else {
                reviewText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the thumbnail url to the activity for preview and shows its controller, but only for
     * cloud images that have a thumbnail.
     */
    public void pushImageToActivity() {
        TopicImage image = topicImage;
        if (image != null && image.getImageObject() != null && !StringUtils3.isBlank(thumbUrl)) {
            List<String> list = new ArrayList<>();
            list.add(thumbUrl);
            if (getActivity() instanceof TopicImageViewerActivity) {
                ((TopicImageViewerActivity) getActivity()).sendPreviewRequest(1, 1, list, position);
                ((TopicImageViewerActivity) getActivity()).showControllerIfConnected();
            }
        }
    }

    /**
     * Resets to the load center and the initial scale, reapplying the EXIF rotation after it is
     * normalized into 0..359 and found in rotations. The view is then recentered at (0, 0).
     */
    public void restoreScale() {
        if (isAdded()) {
            float[] scales = scaleValues;
            if (scales != null) {
                savedCenter = pendingCenter;
                currentScale = scales[0];
                int degree = (rotation + 360) % 360;
                if (rotations.contains(degree)) {
                    imageView.setOrientation(degree);
                }
                imageView.setScaleAndCenter(scaleValues[0], new PointF(0.0F, 0.0F));
            }
        }
    }

    /**
     * Rotates 90 degrees counterclockwise, cycling through 0, 270, 180 and 90. Orientation -1, the
     * library's use-EXIF value, is first replaced by the applied orientation, so an image with
     * EXIF 90 goes to 0. The last scale and center are then restored.
     */
    public void rotateImage() {
        int imageOrientation = imageView.getOrientation();
        if (imageOrientation == 0) {
            imageView.setOrientation(270);
        } else {
            if (imageOrientation == -1) {
                imageOrientation = imageView.getAppliedOrientation();
            }
            imageOrientation -= 90;
            int degree = (imageOrientation + 360) % 360;
            if (rotations.contains(degree)) {
                imageView.setOrientation(degree);
            }
        }
        imageView.setScaleAndCenter(currentScale, savedCenter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 993 with result code 1 offers the bookshelf dialog. super is called last, for
        // every request code.
        if (requestCode == REQUEST_FORWARD) {
            if (resultCode == Activity.RESULT_OK) {
                Activity activity = this.pendingActivity;
                if (activity != null) {
                    activity.finish();
                }
            }
            // Cleared for any result, so a later forward does not finish an old activity.
            this.pendingActivity = null;
        } else if (requestCode == 993) {
            if (resultCode == 1) {
                showBookshelfDialog();
            }
        } else if (requestCode == REQUEST_OCR && resultCode == Activity.RESULT_OK && data != null) {
            context.setResult(Activity.RESULT_OK, data);
            context.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The attached activity serves as the context for dialogs, Glide and results.
        context = activity;
    }

    /**
     * Consumes back while the upload panel is showing, closing it and cancelling the upload;
     * otherwise the host handles it.
     */
    @Override
    public boolean onBackPressed() {
        if (uploadView.getVisibility() == View.VISIBLE) {
            uploadView.setVisibility(View.GONE);
            cancelUpload();
            return true;
        }
        return false;
    }

    /**
     * Redisplays the shown file so that calculateScales refits it to the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 0;
        } else {
            orientation = 1;
        }
        if (StringUtils3.isBlank(localFilePath)) {
            return;
        }
        showImage(new File(localFilePath));
    }

    /**
     * Views are bound before initData because it writes texts and may show an image at once.
     * Listeners come last, since they need the views and read the gesture detector built in
     * initScreen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.group.ui.TopicImageViewerFragment", container);
        View view = inflater.inflate(com.elnoren.mobile.R.layout.fragment_topic_image_viewer, container, false);
        initViews(view);
        initData();
        initScreen();
        initListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.group.ui.TopicImageViewerFragment");
        return view;
    }

    /**
     * Removes queued scale checks, closes an open menu and clears the editor callback, so none of
     * them reach the destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        scaleHandler.removeMessages(1);
        BottomMenu menu = optionMenu;
        if (menu != null && menu.isShowing()) {
            optionMenu.dismiss();
        }
        EditorIntentFactory.clearCallback();
    }

    /**
     * Fades the root background from 0, fully transparent, to -16777216, opaque black, over 300
     * ms, using colors from ColorEvaluator at each fraction. It returns true so the frame is
     * drawn.
     */
    @Override
    public boolean onPreDraw() {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                rootView.setBackgroundColor(ColorEvaluator.evaluate(((Float) animator.getAnimatedValue()).floatValue(), 0, -16777216));
            }
        });
        animator.setDuration(300L);
        animator.start();
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Matches the tapped title against the same localized strings that buildMenuItems used; an
     * unknown title does nothing.
     */
    private void onMenuItemClick(String title) {
        if (StringUtils3.isEqual(getResources().getString(com.elnoren.mobile.R.string.forward_shard), title)) {
            forwardImage();
        } else if (StringUtils3.isEqual(getResources().getString(com.gartetor.R.string.common_collection), title)) {
            collectImage();
        } else if (Objects.equals(getString(com.elnoren.mobile.R.string.ocr_text_recognition), title)) {
            // OCR opens only for an existing file, passing the source and the path; its result
            // comes back under REQUEST_OCR.
            try {
                if (StringUtils2.isNotEmpty(localFilePath) && new File(localFilePath).exists()) {
                    Intent intent = new Intent(getContext(), OcrCropImageActivity.class);
                    intent.putExtra(ListRequestCodes.KEY_SOURCE, pageSource);
                    intent.putExtra("image_path", localFilePath);
                    startActivityForResult(intent, REQUEST_OCR);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (StringUtils3.isEqual(getResources().getString(com.elnoren.mobile.R.string.common_edit_img), title)) {
            openImageEditor();
        } else if (StringUtils3.isEqual(getResources().getString(com.elnoren.mobile.R.string.save_cloud), title)) {
            saveToCloud();
        } else if (StringUtils3.isEqual(getResources().getString(com.elnoren.mobile.R.string.save_image_to_gallery), title)) {
            requestSavePermission();
        } else if (StringUtils3.isEqual(getResources().getString(com.elnoren.mobile.R.string.extact_qr_code), title)) {
            if (!StringUtils3.isBlank(localFilePath)) {
                decodeQrCode(localFilePath);
            }
        } else if (StringUtils3.isEqual(getResources().getString(com.elnoren.mobile.R.string.forward_copy), title)) {
            if (TextUtils.isEmpty(localFilePath)) {
                return;
            }
            ImageCopyHelper.copy(context, localFilePath);
        } else if (StringUtils3.isEqual(getResources().getString(com.elnoren.mobile.R.string.topic_Report), title)) {
            // The report id is the md5 of the image url. msgId, groupids, puid and tuid are copied
            // from jsonSource when it is present.
            TopicImage image = topicImage;
            if (image != null && !TextUtils.isEmpty(image.getImgUrl())) {
                String sourceId = Md5Utils.md5(topicImage.getImgUrl());
                JSONObject object = new JSONObject();
                try {
                    object.put("image", topicImage.getImgUrl());
                    if (!TextUtils.isEmpty(jsonSource)) {
                        JSONObject source = new JSONObject(jsonSource);
                        object.put("msgId", source.optString("msgId"));
                        object.put("groupids", source.optString("groupids"));
                        object.put("puid", source.optString("puid"));
                        object.put("tuid", source.optString("tuid"));
                    }
                    openReport("image", sourceId, NBSJSONObjectInstrumentation.toString(object));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String getFilePath(String url) {
        if (StringUtils3.isBlank(url)) {
            return null;
        }
        if (url.startsWith("file://")) {
            try {
                return Uri.parse(url).getPath();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    // Reads the "_fileSize" query parameter of the url, -1 when it is missing.
    private int getFileSize(String url) {
        // For ...?w=1&_fileSize=300000 this returns 300000. A _fileSize with no value is skipped,
        // and an invalid url or a non-numeric value gives -1.
        try {
            if (!URLUtil.isValidUrl(url)) {
                return -1;
            }
            String query = new URL(url).getQuery();
            if (query != null) {
                String[] params = query.split("&");
                if (params != null) {
                    for (String param : params) {
                        int index = param.indexOf("=");
                        if ((index > 0 ? URLDecoder.decode(param.substring(0, index), "UTF-8") : param)
                                .equals("_fileSize")) {
                            String value;
                            // ++index steps past the equals sign, and the value must have at least
                            // one character.
                            if (index > 0 && param.length() > ++index) {
                                value = URLDecoder.decode(param.substring(index), "UTF-8");
                            } else {
                                value = null;
                            }
                            if (!StringUtils3.isBlank(value)) {
                                return Integer.parseInt(value);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Shows the no-image view with the message and removes the long-press menus from both image
     * views.
     */
    private void showNoImage(String message) {
        errorView.setVisibility(View.VISIBLE);
        SubsamplingScaleImageView view = imageView;
        if (view != null) {
            view.setOnLongClickListener(null);
        }
        ImageView gif = gifView;
        if (gif != null) {
            gif.setOnLongClickListener(null);
        }
        errorNoImageText.setText(message);
    }

    /**
     * Saves the file under the image url's file name. Failures are only logged, and the success
     * toast is then skipped.
     */
    private void saveImageToGallery(String path) {
        try {
            MediaStoreUtils.saveImage(getContext(), new File(path), getImageFileName());
            ToastUtils2.showInfo(getActivity(), getString(com.elnoren.mobile.R.string.preview_image_save));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes on a new thread under a progress dialog that cannot be cancelled. After 1000 ms, on
     * the main thread, it dismisses the dialog and either hands the text to onScanResult or shows
     * an empty-result dialog.
     */
    private void decodeQrCode(String path) {
        progressDialog = new ProgressDialog(context, com.elnoren.mobile.R.style.ScanProgressDialog);
        progressDialog.setMessage("\u6b63\u5728\u8bc6\u522b...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        PopupManager.getInstance().add(progressDialog);
        Context appContext = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                Bitmap bitmap;
                String result;
                if (file.exists() && (bitmap = BitmapUtils
                        .decode(appContext, Uri.fromFile(file), Bitmap.Config.RGB_565, 48000000)) != null) {
                    result = ScanHelper.decodeBitmap(appContext, bitmap);
                } else {
                    result = null;
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        String text = result;
                        if (text != null && text.length() != 0) {
                            onScanResult(result);
                        } else {
                            AlertDialog dialog = new AlertDialog.Builder(context)
                                    .setTitle(com.gartetor.R.string.cxscan_tip)
                                    .setMessage(com.gartetor.R.string.cxscan_empty_result)
                                    .setPositiveButton(com.gartetor.R.string.cxscan_ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface di, int which) {
                                                    di.dismiss();
                                                }
                                            }).create();
                            dialog.show();
                            PopupManager.getInstance().add(dialog);
                        }
                    }
                }, 1000L);
            }
        }).start();
    }

    @SuppressLint("CheckResult")
    private void loadThumb(String url) {
        errorLayout.setVisibility(View.GONE);
        boolean startsWith = url.startsWith("/");
        int cached = 0;
        String path;
        if (!startsWith && !url.startsWith("file")) {
            path = getFilePath(url);
            if (StringUtils3.isBlank(path)) {
                path = PathUtils.getCachePath(url);
                if (new File(path).exists()) {
                    cached = 1;
                } else {
                    int source = pageSource;
                    if (source != ListRequestCodes.SOURCE_SEND && source != ListRequestCodes.SOURCE_PREVIEW) {
                        path = PathUtils.getDownloadPath(url);
                    }
                }
            }
        } else {
            path = url;
        }
        if (!StringUtils3.isEmpty(path) && new File(path).exists()) {
            showImage(new File(path));
            checkImmediatelyEdit();
            // A thumbnail found in cache (cached 1) does not offer the original.
            if (checkOriginalEnable && cached == 0) {
                showCheckOriginal();
            }
        } else {
            downloadImage(path, url);
        }
    }

    private void showToast(String message) {
        ToastUtils2.showError(getActivity(), message);
    }

    /**
     * Sizes below 1024 bytes print as they are; larger ones print with one decimal as K, M or G.
     * So 900 gives 900B, 1536 gives 1.5K, 3145728 gives 3.0M and 2147483648 gives 2.0G. The
     * decimal separator follows the default locale.
     */
    public static String formatFileSize(long size) {
        float value = size;
        if (value < 1024.0F) {
            return size + "B";
        }
        return size < 1048576L ? String.format("%.1f", Float.valueOf(value / 1024.0F)) + "K"
                : size < 1073741824L ? String.format("%.1f", Float.valueOf(value / 1.048576E06F)) + "M"
                : String.format("%.1f", Double.valueOf(size / 1.073741824E09)) + "G";
    }

    /**
     * Builds the long-press menu in display order. Save appears only when the settings allow it,
     * edit only when the config allows it and the file is not a GIF, and QR extraction only when
     * qrFlag is 1.
     */
    private List<BottomItem> buildMenuItems(int qrFlag) {
        List<BottomItem> list = new ArrayList<>();
        if (canSaveImage()) {
            list.add(createMenuItem(getResources().getString(com.elnoren.mobile.R.string.save_image_to_gallery),
                    com.elnoren.mobile.R.drawable.ic_option_save));
        }
        if (previewConfig.getEdit() == 1 && !FileUtils2.isGif(new File(localFilePath))) {
            list.add(createMenuItem(getResources().getString(com.elnoren.mobile.R.string.common_edit_img),
                    com.elnoren.mobile.R.drawable.ic_option_edit));
        }
        list.add(createMenuItem(getResources().getString(com.elnoren.mobile.R.string.save_cloud),
                com.elnoren.mobile.R.drawable.ic_option_cloud));
        list.add(createMenuItem(getResources().getString(com.elnoren.mobile.R.string.forward_shard),
                com.elnoren.mobile.R.drawable.ic_option_share));
        list.add(createMenuItem(getResources().getString(com.elnoren.mobile.R.string.forward_copy),
                com.elnoren.mobile.R.drawable.ic_option_copy));
        list.add(createMenuItem(getString(com.elnoren.mobile.R.string.ocr_text_recognition),
                com.elnoren.mobile.R.drawable.ic_option_ocr));
        if (qrFlag == 1) {
            list.add(createMenuItem(getResources().getString(com.elnoren.mobile.R.string.extact_qr_code),
                    com.elnoren.mobile.R.drawable.ic_option_qrcode));
        }
        list.add(createMenuItem(getResources().getString(com.elnoren.mobile.R.string.topic_Report),
                com.elnoren.mobile.R.drawable.ic_option_report));
        return list;
    }

    /**
     * Skips a detached fragment, then replaces optionMenu so that onDestroy can dismiss the latest
     * menu.
     */
    private void showOptionMenu(int qrFlag) {
        if (!isAdded()) {
            return;
        }
        optionMenu = new BottomMenu();
        optionMenu.setItems(getContext(), buildMenuItems(qrFlag));
        optionMenu.setOnItemClickListener(new BottomMenu.OnItemClickListener() {
            @Override
            public void onItemClick(String title) {
                onMenuItemClick(title);
            }

            @Override
            public void onCancel() {
            }
        });
        optionMenu.show(imageView);
    }

    /**
     * Builds a resized url at screen size, or at the rw and rh query size when both are positive
     * and either one is smaller than the screen. With a 1080 by 2340 screen, rw=800 and rh=600
     * request 800 by 600, while rw=2000 and rh=3000 keep the screen size.
     */
    public String getResizedUrl(String url) {
        int height = DensityUtils.getScreenHeight(getActivity());
        int width = DensityUtils.getScreenWidth(getActivity());
        int requestWidth = 0;
        int requestHeight;
        try {
            Uri uri = Uri.parse(url);
            String widthParameter = uri.getQueryParameter("rw");
            String heightParameter = uri.getQueryParameter("rh");
            if (!StringUtils3.isEmpty(widthParameter) && !StringUtils3.isEmpty(heightParameter)) {
                requestWidth = Integer.parseInt(widthParameter);
                requestHeight = Integer.parseInt(heightParameter);
            } else {
                requestHeight = 0;
                requestWidth = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            requestHeight = 0;
        }
        if (requestWidth > 0 && requestHeight > 0 && (requestWidth < width || requestHeight < height)) {
            height = requestHeight;
            width = requestWidth;
        }
        return ImageUrlUtils.buildUrl(url, width, height, 0, useWebp);
    }

    /**
     * Downloads url to path: through Glide for ordinary sources, and through the server service
     * for send and preview. A Glide failure retries once and then shows the retry view. A ready
     * file is copied to path when one is given, then shown.
     */
    private void downloadImage(String path, String url) {
        if (CommonUtils2.isDestroyed(getActivity())) {
            return;
        }
        int source = pageSource;
        if (source != ListRequestCodes.SOURCE_SEND && source != ListRequestCodes.SOURCE_PREVIEW) {
            loadingBar.setVisibility(View.VISIBLE);
            RequestManager requestManager = Glide.with(context);
            RequestBuilder<File> requestBuilder = requestManager.asFile();
            RequestOptions options = new RequestOptions();
            options.dontTransform().dontAnimate();
            requestManager.applyDefaultRequestOptions(options);
            requestBuilder.load(url);
            requestBuilder.listener(new RequestListener<File>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                    loadingBar.setVisibility(View.GONE);
                    if (retryEnabled) {
                        retryEnabled = false;
                        // retryEnabled was cleared first, so if this second attempt fails, it
                        // falls through to the error view.
                        downloadImage(path, url);
                    } else {
                        showLoadFailed();
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(File file, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                    // A detached fragment ignores the result.
                    if (!isAdded()) {
                        return false;
                    }
                    loadingBar.setVisibility(View.GONE);
                    if (file != null && file.isFile() && file.exists()) {
                        if (!StringUtils3.isBlank(path)) {
                            CommonUtils2.copyFile(file, new File(path));
                        }
                        showImage(file);
                        checkImmediatelyEdit();
                    }
                    if (checkOriginalEnable) {
                        showCheckOriginal();
                    }
                    return false;
                }
            });
            requestBuilder.submit();
            return;
        }
        downloadFromServer(path, url);
    }

    /**
     * Binds every view by id. The loading bar starts visible and the upload panel hidden.
     */
    public void initViews(View view) {
        loadingBar = (ProgressBar) view.findViewById(com.elnoren.mobile.R.id.pbLoading);
        loadingBar.setVisibility(View.VISIBLE);
        indicatorText = (TextView) view.findViewById(com.elnoren.mobile.R.id.tvIndicator);
        imageView = (SubsamplingScaleImageView) view.findViewById(com.gartetor.R.id.ivImage);
        errorText = (TextView) view.findViewById(com.elnoren.mobile.R.id.error_text);
        retryText = (TextView) view.findViewById(com.elnoren.mobile.R.id.tv_retry);
        errorView = view.findViewById(com.elnoren.mobile.R.id.vg_error_view2);
        errorNoImageText = (TextView) view.findViewById(com.elnoren.mobile.R.id.error_text_no_image);
        errorLayout = view.findViewById(com.elnoren.mobile.R.id.rl_error_view);
        checkOriginalLayout = view.findViewById(com.elnoren.mobile.R.id.rlCheckOriginalImg);
        bottomBar = view.findViewById(com.elnoren.mobile.R.id.bottom_bar);
        progressText = (TextView) bottomBar.findViewById(com.elnoren.mobile.R.id.tvProgress);
        cancelButton = (ImageView) bottomBar.findViewById(com.elnoren.mobile.R.id.ivCanncel);
        saveButton = (ImageView) bottomBar.findViewById(com.elnoren.mobile.R.id.iv_save);
        editButton = (ImageView) bottomBar.findViewById(com.elnoren.mobile.R.id.iv_edit);
        editContainer = bottomBar.findViewById(com.elnoren.mobile.R.id.fl_edit);
        shareButton = (ImageView) bottomBar.findViewById(com.gartetor.R.id.iv_share);
        moreButton = (ImageView) bottomBar.findViewById(com.elnoren.mobile.R.id.iv_more);
        rootView = view.findViewById(com.elnoren.mobile.R.id.rootView);
        uploadView = view.findViewById(com.elnoren.mobile.R.id.upload_view);
        uploadView.setVisibility(View.GONE);
        uploadProgress = (ProgressBar) uploadView.findViewById(com.gartetor.R.id.progress_bar);
        uploadCloseButton = (TextView) uploadView.findViewById(com.elnoren.mobile.R.id.btn_close);
        uploadProgressText = (TextView) uploadView.findViewById(com.gartetor.R.id.tv_progress);
        uploadingLayout = uploadView.findViewById(com.elnoren.mobile.R.id.rl_upload);
        uploadSuccessLayout = uploadView.findViewById(com.elnoren.mobile.R.id.rl_upload_success);
        uploadFailLayout = uploadView.findViewById(com.elnoren.mobile.R.id.rl_upload_fail);
        uploadFailRetryText = (TextView) uploadView.findViewById(com.elnoren.mobile.R.id.tv_fail_reload);
        uploadFailRetryText.setText("\u4e0a\u4f20\u5931\u8d25");
        touchLayout = (SmartTouchLayout) view.findViewById(com.elnoren.mobile.R.id.fingerGroup);
        reviewText = (TextView) view.findViewById(com.elnoren.mobile.R.id.tvReview);
        gifView = (GifImageView) view.findViewById(com.elnoren.mobile.R.id.ivGifView);
    }

    /**
     * Creates a page with its argument bundle; the KEY_ constants name the keys it reads.
     */
    public static TopicImageViewerFragment newInstance(Bundle arguments) {
        TopicImageViewerFragment instance = new TopicImageViewerFragment();
        instance.setArguments(arguments);
        return instance;
    }

    private Button findButton(View view, int id) {
        return (Button) view.findViewById(id);
    }

    /**
     * Copies the file into the app temp directory, creating the directory if needed. The copy is
     * named after the cloud object's preview name, or else a fixed prefix plus a yyyyMMddHHmmss
     * timestamp and .jpg. Two copies made in the same second share a name, and the later one
     * overwrites the earlier.
     */
    private File copyToTemp(File file) {
        File directory = AppFileManager.getInstance().getDirectory("temp");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        TopicImage image = topicImage;
        StringBuilder builder;
        String name;
        if (image == null) {
            builder = new StringBuilder();
            name = builder.append("\u56fe\u7247").append(format.format(date)).append(".jpg").toString();
        } else if (image.getImageObject() == null) {
            builder = new StringBuilder();
            name = builder.append("\u56fe\u7247").append(format.format(date)).append(".jpg").toString();
        } else if (!StringUtils3.isBlank(topicImage.getImageObject().getPreviewName())) {
            name = topicImage.getImageObject().getPreviewName();
        } else {
            builder = new StringBuilder();
            name = builder.append("\u56fe\u7247").append(format.format(date)).append(".jpg").toString();
        }
        File tempFile = new File(directory, name);
        CommonUtils2.copyFile(file, tempFile);
        return tempFile;
    }

    private void onCloudObjectLoaded(CloudObject object) {
        int height = DensityUtils.getScreenHeight(getContext());
        int width = DensityUtils.getScreenWidth(getContext());
        // The thumb url is built before the empty check and is only used when the http url is
        // present.
        String litimg = ImageUrlUtils.buildThumbUrl(object.getHttp(), width, height);
        if (StringUtils2.isEmpty(object.getHttp())) {
            showCloudLoadFailed();
            return;
        }
        topicImage.setLitimg(litimg);
        topicImage.setImgUrl(object.getHttp());
        thumbUrl = topicImage.getLitimg();
        imageUrl = topicImage.getImgUrl();
        localPath = topicImage.getLocalPath();
        previewConfig = topicImage.getConfig();
        loadImage();
        // The image is pushed to the activity only when this page is the current one, matched by
        // object id.
        if (getActivity() instanceof TopicImageViewerActivity) {
            TopicImage image = ((TopicImageViewerActivity) getActivity()).getCurrentImage();
            if (image != null && image.getImageObject() != null
                    && Objects.equals(image.getImageObject().getObjectId(), object.getObjectid())) {
                pushImageToActivity();
            }
        }
    }

    /**
     * Tells the listener about the replacement only when showOpt is 1, but shows the new file in
     * every case.
     */
    public void replaceImage(String path, int index) {
        if (replaceListener != null && previewConfig.getShowOpt() == 1) {
            replaceListener.onImageEdited(path, index);
        }
        showImage(new File(path));
    }

    /**
     * Opens the report screen with the account ids plus the report type, id and content in an args
     * bundle.
     */
    private void openReport(String type, String sourceId, String content) {
        Intent intent = new Intent(context, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", type);
        bundle.putString("sourceIdstr", sourceId);
        bundle.putString("sourceContent", content);
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    /**
     * Shows the original when it is cached; otherwise downloads imageUrl to path.
     */
    private void loadOriginal(String path, File file) {
        if (file.exists()) {
            showImage(file);
        } else {
            downloadImage(path, imageUrl);
        }
    }

    /**
     * Fetches url through the download service and writes the body to path in the background. A
     * url that does not start with http only shows a toast.
     */
    private void downloadFromServer(String path, String url) {
        if (CommonUtils2.isDestroyed(getActivity())) {
            return;
        }
        loadingBar.setVisibility(View.VISIBLE);
        if (!url.startsWith("http")) {
            ToastUtils2.show(getContext(), "\u56fe\u7247\u9884\u89c8\u5730\u5740\u51fa\u9519\u4e86\uff01");
            return;
        }
        ApiClient.withBaseUrl("https://apps.service.example/").create(DownloadService.class).download(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (CommonUtils2.isDestroyed(getContext())) {
                    return;
                }
                // A 404 means the image no longer exists, so it is not retried.
                if (response.code() == 404) {
                    loadingBar.setVisibility(View.GONE);
                    showNoImage(getString(com.elnoren.mobile.R.string.img_load_not_exist));
                } else if (response.isSuccessful()) {
                    if (!isAdded()) {
                        return;
                    }
                    if (!StringUtils3.isBlank(path)) {
                        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
                            @Override
                            public Boolean doInBackground() {
                                try {
                                    // The body is streamed straight to path off the main thread;
                                    // the callback shows the file only when writing succeeded.
                                    FileUtils2.writeToFile(path, response.body().byteStream(), null);
                                    return true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return false;
                                }
                            }
                        }).setCallback(new TaskCallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean success) {
                                loadingBar.setVisibility(View.GONE);
                                if (success) {
                                    File file = new File(path);
                                    showImage(file);
                                    checkImmediatelyEdit();
                                    if (checkOriginalEnable) {
                                        showCheckOriginal();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                loadingBar.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (CommonUtils2.isDestroyed(getContext())) {
                    return;
                }
                loadingBar.setVisibility(View.GONE);
                if (retryEnabled) {
                    retryEnabled = false;
                    // retryEnabled was cleared first, so a second network failure shows the
                    // load-failure message.
                    downloadFromServer(path, url);
                } else {
                    showNoImage(getString(com.elnoren.mobile.R.string.img_load_fail2));
                }
            }
        });
    }

    /**
     * Shows the file: GIFs go in the GIF view, everything else in the scale view with the scales
     * from calculateScales. localFilePath, rotation and scaleValues are set before the type check,
     * so they describe the file even when it is a GIF.
     */
    private void showImage(File file, File previewFile) {
        if (isAdded() && file != null && file.exists()) {
            try {
                localFilePath = file.getAbsolutePath();
                int degree = ImageUtils.getExifRotation(file.getAbsolutePath());
                rotation = degree;
                BitmapFactory.Options options = decodeBounds(file);
                float[] scales = calculateScales(options, degree);
                scaleValues = scales;
                if (FileUtils2.isGif(file)) {
                    gifView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    gifView.setImageURI(Uri.fromFile(file));
                } else {
                    gifView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setMinScale(scales[1]);
                    imageView.setMaxScale(scales[2]);
                    loadingBar.setVisibility(View.GONE);
                    // 3 selects the library's custom minimum scale type, so the min scale set
                    // above is the one applied.
                    imageView.setMinimumScaleType(3);
                    // Tiling is off, so the full image decodes as one bitmap.
                    ImageSource source = ImageSource.uri(Uri.fromFile(file)).tilingDisabled();
                    // With a preview, the library needs the full image's dimensions, so they are
                    // given, swapped for 90 and 270 degrees, and orientation -1 leaves rotation to
                    // EXIF. Without a preview, the EXIF degree is passed directly.
                    if (previewFile != null && previewFile.exists()) {
                        previewSource = ImageSource.uri(Uri.fromFile(previewFile));
                        if (degree != 90 && degree != 270) {
                            source.dimensions(options.outWidth, options.outHeight);
                        } else {
                            source.dimensions(options.outHeight, options.outWidth);
                        }
                        imageView.setImage(source, previewSource, new ImageViewState(scales[0], new PointF(0.0F, 0.0F), -1));
                    } else if (previewSource != null) {
                        if (degree != 90 && degree != 270) {
                            source.dimensions(options.outWidth, options.outHeight);
                        } else {
                            source.dimensions(options.outHeight, options.outWidth);
                        }
                        imageView.setImage(source, previewSource, new ImageViewState(scales[0], new PointF(0.0F, 0.0F), -1));
                    } else {
                        imageView.setImage(source, new ImageViewState(scales[0], new PointF(0.0F, 0.0F), degree));
                    }
                    imageView.setDoubleTapZoomStyle(3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the file with no new preview; a previewSource kept from earlier is still used.
     */
    private void showImage(File file) {
        showImage(file, null);
    }

    private BottomItem createMenuItem(String title, int icon) {
        BottomItem item = new BottomItem();
        item.setTitle(title);
        item.setIcon(icon);
        return item;
    }

    /**
     * Reads only the width and height; no pixels are decoded.
     */
    private BitmapFactory.Options decodeBounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath(), options);
        return options;
    }

    // Returns {initial scale, min scale, max scale} for the image bounds and its rotation.
    private float[] calculateScales(BitmapFactory.Options options, int degree) {
        int screenWidth = DensityUtils.getScreenWidth(getActivity());
        int top = viewRect.top;
        int availableHeight = DensityUtils.getScreenHeight(getActivity()) - top;
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // Width and height swap unless degree is in 1..90 or 181..270, so 0 and 180 swap while 90
        // and 270 keep the raw values. After this, outHeight is the side fitted to the screen
        // width.
        if ((degree <= 0 || degree > 90) && (degree <= 180 || degree > 270)) {
            int temp = outHeight;
            outHeight = outWidth;
            outWidth = temp;
        }
        options.inJustDecodeBounds = false;
        if (outWidth != 0 && outHeight != 0) {
            float initScale;
            float minScale;
            float maxScale;
            // Example: a portrait 1080 by 2340 screen, top 0, and a 1080 by 2000 image at 0
            // degrees. After the swap, outWidth 2000 is under 2340, so initScale is 1080/1080 =
            // 1.0, minScale is min(1.17, 1.0) = 1.0 and maxScale is 3.0. A 1080 by 5000 image
            // takes this branch instead, giving min 0.468 and max 2.0.
            if (outWidth >= availableHeight) {
                if (orientation == 1) {
                    initScale = (float) screenWidth / outHeight;
                    minScale = Math.min((float) availableHeight / outWidth, initScale);
                    maxScale = Math.max(3.0F * minScale, 2.0F * initScale);
                } else {
                    // Landscape fits the long side to the available height, so 1080 against a 2000
                    // long side gives 0.54, and the maximum is at least the width fit.
                    minScale = (float) availableHeight / outWidth;
                    maxScale = Math.max(3.0F * minScale, (float) screenWidth / outHeight);
                    initScale = minScale;
                }
            } else {
                if (orientation == 1) {
                    initScale = (float) screenWidth / outHeight;
                    minScale = Math.min((float) availableHeight / outWidth, initScale);
                } else {
                    // In landscape, the initial and minimum scales both end up as the smaller of
                    // the height fit and the width fit.
                    float heightScale = (float) availableHeight / outWidth;
                    initScale = (float) screenWidth / outHeight;
                    if (!(heightScale > initScale)) {
                        initScale = heightScale;
                    }
                    minScale = Math.min(heightScale, initScale);
                }
                maxScale = minScale * 3.0F;
            }
            return new float[]{initScale, minScale, maxScale};
        }
        // Zero bounds fall back to 1 for all three scales.
        return new float[]{1.0F, 1.0F, 1.0F};
    }

    /**
     * Forwards the file at path as one picture, with the thumbnail url unless only the original is
     * shown. For cloud images it also submits the preview name and the object id.
     */
    private void forwardEditedImage(String path, AppCompatActivity activity, int requestCode) {
        List<ForwardPictureInfo> list = new ArrayList<>();
        ForwardPictureInfo info = new ForwardPictureInfo();
        info.setLocalPath(path);
        if (previewConfig.getJustShowOriginImg() != 1) {
            info.setImgUrl(thumbUrl);
        }
        list.add(info);
        SourceData data = new SourceData();
        data.setPictureInfoList(list);
        startForward(activity, 2, data, null, requestCode);
        TopicImage image = topicImage;
        if (image != null && image.getImageObject() != null) {
            List<IllegalParams> paramsList = new ArrayList<>();
            IllegalParams params = new IllegalParams();
            params.setFileName(topicImage.getImageObject().getPreviewName());
            params.setObjectId(topicImage.getImageObject().getObjectId());
            paramsList.add(params);
            IllegalParamsSubmitter.getInstance().submitIllegalParams(AccountManager.getInstance().getAccount().getPuid(),
                    AccountManager.getInstance().getAccount().getFid(), paramsList);
        }
    }

    /**
     * When an activity is given, that activity starts the forward and receives its result;
     * otherwise this fragment does.
     */
    public void startForward(AppCompatActivity activity, int forwardMode, SourceData data, ArrayList<Attachment> attachments, int requestCode) {
        Intent intent = new Intent(context, ForwardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("sourceData", data);
        bundle.putInt("forwardMode", forwardMode);
        bundle.putParcelableArrayList("attachments", attachments);
        intent.putExtras(bundle);
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Uploads a temp copy of the edited or shown file into the chosen cloud folder; failures show
     * the message as a toast.
     */
    private void uploadToCloud(DalneTiaFile1 file, DalneTiaFile1 folder) {
        String path;
        if (!StringUtils3.isBlank(editedPath)) {
            path = editedPath;
        } else {
            path = localFilePath;
        }
        if (StringUtils3.isEmpty(path)) {
            return;
        }
        File sourceFile = new File(path);
        if (sourceFile.exists()) {
            File tempFile = copyToTemp(sourceFile);
            if (tempFile != null) {
                CloudUploader.get(getActivity()).upload(getActivity(), Uri.fromFile(tempFile), file, folder,
                        new CloudUploader.OnFailureListener() {
                            @Override
                            public void onFailure(int code, String message) {
                                ToastUtils2.showError(getActivity(), message);
                            }
                        });
            }
        }
    }

    /**
     * Names an unnamed file with a fixed prefix and a timestamp, converts it with the current
     * account and collects it. If still attached, it shows the result message as a toast.
     */
    private void collectCloudFile(DalneTiaFile1 file) {
        if (StringUtils3.isEmpty(file.getName())) {
            file.setName("\u56fe\u7247" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg");
        }
        Resource resource = DalneTiaFileHelper.toResourceWithAccount(file, AccountManager.getInstance().getAccount());
        ResourceCollector.collect(getContext(), resource, new ResourceCollector.CollectCallback() {
            @Override
            public void onComplete(Result result) {
                if (!isAdded()) {
                    return;
                }
                ToastUtils2.showInfo(getActivity(), result.getMessage());
            }

            @Override
            public void onStart() {
            }
        });
    }

    private void openAppSettings(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", AppContext.get().getPackageName(), null));
            activity.startActivity(intent);
        }
    }

    /**
     * Hands the decoded QR text to the scan result handler.
     */
    public void onScanResult(CharSequence sequence) {
        String result = sequence.toString();
        shareHelper.handle(result);
    }

    /**
     * Downloads imageUrl through Glide while the progress interceptor writes the percent into the
     * button, which stays disabled until the download finishes or is cancelled. A total of -1 uses
     * the probed size, so 50000 of 200000 shows 25%. The finished file is copied to path and
     * shown; a missing file restores the check-original bar.
     */
    private void downloadOriginal(String path, long size) {
        if (cancelButton.getVisibility() == View.GONE) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        progressText.setText("0%");
        progressText.setEnabled(false);
        ProgressInterceptor.addListener(imageUrl, new ProgressListener() {
            @Override
            public void onProgress(long current, long total, boolean done) {
                int percent = (int) (current * 100.0F / (total == -1L ? size : total));
                progressText.setText(percent + "%");
                if (done) {
                    ProgressInterceptor.removeListener(imageUrl);
                    onOriginalDownloaded();
                }
            }
        });
        RequestManager requestManager = Glide.with(context);
        RequestBuilder<File> requestBuilder = requestManager.asFile();
        RequestOptions options = new RequestOptions();
        options.dontTransform().dontAnimate();
        requestManager.applyDefaultRequestOptions(options);
        requestBuilder.load(imageUrl);
        requestBuilder.listener(new RequestListener<File>() {
            @Override
            public boolean onResourceReady(File file, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                if (!isAdded()) {
                    return false;
                }
                if (!isAdded()) {
                    return false;
                }
                if (file != null && file.isFile() && file.exists()) {
                    if (!StringUtils3.isBlank(path)) {
                        CommonUtils2.copyFile(file, new File(path));
                    }
                    showImage(file);
                    onOriginalDownloaded();
                } else {
                    cancelButton.setVisibility(View.GONE);
                    progressText.setEnabled(true);
                    showCheckOriginal();
                }
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                return false;
            }
        });
        glideTarget = requestBuilder.submit();
    }

    /**
     * Receives the replacements reported by replaceImage.
     */
    public void setImageChangeListener(ImageChangeListener replaceListener) {
        this.replaceListener = replaceListener;
    }

    private void copyHtml(Context context, String html, String text) {
        ClipboardHelper.from(context).setClip(ClipData.newHtmlText("HTML Text", text == null ? "" : text, html));
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * These lifecycle overrides only add tracing calls around the super calls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.group.ui.TopicImageViewerFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.group.ui.TopicImageViewerFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.ui.TopicImageViewerFragment",
                        this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.group.ui.TopicImageViewerFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Notified with the edited path and the page position when an edited image replaces this
     * page's image.
     */
    public interface ImageChangeListener {
        void onImageEdited(String path, int position);
    }

    /**
     * Runs the debounced scale check. At minimum scale the activity is told zoom state 0,
     * otherwise 1, and the rocker visibility follows; then the cast screen is synced. While
     * disabled, messages are ignored.
     */
    public class ScaleCheckHandler extends Handler {
        public boolean enabled = true;

        public ScaleCheckHandler() {
        }

        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public void handleMessage(Message message) {
            if (!isEnabled()) {
                return;
            }
            // Compares exact floats, so this matches only when the view sits exactly at its min
            // scale.
            if (imageView.getScale() == imageView.getMinScale()) {
                if (getActivity() instanceof TopicImageViewerActivity) {
                    ((TopicImageViewerActivity) getActivity()).onZoomChanged(0, true);
                    ((TopicImageViewerActivity) getActivity()).setRockerVisible(0);
                }
            } else if (getActivity() instanceof TopicImageViewerActivity) {
                ((TopicImageViewerActivity) getActivity()).onZoomChanged(1, true);
                ((TopicImageViewerActivity) getActivity()).setRockerVisible(1);
            }
            syncCastScreen();
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public class CacheKey implements Key {
        public final String id;
        public final Key signature;

        public CacheKey(String id, Key signature) {
            this.id = id;
            this.signature = signature;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest digest) {
            try {
                digest.update(id.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            signature.updateDiskCacheKey(digest);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o != null) {
                Class type = o.getClass();
                if (CacheKey.class == type) {
                    CacheKey other = (CacheKey) o;
                    return id.equals(other.id) && signature.equals(other.signature);
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            return id.hashCode() * 31 + signature.hashCode();
        }
    }
}
