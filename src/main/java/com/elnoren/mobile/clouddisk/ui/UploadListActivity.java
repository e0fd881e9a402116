/*
 * Lets the user pick files and uploads them to the cloud one at a time, then hands the uploaded
 * cloud file records back to the caller through setResult. The static launchers pack the Uris, a
 * mode and optional JSON upload settings into the intent. onCreate reads these, loadSelectedFiles
 * resolves the Uris and may re-encode images, and checkDataFlowAndUpload starts the queue. Each
 * file goes from uploadFile through a CRC check and dispatchUpload to one of several upload paths,
 * and each path's response handler sets the entry's state and calls onFileUploaded, which starts
 * the next waiting entry. currentFile, uploadCall, requestCount and the progress fields are shared
 * by all of these steps, and the screen finishes once requestCount equals the number of list
 * entries.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.android.file.UriFile;
import com.elnoren.android.media.MediaMetadata;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.async2.CallData;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.UploadFile;
import com.elnoren.mobile.dalnetia.ui.CloudFragment;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudUploadResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.mobile.dalnetia.bean.MoocFileCrcResponse;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.component.ComponentManager;
import app.file.util.FileTypes;
import app.file.util.FileUtils2;
import app.media.compose.VideoComposeTask;
import app.cloud.audio.DalneTiaFileHelper;
import app.file.util.StorageDirs;
import app.cloud.audio.FileSizeFormatter;
import app.cloud.audio.StreamUtils;
import app.cloud.audio.UploadFileAdapter;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import cloud.belrafen.upload.MultipartUtils;
import cloud.belrafen.upload.ProgressListener;
import cloud.belrafen.upload.UriRequestBody;
import app.dalnetia.mirror.MirrorResolver;
import async.Async;
import async.Task;
import async.Work;
import app.json.GsonFactory;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;
import app.util2.ToastUtils2;
import app.base.lifecycle.BaseActivity;
import app.base2.util.StringUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uploads the selected files one after another and returns the uploaded cloud files as the result.
 */
@NBSInstrumented
public class UploadListActivity extends BaseActivity {

    /**
     * Values of the "mode" extra. They pick the upload path in dispatchUpload and the layout of
     * the result intent in finishIfAllUploaded. MODE_IMAGE, MODE_FILE and MODE_BATCH count as
     * batch modes, and MODE_SHARE has its own path.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_IMAGE = 11;
    public static final int MODE_FILE = 2;
    public static final int MODE_SHARE = 3;
    public static final int MODE_BATCH = 41;

    public NBSTraceUnit traceUnit;

    /**
     * The upload queue. initViews passes this same list to the adapter, so every add or remove
     * here must be followed by a notify call before the list view shows it. Each entry's upload
     * state is 0 while waiting, 1 once the server reports success, 2 on failure and 3 when the
     * file is too large.
     */
    public List<UploadFile> uploadFiles = new ArrayList<>();
    public UploadFileAdapter adapter;
    /**
     * The multipart request that is currently running, or null. cancelUpload cancels it, and
     * several response handlers check isCanceled on it so that they ignore answers that arrive
     * after a cancel.
     */
    public Call<String> uploadCall;
    public CToolbar toolbar;
    /**
     * Uris from the "selectFile" extra. They are replaced by the bundle's list in onCreate, which
     * can be null when the extra is missing, and loadSelectedFiles returns early in that case.
     */
    public List<Uri> selectedUris = new ArrayList<>();
    public RecyclerView recyclerView;

    /**
     * Runs once a second while a file uploads. startNextUpload schedules it, and onFileUploaded
     * and cancelUpload remove it from the handler.
     */
    public Runnable speedTicker = new UploadTicker();
    /**
     * Formatted bytes-per-second text for the current upload. It stays null until the first
     * progress callback, and the info provider then shows an empty string.
     */
    public String speedText;
    /**
     * Bytes written so far and the total request length for the current upload. These are set by
     * updateProgress and reset in startNextUpload and in the transcoding callbacks. They are
     * shared by every list row.
     */
    public long uploadedSize;
    public long totalSize;
    /**
     * Seconds since the current upload started, counted by UploadTicker and used as the divisor
     * for the speed.
     */
    public int elapsedSeconds;
    /**
     * The list entry whose state the response handlers change. When a transcoded copy is uploaded,
     * this field still points at the original list entry, so the state lands on the visible row.
     */
    public UploadFile currentFile;
    public int mode;
    /**
     * Cloud file records collected for the result intent. Each successful response handler adds
     * one record.
     */
    public ArrayList<DalneTiaFile1> uploadedFiles = new ArrayList<>();

    public String shareId;
    /**
     * Target folder sent as the "fldid" part or as a request argument. onCreate falls back to "0"
     * when the extra is missing.
     */
    public String folderId;
    public String fid;
    /**
     * One JSON object per uploaded image, filled only in MODE_IMAGE and returned as the "images"
     * extra.
     */
    public JSONArray imagesJson = new JSONArray();

    /**
     * Ordinal of a CloudFragment cloud type. Every value except TYPE_UNIT_CLOUD is treated as the
     * personal cloud by isPersonalCloud.
     */
    public int yunPanType = CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();

    /**
     * Parsed from the "uploadConfig" JSON extra. When it is empty, uploadFile uses checkFileCrc
     * and batch uploads go through uploadWithDuration. When it holds entries, the "uploadCrcUrl"
     * and "uploadUrl" keys it contains are used instead.
     */
    public Map<String, String> uploadConfig;
    /**
     * Parsed from the "uploadParams" JSON extra and passed along with the batch and configured-URL
     * upload requests.
     */
    public Map<String, String> uploadParams;

    /**
     * Supplies the token, mirror flag and mirror setting for TokenInterceptor and for
     * MirrorResolver's base URL. When isMirror is 1, each result record and image JSON object also
     * gets its fid and mirror JSON.
     */
    public MirrorConfig mirrorConfig;
    /**
     * Folder under the external cache where compressImages writes the re-encoded images.
     */
    public String cacheDir;

