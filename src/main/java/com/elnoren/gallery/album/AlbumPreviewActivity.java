/*
 * Shows album items in a full-screen, swipeable preview where the user can select or deselect
 * items, switch original quality, edit the current item, and confirm or cancel. onCreate gets the
 * view model, binds the views and listeners, and then reads the launch options plus a config
 * object taken from TransferData under the "dataId" extra. Only when both are present does it set
 * up the view model, the pager adapter and the LiveData observers, and start loading. The view
 * model holds the current position, the album list and the selection. The pager, the bottom
 * gallery and both bars read from it and write to it, and updateBottomBar brings the bars back in
 * line after page or selection changes.
 */
package com.elnoren.gallery.album;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.elnoren.gallery.AbsEditHandler;
import com.elnoren.gallery.R;
import com.elnoren.gallery.album.bean.Album;
import com.elnoren.gallery.album.viewmodel.AlbumPreviewViewModel;
import com.elnoren.gallery.album.widget.AlbumPreviewBottomBar;
import com.elnoren.gallery.album.widget.AlbumPreviewBottomGallery;
import com.elnoren.gallery.album.widget.AlbumPreviewTopBar;
import com.elnoren.gallery.internal.AlbumOptions;
import com.elnoren.gallery.internal.TransferData;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.AppLifecycleManager;
import app.base.lifecycle.BaseActivity;
import app.main.base.statusbar.StatusBarUtil;
import app.util2.ToastUtils2;
import app.media.PlayerHolder;
import app.gallery.preview.PreviewCallback;
import app.gallery.preview.adapter.AlbumPreviewPagerAdapter;
import gallery.util.FormatUtils;
import gallery.widget.ViewSlideAnimator;
import d.g.n.album.AlbumConfig;

import java.util.List;

@NBSInstrumented
public class AlbumPreviewActivity extends BaseActivity implements PreviewCallback {

    public ViewPager viewPager;
    public AlbumPreviewViewModel viewModel;
    public AlbumPreviewPagerAdapter pagerAdapter;
    public AlbumPreviewTopBar topBar;
    public AlbumPreviewBottomBar bottomBar;

    /**
     * Fetched lazily from the current player on the first edit and reused after that; it stays
     * null while no player is available.
     */
    public AbsEditHandler editHandler;
    /**
     * Created only in initFromIntent, after the options and config have been found, and wraps the
     * top bar content and the bottom bar.
     */
    public ViewSlideAnimator layoutHelper;
    public NBSTraceUnit traceUnit;

    /**
     * Replaces the pager data and then jumps to the position stored in the view model, so a reload
     * reopens the item that was being viewed.
     */
    public final Observer<List<Album>> albumsObserver = new Observer<List<Album>>() {
        @Override
        public void onChanged(@Nullable List<Album> albums) {
            pagerAdapter.setData(albums);
            setCurrentPage(viewModel.getCurrentPosition());
        }
    };

    /**
     * The selected list feeds the bottom gallery strip. updateBottomBar then refreshes the select
     * count and highlights the current item, because the selection has just changed.
     */
    public final Observer<List<Album>> bottomGalleryObserver = new Observer<List<Album>>() {
        @Override
        public void onChanged(@Nullable List<Album> albums) {
            bottomBar.getBottomGallery().setData(albums);
            updateBottomBar();
        }
    };

    /**
     * Both observers are tied to this activity's lifecycle. This must run after pagerAdapter
     * exists, because albumsObserver writes into it.
     */
    private void observeViewModel() {
        viewModel.getAlbumsLiveData().observe(this, albumsObserver);
        viewModel.getSelectedLiveData().observe(this, bottomGalleryObserver);
    }

    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            // The position is stored before updateBottomBar so that the bars read the newly
            // selected page.
            viewModel.setCurrentPosition(position);
            updateBottomBar();
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Does nothing when getAlbumAt returns null for the current position. Otherwise it syncs the
     * selected state, the selected count, editability, the original flag and the gallery
     * highlight.
     */
    private void updateBottomBar() {
        final int position = viewModel.getCurrentPosition();
        final Album album = viewModel.getAlbumAt(position);
        if (album != null) {
            topBar.setAlbumSelectedState(album.isSelected());
            bottomBar.setSelectCount(viewModel.getSelectedAlbums().size());
            // Editability follows the view model's selection rule for this album.
            bottomBar.setAlbumEditable(viewModel.canSelect(album));
            bottomBar.setAlbumOriginalState(viewModel.isUseOriginal());
            bottomBar.getBottomGallery().setChooseAlbum(album);
        }
    }

