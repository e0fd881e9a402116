/*
 * Lets the user pick one video, either from the device's MediaStore video list or through a
 * file-picker footer row, and returns its path as the "video_uri" result. Storage read permission
 * is requested at creation. Only when it is granted does initData build the lists and adapter and
 * query MediaStore; otherwise the screen closes with a toast. A chosen file is returned directly,
 * or, when the "compress" extra is true (the default), it is first sent to CompressActivity, whose
 * "videoPath" result is then returned. Files over 200 MB are refused when limitVideoSize is on.
 */
package com.elnoren.mobile.note.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.android.util.StorageUnit;
import com.elnoren.bookshelf.imports.AudioItem;
import com.elnoren.files.Result;
import com.elnoren.files.SelectOptions;
import com.elnoren.mobile.R;
import com.elnoren.upload.entity.UploadFileInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.files.FilesIntents;
import app.media.util.MediaUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.core.mobile.note.detail.VideoFileAdapter;
import app.permission.request.PermissionRequester;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@NBSInstrumented
public class VideoSelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * These are request codes for startActivityForResult. onActivityResult handles
     * REQUEST_PICK_FILE on its own and treats any other code with an OK result as a compression
     * result.
     */
    public static final int REQUEST_LOCAL_VIDEO = 1;
    public static final int REQUEST_PICK_FILE = 2;
    public static final int REQUEST_COMPRESS = 100;

    public View titleBar;
    public ListView listView;
    public View loadingView;
    public View emptyTipView;
    public TextView loadingText;
    public Button leftButton;
    public TextView titleText;
    public Button rightButton;
    public View footerView;

    public VideoFileAdapter videoAdapter;
    /**
     * Set to this activity in onCreate before the data load, which queries MediaStore through it.
     */
    public Context context;
    public int fileType;
    /**
     * videoFiles backs the adapter. allFiles mirrors it after each load and is the list
     * containsFile searches.
     */
    public ArrayList<File> videoFiles;
    public ArrayList<File> allFiles;
    public ArrayList<File> selectedFiles;
    public NBSTraceUnit traceUnit;
    public boolean compressed = false;
    /**
     * compress and limitVideoSize are overwritten from intent extras in onCreate, and both default
     * to true.
     */
    public boolean compress = true;
    public boolean limitVideoSize = true;
    /**
     * These extensions limit only the file picker; the MediaStore list is not filtered by them.
     */
    public String[] acceptExtensions = new String[]{"mp4", "3gp", "flv"};

    /**
     * Must run after initViews, because it uses listView and loadingView. It must also run only
     * after permission is granted, because loadVideos reads external storage.
     */
    private void initData() {
        fileType = UploadFileInfo.audioType;
        videoFiles = new ArrayList<>();
        allFiles = new ArrayList<>();
        selectedFiles = new ArrayList<>();

        videoAdapter = new VideoFileAdapter(videoFiles, VideoSelectActivity.this);
        listView.setAdapter(videoAdapter);
        loadingView.setVisibility(View.GONE);
        loadVideos();
    }

    private void initViews() {
        // Inflated without a parent. loadVideos later adds it as the list footer, and clicking it
        // opens the file picker.
        footerView = getLayoutInflater().inflate(R.layout.video_list_footer, null);
        titleBar = findViewById(R.id.viewTitleBar);
        listView = (ListView) findViewById(R.id.lv);
        loadingView = findViewById(R.id.pbWait);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        emptyTipView = findViewById(R.id.vg_no_list_tip);

        titleText = (TextView) findViewById(R.id.tvTitle);
        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        titleText.setText("相册视频");
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // The right button stays hidden, unclickable and gray, and onClick has no branch for it.
        rightButton.setText(getString(R.string.comment_done));
        rightButton.setClickable(false);
        rightButton.setTextColor(getResources().getColor(R.color.normal_gray));

        listView.setOnItemClickListener(this);
        footerView.setOnClickListener(this);
    }

    /**
     * 加载所有视频文件
     */
    private void loadVideos() {
        // The resolver is taken from context, so context must already be set before this call.
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String sortOrder = MediaStore.Video.VideoColumns.DATE_MODIFIED + " desc";
        Cursor cursor = null;
        // All three lists are cleared first so that a repeated load does not duplicate entries.
        videoFiles.clear();
        allFiles.clear();
        selectedFiles.clear();

        if (context != null) {
            cursor = resolver.query(uri, null, null, null, sortOrder);
            if (cursor != null) {
                // Rows arrive newest-modified first. Paths whose file no longer exists on disk are
                // skipped.
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                    File file = new File(path);
                    if (file.exists()) {
                        videoFiles.add(file);
                    }
                }
                cursor.close();
            }
        }

        // videoFiles, the list given to the adapter in initData, has been refilled in place before
        // the adapter is notified.
        allFiles.addAll(videoFiles);
        // The footer row carries no data object, and onItemClick relies on that to ignore it.
        listView.addFooterView(footerView);
        videoAdapter.notifyDataSetChanged();

    }

    /**
     * Scans allFiles one by one, comparing paths with isSamePath. It returns false when allFiles
     * is empty.
     */
    public boolean containsFile(File file) {
        boolean ret = false;
        for (File tmpFile : allFiles) {
            if (StringUtils3.isSamePath(file.getPath(), tmpFile.getPath())) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_FILE) {
            if (resultCode == RESULT_OK && data != null) {
                // Picker results arrive as a Result parcelable under "result". A null Result is
                // treated the same as no selection.
                Result result = (Result) data.getParcelableExtra("result");
                ArrayList<Uri> uris = result == null ? null : result.getFileUriList();
                if (uris != null && !uris.isEmpty()) {
                    // The picker allows at most one file, so only the first returned URI is used.
                    // An empty or missing list leaves the screen open.
                    Uri uri = uris.get(0);
                    if (compress) {
                        Intent intent = new Intent(this, CompressActivity.class);
                        intent.putExtra("video_path", uri.getPath());
                        startActivityForResult(intent, REQUEST_COMPRESS);
                    } else {
                        finishWithVideoUri(uri.getPath());
                    }
                }
            }
        } else if (resultCode == RESULT_OK & data != null) {
            String path = data.getStringExtra("videoPath");
            finishWithVideoUri(path);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == leftButton) {
            // Cancelling returns RESULT_CANCELED with no intent.
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (v == footerView) {
            openFilePicker();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(VideoSelectActivity.class.getName());
        super.onCreate(savedInstanceState);
        context = VideoSelectActivity.this;
        setContentView(R.layout.activity_video_file_select);

        compress = getIntent().getBooleanExtra("compress", true);
        limitVideoSize = getIntent().getBooleanExtra("limitVideoSize", true);

        initViews();

        PermissionRequester requester = new PermissionRequester(this);
        // initData runs only on grant, so the list stays empty until the user answers the
        // permission prompt.
        requester.request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe((Consumer<Boolean>) granted -> {
            if (granted) {
                initData();
            } else {
                ToastUtils2.show(this, R.string.fz_permission_write_external_storage);
                finish();
            }
        });

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The footer row yields null here and directories fail isFile, so taps on either are
        // ignored.
        final File video = (File) listView.getItemAtPosition(position);
        if (video != null && video.isFile()) {

            Uri uri = Uri.fromFile(video);
            // When compressing, the estimate is for output at 540, the compression target; otherwise the raw file size is used.
            long size = compress ? MediaUtils.estimateOutputSize(this, uri, 540) : video.length();
            // The limit is 200 × 1024 × 1024 = 209,715,200 bytes. For example, with compress off a
            // 250 MB file is refused with a toast; with compress on, the estimate decides instead
            // of the raw size.
            if (limitVideoSize && size > 200 * 1024 * 1024) {
                ToastUtils2.showToast(this, "文件大小超过上限！");
                // The exit hook is reported before returning so that every enter hook has a
                // matching exit.
                NBSActionInstrumentation.onItemClickExit();
                return;
            }

            if (compress) {
                Intent intent = new Intent(this, CompressActivity.class);
                intent.putExtra("video_path", video.getPath());
                startActivityForResult(intent, REQUEST_COMPRESS);
            } else {
                finishWithVideoUri(video.getPath());
            }
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Looks up one audio row by its exact DATA path and copies its fields into an AudioItem. It
     * returns null when the query gives no cursor or no matching row.
     */
    public AudioItem queryAudioItem(Context context, String path) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String where = MediaStore.Audio.Media.DATA + "=?";
        String[] selectionArgs = new String[]{path};
        Cursor cursor = resolver.query(uri, null, where, selectionArgs, null);
        AudioItem audio = null;
        if (cursor == null) {
            return null;
        }

        if (cursor != null && cursor.moveToFirst()) {
            audio = new AudioItem();
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            // An artist of "<unknown>" is replaced by a fixed display string.
            if ("<unknown>".equals(artist)) {
                artist = "未知艺术家";
            }
            String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            audio.setTitle(title);
            audio.setArrtist(artist);
            audio.setAlbum(album);
            audio.setSize(size);
            audio.setUrl(url);
            audio.setDuration(duration);
            audio.setName(name);
            audio.setId(id);
            cursor.close();
        }
        return audio;
    }

    /**
     * The plain file path is sent under the "video_uri" key with RESULT_OK, and then the screen
     * closes.
     */
    private void finishWithVideoUri(String path) {
        Intent intent = new Intent();
        intent.putExtra("video_uri", path);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void openFilePicker() {
        // The picker is limited to one file with an accepted extension, and to 200 megabytes as
        // counted by StorageUnit.
        SelectOptions options = new SelectOptions();
        ArrayList<String> list = new ArrayList<String>();
        Collections.addAll(list, acceptExtensions);
        options.setAcceptFileExtensions(list);
        options.setMaxCount(1);
        options.setMaxFileSize(StorageUnit.MEGABYTES.toBytez(200L));
        Intent intent = FilesIntents.createIntent(this, options);
        startActivityForResult(intent, REQUEST_PICK_FILE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        // Tracing hooks bracket each lifecycle call from here on. These overrides add no behavior
        // of their own.
        NBSAppInstrumentation.activityResumeBeginIns(VideoSelectActivity.class.getName());

        super.onResume();

        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(VideoSelectActivity.class.getName());

        super.onRestart();

        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(VideoSelectActivity.class.getName());

        super.onStart();

        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(VideoSelectActivity.class.getName());

        super.onStop();
    }

}
