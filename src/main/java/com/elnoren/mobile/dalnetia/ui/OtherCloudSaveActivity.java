package com.elnoren.mobile.dalnetia.ui;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudUploadResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.statistic.YunPanAnalysis;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import account.ConfirmCallback;
import app.net.ApiClient;
import app.net.Resource2;
import app.util2.ToastUtils2;
import app.base.lifecycle.BaseActivity;
import app.file.util.StorageDirs;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.DalneTiaSaver;
import app.cloud.audio.CloudFolderChooser;
import app.cloud.audio.FileSizeFormatter;
import app.cloud.audio.StreamUtils;
import app.cloud.audio.UploadListIntents;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.dalnetia.service.DalneTiaService;
import app.dalnetia.mirror.PanConfig;
import app.startup.api.AttachmentConverter;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.Interceptor;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存其他App的文件到云盘
 */
@NBSInstrumented
public class OtherCloudSaveActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the upload list screen started by uploadFile; onActivityResult matches it
     * to forward the files that screen returns.
     */
    public static final int REQUEST_CODE_CHOOSE_FILES = 0x5802;
    public static final int REQUEST_CODE_OTHER = 0x5904;
    private CToolbar toolbar;
    private View contentView;
    private ImageView thumbnailView;
    private ImageView iconView;
    private TextView nameView;
    private TextView saveButton;
    private TextView openButton;

    /**
     * Folder picked in the cloud folder chooser; written by chooseFolder and stays null until a
     * folder is chosen.
     */
    private DalneTiaFile1 selectedCloudFile;

    /**
     * Written by onFileResult and handleUploadResponse after a save, and read by openFile for
     * analytics, so it is null before any save.
     */
    private String savedObjectId; // 已经上传的云盘文件的ObjectId

    /**
     * Shown while the CRC lookup in checkCrcAndSave is loading, and hidden again on success or
     * error.
     */
    private View loadingMask;

    /**
     * Progress overlay holding three sub-layouts (uploading, success, fail) shown one at a time;
     * while it is visible, Back cancels the upload instead of leaving.
     */
    private View uploadView;
    private ProgressBar progressBar;
    private TextView closeButton;
    private TextView progressText;
    private View uploadingLayout;
    private View successLayout;
    private View failLayout;
    private TextView failReloadText;
    private TextView uploadText; // 文件上传/转码中

    /**
     * Set by loadFile. An empty value means no file was loaded, and onRestart then finishes the
     * activity.
     */
    private String filePath;
    private File localFile;
    public NBSTraceUnit _nbs_trace;;
    /**
     * The left action goes back. The right (share) action runs the CRC lookup only after
     * AccountManager confirms a login.
     */
    private CToolbar.OnActionClickListener actionClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == OtherCloudSaveActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (view == OtherCloudSaveActivity.this.toolbar.getRightAction()) {
                AccountManager.getInstance().requireLogin(OtherCloudSaveActivity.this, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        checkCrcAndSave();
                    }
                });
            }
        }
    };

    private void requestStoragePermission(final String path) {
        new RxPermissions(this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe((Consumer<Permission>) permission -> {
                    if (permission.granted) {
                        loadFile(path);
                    } else {
                        ToastUtils2.show(OtherCloudSaveActivity.this, R.string
                                .public_permission_external_storage_failed);
                        finish();
                    }
                });
    }

    /**
     * Must run before doOnCreate, because loadFile writes into the toolbar title and nameView
     * found here. Starts with the mask and upload overlay hidden and the save button enabled.
     */
    private void initViews() {
        toolbar = findViewById(R.id.titleBar);
        toolbar.setOnActionClickListener(actionClickListener);

        contentView = findViewById(R.id.ll_content);
        thumbnailView = findViewById(R.id.iv_image);
        iconView = findViewById(R.id.iv_icon);
        nameView = findViewById(R.id.tv_name);
        saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        // The right toolbar action is given a share icon and made visible; its click is handled by
        // actionClickListener.
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.public_ic_share_blue_24dp, 0, 0, 0);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        openButton = findViewById(R.id.btn_open);
        openButton.setOnClickListener(this);

        loadingMask = findViewById(R.id.loading_transparent);
        loadingMask.setVisibility(View.GONE);

        uploadView = findViewById(R.id.upload_view);
        uploadView.setVisibility(View.GONE);
        progressBar = uploadView.findViewById(R.id.progress_bar);
        closeButton = uploadView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        progressText = uploadView.findViewById(R.id.tv_progress);
        uploadingLayout = uploadView.findViewById(R.id.rl_upload);
        successLayout = uploadView.findViewById(R.id.rl_upload_success);
        failLayout = uploadView.findViewById(R.id.rl_upload_fail);
        failReloadText = uploadView.findViewById(R.id.tv_fail_reload);
        failReloadText.setText("上传失败");
        uploadText = uploadView.findViewById(R.id.tv_upload);
        updateSaveButton(true);
    }

    /**
     * Validates the path and fills in the header and preview. An empty path or a missing file
     * finishes the activity, so no later action ever sees a null localFile through this route.
     */
    private void loadFile(String path) {
        filePath = path;
        if (StringUtils3.isEmpty(filePath)) {
            finish();
            return;
        }
        localFile = new File(filePath);
        if (localFile == null || !localFile.exists()) {
            finish();
            return;
        }
        String name = localFile.getName();
        toolbar.getTitleView().setText(name);
        nameView.setText(name);

        String currentSuffix = FileSizeFormatter.getFileSuffix(localFile.getAbsolutePath());

        // The video branch is taken when the helper's result for this suffix equals the suffix
        // itself; the image check below works the same way.
        if (StringUtils3.isEqual(currentSuffix, FileSizeFormatter.getVideoSuffix(currentSuffix))) {
            thumbnailView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
            // Builds a micro video thumbnail and scales it to 200x200. OPTIONS_RECYCLE_INPUT
            // recycles the source bitmap, and a null source leaves a null image.
            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(localFile.getAbsolutePath(),
                    MediaStore.Video.Thumbnails.MICRO_KIND);
            thumbnail = ThumbnailUtils.extractThumbnail(thumbnail, 200, 200, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            thumbnailView.setImageBitmap(thumbnail);
        } else if (StringUtils3.isEqual(currentSuffix, FileSizeFormatter.getImageSuffix(currentSuffix))) {
            thumbnailView.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            CommonUtils2.loadImage(this, localFile.getAbsolutePath(), iconView);
        } else {
            int resId = DalneTiaFileHelper.getLocalFileIconRes(this, localFile);
            thumbnailView.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(resId);
        }
        // The open button is shown only when the file's suffix equals what getOpenSuffix returns
        // for the same path.
        String openSuffix = FileSizeFormatter.getOpenSuffix(localFile.getAbsolutePath());
        if (StringUtils3.isEqual(currentSuffix, openSuffix)) {
            openButton.setVisibility(View.VISIBLE);
        } else {
            openButton.setVisibility(View.GONE);
        }
    }

    /**
     * The chosen parent folder is kept in selectedCloudFile and the local file is saved into it
     * straight away. Cancelling does nothing.
     */
    private void chooseFolder() {
        CloudFolderChooser.openChooser(this, new CloudFolderChooser.FolderChooseListener() {
            @Override
            public void onChosen(DalneTiaFile1 parent, DalneTiaFile1 dalneTiaFile1) {
                selectedCloudFile = parent;
                // 上传到云盘
                saveLocalFileToCloud(parent, dalneTiaFile1);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Takes the text after the last dot as the suffix: "report.pdf" gives "pdf", while "README"
     * has no dot, so lastIndexOf returns -1 and substring(0) yields the whole name. The analytics
     * object carries savedObjectId, which is still null if nothing was saved yet.
     */
    private void openFile() {
        if (localFile == null || !localFile.exists()) {
            return;
        }
        String filename = localFile.getName();
        int index = filename.lastIndexOf(".");
        String suffix = filename.substring(index + 1);

        YunPanAnalysis yunPanAnalysis = new YunPanAnalysis();
        yunPanAnalysis.setObjectId(savedObjectId);
        DalneTiaFileHelper.openFileWithAnalysis(this, localFile.getAbsolutePath(), suffix, yunPanAnalysis);
    }

    /**
     * Asks before uploading. The positive button starts uploadFile and then dismisses the dialog;
     * the negative button has no action. Any exception while building or showing the dialog is
     * only logged.
     */
    private void confirmUpload() {
        try {
            CustomerDialog mBuilder = new CustomerDialog(this);
            mBuilder.setTitle(getString(R.string.prompt));
            mBuilder.setMessage(getString(R.string.transfer_need_upload_file));
            mBuilder.setPositiveButton(getString(R.string.btn_ok), (dialog, which) -> {
                uploadFile();
                dialog.dismiss();
            });
            mBuilder.setNegativeButton(getString(R.string.btn_no), null);
            mBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 上传文件
     */
    private void uploadFile() {
        if (StringUtils3.isEmpty(filePath)) {
            return;
        }
        // Wraps the single local file in a URI list for the upload list screen, with destination
        // "/Upload-Files" and mode 2. The chosen result returns through onActivityResult under
        // REQUEST_CODE_CHOOSE_FILES.
        ArrayList<Uri> uris = new ArrayList<>();
        Uri uri = Uri.fromFile(new File(filePath));
        uris.add(uri);
        UploadParams params = new UploadParams();
        params.setDestination("/Upload-Files");
        params.setMode(2);
        Intent intent = UploadListIntents.createIntent(this, uris, params);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_FILES);
    }

    /**
     * A guest must log in first. loadIntentData runs only from the confirm callback, so nothing is
     * loaded if the login is not confirmed.
     */
    private void doOnCreate() {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().requireLogin(this, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    loadIntentData();
                }
            });
        } else {
            loadIntentData();
        }
    }

    /**
     * Stops the singleton saver's current upload and hides the progress overlay.
     */
    private void cancelUpload() {
        DalneTiaSaver.getInstance(this).cancelUpload();
        uploadView.setVisibility(View.GONE);
    }

    /**
     * 读取文件的内容的CRC码，如果文件存在，则直接通过CRC拷贝到云盘目录中
     */
    private void checkCrcAndSave() {
        // The whole file is read into one string and passed to getFileCrc. The LiveData is
        // observed with this activity as owner, so updates stop once it is destroyed.
        String content = readFileContent();
        DalneTiaService.getInstance()
                .getFileCrc(content).observe(this, new Observer<Resource2<FileCrcResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<FileCrcResponse> resource) {
                if (resource.isLoading()) {
                    loadingMask.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingMask.setVisibility(View.GONE);
                    // Only an existing match with non-null CloudObject data creates the file from
                    // its CRC. Every other success case asks to upload, and an error just hides
                    // the mask.
                    if (resource.data != null && resource.data.isExist()) {
                        CloudObject object = resource.data.getData();
                        if (object != null) {
                            // crc存在，直接拷贝
                            createFileFromCrc(object);
                        } else {
                            // 上传
                            confirmUpload();
                        }
                    } else {
                        // 上传
                        confirmUpload();
                    }
                } else if (resource.isError()) {
                    loadingMask.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reads the entire file as text via StreamUtils. Any exception is logged and leaves the
     * default, and blank content is normalised to an empty string, so an unreadable file and an
     * empty one send the same value.
     */
    private String readFileContent() {
        String content = "";
        try {
            FileInputStream fis = new FileInputStream(localFile);
            content = StreamUtils.readStream(fis);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils3.isBlank(content)) {
            content = "";
        }
        return content;
    }

    /**
     * 读取分享过来的Uri
     */
    private void loadIntentData() {
        if (getIntent() == null) {
            finish();
            return;
        }
        // A missing "uri" extra returns without finishing, leaving the screen without a file.
        // Schemes other than file and content are ignored the same way.
        Uri uri = getIntent().getParcelableExtra("uri");
        if (uri == null) {
            return;
        }
        String scheme = uri.getScheme();
        String path = uri.getPath();
        if (StringUtils3.isEqual(scheme, ContentResolver.SCHEME_FILE)) {
            if (path != null && isInAppDataDir(path)) {
                finish();
                return;
            }
            // 文件的权限申请
            requestStoragePermission(path);
        } else if (StringUtils3.isEqual(scheme, ContentResolver.SCHEME_CONTENT)) {
            // 别的应用分享过来的
            try {
                saveContentUri(uri);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. The separator suffix stops a
     * sibling from matching: with dataDir "/data/data/app", the path "/data/data/app2/f" does not
     * start with "/data/data/app/", so it returns false. Failing to resolve a path counts as
     * inside, so the caller finishes.
     */
    private boolean isInAppDataDir(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful upload list result carrying data is handled; its "data" list of cloud
        // files is forwarded.
        if (requestCode == REQUEST_CODE_CHOOSE_FILES && resultCode == RESULT_OK && data != null) {
            ArrayList<DalneTiaFile1> files = data.getParcelableArrayListExtra("data");
            forwardFiles(files);
        }
    }

    @Override
    public void onBackPressed() {
        // While the upload overlay is visible, Back cancels the upload and stays on the screen.
        if (uploadView != null && uploadView.getVisibility() == View.VISIBLE) {
            cancelUpload();
            uploadView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Save needs a login and then opens the folder chooser, open launches the local file, and
     * close cancels the upload. Trace enter and exit calls bracket the dispatch.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btn_save) {
            // 保存到云盘
            AccountManager.getInstance().requireLogin(this, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    chooseFolder();
                }
            });
        } else if (id == R.id.btn_open) {
            openFile();
        } else if (id == R.id.btn_close) {
            cancelUpload();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(OtherCloudSaveActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_cloud_save);
        initViews();
        doOnCreate();
        NBSAppInstrumentation.activityCreateEndIns();;
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(OtherCloudSaveActivity.class.getName());
        super.onRestart();
        // Coming back to the activity with no file loaded, for example after the "uri" extra was
        // missing, finishes it. The trace end call is made on both paths.
        if (StringUtils3.isEmpty(filePath)) {
            finish();
            NBSAppInstrumentation.activityRestartEndIns();
            return;
        }
        NBSAppInstrumentation.activityRestartEndIns();;
    }

    /**
     * true enables the button with the save label; false disables it and shows the saved text with
     * the saved background.
     */
    private void updateSaveButton(boolean showSave) {
        saveButton.setEnabled(showSave);
        if (showSave) {
            saveButton.setText(getString(R.string.save_to_cloud));
            saveButton.setBackgroundResource(R.drawable.cloud_file_btn_save);
        } else {
            saveButton.setText("已保存到云盘");
            saveButton.setBackgroundResource(R.drawable.cloud_file_btn_saved);
        }
    }

    /**
     * 上传本地文件到云盘，并显示上传进度
     *
     * @param parent 本地文件保存到云盘的目录
     */
    private void uploadLocalFile(DalneTiaFile1 parent, DalneTiaFile1 dalneTiaFile) {
        if (localFile == null || !localFile.exists()) {
            return;
        }
        selectedCloudFile.getResid();
        // Saves into parent with a ProgressListener that drives the overlay. Every callback first
        // checks isFinishing, so late callbacks do not touch views of a closing activity.
        DalneTiaSaver.getInstance(this).saveUri(this, Uri.fromFile(localFile), parent, dalneTiaFile,
                new DalneTiaSaver.ProgressListener() {
                    @Override
                    public void onProgress(long progress, long total) {
                        if (isFinishing()) {
                            return;
                        }
                        progressBar.setMax((int) total);
                        progressBar.setProgress((int) progress);

                        // Converts bytes to a whole percent, for example progress 512 of total
                        // 2048 gives 0.25 and so "25%". Reaching exactly 100 hides the close
                        // button and switches the label to transcoding.
                        double p = progress * 1.0 / total;
                        int percent = (int) (p * 100);
                        progressText.setText(percent + "%");

                        if (percent == 100) {
                            closeButton.setVisibility(View.GONE);
                            uploadText.setText("正在转码");
                        } else {
                            closeButton.setVisibility(View.VISIBLE);
                            uploadText.setText("正在上传");
                        }
                    }

                    @Override
                    public void onStart() {
                        if (isFinishing()) {
                            return;
                        }
                        // Each start resets the overlay to the uploading state with zero progress
                        // and no percent text, clearing any earlier success or fail layout.
                        uploadView.setVisibility(View.VISIBLE);

                        uploadingLayout.setVisibility(View.VISIBLE);
                        failLayout.setVisibility(View.GONE);
                        successLayout.setVisibility(View.GONE);

                        progressBar.setProgress(0);
                        progressText.setText("");
                    }

                    @Override
                    public void onResult(int errorCode, String message) {

                    }

                    @Override
                    public void onFileResult(int errorCode, DalneTiaFile1 file) {
                        if (isFinishing()) {
                            return;
                        }
                        // A null file leaves the overlay in its current state. Otherwise the
                        // success layout shows, hides after 1000 ms, and the save button switches
                        // to the saved state.
                        if (file == null) {
                            return;
                        }
                        uploadingLayout.setVisibility(View.GONE);
                        failLayout.setVisibility(View.GONE);
                        successLayout.setVisibility(View.VISIBLE);

                        uploadView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                uploadView.setVisibility(View.GONE);
                            }
                        }, 1000);
                        updateSaveButton(false);

                        if (file != null) {
                            savedObjectId = file.getObjectId();
                        }
                    }
                });
    }

    // 把content类型的Uri复制到临时文件，再按本地文件处理
    private void saveContentUri(Uri uri) throws Exception {
        // Runs the query and copy on a background scheduler and delivers the File on the main
        // thread. Any failure inside is only logged, the emitted file may be partly written, and
        // nothing is emitted when no file was created.
        Observable.create((io.reactivex.ObservableOnSubscribe<File>) e -> {
            Cursor cursor = null;
            InputStream inputStream = null;
            FileOutputStream fos = null;
            File file = null;
            try {
                String displayName = null;
                // The first row's DISPLAY_NAME becomes the temp file's name. The cursor is closed
                // in the finally block together with both streams.
                cursor = getContentResolver().query(uri, null, null, null, null);
                int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                cursor.moveToFirst();
                displayName = cursor.getString(nameIndex);
                // 在应用的cache目录中创建文件，然后保存，再使用
                inputStream = getContentResolver().openInputStream(uri);

                // Temp subdirectory of the external cache, created when missing so the
                // FileOutputStream below can open the file.
                File tempFile = StorageDirs.externalCacheSubdirectory(OtherCloudSaveActivity.this, "temp").getDirectory();
                if (!tempFile.exists()) {
                    tempFile.mkdirs();
                }
                // 如果文件存在，就先删除；只取文件名，避免写到临时目录之外
                file = new File(tempFile, new File(displayName).getName());
                if (file.exists()) {
                    file.delete();
                }

                fos = new FileOutputStream(file);
                IOUtils.copy(inputStream, fos);
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                try {
                    if (cursor != null)
                        cursor.close();
                    if (inputStream != null)
                        inputStream.close();
                    if (fos != null)
                        fos.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (file != null) {
                e.onNext(file);
            }
            e.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File f) throws Exception {
                        if (f == null || StringUtils3.isEmpty(f.getAbsolutePath())) {
                            return;
                        }
                        requestStoragePermission(f.getAbsolutePath());
                    }
                });
    }

    /**
     * 通过CRC码在云盘创建文件
     */
    private void createFileFromCrc(CloudObject object) {
        // Builds an API client with the token interceptor and the cloud base URL. It then asks
        // uploadNewFile to register a file with the current account's puid, the local size, the
        // file name twice, the current time in milliseconds and the CRC from the lookup.
        ApiClient.getInstance().withInterceptors(new Interceptor[]{new TokenInterceptor()})
                .withBaseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .uploadNewFile(AccountManager.getInstance().getCurrentAccount().getPuid(),
                        localFile.length(), localFile.getName(), localFile.getName(), System.currentTimeMillis(), object.getCrc(), null)
                .observe(this, new Observer<Resource2<CloudUploadResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudUploadResponse> resource) {
                        // Only a success carrying data is handled.
                        if (resource.isSuccess()
                                && resource.data != null) {
                            handleUploadResponse(resource.data);
                        } else if (resource.isError()) {

                        }
                    }
                });
    }

    /**
     * If the server reports success, the returned file is forwarded and its objectId kept for open
     * analytics; otherwise a failure toast is shown.
     */
    private void handleUploadResponse(CloudUploadResponse response) {
        boolean success = response.getResult();
        if (success) {
            // 转发文件
            DalneTiaFile1 file = response.getData();
            ArrayList<DalneTiaFile1> files = new ArrayList<>();
            files.add(file);
            forwardFiles(files);
            savedObjectId = file.getObjectId();

        } else {
            ToastUtils2.show(this, "上传文件失败了");
        }
    }

    /**
     * @param target        本地文件保存到云盘的目录
     * @param dalneTiaFile
     */
    private void saveLocalFileToCloud(DalneTiaFile1 target, DalneTiaFile1 dalneTiaFile) {
        DalneTiaSaver.getInstance(this).saveUri(this, Uri.fromFile(localFile), target, dalneTiaFile,
                new DalneTiaSaver.FileResultListener() {
                    @Override
                    public void onResult(int errorCode, String message) {

                    }

                    @Override
                    public void onFileResult(int errorCode, DalneTiaFile1 file) {

                    }
                });
    }

    /**
     * Forwards only the first file, wrapped in a SourceData with source type 18 and the current
     * account as user. Returns early on a null or empty list.
     */
    private void forwardFiles(ArrayList<DalneTiaFile1> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        DalneTiaFile1 file = files.get(0);
        // 转发文件
        try {
            SourceData data = new SourceData();
            data.setSourceType(18);
            // When the file has an objectId and its parentPath is blank or lacks "objectId",
            // parentPath is replaced with a JSON object holding only that id; for objectId "abc"
            // it becomes {"objectId":"abc"}. A parentPath already mentioning objectId is kept
            // unchanged.
            if (!StringUtils3.isBlank(file.getObjectId())) {
                // parentPath中没有objectId时，写入objectId
                String parentPath = file.getParentPath();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("objectId", file.getObjectId());
                if (StringUtils3.isBlank(parentPath)) {
                    file.setParentPath(NBSJSONObjectInstrumentation.toString(jsonObject));
                } else {
                    if (!parentPath.contains("objectId")) {
                        file.setParentPath(NBSJSONObjectInstrumentation.toString(jsonObject));
                    }
                }
            }
            data.setDalneTiaFile(file);
            data.setUser(AccountManager.getInstance().getCurrentAccount());
            AttachmentConverter.forward(OtherCloudSaveActivity.this, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onResume() {
        // The lifecycle overrides below only wrap the super calls with trace start and end
        // markers.
        NBSAppInstrumentation.activityResumeBeginIns(OtherCloudSaveActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();;
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(OtherCloudSaveActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();;

    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(OtherCloudSaveActivity.class.getName());
        super.onStop();
    }

}