    private void setCurrentPage(int position) {
        // Passing false jumps straight to the page without a smooth scroll.
        viewPager.setCurrentItem(position, false);
    }

    public final AlbumPreviewBottomGallery.OnItemClickListener bottomGalleryClickListener = new AlbumPreviewBottomGallery.OnItemClickListener() {
        @Override
        public void onItemClick(Album album) {
            // An index of -1 means the tapped album is not in the pager list, so the click is
            // ignored.
            int i = viewModel.indexOfAlbum(album);
            if (i != -1) {
                viewModel.setCurrentPosition(i);
                setCurrentPage(i);
            }
        }
    };

    // 返回结果回调
    public final AbsEditHandler.EditCallback editResultCallback = new AbsEditHandler.EditCallback() {
        @Override
        public void onEdited(Uri uri) {
            // The URI of the edited result is handed to the view model.
            viewModel.addCapturedUri(uri);
        }
    };

    /**
     * Edits the album on the current page. Nothing happens when there is no album there or no edit
     * handler can be obtained.
     */
    private void editCurrentAlbum() {
        final Album album = viewModel.getAlbumAt(viewModel.getCurrentPosition());
        if (album == null) {
            return;
        }
        if (editHandler == null && PlayerHolder.getPlayer() != null) {
            editHandler = PlayerHolder.getPlayer().getEditHandler();
        }
        if (editHandler != null) {
            // Binding happens on every edit so that the handler reports back to this activity
            // through editResultCallback.
            editHandler.bindLifecycle(this, editResultCallback);
            editHandler.startEdit(this, album.getUri());
        }
    }

    public final AlbumPreviewBottomBar.AlbumPreviewBottomBarCallback bottomBarCallback = new AlbumPreviewBottomBar.AlbumPreviewBottomBarCallback() {
        @Override
        public void onConfirmClick() {
            // A result code of 1 marks confirmation. The back path reports 0 instead.
            viewModel.notifyResult(1);
            finish();
        }

        @Override
        public void onOriginalClick() {
            // Flips the stored original flag and mirrors the new value onto the bottom bar.
            boolean useOriginal = !viewModel.isUseOriginal();
            viewModel.setUseOriginal(useOriginal);
            bottomBar.setAlbumOriginalState(useOriginal);
        }

        @Override
        public String getOriginalSizeText() {
            long curSize = viewModel.getCurrentSize();
            // Sizes of 0 or less give an empty label. A positive byte count such as 2048 goes
            // through FormatUtils.formatSize.
            return curSize > 0L ? FormatUtils.formatSize(curSize) : "";
        }

        @Override
        public void onEditClick() {
            editCurrentAlbum();
        }
    };

