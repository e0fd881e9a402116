/*
 * Lists the current account's offline chapters for one course, reading them from the chapter
 * database on every resume into one list that the adapter and both row listeners share. Tapping a
 * chapter whose stored status equals the COMPLETED ordinal starts local replay with its path and
 * ids. Swiping a row offers a delete, which removes the row, its files and its database record,
 * and also the course record once no chapter of that course remains. initViews must run in
 * onCreate before onResume, because loadChapters notifies the adapter created there. The
 * free-space label is refreshed whenever the empty state is.
 */
package com.elnoren.mobile.rklive;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.android.util.StorageUnit;
import com.liulishuo.okdownload.StatusUtil;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.util.StorageUtils;
import app.base.lifecycle.BaseActivity;
import app.main.live.rk.ChapterAdapter;
import app.course.ChapterDbHelper;
import app.course.CourseDbHelper;
import app.course.LiveLauncher;
import app.util2.ToastUtils2;
import app.util2.DensityUtils;
import app.file.util.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class RkOffLineDownloadChapterActivity extends BaseActivity {
    public CToolbar toolbar;
    public TextView remainingSpaceView;
    public SwipeRecyclerView chapterListView;
    /**
     * Read from the launching intent's "courseId" extra, 0 when absent, and used in the load
     * filter and replay params.
     */
    public int courseId;
    public ChapterAdapter adapter;
    /**
     * Single backing list handed to the adapter by reference, so row positions index it directly;
     * it is changed in place and then the adapter is notified.
     */
    public final List<RkChapterEntity> chapters = new ArrayList<>();
    public TextView emptyView;
    /**
     * Reused only to measure the delete title's pixel width in createMenuItem.
     */
    public final Paint textPaint = new Paint();
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(RkOffLineDownloadChapterActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rk_download_course);
        // Runs after setContentView because every findViewById below needs the inflated layout.
        setupViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void setupViews() {
        initViews();
        setupToolbarActions();
    }

    private void initViews() {
        courseId = getIntent().getIntExtra("courseId", 0);
        toolbar = findViewById(R.id.title_bar);
        toolbar.setTitle(R.string.cc_download_course);
        remainingSpaceView = findViewById(R.id.remaining_space);
        // remainingSpaceView is assigned just above, since updateRemainingSpace writes to it.
        updateRemainingSpace();
        emptyView = findViewById(R.id.empty_view);
        // Hidden until the first loadChapters in onResume decides between the list and the empty
        // view.
        emptyView.setVisibility(View.GONE);
        chapterListView = findViewById(R.id.chapter_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        chapterListView.setLayoutManager(layoutManager);
        // Every row, whatever its viewType, gets one delete item on its right side.
        chapterListView.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                SwipeMenuItem deleteItem = createMenuItem(getString(R.string.common_delete), getResources().getColor(R.color.common_delete));
                rightMenu.addMenuItem(deleteItem);
            }
        });
        chapterListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int adapterPosition) {
                // Taps that isFastClick reports inside its 2000 ms window are dropped, so one
                // chapter is not launched twice.
                if (CommonUtils.isFastClick(2000L)) {
                    return;
                }
                RkChapterEntity chapter = chapters.get(adapterPosition);
                // Unfinished chapters only show a toast; the replay below is reached only for the
                // COMPLETED status.
                if (chapter.getDownloadStatus() != StatusUtil.Status.COMPLETED.ordinal()) {
                    ToastUtils2.showToast(RkOffLineDownloadChapterActivity.this, R.string.cc_download_undone);
                    return;
                }

                Rk46LocalParams params = new Rk46LocalParams();
                params.setCourseId(courseId + "");
                params.setChapterId(chapter.getId() + "");
                params.setFilePath(chapter.getFilePath());
                params.setCourseName(chapter.getCourseName());
                params.setSubRoomId(chapter.getSubRoomId());
                LiveLauncher.startLocalReplay(RkOffLineDownloadChapterActivity.this, params);
            }
        });
        // The field initializer runs when the activity is constructed, before onCreate, so this
        // listener is already non-null here.
        chapterListView.setOnItemMenuClickListener(menuItemClickListener);
        adapter = new ChapterAdapter(chapters);
        chapterListView.setAdapter(adapter);
    }

    /**
     * Width is the title's measured width at 16 sp plus 24 dp of padding; for example, a 64 px
     * title with 24 dp at 48 px gives a 112 px item.
     */
    private SwipeMenuItem createMenuItem(String title, int backgroundColor) {
        // Sets the paint size first so measureText uses the same 16 the item text is given.
        textPaint.setTextSize(DensityUtils.spToPx(RkOffLineDownloadChapterActivity.this, 16));
        int width = (int) textPaint.measureText(title) + DensityUtils.dpToPx(RkOffLineDownloadChapterActivity.this, 24);
        return new SwipeMenuItem(RkOffLineDownloadChapterActivity.this).setBackgroundColor(backgroundColor)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Removes the swiped chapter from the list, then deletes its files and database row, and drops
     * the course row when the course has no chapters left.
     */
    public OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge swipeMenuBridge, int adapterPosition) {
            RkChapterEntity chapter = chapters.get(adapterPosition);
            // Shadows the field with the chapter's own course id, which the delete and the
            // follow-up query use.
            int courseId = chapter.getCourseId();
            // Removes by object rather than by position, then refreshes the list and empty view
            // before the slower file and database work.
            chapters.remove(chapter);
            adapter.notifyDataSetChanged();
            refreshEmptyState();
            // With a null or empty path both file deletes are skipped; otherwise the ".zip"
            // archive beside the path and the folder at the path are removed.
            if (!TextUtils.isEmpty(chapter.getFilePath())) {
                FileUtils2.deleteFileOrDir(new File(chapter.getFilePath() + ".zip"));//删除zip源文件
                FileUtils2.deleteFileOrDir(new File(chapter.getFilePath()));//删除已下载的文件夹
            }
            ChapterDbHelper.getInstance(RkOffLineDownloadChapterActivity.this).deleteChapter(AccountManager.getInstance().getCurrentAccount().getPuid(), "" + chapter.getCourseId(), "" + chapter.getId());
            String filter = "puid=" + AccountManager.getInstance().getCurrentAccount().getPuid() + " and course_id=" + courseId;
            // Unlike loadChapters, this filter has no download or unzip status terms, so any
            // remaining chapter of the course, finished or not, keeps the course row.
            List<RkChapterEntity> mChapterList = ChapterDbHelper.getInstance(RkOffLineDownloadChapterActivity.this).queryChapters(filter);
            // A null result counts the same as an empty one.
            if (mChapterList == null || mChapterList.isEmpty()) {
                CourseDbHelper.getInstance(RkOffLineDownloadChapterActivity.this).deleteCourse(AccountManager.getInstance().getCurrentAccount().getPuid(), String.valueOf(courseId));
            }

            swipeMenuBridge.closeMenu();
        }
    };

    /**
     * Shows the empty view in place of the list when no chapters remain and the reverse otherwise,
     * then refreshes free space, since a delete may have freed storage.
     */
    private void refreshEmptyState() {
        if (chapters.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            chapterListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            chapterListView.setVisibility(View.VISIBLE);
        }
        updateRemainingSpace();
    }

    private void updateRemainingSpace() {
        // Available storage in bytes converted to gigabytes as a float, turned into text and shown
        // with a "G" suffix after the label.
        String unitStr = StorageUnit.BYTES.toGigabytesF(StorageUtils.getAvailableStorageSize(this)) + "";
        remainingSpaceView.setText(getResources().getString(R.string.cc_current_space) + unitStr + "G");
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(RkOffLineDownloadChapterActivity.class.getName());
        super.onResume();
        // Reloaded on every resume so chapters changed while this screen was hidden show up on
        // return.
        loadChapters();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Keeps rows for the current account and course with download_status 2 and unzip_status 1,
     * sorted by chapter_index, and replaces the list contents in place so the adapter's reference
     * stays valid.
     */
    private void loadChapters() {
        String filter = "puid=" + AccountManager.getInstance().getCurrentAccount().getPuid() + " and course_id=" + courseId
                + " and download_status=2 and unzip_status=1";
        List<RkChapterEntity> list = ChapterDbHelper.getInstance(this).queryChapters(filter, "chapter_index");
        chapters.clear();
        chapters.addAll(list);
        adapter.notifyDataSetChanged();
        refreshEmptyState();
    }

    private void setupToolbarActions() {
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View v) {
                // Only the toolbar's left action closes the screen; other actions are ignored.
                if (v == RkOffLineDownloadChapterActivity.this.toolbar.getLeftAction()) {
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The trace hooks here and in onStart and onStop bracket the super call of each lifecycle
        // step.
        NBSAppInstrumentation.activityRestartBeginIns(RkOffLineDownloadChapterActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(RkOffLineDownloadChapterActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RkOffLineDownloadChapterActivity.class.getName());
        super.onStop();
    }
}
