/*
 * Lists local media or documents of one kind, lets the user tick several, and hands their URIs to
 * UploadListActivity together with the cloud target the screen was opened with. onCreate reads the
 * kind and target from the extras, builds the toolbar and list, then asks for storage permission.
 * Only a grant starts the MediaStore query, whose rows are turned into UriFile items and copied
 * into documents, the list the adapter was built with. Ticks go through selectionCallback into
 * selectedFiles, which drives both the OK label and what is uploaded. A successful upload result
 * is passed back to this screen's caller, and the screen then closes.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.elnoren.android.file.UriFile;
import com.elnoren.files.AudioColumns;
import com.elnoren.files.FileColumns;
import com.elnoren.files.ImageColumns;
import com.elnoren.files.MediaColumns;
import com.elnoren.files.VideoColumns;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.file.util.FileTypes;
import app.media.store.MediaStoreUtils;
import app.base.lifecycle.BaseActivity;
import app.util2.ToastUtils2;
import app.dalnetia.adapter.UriFileAdapter;
import com.elnoren.mobile.clouddisk.ui.UploadListActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class CategoryDocumentsListActivity extends BaseActivity {

    public static final String TYPE_MUSIC = "music";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_DOCUMENT = "document";

    /**
     * loadFiles compares these with equalsIgnoreCase, so a file extension that differs only in
     * case still matches. Only these twelve extensions count as documents.
     */
    public static final String[] DOCUMENT_EXTENSIONS = {
            "ppt",
            "pptx",
            "doc",
            "docx",
            "xlsx",
            "xls",
            "xlsm",
            "xltm",
            "pdf",
            "epub",
            "txt",
            "pdz"
    }; // ext is in lower case

    public static final int REQUEST_CODE_ALT = 0x8899;

    /**
     * Request code for the upload screen; onActivityResult acts only on this code.
     */
    public static final int REQUEST_CODE_UPLOAD = 0x8878;

    public CToolbar toolbar;

    public SwipeRecyclerView recyclerView;

    public View loadingView;

    public UriFileAdapter adapter;

    /**
     * Handed to the adapter when it is constructed. onResultLoaded clears and refills it, then
     * notifies the adapter.
     */
    public List<UriFile> documents = new ArrayList<>();

    /**
     * Holds the files the user has ticked, in tick order; contains and remove depend on UriFile
     * equality.
     */
    public List<UriFile> selectedFiles = new ArrayList<>();

    /**
     * Collects the UriFile items built from the latest query before they are copied into
     * documents.
     */
    public List<UriFile> scannedFiles = new ArrayList<>();

    /**
     * This default holds only when there are no extras. When extras exist, it is replaced by the
     * documentType extra, which may be absent.
     */
    public String documentType = TYPE_MUSIC;

    /**
     * mode, folderId, shareId, fid and mirrorConfig are only read from the extras and passed
     * unchanged to the upload screen.
     */
    public int mode;

    /**
     * Sent on as yunPanType, and set to the personal cloud ordinal when that extra is missing.
     */
    public int cloudType = CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();

    public String folderId;
    public String shareId;
    public String fid;

    public MirrorConfig mirrorConfig;

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing is opened before super.onCreate and closed by activityCreateEndIns as the last
        // step. The other lifecycle overrides bracket their super calls the same way.
        NBSTraceEngine.startTracing(CategoryDocumentsListActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_document_list);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            documentType = bundle.getString("documentType");
            mode = bundle.getInt("mode", 0);
            folderId = bundle.getString("folderId");
            shareId = bundle.getString("shareId");
            fid = bundle.getString("fid");
            mirrorConfig = bundle.getParcelable("mirrorConfig");
            cloudType = bundle.getInt("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        }
        // The views must exist before the permission request, because a grant calls loadFiles, and
        // the loading path uses loadingView and the adapter.
        initViews();
        requestStoragePermission();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void requestStoragePermission() {
        // requestEach emits one result per requested permission, and only one is requested here.
        // Only a grant loads files.
        new RxPermissions(this).requestEach("android.permission.WRITE_EXTERNAL_STORAGE").subscribe(response -> {
            if (response.granted) {
                loadFiles();
            } else if (response.shouldShowRequestPermissionRationale) {
                ToastUtils2.show(this, R.string.public_permission_external_storage_failed);
                finish();
            } else {
                ToastUtils2.show(this, R.string.public_permission_external_storage_failed);
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CategoryDocumentsListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();

    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CategoryDocumentsListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();

    }

    private void loadFiles() {
        // The loading view stays shown until onMediaLoaded hides it. A documentType that matches
        // none of the four kinds starts no query, so the view stays shown.
        loadingView.setVisibility(View.VISIBLE);
        if (StringUtils3.isEqual(documentType, TYPE_DOCUMENT)) {
            // Documents come from the general files table, filtered by extension. If FileTypes
            // returns "PDF" for a display name, it matches "pdf" and the file is kept; a null
            // extension means the file is dropped.
            MediaStoreUtils.queryFiles(this, FileColumns.PROJECTION, null, file -> {
                String extension = FileTypes.getExtension(file.getDisplay_name());
                if (extension != null) {
                    for (String ext : DOCUMENT_EXTENSIONS) {
                        if (ext.equalsIgnoreCase(extension)) {
                            return true;
                        }
                    }
                }
                return false;
            }).observe(this, list -> onMediaLoaded((List<MediaColumns>) (List) list));
        } else if (StringUtils3.isEqual(documentType,TYPE_MUSIC)) {
            // Audio, images and video each use their own MediaStore query with no filter. Each
            // list goes through a raw List cast so that onMediaLoaded receives one element type,
            // and it reads only getUri() from each row.
            MediaStoreUtils.queryAudios(this, AudioColumns.SIMPLE_PROJECTION, null, null)
                    .observe(this, list -> onMediaLoaded((List<MediaColumns>) (List) list));
        } else if (StringUtils3.isEqual(documentType,TYPE_IMAGE)) {
            MediaStoreUtils.queryImages(this, ImageColumns.PROJECTION, null, null)
                    .observe(this, list -> onMediaLoaded((List<MediaColumns>) (List) list));
        } else if (StringUtils3.isEqual(documentType,TYPE_VIDEO)) {
            MediaStoreUtils.queryVideos(this, VideoColumns.SIMPLE_PROJECTION, null, null)
                    .observe(this, list -> onMediaLoaded((List<MediaColumns>) (List) list));
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.title_bar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        loadingView = findViewById(R.id.category_loading);
        // The title uses the same four kinds as loadFiles; any other value leaves the title text
        // from the layout.
        if (StringUtils3.isEqual(documentType, TYPE_MUSIC)) {
            toolbar.getTitleView().setText(getString(R.string.document_type_music));
        } else if (StringUtils3.isEqual(documentType, TYPE_IMAGE)) {
            toolbar.getTitleView().setText(getString(R.string.document_type_image));
        } else if (StringUtils3.isEqual(documentType, TYPE_VIDEO)) {
            toolbar.getTitleView().setText(getString(R.string.document_type_video));
        } else if (StringUtils3.isEqual(documentType, TYPE_DOCUMENT)) {
            toolbar.getTitleView().setText(getString(R.string.cloud_category_document));
        }

        recyclerView = findViewById(R.id.rv_file);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setOnItemClickListener(itemClickListener);
        // The adapter is given documents and documentType at construction, so documentType must
        // already be read from the extras when initViews runs.
        adapter = new UriFileAdapter(this, documents, documentType);
        adapter.setListener(selectionCallback);
        recyclerView.setAdapter(adapter);
        // Sets the OK label for an empty selection before any file is loaded.
        updateRightAction();
    }

    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int adapterPosition) {
            CheckBox checkBox = view.findViewById(R.id.cb_selector);
            // This only flips the row's checkbox; selectedFiles changes only when onFileChecked is
            // called.
            checkBox.setChecked(!checkBox.isChecked());
        }
    };

    public UriFileAdapter.FileSelectListener selectionCallback = new UriFileAdapter.FileSelectListener() {
        @Override
        public boolean isFileChecked(UriFile file) {
            // Lets the adapter show each row's tick state from selectedFiles.
            return selectedFiles.contains(file);
        }

        @Override
        public void onFileChecked(UriFile file, boolean isSelected) {
            // A tick appends the file, and an untick removes one equal entry. Either way, the OK
            // label is refreshed afterwards.
            if (isSelected) {
                selectedFiles.add(file);
            } else {
                selectedFiles.remove(file);
            }
            updateRightAction();
        }
    };

    private void updateRightAction() {
        // The right action is always visible. With nothing picked it reads plain OK in gray, and
        // with three files picked it reads OK(3) in blue.
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        if (selectedFiles.isEmpty()) {
            toolbar.getRightAction().setText(getString(R.string.ok));
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.normal_gray));
        } else {
            toolbar.getRightAction().setText(getString(R.string.ok) + "(" + selectedFiles.size() + ")");
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.blue_0099ff));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful upload that returns data is forwarded to this screen's caller, after
        // which the screen closes. A cancel keeps the list open with its ticks.
        if (requestCode == REQUEST_CODE_UPLOAD) {
            if (resultCode == RESULT_OK && data != null) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            // The parameter shadows the field, so the outer toolbar field is named explicitly when
            // matching the left and right actions.
            if (action == CategoryDocumentsListActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (action == CategoryDocumentsListActivity.this.toolbar.getRightAction()) {
                // Tapping OK with nothing picked does nothing.
                if (selectedFiles.isEmpty()) {
                    return;
                }
                startUploadActivity();
            }
        }
    };

    private void startUploadActivity() {
        // Each ticked file adds its URI, in tick order, under selectFile, alongside the cloud
        // target values read in onCreate.
        Intent intent = new Intent(this, UploadListActivity.class);
        ArrayList<Uri> uris = new ArrayList<>();
        for (UriFile file : selectedFiles) {
            uris.add(file.getUri());
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectFile", uris);
        bundle.putInt("yunPanType", cloudType);
        bundle.putString("fid", fid);
        bundle.putInt("mode",mode);
        bundle.putString("folderId",folderId);
        bundle.putString("fid",fid);
        bundle.putString("shareId",shareId);
        bundle.putParcelable("mirrorConfig",mirrorConfig);
        intent.putExtras(bundle);
        // Started for a result with REQUEST_CODE_UPLOAD so that onActivityResult can pass the
        // upload outcome back.
        startActivityForResult(intent, REQUEST_CODE_UPLOAD);
    }


    // Async load

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CategoryDocumentsListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();

    }

    @Override
    public void onStop() {
        // The stop is reported before super.onStop, in the same way that onStart reports before
        // super.onStart.
        NBSApplicationStateMonitor.getInstance().activityStopped(CategoryDocumentsListActivity.class.getName());
        super.onStop();
    }

    private void onResultLoaded(Result result) {
        // Only status 1, the value onMediaLoaded sets, replaces the shown list; any other status
        // leaves documents as they were.
        if (result.getStatus() == 1) {
            List<UriFile> files = (List<UriFile>) result.getData();
            documents.clear();
            documents.addAll(files);
            adapter.notifyDataSetChanged();
        }
    }

    private void onMediaLoaded(List<MediaColumns> mediaList) {
        // The spinner is hidden as soon as the query returns, before the UriFile items are built.
        loadingView.setVisibility(View.GONE);
        // scannedFiles is emptied at the start of each query result, so items from an earlier
        // query do not carry over.
        scannedFiles.clear();
        List<Uri> uris = new ArrayList<>();
        for (MediaColumns mediaColumns : mediaList) {
            uris.add(mediaColumns.getUri());
        }
        // Each emission from the loader is appended to scannedFiles and wrapped in a Result with
        // status 1. onResultLoaded then copies all of scannedFiles into documents.
        UriFile.factory().createLoader().loadUriFiles(this, uris).observe(this, new Observer<List<UriFile>>() {
            @Override
            public void onChanged(@Nullable List<UriFile> uriFiles) {
                scannedFiles.addAll(uriFiles);
                Result result = new Result();
                result.setStatus(1);
                result.setData(scannedFiles);
                onResultLoaded(result);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
