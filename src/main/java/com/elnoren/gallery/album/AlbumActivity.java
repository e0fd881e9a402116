/*
 * Lets the user pick images or videos from device storage, or capture a new photo, and hands the
 * chosen content URIs back to the caller as an activity result. Startup is a chain: the view
 * model's access check, then the storage permission through RxPermissions, then initAlbumGrid,
 * which binds the grid to the view model's folder, album and selection LiveData and starts
 * loading. A tap on a grid item opens either a crop flow (in single crop mode) or the preview
 * screen, which reports back through transferCallback. The bottom bar can open a preview, toggle
 * the original flag or confirm. Every path that delivers a result calls returnResult and then
 * finish, and the callbacks share selection state through the view model.
 */
package com.elnoren.gallery.album;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.gallery.AbsCropHandler;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.R;
import com.elnoren.gallery.album.bean.Album;
import com.elnoren.gallery.album.bean.AlbumFolder;
import com.elnoren.gallery.album.viewmodel.AlbumViewModel;
import com.elnoren.gallery.album.widget.AlbumBottomBar;
import com.elnoren.gallery.data.MediaMineType;
import com.elnoren.gallery.internal.AlbumOptions;
import com.elnoren.gallery.internal.TransferData;
import com.elnoren.library.widget.CToolbar;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.media.PlayerHolder;
import app.gallery.preview.AlbumPreviewListener;
import app.gallery.preview.adapter.AlbumAdapter;
import app.gallery.preview.selection.AlbumSelection;
import gallery.util.CameraCapture;
import gallery.util.FormatUtils;
import gallery.widget.AlbumFolderPopup;
import gallery.widget.GridSpacingItemDecoration;
import d.g.n.album.AlbumConfig;
import d.g.n.album.SelectionHolder;
import app.base.lifecycle.BaseActivity;
import app.base.lifecycle.ConfirmDialog;
import app.util2.ToastUtils2;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class AlbumActivity extends BaseActivity {

    /**
     * Request codes for the three startActivityForResult calls made here; onActivityResult
     * dispatches on them only after the crop handler has declined the result. The two permission
     * codes are used when opening the app's system settings page, so their result arrives when the
     * user comes back from settings.
     */
    public static final int REQUEST_STORAGE_PERMISSION = 0x1001;
    public static final int REQUEST_CAMERA_PERMISSION = 0x1002;
    public static final int REQUEST_CAPTURE = 0x1003;

    /**
     * Views are assigned in initViews; the grid-related fields below stay null until initAlbumGrid
     * runs after storage access is granted.
     */
    public CToolbar toolbar;
    public AlbumBottomBar bottomBar;
    public RecyclerView recyclerView;
    public View emptyTipView;
    public View loadingView;
    /**
     * Built with 3 spans in initAlbumGrid and read only by getThumbSize to learn the column count.
     */
    public GridLayoutManager gridLayoutManager;
    public AlbumAdapter adapter;
    public AlbumViewModel viewModel;
    /**
     * Created on the first title tap and reused for every later one.
     */
    public AlbumFolderPopup folderPopup;

    /**
     * Filled lazily from PlayerHolder's player in cropAlbum; while it is set, it sees every
     * activity result before this class does.
     */
    public AbsCropHandler cropHandler;
    /**
     * Starts the camera and later supplies the captured photo's URI as LiveData.
     */
    public CameraCapture permissionHelper = new CameraCapture();
    public NBSTraceUnit traceUnit;

    /**
     * dataId is the TransferData key that initAlbumGrid resolves to a SelectionHolder; without a
     * matching one the grid is never set up. The caller's onActivityResult receives the picker's
     * result under requestCode.
     */
    public static void start(Activity context,
                             AlbumOptions options,
                             String dataId,
                             int requestCode) {
        Intent intent = new Intent(context, AlbumActivity.class);
        intent.putExtra("options", options);
        intent.putExtra("dataId", dataId);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Same extras as start, but the fragment starts the intent, so the result is delivered to the
     * fragment.
     */
    public static void startFromFragment(Fragment fragment,
                                         AlbumOptions options,
                                         String dataId,
                                         int requestCode) {
        Intent intent = new Intent(fragment.getContext(), AlbumActivity.class);
        intent.putExtra("options", options);
        intent.putExtra("dataId", dataId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing begins before super.onCreate so the whole creation is timed; the matching end
        // call is the last statement.
        NBSTraceEngine.startTracing(AlbumActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cx_gallery_activity_album);
        // Scoped to this activity, so the same view model and its selection survive configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(AlbumViewModel.class);
        initViews();

        // Storage permission is requested only after the view model grants access; a false or null
        // answer closes the picker.
        viewModel.requestAccess(this).observe(this, value -> {
            if (Boolean.TRUE == value) {
                requestStoragePermission();
            } else {
                finish();
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolBar);
        bottomBar = findViewById(R.id.bottomBar);
        recyclerView = findViewById(R.id.rv_album);
        emptyTipView = findViewById(R.id.tv_empty_tip);
        loadingView = findViewById(R.id.pb_loading);

        // Title taps open the folder popup; the toolbar's left action acts as back.
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getTitleView().setOnClickListener(view -> toggleFolderPopup());
        bottomBar.setAlbumBottomBarCallback(bottomBarCallback);
    }

    /**
     * The loading view is hidden again by foldersObserver once the folder list arrives, including
     * when that list is empty.
     */
    private void loadAlbums() {
        showLoading();
        viewModel.loadAlbums();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void initAlbumGrid() {
        // Both extras come from start or startFromFragment. If either is missing, or the transfer
        // object is not a SelectionHolder, the method returns early: no observers are attached and
        // nothing is loaded.
        AlbumOptions options = getIntent().getParcelableExtra("options");
        Object selectionHolder = TransferData.take(getIntent().getStringExtra("dataId"));
        if (options == null || !(selectionHolder instanceof SelectionHolder)) {
            return;
        }
        // The view model is configured first because every step below reads its options or mode.
        viewModel.setup(options, (SelectionHolder) selectionHolder);
        setTitleArrow(false);
        bottomBar.setSupportChooseOriginal(options.supportChooseOriginal);
        recyclerView.setHasFixedSize(true);
        // Three columns with 4px spacing; getThumbSize assumes the same 4px gap when it sizes
        // thumbnails.
        gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 4, false));
        // The adapter receives the single-crop flag, and onAlbumClick checks the same flag to
        // choose crop over preview.
        adapter = new AlbumAdapter(viewModel.isSingleCropMode());
        adapter.setListener(albumAdapterCallback);
        recyclerView.setAdapter(adapter);
        // Observers are registered before loading starts; all three are bound to this activity's
        // lifecycle.
        observeViewModel();
        loadAlbums();
    }

    private void observeViewModel() {
        viewModel.getFolderLiveData().observe(this, foldersObserver);
        viewModel.getAlbumLiveData().observe(this, albumsObserver);
        viewModel.getSelectedLiveData().observe(this, selectionObserver);
    }

    /**
     * The arrow points up while the folder popup is open; folderPopupListener.onDismiss resets it
     * to down.
     */
    private void setTitleArrow(boolean up) {
        if (up) {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0,
                    0, R.drawable.cx_gallery_ic_blue_arrow_up, 0);
        } else {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0,
                    0, R.drawable.cx_gallery_ic_blue_arrow_down, 0);
        }
    }

    /**
     * Opens the popup only when it is not already showing; closing is left to the popup, whose
     * dismiss callback flips the arrow back.
     */
    private void toggleFolderPopup() {
        if (folderPopup == null) {
            // The height is measured once, when the popup is first created, and later taps reuse
            // the popup with that value.
            int top = recyclerView.getMeasuredHeight();
            folderPopup = new AlbumFolderPopup(this, top);
            folderPopup.setListener(folderPopupListener);
        }
        if (!folderPopup.isShowing()) {
            // Folders are passed in again on every opening, so the popup lists the latest loaded
            // set.
            List<AlbumFolder> folders = viewModel.getFolders();
            folderPopup.setFolders(folders);
            folderPopup.show(toolbar);
            setTitleArrow(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop handler gets the first look at every result; when it reports that it handled
        // one, none of the request codes below are checked.
        if (cropHandler != null && cropHandler.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        // Back from the storage settings page: the permission is checked again rather than read
        // from resultCode. If storage is still denied, the toast shows and the picker stays open
        // without a grid.
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                initAlbumGrid();
            } else {
                ToastUtils2.showTextRes(this, R.string.cx_gallery_permission_write_storage_failed);
            }
        } else if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ToastUtils2.showTextRes(this, R.string.cx_gallery_permission_camera_failed);
            }
        } else if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
            // The captured URI arrives through LiveData, and the view model loads it as an album
            // entry.
            LiveData<Uri> uriLiveData = permissionHelper.getCaptureUriLiveData(this);
            uriLiveData.observe(this, uri -> {
                viewModel.loadCapturedAlbum(uri);
            });
        }
    }

    /**
     * requestEach emits one result for this single permission; a denial opens the explanatory
     * dialog instead of closing the screen.
     */
    private void requestStoragePermission() {
        new RxPermissions(this)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(result -> {
                    if (result.granted) {
                        initAlbumGrid();
                    } else {
                        showPermissionDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                });
    }

    private void requestCameraPermission() {
        new RxPermissions(this)
                .requestEach(Manifest.permission.CAMERA)
                .subscribe(result -> {
                    if (result.granted) {
                        // Once granted, the camera starts, and its result comes back under
                        // REQUEST_CAPTURE.
                        permissionHelper.capturePhoto(this, REQUEST_CAPTURE);
                    } else {
                        showPermissionDialog(Manifest.permission.CAMERA);
                    }
                });
    }

    private void showPermissionDialog(String permission) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.cx_gallery_permission_prompt);
        // Stays empty for any permission other than the two handled here.
        String content = "";
        if (Manifest.permission.CAMERA.equals(permission)) {
            content = getString(R.string.cx_gallery_permission_camera_content);
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            content = getString(R.string.cx_gallery_permission_storage_content);
        }
        dialog.setMessage(content);
        dialog.setPositiveButton(R.string.cx_gallery_permission_to_set, (clickedDialog, which) -> openPermissionSettings(permission));
        // Cancel leaves through onBackPressed; with setCancelable(false) the two buttons are the
        // only way out of the dialog.
        dialog.setNegativeButton(R.string.cx_gallery_permission_cancel, (clickedDialog, which) -> onBackPressed());
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The request code chosen here decides which branch of onActivityResult checks the permission
     * again after the user returns.
     */
    private void openPermissionSettings(String permission) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            startActivityForResult(intent, REQUEST_STORAGE_PERMISSION);
        } else if (Manifest.permission.CAMERA.equals(permission)) {
            startActivityForResult(intent, REQUEST_CAMERA_PERMISSION);
        }
    }

    /**
     * Only sets the result; each caller calls finish afterwards. chooseOriginal comes from the
     * view model's isLoaded flag, which onOriginalClick and transferCallback both write.
     */
    private void returnResult(List<Uri> uriList) {
        Intent intent = new Intent();
        AlbumResult albumResult = new AlbumResult();
        albumResult.setSelectedList(uriList);
        albumResult.setChooseOriginal(viewModel.isLoaded());
        intent.putExtra("selected_result", albumResult);
        setResult(RESULT_OK, intent);
    }

    private void previewAlbum(Album album) {
        if (album == null) {
            return;
        }
        // indexOf returns -1 when the album is missing from the current list, so the index is
        // clamped to 0 and the preview opens at the first item. An album at list position 4 opens
        // the preview at 4.
        List<Album> allAlbum = viewModel.getCurrentAlbums();
        int index = allAlbum.indexOf(album);
        AlbumOptions options = viewModel.getOptions();
        AlbumConfig config = AlbumConfig.create(allAlbum);
        config.setIndex(Math.max(index, 0));
        // The preview is given the isLoaded flag, which returnResult also reports as
        // chooseOriginal.
        config.setMultiSelect(viewModel.isLoaded());
        config.setSelectedAlbums(viewModel.getSelectedAlbums());
        if (viewModel.getSelectionConfig() != null) {
            config.checker = viewModel.getSelectionConfig().checker;
        }
        // transferCallback receives the preview's updates and its confirmation; the config travels
        // through TransferData, and only its transfer id goes in the intent.
        config.albumSorter = transferCallback;
        TransferData data = TransferData.register(this, config);
        AlbumPreviewActivity.launch(this, options, data.getTransferId());
    }

    private void openPreview() {
        // Previews only the selected items, starting at the first; copySelectedAlbums is called
        // twice, once for the items shown and once for the selection state.
        AlbumConfig config = AlbumConfig.create(viewModel.copySelectedAlbums());
        config.setIndex(0);
        config.setMultiSelect(viewModel.isLoaded());
        config.setSelectedAlbums(viewModel.copySelectedAlbums());
        if (viewModel.getSelectionConfig() != null) {
            config.checker = viewModel.getSelectionConfig().checker;
        }
        config.albumSorter = transferCallback;
        TransferData data = TransferData.register(this, config);
        AlbumPreviewActivity.launch(this, viewModel.getOptions(), data.getTransferId());
    }

    private void cropAlbum(Album album) {
        if (album == null) {
            return;
        }
        // The handler is fetched once from the current player and kept; if there is no player, the
        // tap does nothing.
        if (cropHandler == null && PlayerHolder.getPlayer() != null) {
            cropHandler = PlayerHolder.getPlayer().getCropHandler();
        }
        if (cropHandler != null) {
            // Binding comes before startCrop so that cropCallback is attached to this activity
            // when the crop finishes.
            cropHandler.bindLifecycle(this, cropCallback);
            cropHandler.startCrop(this, album.getUri(), viewModel.getOptions().cropConfig);
        }
    }

    private void applyFolder(AlbumFolder folder) {
        toolbar.setTitle(folder.getBucketName());
        viewModel.selectFolder(folder);
    }

    public final AlbumFolderPopup.AlbumFolderListener folderPopupListener
            = new AlbumFolderPopup.AlbumFolderListener() {
        @Override
        public void onAlbumFolderSelected(AlbumFolder folder) {
            applyFolder(folder);
        }

        @Override
        public void onDismiss() {
            setTitleArrow(false);
        }
    };

    /**
     * Picks the last folder in the list as the initial one; with three folders, index 2 is
     * applied. A null or empty list shows the empty tip and selects nothing.
     */
    public final Observer<List<AlbumFolder>> foldersObserver = folders -> {
        hideLoading();
        boolean isEmpty = folders == null || folders.isEmpty();
        emptyTipView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        if (!isEmpty) {
            AlbumFolder folder = folders.get(folders.size() - 1);
            applyFolder(folder);
        }
    };

    public final Observer<List<Album>> albumsObserver = new Observer<List<Album>>() {
        @Override
        public void onChanged(@Nullable List<Album> albums) {
            adapter.setAlbums(albums, viewModel.isCameraFolder());
        }
    };

    /**
     * Redraws every cell rather than one item, then brings the bottom bar's count and original
     * toggle in line with the view model.
     */
    public final Observer<List<Album>> selectionObserver = new Observer<List<Album>>() {
        @Override
        public void onChanged(@Nullable List<Album> albums) {
            adapter.notifyDataSetChanged();
            bottomBar.setOriginalState(viewModel.isLoaded());
            bottomBar.setSelectCount(viewModel.getSelectedAlbums().size());
        }
    };

    public final AbsCropHandler.CropCallback cropCallback = new AbsCropHandler.CropCallback() {
        @Override
        public void onCropped(Uri result) {
            // A null crop result still finishes with RESULT_OK and an empty list.
            List<Uri> uriList = new ArrayList<>();
            if (result != null) {
                uriList.add(result);
            }
            returnResult(uriList);
            finish();
        }
    };

    public final AlbumAdapter.AlbumAdapterListener albumAdapterCallback
            = new AlbumAdapter.AlbumAdapterListener() {
        @Override
        public void onAlbumSelect(Album album) {
            // Deselecting skips every check below; only new selections are validated for type, for
            // file existence and, for videos, for size.
            if (album.isSelected()) {
                viewModel.toggleSelect(album);
                return;
            }
            if (!viewModel.canSelectType(AlbumActivity.this, album.getMediaMineType())) {
                return;
            }
            if (!viewModel.isFileAvailable(album)) {
                ToastUtils2.showText(AlbumActivity.this, getString(R.string.cx_gallery_file_not_exist));
                return;
            }
            if (album.getMediaMineType().isVideo()) {
                // The size check answers asynchronously; the item is toggled only on TRUE, and a
                // false or null answer shows the limit toast.
                LiveData<Boolean> sizeLiveData = viewModel.checkSizeLimit(album);
                sizeLiveData.observe(AlbumActivity.this, check -> {
                    if (Boolean.TRUE == check) {
                        viewModel.toggleSelect(album);
                    } else {
                        ToastUtils2.showText(AlbumActivity.this, getString(R.string.cx_gallery_file_size_exceeds_limit));
                    }
                });
                return;
            }
            viewModel.toggleSelect(album);
        }

        @Override
        public void onAlbumClick(Album album) {
            if (viewModel.isSingleCropMode()) {
                cropAlbum(album);
            } else {
                previewAlbum(album);
            }
        }

        @Override
        public Size getThumbSize() {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Example: widthPixels 1080 with 3 spans gives (1080 - 2 * 4) / 3 = 357 pixels,
            // because integer division drops the remainder.
            int columnSize = gridLayoutManager.getSpanCount();
            int screenWidth = metrics.widthPixels;
            // 4px spacing between neighbouring columns
            int imageWidth = (screenWidth - (columnSize - 1) * 4) / columnSize;
            return new Size(imageWidth, imageWidth);
        }

        @Override
        public void onCameraClick() {
            // Camera photos are checked as image/jpeg, so a picker limited to other types never
            // starts the camera.
            if (viewModel.canSelectType(AlbumActivity.this, new MediaMineType("image/jpeg"))) {
                requestCameraPermission();
            }
        }
    };

    public final AlbumPreviewListener transferCallback = new AlbumPreviewListener() {
        @Override
        public void onItemClick(AlbumSelection selection, int resultCode) {
            if (selection == null) {
                return;
            }
            // 0 updates the selection, 1 confirms it and returns the result
            if (resultCode == 0) {
                // The flag stays set only when the preview is multi-select and at least one URI is
                // selected; an empty URI list clears it.
                boolean loaded = selection.isMultiSelect()
                        && selection.getUris() != null
                        && !selection.getUris().isEmpty();
                viewModel.setLoaded(loaded);
                viewModel.applySelection(selection);
            } else if (resultCode == 1) {
                // On confirm the flag follows isMultiSelect alone, and the preview's URIs become
                // the result.
                viewModel.setLoaded(selection.isMultiSelect());
                List<Uri> uris = selection.getUris();
                returnResult(uris);
                finish();
            }
        }
    };

    public final AlbumBottomBar.AlbumBottomBarCallback bottomBarCallback
            = new AlbumBottomBar.AlbumBottomBarCallback() {

        @Override
        public void onPreviewClick() {
            openPreview();
        }

        @Override
        public void onConfirmClick() {
            // Confirms with the view model's current selection, which may be empty.
            List<Uri> uris = viewModel.getSelectedUris();
            returnResult(uris);
            finish();
        }

        @Override
        public void onOriginalClick() {
            // Flips the flag and shows it on the bar at once; selectionObserver also writes this
            // state on later selection changes.
            boolean loaded = !viewModel.isLoaded();
            viewModel.setLoaded(loaded);
            bottomBar.setOriginalState(loaded);
        }

        @Override
        public String getOriginalSizeText() {
            // A total of zero or less leaves the string empty, so the bar receives an empty
            // string.
            long totalSize = viewModel.getSelectedSize();
            String sizeStr = "";
            if (totalSize > 0) {
                sizeStr = FormatUtils.formatSize(totalSize);
            }
            return sizeStr;
        }
    };

    public final CToolbar.OnActionClickListener toolbarActionListener
            = new CToolbar.OnActionClickListener() {

        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            // Only the left action is handled, and it behaves like the back key.
            if (action == toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Restart, start, resume and stop wrap super with tracing calls: begin calls run before super,
     * end calls after.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AlbumActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AlbumActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AlbumActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AlbumActivity.class.getName());
        super.onStop();
    }
}