    public final AlbumPreviewTopBar.AlbumPreviewTopBarCallback topBarCallback = new AlbumPreviewTopBar.AlbumPreviewTopBarCallback() {
        @Override
        public void onBackClick() {
            onBackPressed();
        }

        // Deselecting is always allowed. Selecting first has to pass canProceed, then a file
        // existence check, and for videos an asynchronous size check whose observed value decides
        // whether the toggle happens.
        @Override
        public void onSelectClick() {
            Album album = viewModel.getAlbumAt(viewModel.getCurrentPosition());
            if (album == null) {
                return;
            }
            if (!album.isSelected()) {
                if (!viewModel.canProceed(AlbumPreviewActivity.this, album)) {
                    return;
                }
                if (!viewModel.isFileAvailable(album)) {
                    ToastUtils2.show(AlbumPreviewActivity.this, getString(R.string.cx_gallery_file_not_exist));
                    return;
                }

                if (album.getMediaMineType().isVideo()) {
                    // The size check returns LiveData, so the toggle or the size-limit toast
                    // happens when that value arrives, not during the click.
                    viewModel.checkSizeLimit(album).observe(AlbumPreviewActivity.this, vali -> {
                        if (Boolean.TRUE == vali) {
                            viewModel.toggleSelect(album);
                        } else {
                            ToastUtils2.show(AlbumPreviewActivity.this, getString(R.string.cx_gallery_file_size_exceeds_limit));
                        }
                    });
                } else {
                    viewModel.toggleSelect(album);
                }
            } else {
                viewModel.toggleSelect(album);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (editHandler != null) {
            if (editHandler.onActivityResult(requestCode, resultCode, data)) {

            }
        }
    }

    @Override
    public void onBackPressed() {
        // The cancel result is reported before the superclass finishes the activity.
        viewModel.notifyResult(0);
        super.onBackPressed();
    }

    private void initFromIntent() {
        AlbumOptions options = getIntent().getParcelableExtra("options");
        // The config is taken from TransferData using the "dataId" tag. If the options are missing
        // or the object is not an AlbumConfig, setup stops and the pager gets no adapter or
        // observers.
        Object object = TransferData.take(getIntent().getStringExtra("dataId"));
        if (options == null || !(object instanceof AlbumConfig)) {
            return;
        }

        viewModel.setup(options, (AlbumConfig) object);

        // Needs topBar and bottomBar, so bindViews must run before this method.
        layoutHelper = new ViewSlideAnimator(topBar.getContentView(), bottomBar);
        bottomBar.setSupportChooseOriginal(options.supportChooseOriginal);
        // The gallery strip is shown only when the view model reports preselected albums.
        bottomBar.setBottomGalleryVisibleState(viewModel.hasPreselectedAlbums());
        pagerAdapter = new AlbumPreviewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        observeViewModel();
        loadAlbums();
    }

    private void loadAlbums() {
        viewModel.loadAlbums();
    }

    private void bindViews() {
        viewPager = findViewById(R.id.vp_preview);
        topBar = findViewById(R.id.topBar);
        bottomBar = findViewById(R.id.bottomBar);

        topBar.setTopBarCallback(topBarCallback);
        bottomBar.setBottomBarCallback(bottomBarCallback);
        bottomBar.getBottomGallery().setOnItemClickListener(bottomGalleryClickListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * The tag becomes the "dataId" extra, and the caller must have stored an AlbumConfig in
     * TransferData under that tag beforehand.
     */
    public static void launch(Context context, AlbumOptions options, String tag) {
        Intent intent = new Intent(context, AlbumPreviewActivity.class);
        intent.putExtra("options", options);
        intent.putExtra("dataId", tag);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Performance tracing starts before any other setup so that the whole creation is
        // measured.
        NBSTraceEngine.startTracing(AlbumPreviewActivity.class.getName());//性能监控
        Window window = getWindow();
        // From Android M onward the content is laid out behind the system bars, which goes
        // together with the transparent base status bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        window.setNavigationBarColor(Color.BLACK);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cx_gallery_activity_album_preview);

        // The view model comes from ViewModelProviders and is scoped to this activity, so its
        // state survives configuration changes.
        viewModel = ViewModelProviders.of(this).get(AlbumPreviewViewModel.class);
        bindViews();
        initFromIntent();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AlbumPreviewActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AlbumPreviewActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AlbumPreviewActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AlbumPreviewActivity.class.getName());
        super.onStop();
    }

    /**
     * Called by the page fragments on a tap, and toggles the slide animator built over the top and
     * bottom bars.
     */
    @Override
    public void onPreviewReady() {
        layoutHelper.toggle();
    }

    @Override
    public void setStatusBarColor() {
        // While protection is active, the protection level is passed along with the base color.
        if (AppLifecycleManager.getInstance().isProtectionActive()) {
            StatusBarUtil.setStatusBarColor(getWindow(), AppLifecycleManager.getInstance().getProtectionLevel(), getBaseStatusBarColor(), false);
        } else {
            StatusBarUtil.setStatusBarColor(getWindow(), getBaseStatusBarColor(), false);
        }
    }

    @Override
    public int getBaseStatusBarColor() {
        return Color.TRANSPARENT;
    }
}