    /**
     * Taken from the "compressImage" extra. Every launcher in this class sets it to true.
     */
    public boolean compressImage = true;

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // Only the left toolbar action is handled. It goes through onBackPressed, so leaving
            // during an upload asks for confirmation.
            if (v == UploadListActivity.this.toolbar.getLeftAction()) {
                UploadListActivity.this.onBackPressed();
            }
        }
    };

    public UploadFileAdapter.UploadInfoProvider uploadInfoProvider = new UploadFileAdapter.UploadInfoProvider() {

        @Override
        public String getSpeedText(UploadFile uploadFile) {
            // A null value means no progress has been reported yet for this screen.
            if (speedText == null) {
                return "";
            } else {
                return speedText + "/s";
            }
        }

        @Override
        public String getProgressText(UploadFile uploadFile) {
            // The values come from the shared activity fields, not from the given entry, so every
            // row reports the progress of the file that is currently uploading.
            long hasUpload = uploadedSize;
            long totalSize = UploadListActivity.this.totalSize;
            String sizeStr = "0";
            String totalStr;
            // Before the first progress callback, totalSize is 0 and the text falls back to "0/"
            // plus the file's own length. Once progress arrives, both numbers come from the
            // request, so 1 MB sent of 4 MB reads as the two formatted sizes joined by "/".
            if (UploadListActivity.this.totalSize == 0) {
                totalStr = FileSizeFormatter.format(uploadFile.getFile().length());
            } else {
                sizeStr = FileSizeFormatter.format(hasUpload);
                totalStr = FileSizeFormatter.format(totalSize);
            }
            return sizeStr + "/" + totalStr;
        }

        @Override
        public int getProgress(UploadFile uploadFile) {
            long hasUpload = uploadedSize;
            long totalSize = UploadListActivity.this.totalSize;
            int progress = 0;
            if (totalSize != 0) {
                // Integer percentage, truncated. For example, 512 sent of 2048 gives 0.25 × 100,
                // which is 25. A zero total gives 0 and avoids dividing by zero.
                progress = (int) ((hasUpload * 1.0 / totalSize) * 100);
            }
            return progress;
        }
    };

    public UploadFileAdapter.UploadActionListener uploadActionListener = new UploadFileAdapter.UploadActionListener() {
        // The current upload is cancelled and the next waiting entry started only when the
        // deleted entry is the one uploading.
        @Override
        public void onDelete(UploadFile uploadFile) {
            // The entry being deleted only counts as the running upload while its state is still
            // 0. A finished current entry is handled like any other finished entry.
            boolean isCurrent = uploadFile == currentFile && uploadFile.getUpload() == 0;
            // Counts the entries that are already done, whatever their result. The deleted entry
            // is included if it is done.
            int finished = 0;
            for (UploadFile file : uploadFiles) {
                if (file.getUpload() != 0) finished++;
            }
            // Keeps requestCount matching the list once the entry is gone. A done entry was
            // already counted, so it is taken back out. A running entry is only counted once its
            // upload path starts, which shows as requestCount being larger than the number of done
            // entries. For example, with 3 entries, the first done and the second running and
            // counted, requestCount is 2 and finished is 1. Deleting the second entry drops
            // requestCount to 1 against a list of 2, and the third entry then starts.
            if (uploadFile.getUpload() != 0 || (isCurrent && requestCount > finished)) {
                requestCount--;
            }
            uploadFiles.remove(uploadFile);
            // Deleting a waiting entry that is not running only shrinks the queue. Deleting the
            // running one stops its request and moves on, or finishes the screen if nothing is
            // left.
            if (isCurrent) {
                cancelUpload();
                if (!finishIfAllUploaded()) {
                    startNextUpload();
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onRetry(UploadFile uploadFile) {
        }

        @Override
        public void onItemClick(UploadFile uploadFile) {
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The tracing start has to come before super.onCreate, and the matching end call is the
        // last step of this method.
        NBSTraceEngine.startTracing(UploadListActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_list);
        // Without extras, every field keeps its declared default and uploadConfig stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedUris = bundle.getParcelableArrayList("selectFile");
            mode = bundle.getInt("mode", 0);
            folderId = bundle.getString("folderId", "0");
            fid = bundle.getString("fid");
            // A missing "mirrorConfig" extra is replaced by a config built from the current
            // account's fid, with mirror flag 0 and an empty mirror setting.
            mirrorConfig = bundle.getParcelable("mirrorConfig");
            compressImage = bundle.getBoolean("compressImage", true);
            if (mirrorConfig == null) {
                mirrorConfig = new MirrorConfig(AccountManager.getInstance().getCurrentAccount().getFid(), 0, "");
            }
            shareId = bundle.getString("shareId");
            yunPanType = bundle.getInt("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
            fid = bundle.getString("fid");
            String paramsStr = bundle.getString("uploadParams");
            String configStr = bundle.getString("uploadConfig");
            // For example, a cache directory of /x/cache yields /x/cache/cloud/images/. The
            // trailing separator lets compressImages join a file name onto it directly.
            cacheDir = getExternalCacheDir().getAbsolutePath() + File.separator + "cloud" + File.separator + "images" + File.separator;
            if (StringUtils2.isNotEmpty(paramsStr)) {
                // The JSON string is parsed into a Map by GsonFactory. An empty or missing string,
                // or a parse that returns null, leaves an empty map.
                uploadParams = GsonFactory.fromJson(paramsStr, Map.class);
            }
            if (uploadParams == null) {
                uploadParams = new HashMap<>();
            }
            if (StringUtils2.isNotEmpty(configStr)) {
                // The same parsing as uploadParams. An empty map here means uploads use
                // checkFileCrc and uploadWithDuration instead of the configured URLs.
                uploadConfig = GsonFactory.fromJson(configStr, Map.class);
            }
            if (uploadConfig == null) {
                uploadConfig = new HashMap<>();
            }
        }
        // initViews must run first because the loaders below add entries and call
        // adapter.notifyDataSetChanged on the adapter it creates.
        initViews();
        loadSelectedFiles();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Resolves the selected Uris, compresses images if wanted, fills the list and starts uploading.
     */
    private void loadSelectedFiles() {
        // Nothing is loaded and no upload starts when there are no Uris, so the screen shows an
        // empty list.
        if (selectedUris == null || selectedUris.isEmpty()) {
            return;
        }
        // The loader turns each content Uri into a UriFile with a name and length. The work
        // continues in the observer once the list is delivered.
        UriFile.factory().createLoader().loadUriFiles(this, selectedUris).observe(this, new Observer<List<UriFile>>() {
            @Override
            public void onChanged(@Nullable List<UriFile> uriFiles) {
                if (uriFiles.isEmpty()) {
                    return;
                }
                // Images are re-encoded before they are queued, so the upload sends the cached
                // JPEG copy and its length.
                compressImages(uriFiles).observe(UploadListActivity.this, new Observer<List<UriFile>>() {
                    @Override
                    public void onChanged(@Nullable List<UriFile> fs) {
                        if (fs == null || fs.isEmpty()) {
                            return;
                        }
                        for (UriFile f : fs) {
                            // A null entry ends the loop, so files that follow it are not queued.
                            if (f == null) {
                                break;
                            }
                            UploadFile file = new UploadFile();
                            file.setFile(f);
                            // Files that are neither video nor image keep media type 0. The type
                            // is chosen from the name's extension only.
                            int mediaType = 0;
                            if (FileTypes.isVideo(FileTypes.getExtension(f.getName()))) {
                                mediaType = AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal();
                            } else if (FileTypes.isImage(FileTypes.getExtension(f.getName()))) {
                                mediaType = AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal();
                            }
                            file.setMediaType(mediaType);
                            // State 0 marks the entry as waiting, which is what startNextUpload
                            // looks for.
                            file.setUpload(0);
                            uploadFiles.add(file);
                            adapter.notifyDataSetChanged();
                        }
                        // Starts only after the whole list is queued, so the data warning can sum
                        // the size of every file.
                        checkDataFlowAndUpload();
                    }
                });
            }
        });
    }

    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.title_bar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getTitleView().setText(getResources().getString(R.string.upload_title));
        recyclerView = (RecyclerView) findViewById(R.id.lv_file);
        // The adapter shares the uploadFiles list rather than a copy, which is why the rest of the
        // class only needs notify calls.
        adapter = new UploadFileAdapter(this, uploadFiles);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The info provider feeds each row the shared speed and progress, and the action listener
        // handles delete, retry and click.
        adapter.setActionListener(uploadActionListener);
        adapter.setInfoProvider(uploadInfoProvider);
    }

    private boolean isPersonalCloud() {
        // Any cloud type other than the unit cloud, including the default personal one, takes the
        // personal branches in dispatchUpload.
        return yunPanType != CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    }

    private boolean isBatchMode() {
        // MODE_SHARE and MODE_NONE are not batch modes and take their own branches in
        // dispatchUpload.
        return mode == MODE_IMAGE || mode == MODE_FILE || mode == MODE_BATCH;
    }

    @Override
    public void onBackPressed() {
        // Leaving while any entry is still in state 0 asks first. Once nothing is waiting, back
        // works as usual and the result set in finishIfAllUploaded is kept.
        if (!allFilesUploaded()) {
            showCancelDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showCancelDialog() {
        final CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(getResources().getString(R.string.cancel_batch_upload));
        dialog.setOkButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                // The request is cancelled before finishing so that its callbacks, which skip
                // cancelled calls, do not start another upload on a closing screen.
                cancelUpload();
                UploadListActivity.this.finish();
                dialog.dismiss();
            }
        });
        dialog.setCancelButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog12, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks before using mobile data for more than 5 MB, otherwise starts uploading.
     */
    private void checkDataFlowAndUpload() {
        // A data warning is only shown on a connected network that is not Wi-Fi.
        if (StringUtils2.isWifiConnected(this) || !StringUtils2.isNetworkAvailable(this)) {
            // On Wi-Fi or without a network there is no data warning
            startNextUpload();
        } else {
            long totalSize = getTotalFileSize();
            // The limit is 5 × 1024 × 1024, which is 5,242,880 bytes. Because getTotalFileSize
            // already returns 0 at or below that size, only totals above it show the dialog.
            if (totalSize > 5 * 1024 * 1024) {
                String showSize = FileSizeFormatter.format(totalSize);
                String message = String.format(getString(R.string.cloud_upload_consumption_flow), showSize);
                new CustomerDialog(this)
                        .setMessage(message)
                        .setOkButton(R.string.record_upload, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming starts the queue. Cancelling closes the screen
                                // without uploading anything and without setting a result.
                                startNextUpload();
                            }
                        })
                        .setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .show();
            } else {
                startNextUpload();
            }
        }
    }

    private void onFileUploaded() {
        // Copy the current file's state to every list entry with the same Uri
        for (UploadFile file1 : uploadFiles) {
            // Objects.equals also matches two null Uris. If the same Uri was picked twice, every
            // copy gets the same final state, so a duplicate is not uploaded a second time.
            if (Objects.equals(currentFile.getFile().getUri(), file1.getFile().getUri())) {
                file1.setUpload(currentFile.getUpload());
            }
        }
        // The ticker is removed here, and startNextUpload posts it again, so only one ticker runs
        // at a time.
        getWeakHandler().removeCallbacks(speedTicker);
        // Finishing takes priority. The next upload starts only while requestCount is still below
        // the list size.
        if (!finishIfAllUploaded()) {
            startNextUpload();
        }
    }

    private boolean finishIfAllUploaded() {
        // The screen finishes once every entry has been counted by an upload path or skipped. In
        // MODE_IMAGE the result also carries the image JSON array as a string under "images", next
        // to the records under "data".
        if (mode == MODE_IMAGE && uploadFiles != null && uploadFiles.size() == requestCount) {
            Intent intent = new Intent();
            intent.putExtra("images", !(imagesJson instanceof JSONArray) ? imagesJson.toString()
                    : NBSJSONArrayInstrumentation.toString(imagesJson));
            intent.putParcelableArrayListExtra("data", uploadedFiles);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        } else if (uploadFiles != null && uploadFiles.size() == requestCount) {
            Intent intent = new Intent();
            if (mode == MODE_NONE) {
                intent.putParcelableArrayListExtra("data", uploadedFiles);
            } else {
                // ArrayList is Serializable, so this overload stores the list as a Serializable
                // extra rather than a parcelable array list, and the receiver has to read it the
                // same way.
                intent.putExtra("data", uploadedFiles);
            }
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return false;
    }

    /*
     * Starts uploading the next waiting file.
     */
    private void startNextUpload() {
        // The speed count restarts for each file, and the ticker is scheduled even when no entry
        // is waiting.
        elapsedSeconds = 0;
        getWeakHandler().postDelayed(speedTicker, 1000);
        for (UploadFile file : uploadFiles) {
            // The first waiting entry in list order is taken. Finished, failed and too-large
            // entries are passed over, and if none is waiting the method does nothing more.
            if (file.getUpload() == 0) {
                currentFile = file;
                uploadedSize = 0;
                // The total starts as the file's own length so the progress text has a value
                // before the first progress callback.
                totalSize = (int) file.getFile().length();
                adapter.setSelectedFile(currentFile);
                if (mode == MODE_BATCH) {
                    String fileName = FileTypes.getExtension(file.getFile().getName());
                    // The extension is compared in lower case, so "clip.MP4" is transcoded too.
                    // Other files in batch mode are uploaded as they are.
                    if (StringUtils2.isNotEmpty(fileName) && Objects.equals("mp4", fileName.toLowerCase())) {
                        transcodeVideo(file);
                    } else {
                        uploadFile(currentFile);
                    }
                } else {
                    uploadFile(currentFile);
                }
                return;
            }
        }
    }

    /**
     * Transcodes an mp4 video before uploading it; the original file is uploaded when transcoding fails.
     */
    private void transcodeVideo(final UploadFile file) {
        // The output goes to a new file with a timestamp name in the "video_transcoding" cache
        // subdirectory, and the original Uri stays untouched.
        Uri uri = file.getFile().getUri();
        File dir = StorageDirs.cacheSubdirectory(this, "video_transcoding").getDirectory();
        File outFile = new File(dir, FileUtils2.timestampFileName("mp4"));
        new VideoComposeTask.Builder(this, null).setUri(uri).setOutputFile(outFile).setMaxSize(540).setCallback(new VideoComposeTask.ComposeCallback() {
            @Override
            public void onCompleted(@NonNull File result) {
                // The transcoded result is wrapped in a new UploadFile that is not in the list.
                // That wrapper is what gets uploaded, while currentFile keeps pointing at the list
                // entry.
                UriFile newFile = UriFile.factory().fromFile(result);
                UploadFile transcodedFile = new UploadFile();
                transcodedFile.setFile(newFile);
                currentFile = file;
                uploadedSize = 0;
                // Progress is measured against the transcoded length, which can differ from the
                // size shown for the original entry.
                totalSize = (int) transcodedFile.getFile().length();
                adapter.setSelectedFile(currentFile);
                currentFile.setUpload(0);
                uploadFile(transcodedFile);
            }

            @Override
            public void onError(@Nullable Exception e) {
                // On failure, the original file is uploaded instead, with the same resets as after
                // a successful transcode.
                currentFile = file;
                uploadedSize = 0;
                totalSize = (int) file.getFile().length();
                adapter.setSelectedFile(currentFile);
                currentFile.setUpload(0);
                uploadFile(file);
            }

            @Override
            public void onBytesWritten(long write) {
            }

            @Override
            public void onCanceled() {
            }

            @Override
            public void onProgress(double progress) {
            }
        }).build().start();
    }

    private boolean allFilesUploaded() {
        // Any state other than 0 counts as done, so failed and too-large entries do not block
        // leaving the screen.
        for (UploadFile file : uploadFiles) {
            if (0 == file.getUpload()) {
                return false;
            }
        }
        return true;
    }

    /*
     * Cancels the running upload and stops the ticker.
     */
    private void cancelUpload() {
        // After this runs, uploadCall is null. Handlers that check uploadCall.isCanceled then no
        // longer see the cancel, and cancelled requests are only filtered out by the call's own
        // isCanceled check in onFailure.
        if (uploadCall != null) {
            if (!uploadCall.isCanceled()) {
                uploadCall.cancel();
            }
            uploadCall = null;
        }
        // Stops the once-a-second list refresh and the speed count.
        if (speedTicker != null) {
            getWeakHandler().removeCallbacks(speedTicker);
        }
    }

    /*
     * Total size of the queued files, or 0 when it is not over 5 MB.
     */
    private long getTotalFileSize() {
        long totalSize = 0;
        if (uploadFiles != null && !uploadFiles.isEmpty()) {
            for (UploadFile file : uploadFiles) {
                totalSize += file.getFile().length();
            }
        }
        // For example, three files of 2 MB each sum to 6,291,456 bytes and are returned, while two
        // of them, at 4,194,304 bytes, give 0.
        if (totalSize > 5L * 1024 * 1024) {
            return totalSize;
        }
        return 0;
    }

    /**
     * Re-encodes images as JPEG into the cache in the background; an image that cannot be opened is left out.
     */
    private LiveData<List<UriFile>> compressImages(final List<UriFile> files) {
        // The work runs on a background thread, and its result is passed on through this LiveData
        // so the caller can observe it on the main thread.
        final MediatorLiveData<List<UriFile>> result = new MediatorLiveData<>();
        if (files == null || files.isEmpty()) {
            // A null value tells the observer in loadSelectedFiles that there is nothing to queue.
            result.postValue(null);
            return result;
        }
        Task<List<UriFile>> async = Async.newThreadTask(new Work<List<UriFile>>() {
            @Override
            public List<UriFile> doInBackground() throws Throwable {
                List<UriFile> result = new ArrayList<>();
                for (UriFile file : files) {
                    // Only images are re-encoded, and only when compressImage is set. Every other
                    // file is passed through unchanged and keeps its place in the list.
                    if (FileTypes.isImage(FileTypes.getExtension(file.getName())) && compressImage) {
                        try {
                            // The copy keeps the source extension in its name even though its
                            // content is written as JPEG.
                            File file1 = new File(cacheDir, FileUtils2.timestampFileName(FileTypes.getExtension(file.getName())));
                            // The image is decoded from the Uri's file descriptor and saved at
                            // JPEG quality 70, and the saved file replaces the original in the
                            // returned list.
                            CommonUtils2.saveBitmapWithFormat(NBSBitmapFactoryInstrumentation.decodeFileDescriptor(getContentResolver().openFileDescriptor(file.getUri(), "r").getFileDescriptor()),
                                    file1.getAbsolutePath(), Bitmap.CompressFormat.JPEG, 70);
                            UriFile compressedFile = UriFile.factory().fromFile(file1);
                            result.add(compressedFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        result.add(file);
                    }
                }
                return result;
            }
        });
        // The task's result is unwrapped from CallData, and a null CallData posts null.
        result.addSource(async.execute(), new Observer<CallData<List<UriFile>>>() {
            public void onChanged(@Nullable CallData<List<UriFile>> data) {
                result.postValue(data == null ? null : data.getData());
            }
        });
        return result;
    }

    private void updateProgress(long written, long contentLength) {
        // Progress from a cancelled request is ignored, so it cannot overwrite the values of the
        // next upload.
        if (uploadCall != null && uploadCall.isCanceled()) {
            return;
        }
        uploadedSize = written;
        totalSize = contentLength;
        // Average speed since the upload started. For example, 3,000,000 bytes after 3 seconds
        // gives 1,000,000 per second before formatting. During the first second elapsedSeconds is
        // 0, and "0" is shown instead of dividing by zero.
        if (elapsedSeconds > 0) {
            speedText = FileSizeFormatter.format(uploadedSize / elapsedSeconds);
        } else {
            speedText = "0";
        }
    }

    /**
     * Number of files handed to an upload path or given up before one. It is compared with the
     * list size to decide when to finish.
     */
    public int requestCount = 0;

    /**
     * Picks the upload path by cloud type, mode and upload config.
     * cloudFile is only used when the configured upload URL is in use and the file already exists.
     */
    private void dispatchUpload(UploadFile file, boolean isExist, String crc,
                                DalneTiaFile1 cloudFile) {
        // The unit cloud always uses uploadGeneric. In the personal cloud, batch modes pick by
        // whether an upload config is present, MODE_SHARE uploads into the share, and any other
        // mode uploads into the folder.
        if (!isPersonalCloud()) {
            uploadGeneric(file, isExist, crc);
        } else if (isBatchMode()) {
            // cloudFile is only used on the configured branch, where handleCrcResult can reuse the
            // record the CRC check returned.
            if (uploadConfig.isEmpty()) {
                uploadWithDuration(file, isExist, crc);
            } else {
                handleCrcResult(file, isExist, crc, cloudFile);
            }
        } else if (mode == MODE_SHARE) {
            uploadToShare(file, isExist, crc);
        } else {
            uploadToFolder(file, isExist, crc);
        }
    }

    private void dispatchUploadWithoutInfo(UploadFile file, boolean isExist, String crc) {
        // Used after checkFileCrc, whose response carries no file record.
        dispatchUpload(file, isExist, crc, null);
    }

    private String computeFileCrc(UploadFile file) {
        String text = "";
        try {
            // The whole stream is read to compute the CRC before any upload starts, so large files
            // are read twice, once here and once when sent.
            InputStream io = this.getContentResolver().openInputStream(file.getFile().getUri());
            text = StreamUtils.computeCrc(io);
            io.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any read failure gives an empty CRC, which is still sent with the existence check.
        return StringUtils3.isEmpty(text) ? "" : text;
    }

    /**
     * Checks the CRC at the configured "uploadCrcUrl", then uploads.
     */
    private void checkCrcThenUpload(final UploadFile file) {
        String uploadCrcUrl = uploadConfig.get("uploadCrcUrl");
        // Without a CRC URL, only a toast is shown. Nothing is counted and no next upload is
        // started from here.
        if (StringUtils2.isEmpty(uploadCrcUrl)) {
            ToastUtils2.show(this, getResources().getString(R.string.upload_url_error));
            return;
        }
        final String crc = computeFileCrc(file);
        // This check sends no TokenInterceptor, while checkFileCrc does. The CRC is read from the
        // entry's Uri and sent with the account's puid.
        ApiClient.builder().converter(new ResponseParser<MoocFileCrcResponse>() {
            @Override
            public MoocFileCrcResponse parse(ResponseBody rawResponse) throws IOException {
                String responseData = rawResponse.string();
                return GsonFactory.fromJson(responseData, MoocFileCrcResponse.class);
            }
        }).baseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(),
                mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class)
                .getMoocFileCrcLive(uploadCrcUrl, AccountManager.getInstance().getCurrentAccount().getPuid(), crc)
                .observe(this, new Observer<Resource2<MoocFileCrcResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<MoocFileCrcResponse> response) {
                        // Only a success with data moves on to dispatch. An error marks the file
                        // failed and moves on.
                        if (response.isLoading()) return;
                        if (response.isSuccess()) {
                            if (response.data != null) {
                                // The response's existence flag and file record decide whether
                                // bytes are sent or the existing record is reused. A success with
                                // null data moves nothing further.
                                dispatchUpload(file, response.data.isExist(), crc, response.data.getData());
                            }
                        } else if (response.isError()) {
                            // The count goes up here because no upload path ran to count this
                            // file.
                            requestCount++;
                            currentFile.setUpload(2);
                            onFileUploaded();
                        }
                    }
                });
    }

    /**
     * Asks the cloud whether a file with this CRC already exists, then uploads.
     */
    private void checkFileCrc(final UploadFile file) {
        // Queries the default CRC endpoint with the account puid, using the mirror token, base URL
        // and mirror flag from mirrorConfig.
        final String crc = computeFileCrc(file);
        String tk = mirrorConfig.getFid();
        int status = mirrorConfig.getIsMirror();
        String origin = mirrorConfig.getMirrorConfig();
        ApiClient.builder().interceptors(new Interceptor[]{new TokenInterceptor(tk, status, origin)}).converter(new ResponseParser<FileCrcResponse>() {
            @Override
            public FileCrcResponse parse(ResponseBody rawResponse) throws IOException {
                String responseData = rawResponse.string();
                return GsonFactory.fromJson(responseData, FileCrcResponse.class);
            }
        }).baseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class).getCrcStatusLive(AccountManager.getInstance().getCurrentAccount().getPuid(), crc)
                .observe(this, new Observer<Resource2<FileCrcResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<FileCrcResponse> resource) {
                        if (resource.isLoading()) return;
                        if (resource.isSuccess()) {
                            if (resource.data != null) {
                                // Only the existence flag is used. The upload path itself counts
                                // the file in requestCount.
                                dispatchUploadWithoutInfo(file, resource.data.isExist(), crc);
                            }
                        } else if (resource.isError()) {
                            // A failed check counts the file and marks the running entry as failed
                            // so the queue keeps moving.
                            requestCount++;
                            currentFile.setUpload(2);
                            onFileUploaded();
                        }
                    }
                });
    }

    private void uploadFile(final UploadFile file) {
        // Files over 2000 MB are marked as too large and skipped
        if (file.getFile().length() > 2000L * 1024 * 1024) {
            // The limit is 2000 × 1024 × 1024, which is 2,097,152,000 bytes. State 3 marks the
            // entry as too large, and the file is counted so that finishIfAllUploaded can still
            // reach the list size.
            file.setUpload(3);
            requestCount++;
            int index = uploadFiles.indexOf(file);
            adapter.notifyItemChanged(index);
            onFileUploaded();
            return;
        }
        // An empty upload config uses the default CRC endpoint, and a non-empty one uses the
        // configured "uploadCrcUrl".
        if (uploadConfig.isEmpty()) {
            checkFileCrc(file);
        } else {
            checkCrcThenUpload(file);
        }
    }

    /**
     * Uploads to the unit cloud unless the file already exists there.
     */
    private void uploadGeneric(final UploadFile file, boolean exist, final String crc) {
        // Counted before the request is sent, so requestCount already includes a file whose
        // response is still pending. onDelete relies on this.
        requestCount++;
        // Only this path cancels an earlier request before starting, which makes sure a stale
        // upload cannot report into the new entry.
        if (uploadCall != null) {
            uploadCall.cancel();
            uploadCall = null;
        }
        // When the CRC is already known to the cloud, no bytes are sent and uploadToCloud
        // registers the file by its CRC.
        if (!exist) {
            UriRequestBody requestBody = new UriRequestBody(file.getFile(), new ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    // Every chunk written reports the running total and the full body length,
                    // which drive the row's progress and speed.
                    updateProgress(bytesWritten, contentLength);
                }
            });
            MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
            // Optional parts are added only when they have a value. A null folderId, puid or fid
            // simply leaves that part out.
            if (file != null) {
                requestBodyBuilder.addFormDataPart("file", file.getFile().getName(), requestBody);
            }
            if (folderId != null) requestBodyBuilder.addFormDataPart("fldid", folderId);
            if (AccountManager.getInstance().getCurrentAccount().getPuid() != null)
                requestBodyBuilder.addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
            if (fid != null) requestBodyBuilder.addFormDataPart("fid", fid);

            String tk = mirrorConfig.getFid();
            int status = mirrorConfig.getIsMirror();
            String origin = mirrorConfig.getMirrorConfig();
            // Both timeouts are set to Integer.MAX_VALUE so that long uploads of large files are
            // not cut off by the client.
            uploadCall = ApiClient.builder().interceptors(new Interceptor[]{new TokenInterceptor(tk, status, origin)}).readTimeout(Integer.MAX_VALUE).writeTimeout(Integer.MAX_VALUE)
                    .baseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class)
                    .uploadSarepanMultipart(requestBodyBuilder.build());
            uploadCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Only a successful response with a non-blank body is parsed. Other responses
                    // change neither the entry nor the queue.
                    if (response.isSuccessful() && !StringUtils3
                            .isBlank(response.body())) {
                        handleUploadResponse(response);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A cancelled call, as after a delete or leaving the screen, is not treated as
                    // a failure, so it neither marks the entry nor starts another upload.
                    if (!call.isCanceled()) {
                        currentFile.setUpload(2);
                        onFileUploaded();
                    }
                }
            });
        } else {
            // The existing file is registered by CRC instead of being uploaded again.
            uploadToCloud(crc, file);
        }
    }

    private void uploadToFolder(final UploadFile file, boolean exist, final String crc) {
        // Counted once here, before either branch runs, as in uploadGeneric.
        requestCount++;
        if (!exist) {
            UriRequestBody requestBody = new UriRequestBody(file.getFile(), new ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    updateProgress(bytesWritten, contentLength);
                }
            });
            // The folder and the account's puid are always sent as parts here, unlike
            // uploadGeneric, which skips nulls.
            MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getFile().getName(), requestBody)
                    .addFormDataPart("fldid", folderId)
                    .addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid());

            String tk = mirrorConfig.getFid();
            int status = mirrorConfig.getIsMirror();
            String origin = mirrorConfig.getMirrorConfig();
            uploadCall = ApiClient.builder().interceptors(new Interceptor[]{new TokenInterceptor(tk, status, origin)}).readTimeout(Integer.MAX_VALUE).writeTimeout(Integer.MAX_VALUE)
                    .baseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .create(DalneTiaApi.class)
                    .uploadFileMultipart(requestBodyBuilder.build());
            uploadCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful() && !StringUtils3
                            .isBlank(response.body())) {
                        handleUploadResponse(response);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (!call.isCanceled()) {
                        currentFile.setUpload(2);
                        onFileUploaded();
                    }
                }
            });
        } else {
            // A file that already exists is added to the folder by its CRC through
            // uploadToFolderCloud.
            uploadToFolderCloud(crc, file);
        }
    }

    private void uploadToShare(final UploadFile file, boolean exist, final String crc) {
        // Counted once here, the same way as the other upload paths.
        requestCount++;
        if (!exist) {
            UriRequestBody requestBody = new UriRequestBody(file.getFile(), new ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    updateProgress(bytesWritten, contentLength);
                }
            });
            // Same request as uploadToFolder plus the "shareid" part, sent to the share upload
            // endpoint.
            MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getFile().getName(), requestBody)
                    .addFormDataPart("fldid", folderId)
                    .addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid())
                    .addFormDataPart("shareid", shareId);

            String tk = mirrorConfig.getFid();
            int status = mirrorConfig.getIsMirror();
            String origin = mirrorConfig.getMirrorConfig();
            uploadCall = ApiClient.builder().interceptors(new Interceptor[]{new TokenInterceptor(tk, status, origin)}).readTimeout(Integer.MAX_VALUE).writeTimeout(Integer.MAX_VALUE)
                    .baseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class)
                    .uploadShareMultipart(requestBodyBuilder.build());
            uploadCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful() && !StringUtils3
                            .isBlank(response.body())) {
                        handleUploadResponse(response);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (!call.isCanceled()) {
                        currentFile.setUpload(2);
                        onFileUploaded();
                    }
                }
            });
        } else {
            // A file that already exists is added to the share by its CRC.
            uploadToShareCloud(crc, file);
        }
    }

    /**
     * Uploads to the configured "uploadUrl" unless the file already exists.
     */
    private void handleCrcResult(final UploadFile file, boolean exist, final String crc, DalneTiaFile1 cloudFile) {
        // The file is counted even when the upload URL turns out to be missing below.
        requestCount++;
        if (!exist) {
            String uploadUrl = uploadConfig.get("uploadUrl");
            // Without "uploadUrl", only a toast is shown and the queue stops at this file.
            if (StringUtils2.isEmpty(uploadUrl)) {
                ToastUtils2.show(this, getResources().getString(R.string.upload_url_error));
                return;
            }
            Map<String, String> params = new HashMap<>();
            MultipartUtils.putTextPart(params, "puid", AccountManager.getInstance().getCurrentAccount().getPuid());
            UriRequestBody requestBody = new UriRequestBody(file.getFile(), new ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    updateProgress(bytesWritten, contentLength);
                }
            });
            MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getFile().getName(), requestBody)
                    .addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid());

            // The request goes to the configured URL with uploadParams attached and without a
            // TokenInterceptor.
            uploadCall = ApiClient.builder().readTimeout(Integer.MAX_VALUE).writeTimeout(Integer.MAX_VALUE)
                    .baseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class)
                    .uploadMultipartToUrlAsString(uploadUrl, requestBodyBuilder.build(), uploadParams);
            uploadCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful() && !StringUtils3
                            .isBlank(response.body())) {
                        // handleUploadResponseWithFile builds the record from the local file and
                        // the response body, not from a "data" object.
                        handleUploadResponseWithFile(response, file);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (!call.isCanceled()) {
                        currentFile.setUpload(2);
                        onFileUploaded();
                    }
                }
            });
        } else {
            // The record returned by the CRC check stands in for an upload. A null record marks
            // the entry as failed.
            handleUploadedFileInfo(file, cloudFile);
        }
    }

    /**
     * Batch upload; for videos the duration is read first and kept on the file.
     */
    private void uploadWithDuration(final UploadFile file, boolean exist, final String crc) {
        requestCount++;
        if (!exist) {
            // For videos the length is read before the upload, so that
            // handleUploadResponseWithFile can copy it onto the returned record.
            if (DalneTiaFileHelper.isVideoPath(file.getFile().getName())) {
                try {
                    MediaMetadata metadataRetriever = MediaMetadata.extract(UploadListActivity.this, file.getFile().getUri());
                    // The value is divided by 1000 and rounded up, so 61,500 becomes 62. If the
                    // read fails, the file keeps its previous duration.
                    long duration = (long) Math.ceil(metadataRetriever.duration / 1000D);
                    file.setDuration(duration);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Map<String, String> params = new HashMap<>();
            MultipartUtils.putTextPart(params, "puid", AccountManager.getInstance().getCurrentAccount().getPuid());
            UriRequestBody rb2 = new UriRequestBody(file.getFile(), new ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    updateProgress(bytesWritten, contentLength);
                }
            });
            MultipartBody.Builder requestBodyBuilder2 = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getFile().getName(), rb2)
                    .addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid());

            String tk = mirrorConfig.getFid();
            int status = mirrorConfig.getIsMirror();
            String origin = mirrorConfig.getMirrorConfig();
            // Sent to the default batch endpoint with the token interceptor and uploadParams.
            uploadCall = ApiClient.builder().interceptors(new Interceptor[]{new TokenInterceptor(tk, status, origin)}).readTimeout(Integer.MAX_VALUE).writeTimeout(Integer.MAX_VALUE)
                    .baseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class)
                    .uploadFileParts(requestBodyBuilder2.build(), uploadParams);
            uploadCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful() && !StringUtils3
                            .isBlank(response.body())) {
                        handleUploadResponseWithFile(response, file);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (!call.isCanceled()) {
                        currentFile.setUpload(2);
                        onFileUploaded();
                    }
                }
            });
        } else {
            // Existing files are registered by CRC with no folder.
            uploadToCloudDirect(crc, file);
        }
    }

    private void uploadToCloud(final String crc, final UploadFile file) {
        String tk = mirrorConfig.getFid();
        int status = mirrorConfig.getIsMirror();
        String origin = mirrorConfig.getMirrorConfig();
        // The response body is parsed with Gson into CloudUploadResponse. The file's length, name,
        // current time in milliseconds, CRC, folderId and fid are sent together with
        // "SAREP_PUBLIC".
        ApiClient.builder().interceptors(new Interceptor[]{new TokenInterceptor(tk, status, origin)}).converter(new ResponseParser<CloudUploadResponse>() {
            @Override
            public CloudUploadResponse parse(ResponseBody rawResponse) throws IOException {
                String responseData = rawResponse.string();
                return GsonFactory.fromJson(responseData, CloudUploadResponse.class);
            }
        }).baseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class)
                .uploadSarepanFile(AccountManager.getInstance().getCurrentAccount().getPuid(), "SAREP_PUBLIC", file.getFile().length(),
                        file.getFile().getName(), System.currentTimeMillis(), crc, folderId, fid)
                .observe(this, new Observer<Resource2<CloudUploadResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudUploadResponse> resource) {
                        // Loading states are skipped, and only a finished success or error moves
                        // the queue.
                        if (resource.isLoading()) return;
                        if (resource.isSuccess()) {
                            if (resource.data != null) {
                                handleCloudResponse(resource.data);
                            }
                        } else if (resource.isError()) {
                            // An error here does not change requestCount because uploadGeneric
                            // already counted the file.
                            currentFile.setUpload(2);
                            onFileUploaded();
                        }
                    }
                });
    }

    private void uploadToFolderCloud(final String crc, final UploadFile file) {
        String tk = mirrorConfig.getFid();
        int status = mirrorConfig.getIsMirror();
        String origin = mirrorConfig.getMirrorConfig();
        // The file name is sent twice, in the two name arguments of uploadNewFile, together with
        // the target folder.
        ApiClient.builder().interceptors(new Interceptor[]{new TokenInterceptor(tk, status, origin)}).converter(new ResponseParser<CloudUploadResponse>() {
            @Override
            public CloudUploadResponse parse(ResponseBody rawResponse) throws IOException {
                String responseData = rawResponse.string();
                return GsonFactory.fromJson(responseData, CloudUploadResponse.class);
            }
        }).baseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class)
                .uploadNewFile(AccountManager.getInstance().getCurrentAccount().getPuid(), file.getFile().length(),
                        file.getFile().getName(), file.getFile().getName(), System.currentTimeMillis(), crc, folderId)
                .observe(this, new Observer<Resource2<CloudUploadResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudUploadResponse> resource) {
                        if (resource.isLoading()) return;
                        // An answer for an entry that is no longer running, for example after it
                        // was deleted, is dropped so it cannot mark the wrong entry or advance the
                        // queue twice.
                        if (file != currentFile) return;
                        if (resource.isSuccess()) {
                            if (resource.data != null) {
                                handleCloudResponse(resource.data);
                            }
                        } else if (resource.isError()) {
                            currentFile.setUpload(2);
                            onFileUploaded();
                        }
                    }
                });
    }

    private void uploadToShareCloud(final String crc, final UploadFile file) {
        String tk = mirrorConfig.getFid();
        int status = mirrorConfig.getIsMirror();
        String origin = mirrorConfig.getMirrorConfig();
        ApiClient.builder().interceptors(new Interceptor[]{new TokenInterceptor(tk, status, origin)}).converter(new ResponseParser<CloudUploadResponse>() {
            @Override
            public CloudUploadResponse parse(ResponseBody rawResponse) throws IOException {
                String responseData = rawResponse.string();
                return GsonFactory.fromJson(responseData, CloudUploadResponse.class);
            }
        }).baseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class)
                .uploadShareFile(AccountManager.getInstance().getCurrentAccount().getPuid(),
                        file.getFile().length(), file.getFile().getName(), shareId, crc, folderId)
                .observe(this, new Observer<Resource2<CloudUploadResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudUploadResponse> resource) {
                        if (resource.isLoading()) return;
                        // The same guard as in uploadToFolderCloud, for the share target.
                        if (file != currentFile) return;
                        if (resource.isSuccess()) {
                            if (resource.data != null) {
                                handleCloudResponse(resource.data);
                            }
                        } else if (resource.isError()) {
                            currentFile.setUpload(2);
                            onFileUploaded();
                        }
                    }
                });
    }

    private void uploadToCloudDirect(final String crc, final UploadFile file) {
        try {
            // Nothing is sent when the running request was cancelled.
            if (uploadCall != null && uploadCall.isCanceled()) {
                return;
            }
            String tk = mirrorConfig.getFid();
            int status = mirrorConfig.getIsMirror();
            String origin = mirrorConfig.getMirrorConfig();
            // Unlike the other registration calls, this one sets no converter and passes null as
            // the folder.
            ApiClient.builder().interceptors(new Interceptor[]{new TokenInterceptor(tk, status, origin)}).baseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class)
                    .uploadNewFile(AccountManager.getInstance().getCurrentAccount().getPuid(),
                            file.getFile().length(),
                            file.getFile().getName(),
                            file.getFile().getName(),
                            System.currentTimeMillis(), crc, null)
                    .observe(this, new Observer<Resource2<CloudUploadResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudUploadResponse> resource) {
                            // There is no loading check here. A loading resource is neither
                            // success nor error, so it simply falls through.
                            if (resource.isSuccess() && resource.data != null) {
                                handleCloudUploadResult(file, resource.data);
                            } else if (resource.isError()) {
                                // The failed state goes on the passed file. With transcoding, that
                                // file is the list entry, so it is the same object as currentFile.
                                file.setUpload(2);
                                onFileUploaded();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleUploadResponseWithFile(final Response<String> response, final UploadFile file) {
        try {
            // An empty body returns without changing the state or advancing the queue.
            if (StringUtils3.isEmpty(response.body())) {
                return;
            }
            JSONObject jobj = new JSONObject(response.body());
            // Success is read only from the top-level "result" boolean, and a missing key counts
            // as false.
            if (jobj.optBoolean("result")) {
                currentFile.setUpload(1);
                DalneTiaFile1 dalneTiaFile1 = DalneTiaFileHelper.buildFromUri(file.getFile(), response.body(), AccountManager.getInstance().getCurrentAccount());
                dalneTiaFile1.setIsMirror(mirrorConfig.getIsMirror());
                // Copies the video length read in uploadWithDuration, or whatever the file already
                // held for other files.
                dalneTiaFile1.setDuration(file.getDuration());
                if (mirrorConfig.getIsMirror() == 1) {
                    dalneTiaFile1.setFid(mirrorConfig.getFid());
                    dalneTiaFile1.setMirrorConfig(MirrorResolver.buildMirrorJson(mirrorConfig.getFid()));
                }
                if (mode == MODE_IMAGE) {
                    long[] size = getImageSize(file.getFile());
                    String objectId = jobj.optString("objectId");
                    // The object id from the response wins. An empty one falls back to the id in
                    // the record built from the body.
                    if (StringUtils2.isEmpty(objectId)) {
                        objectId = dalneTiaFile1 == null ? "" : dalneTiaFile1.getObjectId();
                    }
                    String resid = jobj.optString("resid");
                    JSONObject jsonObject = new JSONObject();
                    String name = file.getFile().getName();
                    jsonObject.put("name", name);
                    jsonObject.put("objectid", objectId);
                    jsonObject.put("width", size[0]);
                    jsonObject.put("height", size[1]);
                    jsonObject.put("resid", resid);
                    // Everything after the last dot: "photo.jpg" gives "jpg", and a name without a
                    // dot gives the whole name, because lastIndexOf returns -1.
                    jsonObject.put("type", name.substring(name.lastIndexOf(".") + 1, name.length()));
                    jsonObject.put("size", file.getFile().length());
                    jsonObject.put("isMirror", mirrorConfig.getIsMirror());
                    if (mirrorConfig.getIsMirror() == 1) {
                        jsonObject.put("fid", mirrorConfig.getFid());
                        jsonObject.put("mirrorConfig", MirrorResolver.buildMirrorJson(mirrorConfig.getFid()));
                    }
                    // Entries are added in upload order, so in MODE_IMAGE the "images" array and
                    // the "data" list line up only when every file succeeds in order.
                    imagesJson.put(jsonObject);
                    uploadedFiles.add(dalneTiaFile1);
                } else {
                    uploadedFiles.add(dalneTiaFile1);
                }
            } else {
                currentFile.setUpload(2);
            }
            // Called for both success and failure so the queue always advances. A JSONException
            // marks the entry as failed and advances as well.
            onFileUploaded();
        } catch (JSONException e) {
            e.printStackTrace();
            currentFile.setUpload(2);
            onFileUploaded();
        }
    }

    private void handleUploadResponse(final Response<String> response) {
        // Answers to a cancelled request are dropped before any state changes.
        if (uploadCall != null && uploadCall.isCanceled()) {
            return;
        }
        try {
            JSONObject jobj = new JSONObject(response.body());
            if (jobj.optBoolean("result")) {
                currentFile.setUpload(1);
                // The record is parsed from the "data" object of the response.
                JSONObject dataObj = jobj.optJSONObject("data");
                DalneTiaFile1 dalneTiaFile = GsonFactory.fromJson(!(dataObj instanceof JSONObject) ? dataObj.toString()
                        : NBSJSONObjectInstrumentation.toString(dataObj), DalneTiaFile1.class);
                dalneTiaFile.setIsMirror(mirrorConfig.getIsMirror());
                if (mirrorConfig.getIsMirror() == 1) {
                    dalneTiaFile.setFid(mirrorConfig.getFid());
                    dalneTiaFile.setMirrorConfig(MirrorResolver.buildMirrorJson(mirrorConfig.getFid()));
                }
                // The parent path is stored as a small JSON object holding the record's own
                // objectId.
                JSONObject parentObj = new JSONObject();
                parentObj.put("objectId", dalneTiaFile.getObjectId());
                dalneTiaFile.setIsMirror(mirrorConfig.getIsMirror());
                if (mirrorConfig.getIsMirror() == 1) {
                    dalneTiaFile.setFid(mirrorConfig.getFid());
                    dalneTiaFile.setMirrorConfig(MirrorResolver.buildMirrorJson(mirrorConfig.getFid()));
                }
                dalneTiaFile.setParentPath(NBSJSONObjectInstrumentation.toString(parentObj));
                uploadedFiles.add(dalneTiaFile);
            } else {
                currentFile.setUpload(2);
            }
            onFileUploaded();
        } catch (JSONException e) {
            e.printStackTrace();
            currentFile.setUpload(2);
            onFileUploaded();
        }
    }

    private void handleUploadedFileInfo(UploadFile file, DalneTiaFile1 dalneTiaFile) {
        try {
            // A null record from the CRC check is treated as a failed upload.
            if (dalneTiaFile != null) {
                currentFile.setUpload(1);
                dalneTiaFile.setIsMirror(mirrorConfig.getIsMirror());
                if (mirrorConfig.getIsMirror() == 1) {
                    dalneTiaFile.setFid(mirrorConfig.getFid());
                    dalneTiaFile.setMirrorConfig(MirrorResolver.buildMirrorJson(mirrorConfig.getFid()));
                }
                if (mode == MODE_IMAGE) {
                    long[] size = getImageSize(file.getFile());
                    JSONObject jsonObject = new JSONObject();
                    String name = file.getFile().getName();
                    jsonObject.put("name", name);
                    jsonObject.put("objectid", dalneTiaFile.getObjectId());
                    jsonObject.put("width", size[0]);
                    jsonObject.put("height", size[1]);
                    jsonObject.put("type", name.substring(name.lastIndexOf(".") + 1, name.length()));
                    jsonObject.put("size", file.getFile().length());
                    jsonObject.put("isMirror", mirrorConfig.getIsMirror());
                    if (mirrorConfig.getIsMirror() == 1) {
                        jsonObject.put("fid", mirrorConfig.getFid());
                        jsonObject.put("mirrorConfig", MirrorResolver.buildMirrorJson(mirrorConfig.getFid()));
                    }
                    imagesJson.put(jsonObject);
                    uploadedFiles.add(dalneTiaFile);
                } else {
                    uploadedFiles.add(dalneTiaFile);
                }
            } else {
                currentFile.setUpload(2);
            }
            onFileUploaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the image's width and height without decoding its pixels and returns them as a
     * two-element array, width first. A null file returns zeros.
     */
    private long[] getImageSize(UriFile uriFile) {
        long[] sizes = new long[2];
        if (uriFile == null) {
            return sizes;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, BitmapFactory fills only outWidth and outHeight and returns
        // no bitmap.
        opts.inJustDecodeBounds = true;
        try {
            NBSBitmapFactoryInstrumentation.decodeStream(getContentResolver().openInputStream(uriFile.getUri()), null, opts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int picWidth = opts.outWidth;
        int picHeight = opts.outHeight;
        sizes[0] = picWidth;
        sizes[1] = picHeight;
        return sizes;
    }

    private void handleCloudUploadResult(UploadFile file, CloudUploadResponse response) {
        try {
            // Both branches use the server's returned record, and only MODE_IMAGE also writes the
            // image JSON with the record's objectId and resid.
            if (response.getResult()) {
                currentFile.setUpload(1);
                if (mode == MODE_IMAGE) {
                    long[] size = getImageSize(file.getFile());
                    JSONObject jsonObject = new JSONObject();
                    String name = file.getFile().getName();
                    jsonObject.put("name", name);
                    jsonObject.put("objectid", response.getData().getObjectId());
                    jsonObject.put("width", size[0]);
                    jsonObject.put("height", size[1]);
                    jsonObject.put("resid", response.getData().getResid());
                    jsonObject.put("type", name.substring(name.lastIndexOf(".") + 1, name.length()));
                    jsonObject.put("size", file.getFile().length());
                    jsonObject.put("isMirror", mirrorConfig.getIsMirror());
                    if (mirrorConfig.getIsMirror() == 1) {
                        jsonObject.put("fid", mirrorConfig.getFid());
                        jsonObject.put("mirrorConfig", MirrorResolver.buildMirrorJson(mirrorConfig.getFid()));
                    }
                    imagesJson.put(jsonObject);
                    DalneTiaFile1 uploadedCloudFile = response.getData();
                    uploadedCloudFile.setIsMirror(mirrorConfig.getIsMirror());
                    if (mirrorConfig.getIsMirror() == 1) {
                        uploadedCloudFile.setFid(mirrorConfig.getFid());
                        uploadedCloudFile.setMirrorConfig(MirrorResolver.buildMirrorJson(mirrorConfig.getFid()));
                    }
                    uploadedFiles.add(uploadedCloudFile);
                } else {
                    DalneTiaFile1 uploadedCloudFile = response.getData();
                    uploadedCloudFile.setIsMirror(mirrorConfig.getIsMirror());
                    if (mirrorConfig.getIsMirror() == 1) {
                        uploadedCloudFile.setFid(mirrorConfig.getFid());
                        uploadedCloudFile.setMirrorConfig(MirrorResolver.buildMirrorJson(mirrorConfig.getFid()));
                    }
                    uploadedFiles.add(uploadedCloudFile);
                }
            } else {
                currentFile.setUpload(2);
            }
            onFileUploaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleCloudResponse(CloudUploadResponse response) {
        // Dropped when the running request was cancelled, in the same way as handleUploadResponse.
        if (uploadCall != null && uploadCall.isCanceled()) {
            return;
        }
        try {
            if (response.getResult()) {
                currentFile.setUpload(1);
                DalneTiaFile1 dalneTiaFile = response.getData();
                JSONObject parent = new JSONObject();
                // The parent path is set to a JSON object holding the record's own objectId,
                // matching handleUploadResponse.
                parent.put("objectId", dalneTiaFile.getObjectId());
                dalneTiaFile.setParentPath(NBSJSONObjectInstrumentation.toString(parent));
                dalneTiaFile.setIsMirror(mirrorConfig.getIsMirror());
                if (mirrorConfig.getIsMirror() == 1) {
                    dalneTiaFile.setFid(mirrorConfig.getFid());
                    dalneTiaFile.setMirrorConfig(MirrorResolver.buildMirrorJson(mirrorConfig.getFid()));
                }
                uploadedFiles.add(dalneTiaFile);
            } else {
                currentFile.setUpload(2);
            }
            onFileUploaded();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * Refreshes the list and counts the seconds of the current upload, once a second.
     */
    public class UploadTicker implements Runnable {

        @Override
        public void run() {
            // Repainting every row each second is what shows the shared speed and progress values
            // as they change.
            if (adapter != null) adapter.notifyDataSetChanged();
            elapsedSeconds++;
            // It reposts itself, so it keeps running until it is removed from the handler.
            getWeakHandler().postDelayed(this, 1000);
        }
    }

    /*
     * Launchers
     */
    public static void launchFromFragment(Fragment context, List<Uri> data, MirrorConfig mirrorConfig,
                                          int requestCode) {
        // Opens MODE_IMAGE with no upload params or config, so the default CRC and upload
        // endpoints are used.
        launchMirrorFromFragment(context, mirrorConfig, data, null, null, requestCode);
    }

    public static void launchBatchFromFragment(Fragment context, List<Uri> data, MirrorConfig mirrorConfig, int requestCode) {
        // MODE_BATCH with no params or config, which routes personal-cloud uploads through
        // uploadWithDuration.
        launchBatchFromFragmentWithParams(context, data, mirrorConfig, null, null, requestCode);
    }

    public static void launchBatchFromFragmentWithParams(Fragment context,
                                                         List<Uri> data,
                                                         MirrorConfig mirrorConfig,
                                                         String uploadParamsStr,
                                                         String uploadConfigStr,
                                                         int requestCode) {
        Intent intent = new Intent(context.getContext(), UploadListActivity.class);
        Bundle bundle = new Bundle();
        // The cast requires data to be an ArrayList. folderBundle copies the list instead and
        // accepts any List.
        bundle.putParcelableArrayList("selectFile", (ArrayList<? extends Parcelable>) data);
        bundle.putInt("mode", MODE_BATCH);
        bundle.putString("uploadParams", uploadParamsStr);
        bundle.putString("uploadConfig", uploadConfigStr);
        bundle.putParcelable("mirrorConfig", mirrorConfig);
        bundle.putBoolean("compressImage", true);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    public static void launchFromContext(Context context,
                                         MirrorConfig config,
                                         List<Uri> data,
                                         String uploadParamsStr,
                                         String uploadConfigStr,
                                         int requestCode) {
        Intent intent = new Intent(context, UploadListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectFile", (ArrayList<? extends Parcelable>) data);
        // Also MODE_IMAGE, and the result includes the "images" extra. The context has to be an
        // Activity for startActivityForResult.
        bundle.putInt("mode", MODE_IMAGE);
        bundle.putString("uploadParams", uploadParamsStr);
        bundle.putString("uploadConfig", uploadConfigStr);
        bundle.putBoolean("compressImage", true);
        bundle.putParcelable("mirrorConfig", config);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Uploads the files into the given cloud folder (MODE_FILE); the answer comes back to the
     * fragment under the request code.
     */
    public static void startFromFragment(Fragment context, MirrorConfig config, List<Uri> data,
                                         String folderId, String folderName, int requestCode) {
        // The result returns to the fragment's onActivityResult under requestCode.
        Intent intent = new Intent(context.getContext(), UploadListActivity.class);
        intent.putExtras(folderBundle(config, data, folderId, folderName));
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as startFromFragment, for the fragment of a web page.
     */
    public static void startFromWebApp(Fragment context, List<Uri> data, MirrorConfig config,
                                       String folderId, String folderName, int requestCode) {
        // Passes straight through, with the argument order mapped onto startFromFragment.
        startFromFragment(context, config, data, folderId, folderName, requestCode);
    }

    /**
     * Same as startFromFragment; the context must be an Activity.
     */
    public static void startFromContext(Context context, MirrorConfig config, List<Uri> data,
                                        String folderId, String folderName, int requestCode) {
        // The cast to Activity throws when a non-Activity context is passed.
        Intent intent = new Intent(context, UploadListActivity.class);
        intent.putExtras(folderBundle(config, data, folderId, folderName));
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private static Bundle folderBundle(MirrorConfig config, List<Uri> data, String folderId, String folderName) {
        Bundle bundle = new Bundle();
        // The Uris are copied into a new ArrayList, so any List implementation can be passed in.
        bundle.putParcelableArrayList("selectFile", new ArrayList<Parcelable>(data));
        bundle.putInt("mode", MODE_FILE);
        // A null folder id leaves the screen's default folder "0".
        if (folderId != null) {
            bundle.putString("folderId", folderId);
        }
        bundle.putString("folderName", folderName);
        bundle.putParcelable("mirrorConfig", config);
        bundle.putBoolean("compressImage", true);
        return bundle;
    }

    /**
     * Shares MODE_IMAGE with launchFromContext but starts from a fragment and takes optional JSON
     * upload params and config.
     */
    public static void launchMirrorFromFragment(Fragment context,
                                                MirrorConfig config,
                                                List<Uri> data,
                                                String uploadParamsStr,
                                                String uploadConfigStr,
                                                int requestCode) {
        Intent intent = new Intent(context.getContext(), UploadListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectFile", (ArrayList<? extends Parcelable>) data);
        bundle.putInt("mode", MODE_IMAGE);
        bundle.putString("uploadParams", uploadParamsStr);
        bundle.putString("uploadConfig", uploadConfigStr);
        bundle.putParcelable("mirrorConfig", config);
        bundle.putBoolean("compressImage", true);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates, so back-key handling goes through onBackPressed and its confirmation.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override brackets the super call with the instrumentation agent's begin
        // and end calls.
        NBSAppInstrumentation.activityRestartBeginIns(UploadListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(UploadListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(UploadListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(UploadListActivity.class.getName());
        super.onStop();
    }
}
