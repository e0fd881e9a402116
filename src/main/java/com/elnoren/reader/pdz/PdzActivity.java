/*
 * Runs a paged book reader in a RecyclerView, opening a book from a file URI, an online-book extra
 * or a local-book extra, and only after write-storage permission is granted. onCreate builds the
 * book, note and bookmark view models from one factory created around a new BookContext.
 * doOnCreate then reads the intent, builds the views, starts the orientation and brightness
 * helpers, binds the LiveData observers, wires the listeners and finally asks the book view model
 * to load. Load, page, catalog, note and bookmark results return through the observers, which
 * restore the reading record, refresh pages near the visible window, chain neighbour prefetches
 * and keep the drawer menu and the top-bar bookmark flag in sync. The current page index stored in
 * the BookContext is shared by scrolling, bookmarking, note refresh, jumps and the read record
 * saved on pause.
 */
package com.elnoren.reader.pdz;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.BookNote;
import com.elnoren.reader.pdz.booknote.widget.NotePanelView;
import com.elnoren.reader.pdz.viewmodel.BookMarkViewModel;
import com.elnoren.reader.pdz.viewmodel.BookNoteViewModel;
import com.elnoren.reader.pdz.viewmodel.BookViewModel;
import com.elnoren.reader.pdz.widget.BookBottomToolbarLayout;
import com.elnoren.reader.pdz.widget.BookMenuView;
import com.elnoren.reader.pdz.widget.BookTopToolbarLayout;
import com.elnoren.reader.pdz.widget.PageRecyclerView;
import com.elnoren.reader.statistics.StatisticsTimer;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.router.reader.bean.CBookOnline;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.base.lifecycle.ActivityStateListener;
import app.base.lifecycle.AppLifecycleManager;
import app.util2.Logger2;
import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import app.common.reader.core.PageAdapter;
import app.common.reader.core.PageListener;
import app.common.reader.core.PageOrientationListener;
import app.common.reader.core.StudyLauncher;
import app.common.reader.core.dialog.JumpPageDialog;
import app.common.reader.core.dialog.ReadProgressDialog;
import app.common.reader.core.dialog.SettingDialog;
import app.common.reader.core.model.BookContext;
import app.common.reader.core.model.BookMark;
import app.common.reader.core.model.CatalogInfo;
import app.common.reader.core.model.CatalogItem;
import app.common.reader.core.model.PageInfo;
import app.common.reader.core.model.UriPathResolver;
import app.common.reader.core.note.config.NoteConfig;
import note.shape.AbstractNoteShape;
import app.common.reader.core.result.LoadResult;
import app.common.reader.core.util.BarController;
import app.common.reader.core.util.BrightnessUtils;
import app.common.reader.core.util.ImageUrlUtils;
import app.module.reader.core.util.PageTypeFormatter;
import app.common.reader.core.util.ReaderEnv;
import app.common.reader.core.util.ScreenHelper;
import app.common.reader.core.vm.factory.ViewModelFactory;
import app.common.reader.utils.ScreenUtils;
import app.common.reader.utils.ToastUtil;
import app.common.reader.utils.UriUtils;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

@NBSInstrumented
public class PdzActivity extends AppCompatActivity implements PageOrientationListener.OrientationCallback {

    /**
     * Log tag used for load-failure errors and page-load traces.
     */
    public static final String TAG = PdzActivity.class.getSimpleName();
    /**
     * Set by loadBookFromIntent whenever the intent carries a data URI, and passed unchanged to
     * bookViewModel.loadBook.
     */
    public boolean fromUri; //标识文件是否从外部点击打开的
    public DrawerLayout drawerLayout;
    public BookMenuView menuView;
    public BookTopToolbarLayout topToolbar;
    public BookBottomToolbarLayout bottomToolbar;
    public NotePanelView notePanel;
    /**
     * Shows and hides the top and bottom toolbars together; built in initViews around both toolbar
     * views.
     */
    public BarController barController;
    public PageRecyclerView pageRecyclerView;
    /**
     * Must be re-read after every setPageLayoutManager call, because the recycler may then hold a
     * different manager; onOrientationChanged does this.
     */
    public LinearLayoutManager layoutManager;
    public PageAdapter pageAdapter;
    public BookViewModel bookViewModel;
    public BookNoteViewModel noteViewModel;
    public BookMarkViewModel markViewModel;
    public PageOrientationListener orientationListener;
    public ScreenHelper screenHelper;
    /**
     * Main-thread handler that carries the 300 ms delayed scale checks; its pending runnables are
     * cleared in onDestroy.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reading mode, either 1 or 0: in mode 1 taps on regions 1 and 2 turn pages and the current
     * index is set when scrolling stops, while in mode 0 the index follows every scroll and the
     * scale is fitted to the display width.
     */
    public int orientation = 1;

    /**
     * Re-applies the saved brightness when the screen helper reports TRUE; null and FALSE are
     * ignored.
     */
    public final Observer<Boolean> brightnessObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean isOpen) {
            if (isOpen == Boolean.TRUE) {
                int brightness = bookViewModel.getReadSetting().getBrightness();
                setBrightness(brightness);
            }
        }
    };

    /**
     * Each timer tick records read event 2; the null check makes a tick that arrives while no view
     * model exists do nothing.
     */
    public StatisticsTimer.Callback timerListener = new StatisticsTimer.Callback() {
        @Override
        public void onTick() {
            if (bookViewModel != null)
                bookViewModel.recordReadEvent(2);
        }
    };

    /**
     * Foreground records event 1 and restarts the timer, background records event 0 and stops it,
     * so reading time is counted only while the app is in front.
     */
    public ActivityStateListener appStateListener = new ActivityStateListener() {
        @Override
        public void onAppForeground(Activity activity) {
            //app切换到前台
            bookViewModel.recordReadEvent(1);
            StatisticsTimer.getInstance().start();
        }

        @Override
        public void onAppBackground(Activity activity) {
            //app切换到后台
            bookViewModel.recordReadEvent(0);
            StatisticsTimer.getInstance().stop();
        }

        @Override
        public void onActivityChanged(Activity activity) {

        }
    };

    /**
     * On success the saved reading record is mapped to a list position, the current index is set
     * before scrolling and notifying so bound pages see it, then the title, tip, notes and
     * bookmarks are refreshed. Cancel closes quietly; an error is logged, shown as a toast, and
     * closes the screen.
     */
    public Observer<LoadResult<?>> bookLoadObserver = new Observer<LoadResult<?>>() {
        @Override
        public void onChanged(@Nullable LoadResult result) {
            if (result.isSuccess()) {
                //获取阅读记录
                BookMark record = markViewModel.getReadRecord();
                // Example: if the record's page type and number are not in the page list,
                // findPosition returns a negative value and reading starts from getFirstPosition
                // instead.
                int pagePos = bookViewModel.findPosition(record.getPageType(), record.getPageNo());
                if (pagePos < 0) pagePos = bookViewModel.getFirstPosition();
                bookViewModel.setCurrentPosition(pagePos);
                pageRecyclerView.scrollToPosition(pagePos);
                pageAdapter.notifyDataSetChanged();
                updateTitleAndType();
                updateReadTip();
                bookViewModel.onBookLoaded();
                noteViewModel.loadNotes();
                markViewModel.loadBookMarks();

                // The reading timer starts only here, so the time spent loading is not counted.
                StatisticsTimer.getInstance().start();
            } else if (result.isCanceled()) {
                finish();
            } else if (result.isError()) {
                Logger2.logError(TAG, String.valueOf(result.getError()));
                ToastUtils2.show(PdzActivity.this, "打开失败!");
                finish();
            }
        }
    };

    /**
     * A successful catalog result carries a CatalogInfo for the drawer menu; any other state is
     * ignored.
     */
    public Observer<LoadResult<?>> chapterObserver = new Observer<LoadResult<?>>() {
        @Override
        public void onChanged(@Nullable LoadResult result) {
            if (result.isSuccess()) {
                menuView.setCatalog((CatalogInfo) result.getData());
            }
        }
    };

    /**
     * Fires when one page finishes loading; if it is the current page the bars are hidden so the
     * page is not covered.
     */
    public Observer<LoadResult<PageInfo>> pageChangedObserver = new Observer<LoadResult<PageInfo>>() {
        @Override
        public void onChanged(@Nullable final LoadResult<PageInfo> result) {
            int currentPos = getCurrentPosition();
            final int pageIndex = bookViewModel.findPagePosition(result.getData());
            if (pageIndex == currentPos) {
                dismissBars();
            }

            // Only pages within one slot of the visible window are rebound. Example: with items 4
            // to 5 visible, pages 3 to 6 are refreshed and page 8 is not.
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            // first is negative when nothing is laid out yet, and in that case nothing is
            // refreshed.
            if (first >= 0 && pageIndex >= first - 1 && pageIndex <= last + 1) {
                // Posted so the item change runs after the current layout pass instead of inside
                // the observer call.
                pageRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        pageAdapter.notifyItemChanged(pageIndex);
                    }
                });
            }

            // Each finished load triggers the next prefetch step, so the current page and its
            // neighbours load one after another.
            prefetchNearbyPages();
        }
    };

    /**
     * Sends a payload update so the adapter can apply a new scale to one page; null or negative
     * indices are ignored.
     */
    public Observer<Integer> pageScaleObserver = new Observer<Integer>() {
        @Override
        public void onChanged(@Nullable final Integer pageIndex) {
            if (pageIndex == null || pageIndex < 0) return;
            pageRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    pageAdapter.notifyItemChanged(pageIndex, "refresh_page_scale");
                }
            });
        }
    };

    /**
     * Replaces the drawer's note list with the loaded notes.
     */
    public Observer<List<BookNote>> notesObserver = new Observer<List<BookNote>>() {
        @Override
        public void onChanged(@Nullable List<BookNote> bookNotes) {
            menuView.setNotes(bookNotes);
        }
    };

    /**
     * The note view model asks for a page to be refreshed; refreshNoteAt then acts only if that
     * page is near the current one.
     */
    public Observer<Integer> pageIndexObserver = new Observer<Integer>() {
        @Override
        public void onChanged(@Nullable Integer pageIndex) {
            if(pageIndex !=null && pageIndex>=0)
                refreshNoteAt(pageIndex);
        }
    };

    /**
     * Shared by both the notes-changed and notes-synced streams; only TRUE reloads the menu from
     * the view model's note list.
     */
    public Observer<Boolean> menuRefreshObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean refresh) {
            if (Boolean.TRUE == refresh) {
                menuView.setNotes(noteViewModel.getNotes());
            }
        }
    };

    /**
     * Removes the note at the same index from the view model list and from the menu, which keeps
     * the two lists aligned.
     */
    public Observer<BookNote> noteDeletedObserver = new Observer<BookNote>() {
        @Override
        public void onChanged(@Nullable BookNote bookNote) {
            int pos = noteViewModel.findNote(bookNote);
            if (pos >= 0) {
                noteViewModel.getNotes().remove(pos);
                menuView.removeNote(pos);
                int currentPage = getCurrentPosition();
                int pageIndex = bookViewModel.findPosition(bookNote.getPageType(), bookNote.getPageNo());
                // Page shapes are cleared only when the note's page is within one of the current
                // page. Example: current 10 and note on page 12 means nothing is cleared here.
                if (pageIndex >= currentPage - 1 && pageIndex <= currentPage + 1) {
                    bookViewModel.getPages().get(pageIndex).getData().clearNotes();
                    pageAdapter.notifyItemChanged(pageIndex, "delete_notes");
                }
            }
        }
    };

    /**
     * The bookmark flag is worked out for the last visible item, the same page that
     * showCatalogDrawer uses.
     */
    public Observer<List<BookMark>> bookmarksObserver = new Observer<List<BookMark>>() {
        @Override
        public void onChanged(@Nullable List<BookMark> bookMarks) {
            menuView.setBookMarks(bookMarks);
            int pagePos = layoutManager.findLastVisibleItemPosition();
            updateMarkingState(pagePos);
        }
    };

    /**
     * Action -1 leaves note editing; any other action selects that tool with the same colour and
     * stroke width that enterNoteMode uses.
     */
    public NotePanelView.OnNotePanelClickListener notePanelListener = new NotePanelView.OnNotePanelClickListener() {
        @Override
        public void onToolSelected(int action) {
            NoteConfig config = bookViewModel.getNoteConfig();
            // Cancel order: drop the edit in the view model, hide the panel, turn edit mode off,
            // tell the current page to discard its edit, then bring the bars back.
            if (action == -1) {
                noteViewModel.cancelEdit();
                notePanel.hide();
                config.setEditMode(false);
                pageAdapter.notifyItemChanged(bookViewModel.getBookContext().getCurrentIndex(), "cancel_note_edit");
                refreshBarsAndReadTip();
            } else {
                config.setEditMode(true);
                config.tool = action;
                config.color = -2147483393;
                config.strokeWidth = 5;
            }
        }
    };

    /**
     * The more button shows a menu only when the local book has non-empty extras; otherwise it
     * hands the file to another app straight away.
     */
    public BookTopToolbarLayout.OnPdgTopbarClickListener topBarListener = new BookTopToolbarLayout.OnPdgTopbarClickListener() {
        @Override
        public void onBookmarkClick() {
            toggleBookmarkAt();
        }

        @Override
        public void onBackClick() {
            PdzActivity.this.onBackPressed();
        }

        @Override
        public void onMoreClick(CToolbar view) {
            CBook book = bookViewModel.getBookContext().getCBook();
            if(book != null && StringUtils2.isNotEmpty(book.getExtras())) {
                showMoreMenu(view, book);
            }else {
                openInExternalApp();
            }
        }
    };

    public BookBottomToolbarLayout.OnPdgBottombarClickListener bottomBarListener = new BookBottomToolbarLayout.OnPdgBottombarClickListener() {
        @Override
        public void onCatalogClick() {
            showCatalogDrawer();
        }

        @Override
        public void onNoteClick() {
            enterNoteMode();
        }

        @Override
        public void onSettingClick() {
            showSettingDialog();
        }

        @Override
        public void onProgressClick() {
            showProgressDialog();
        }
    };

    /**
     * Each drawer entry becomes a PageInfo of its page type and number; the jump happens first and
     * then the drawer is closed.
     */
    public BookMenuView.OnMenuItemClickListener menuListener = new BookMenuView.OnMenuItemClickListener() {
        private void jumpAndClose(int pageType, int pageNo) {
            PageInfo bookRecord = new PageInfo();
            bookRecord.setPageType(pageType);
            bookRecord.setPageNo(pageNo);
            jumpToPage(bookRecord);
            drawerLayout.closeDrawer(menuView);
        }

        @Override
        public void onNoteClick(BookNote bookNote) {
            jumpAndClose(bookNote.getPageType(), bookNote.getPageNo());
        }

        @Override
        public void onBookMarkClick(BookMark bookMark) {
            jumpAndClose(bookMark.getPageType(), bookMark.getPageNo());
        }

        // The bookmark is removed by the index that findBookMark returns; the top-bar flag is
        // cleared only if the removed mark is on the last visible page.
        @Override
        public void onBookMarkDelete(BookMark bookMark) {
            int position = layoutManager.findLastVisibleItemPosition();
            final PageInfo page = bookViewModel.getPages().get(position).getData();
            int flag = markViewModel.findBookMark(bookMark);
            markViewModel.removeBookMark(flag);
            if (page.getPageType() == bookMark.getPageType() && page.getPageNo() == bookMark.getPageNo()) {
                topToolbar.setMarking(false);
            }
        }

        @Override
        public void onNoteDelete(BookNote bookNote) {
            noteViewModel.deleteNote(bookNote);
        }

        @Override
        public void onCatalogClick(CatalogItem chapter) {
            jumpAndClose(chapter.getPageType(), chapter.getPageNo());
        }
    };

    /**
     * Marks the activity result as cancelled whenever back is pressed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    /**
     * Callbacks from the page adapter that hand binding, loading, note shapes, scale and taps to
     * the view models and to this screen.
     */
    public PageListener pageListener = new StudyLauncher() {

        // Last scale reported, so repeated reports of the same value schedule nothing.
        public float lastScale = 0;

        // Gives the view model the bound position together with the current position.
        @Override
        public void onPageBound(LoadResult<PageInfo> result, int position) {
            bookViewModel.updatePage(position, getCurrentPosition());
        }

        @Override
        public void onLoadNotes(LoadResult<PageInfo> result, int position) {
            noteViewModel.loadPageNotes(result, position);
        }

        @Override
        public void onLoadPage(LoadResult<PageInfo> result, int position) {
            loadPageData(result, position);
        }

        // Each new scale schedules a check 300 ms later that acts only if the scale still equals
        // the resolver's scale. Example: 1.0, 1.2 and 1.5 in quick order leave only the 1.5 check
        // acting, which refreshes neighbours page-1 and page+1 when needed and stores the page
        // scale.
        @Override
        public void onPageScaleChanged(final int page, final float scale) {
            if (lastScale == scale) return;
            lastScale = scale;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (scale == UriPathResolver.getInstance().getScale()) {
                        if (bookViewModel.needRefresh(page - 1)) {
                            pageAdapter.notifyItemChanged(page - 1);
                        }
                        if (bookViewModel.needRefresh(page + 1)) {
                            pageAdapter.notifyItemChanged(page + 1);
                        }
                        bookViewModel.setPageScale(page, scale);
                    }
                }
            }, 300);
        }

        @Override
        public void onNoteShapeCreated(AbstractNoteShape shape) {
            noteViewModel.addShape(shape);
        }

        @Override
        public void onHideBarsRequested() {
            dismissBars();
        }

        @Override
        public void onNoteShapeDeleted(AbstractNoteShape shape) {
            noteViewModel.removeShape(shape);
        }

        // In mode 1 a tap in region 1 or 2 hides the bars and turns the page back or forward; any
        // other tap, or any tap in mode 0, toggles the bars and refreshes the tip.
        @Override
        public void onPageClick(int pos, int region) {
            if (orientation == 1) {
                if (region == 1) {
                    dismissBars();
                    scrollToPrevPage();
                    return;
                } else if (region == 2) {
                    dismissBars();
                    scrollToNextPage();
                    return;
                }
            }
            barController.toggleBars();
            updateReadTip();
        }

        @Override
        public void onNoteShapeUpdated(AbstractNoteShape shape) {
            noteViewModel.updateShape(shape);
        }
    };

    /**
     * On idle in mode 1 the last visible item becomes current and its bookmark flag and notes are
     * refreshed; mode 0 reuses the index that onScrolled already keeps. A drag hides the bars.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (orientation == 1) {
                    int last = layoutManager.findLastVisibleItemPosition();
                    if (last >= 0) {
                        bookViewModel.setCurrentPosition(last);
                        updateMarkingState(last);
                        refreshNoteAt(last);
                    }
                } else {
                    updateMarkingState(getCurrentPosition());
                    refreshNoteAt(getCurrentPosition());
                }
            }else if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                dismissBars();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // In mode 0 the current index follows the last visible item on every scroll step.
            if(orientation == 0){
                int last = layoutManager.findLastVisibleItemPosition();
                if (last >= 0) {
                    bookViewModel.setCurrentPosition(last);
                }
            }
        }
    };

    /**
     * Fills the BookContext from the intent: the home folder falls back to the default when the
     * extra is empty, and a fresh unique id and offline state are set before the source is chosen.
     */
    private void loadBookFromIntent() {
        BookContext bookInfo = bookViewModel.getBookContext();
        Intent intent = getIntent();
        String homeFolder = intent.getStringExtra("homeFolder");
        bookInfo.setHomeFolder(TextUtils.isEmpty(homeFolder) ? ReaderEnv.getDefaultHomeFolder() : new File(homeFolder));
        bookInfo.setUserName(intent.getStringExtra("extra_user_name"));
        bookInfo.setUniqueId(ReaderEnv.newUniqueId());
        bookInfo.setOnline(false);

        Uri uri = intent.getData();
        fromUri = (uri != null);
        // URI opens store only the path of file-scheme URIs; any other scheme leaves the path
        // empty before the format check.
        if (uri != null) {//外部点击打开的文件
            Book bookInfoRecord = bookInfo.getBook();
            bookInfoRecord.setUniqueId(ReaderEnv.newUniqueId() + "");
            String path = "";

            if(UriUtils.isFileUri(uri)) {
                path = uri.getPath();
            }

            bookInfoRecord.setBookPath(path);
            // Fixed read-from and source values mark books opened through a URI.
            bookInfoRecord.setReadFrom(0);
            bookInfoRecord.setSource(2);

            if (!PageTypeFormatter.isSupported(bookInfoRecord.getBookPath())) {
                ToastUtils2.showRes(this, R.string.lib_reader_not_support_book_format);
                finish();
            }
        } else {
            // The online extra takes priority over the local one, and its own user name replaces
            // the intent's.
            CBookOnline cBookOnline = intent.getParcelableExtra("cBookonline");
            if (cBookOnline != null) {//在线书籍
                bookInfo.setBookOnline(cBookOnline);
                bookInfo.setOnline(true);
                bookInfo.setUserName(bookInfo.getBookOnline().getExtraUserName());
            } else {
                // A local book copies title, type, ids, path and source fields into the Book
                // record; a missing extra gives a parameter-error toast and closes the screen.
                CBook cBook = intent.getParcelableExtra("cBook");
                bookInfo.setCBook(cBook);
                if (cBook != null) {//本地书籍
                    Book bookInfoRecord = bookInfo.getBook();
                    bookInfoRecord.setTitle(cBook.getTitle());
                    bookInfoRecord.setBookType(PageTypeFormatter.getBookType(cBook));
                    bookInfoRecord.setUniqueId(ReaderEnv.newUniqueId() + "");
                    bookInfoRecord.setSsId(cBook.getSsid());
                    bookInfoRecord.setBookPath(cBook.getPath());
                    bookInfoRecord.setReadFrom(cBook.getReadFrom());
                    bookInfoRecord.setSource(cBook.getSource());
                    bookInfoRecord.setAnalysisExt(cBook.getAnalysisExt());

                    // An empty path shows a file-missing message and closes the screen.
                    if (TextUtils.isEmpty(bookInfoRecord.getBookPath())) {
                        ToastUtil.showMessage(this, R.string.lib_reader_file_not_exists);
                        finish();
                    }
                } else {
                    ToastUtil.showText(this, "参数错误");
                    finish();
                }
            }
        }
    }

    /**
     * Must run before bindObservers, since that reads screenHelper's LiveData; orientation
     * tracking is turned on only if the device can detect it.
     */
    private void initSystemSettings() {
        orientationListener = new PageOrientationListener(this);
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }

        int brightness = bookViewModel.getReadSetting().getBrightness();
        setBrightness(brightness);

        screenHelper = new ScreenHelper();
        screenHelper.start();
    }

    /**
     * Negative values leave brightness unchanged; 0 to 255 is scaled to 0 to 1, for example 128
     * gives about 0.502.
     */
    private void setBrightness(int brightness) {
        if (brightness >= 0) {
            BrightnessUtils.setBrightness(this, brightness / 255f);
        }
    }

    /**
     * Position 0 has no previous page, so nothing scrolls.
     */
    private void scrollToPrevPage() {
        int position = getCurrentPosition();
        if (position > 0 && position < bookViewModel.getPages().size()) {
            pageRecyclerView.smoothScrollToPosition(position-1);
        }
    }

    /**
     * Example: with 10 pages, position 9 is the last page, so nothing scrolls.
     */
    private void scrollToNextPage() {
        int position = getCurrentPosition();
        if (position >= 0 && position < bookViewModel.getPages().size() - 1) {
            pageRecyclerView.smoothScrollToPosition(position+1);
        }
    }

    /**
     * Acts only within one of the BookContext index. A loaded page that still needs notes asks the
     * note view model; otherwise a page whose note data is not yet loaded gets a refresh_note
     * payload.
     */
    private void refreshNoteAt(int pageIndex) {
        int current = bookViewModel.getBookContext().getCurrentIndex();
        if (pageIndex >= current - 1 && pageIndex <= current + 1) {
            PageInfo page = bookViewModel.getPages().get(pageIndex).getData();
            if (page != null && page.isLoaded()) {
                if (page.needLoadNotes()) {
                    noteViewModel.loadPageNotes(bookViewModel.getPages().get(pageIndex), pageIndex);
                } else {
                    boolean isLoadNoteData = page.isNoteDataLoaded();
                    if (!isLoadNoteData)
                        pageAdapter.notifyItemChanged(pageIndex, "refresh_note");
                }
            }
        }
    }

    //其他应用打开
    private void openInExternalApp() {
        // Newer platforms get a content URI from the reader callback along with a read grant;
        // older ones use a file URI. The type is always application/pdf, and any throwable, such
        // as no app handling it, is only printed.
        String filePath = "";
        try {
            Book book = bookViewModel.getBookContext().getBook();
            filePath = book.getBookPath();
            File file = new File(filePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                uri = CReader.get().getCallback().getUriForFile(PdzActivity.this, file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/pdf");

            startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The tip is written only while the bottom bar is visible.
     */
    private void updateReadTip() {
        if (bottomToolbar.getVisibility() == View.VISIBLE) {
            bottomToolbar.setReadTip(bookViewModel.getBookContext());
        }
    }

    /**
     * Online books use the online name; local books set both the title and the book type.
     */
    private void updateTitleAndType() {
        if (bookViewModel.getBookContext().isOnline()) {
            topToolbar.setTitle(bookViewModel.getBookContext().getBookOnline().getBookName());
        } else {
            Book book = bookViewModel.getBookContext().getBook();
            topToolbar.setTitle(book.getTitle());
            topToolbar.setBookType(book.getBookType());
        }
    }

    /**
     * Saves the current page as the reading record with today's date; an empty page list or a
     * negative index saves nothing.
     */
    private void saveReadRecord() {
        int currentPos = getCurrentPosition();
        List<LoadResult<PageInfo>> pageList = bookViewModel.getPages();
        if (currentPos >= 0 && pageList.size() > 0) {
            PageInfo page = bookViewModel.getPages().get(currentPos).getData();
            BookMark record = new BookMark();
            record.bookId = bookViewModel.getBookContext().getBookId();
            // 取的是当天的日期
            record.date = DateFormat.format("yyyy-MM-dd", new Date()).toString();
            record.pageType = page.getPageType();
            record.pageNo = page.getPageNo();
            markViewModel.saveReadRecord(record);
        }
    }

    private void refreshBarsAndReadTip() {
        barController.showBars();
        updateReadTip();
    }

    /**
     * The dialog opens at the saved brightness, and only a changed value is applied and stored.
     */
    private void showSettingDialog() {
        SettingDialog dialog = new SettingDialog(this);
        dialog.setBrightness(bookViewModel.getReadSetting().getBrightness());
        dialog.setListener(new SettingDialog.Listener() {
            @Override
            public void onBrightnessChanged(int progress) {
                int previousBrightness = bookViewModel.getReadSetting().getBrightness();
                if (progress != previousBrightness) {
                    setBrightness(progress);
                    bookViewModel.getReadSetting().setBrightness(progress);
                }
            }
        });
        dialog.show();
    }

    /**
     * Opens the drawer and marks the last visible page in it, if one is laid out.
     */
    private void showCatalogDrawer() {
        drawerLayout.openDrawer(menuView, true);
        int position = layoutManager.findLastVisibleItemPosition();
        if (position >= 0) {
            final PageInfo page = bookViewModel.getPages().get(position).getData();
            menuView.setCurrentPage(page.getPageType(), page.getPageNo());
        }
    }

    /**
     * Hides the bars, shows the panel with tool 5 selected, and puts the shared note config into
     * edit mode with the same colour and width as the panel listener.
     */
    private void enterNoteMode() {
        dismissBars();
        notePanel.show();
        notePanel.setSelect(5);
        NoteConfig config = bookViewModel.getNoteConfig();
        config.setEditMode(true);
        config.tool = 5;
        config.color = -2147483393;
        config.strokeWidth = 5;
    }

    /**
     * Slider values are offsets from the book's start page. Example: start page 1 and value 0 give
     * page 1; while dragging only the tip text such as 1/200 changes, and on release a page of
     * type 6 is opened.
     */
    private void showProgressDialog() {
        final ReadProgressDialog progressDialog = new ReadProgressDialog(this);
        progressDialog.setBookContext(bookViewModel.getBookContext());
        progressDialog.setListener(new ReadProgressDialog.Listener() {
            @Override
            public void onProgressChanged(int value, boolean isStopTrack) {
                int pageNo = value + bookViewModel.getBookContext().getStartPage();
                if (isStopTrack) {
                    PageInfo page = new PageInfo();
                    page.setPageType(6);
                    page.setPageNo(pageNo);
                    jumpToPage(page);
                } else {
                    int pageTotal = bookViewModel.getBookContext().getPageCount();
                    bottomToolbar.setReadTip(String.format("%d/%d", pageNo, pageTotal));
                }
            }

            @Override
            public void onJumpClick() {
                // A typed page number is also opened as type 6, after which the progress dialog is
                // given the updated context.
                JumpPageDialog jumpDialog = new JumpPageDialog(PdzActivity.this);
                jumpDialog.setListener(new JumpPageDialog.Listener() {
                    @Override
                    public void onJump(int pageNo) {
                        PageInfo page = new PageInfo();
                        page.setPageType(6);
                        page.setPageNo(pageNo);
                        jumpToPage(page);
                        progressDialog.setBookContext(bookViewModel.getBookContext());
                    }
                });
                jumpDialog.show(bookViewModel.getBookContext());
            }
        });
        progressDialog.show();
    }

    /**
     * Every observer is tied to this activity's lifecycle. Notes-changed and notes-synced share
     * one observer; views and screenHelper must already exist.
     */
    private void bindObservers() {
        bookViewModel.getLoadState().observe(this, bookLoadObserver);
        bookViewModel.getCatalogData().observe(this, chapterObserver);
        bookViewModel.getPageLoaded().observe(this, pageChangedObserver);
        bookViewModel.getPageScale().observe(this, pageScaleObserver);
        noteViewModel.getNotesData().observe(this, notesObserver);
        noteViewModel.getDeletedNote().observe(this, noteDeletedObserver);
        noteViewModel.getRefreshPage().observe(this, pageIndexObserver);
        noteViewModel.getNotesChanged().observe(this, menuRefreshObserver);
        noteViewModel.getNotesSynced().observe(this, menuRefreshObserver);
        markViewModel.getBookMarksData().observe(this, bookmarksObserver);
        screenHelper.getChanged().observe(this, brightnessObserver);
    }

    /**
     * Order matters: the intent fills the context, the views and helpers are built, then observers
     * and listeners are attached, and only then does loading start.
     */
    private void doOnCreate() {
        loadBookFromIntent();
        initViews();
        initSystemSettings();
        bindObservers();
        initListener();
        loadBook();
    }

    private void loadBook() {
        bookViewModel.loadBook(fromUri);
    }

    /**
     * The drawer is locked closed so it opens only through showCatalogDrawer. The layout manager
     * is read only after setPageLayoutManager, and the adapter gets the view model's page list,
     * which later set and notify calls work on.
     */
    private void initViews() {
        drawerLayout = findViewById(R.id.pdg_container);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        menuView = findViewById(R.id.pdg_menu);
        menuView.setOrientation(orientation);
        topToolbar = findViewById(R.id.pdg_top_bar);
        bottomToolbar = findViewById(R.id.pdg_bottom_bar);
        barController = new BarController(this, topToolbar, bottomToolbar);
        notePanel = findViewById(R.id.pdg_note_panel);
        pageRecyclerView = findViewById(R.id.rvBookView);
        pageRecyclerView.setConfig(bookViewModel.getNoteConfig());
        pageRecyclerView.setHasFixedSize(true);
        // Keeps a view cache of one item, matching the one-page neighbourhood used for refreshes
        // and prefetch.
        pageRecyclerView.setItemViewCacheSize(1);
        pageRecyclerView.setup();
        pageRecyclerView.setPageLayoutManager(orientation);
        layoutManager = (LinearLayoutManager) pageRecyclerView.getLayoutManager();
        pageAdapter = new PageAdapter(this, bookViewModel.getPages());
        pageAdapter.setOrientation(orientation);
        pageAdapter.setNoteConfig(bookViewModel.getNoteConfig());
        pageRecyclerView.setAdapter(pageAdapter);
    }

    /**
     * The app-state listener added here is removed in onDestroy; the timer is registered with this
     * activity.
     */
    private void initListener() {
        orientationListener.setCallback(this);
        topToolbar.setOnPdgTopbarClickListener(topBarListener);
        bottomToolbar.setOnPdgBottombarClickListener(bottomBarListener);
        notePanel.setOnNotePanelClickListener(notePanelListener);
        menuView.setOnMenuItemClickListener(menuListener);
        pageRecyclerView.addOnScrollListener(scrollListener);
        pageAdapter.setPageListener(pageListener);
        AppLifecycleManager.getInstance().addActivityListener(appStateListener);
        StatisticsTimer.getInstance().register(this, timerListener);
    }

    /**
     * Out-of-range indices do nothing. An existing mark on the page is removed, and a dated one is
     * otherwise added; the top-bar flag and the drawer list are updated to match.
     */
    private void toggleBookmarkAt() {
        final int position = getCurrentPosition();
        //索引越界处理
        if (position < 0 || position > bookViewModel.getPages().size() - 1) {
            return;
        }

        final PageInfo page = bookViewModel.getPages().get(position).getData();
        BookMark record = new BookMark();
        record.bookId = bookViewModel.getBookContext().getBookId();
        // 取的是当天的日期
        record.date = DateFormat.format("yyyy-MM-dd", new Date()).toString();
        record.pageType = page.getPageType();
        record.pageNo = page.getPageNo();
        int flag = markViewModel.findBookMark(record);
        if (flag >= 0) {
            topToolbar.setMarking(false);
            markViewModel.removeBookMark(flag);
        } else {
            topToolbar.setMarking(true);
            markViewModel.addBookMark(record);
        }
        menuView.setBookMarks(markViewModel.getBookMarks());
    }

    /**
     * 根据位置探测式预加载
     */
    private void prefetchNearbyPages() {
        // Tries the current page, then the right neighbour, then the left, starting at most one
        // load per call. Each page is attempted at most twice through its load count.
        int centerPos = getCurrentPosition();
        List<LoadResult<PageInfo>> pageList = bookViewModel.getPages();

        //索引越界处理
        if (centerPos < 0 || centerPos < 0 || centerPos > pageList.size() - 1) {
            return;
        }

        LoadResult<PageInfo> centerResult = pageList.get(centerPos);
        if (!centerResult.isLoading() && !centerResult.getData().isLoaded()) {
            int pageErrorCount = centerResult.getData().getLoadCount();
            if (pageErrorCount < 2) {
                centerResult.getData().setLoadCount(pageErrorCount + 1);
                loadPageData(centerResult, centerPos);
                return;
            }
        }
        // A right neighbour exists only when the center is at least two before the list end. If it
        // is unloaded but already tried twice, the method returns without checking the left one.
        if (centerPos <= pageList.size() - 2) {
            int rightPos = centerPos + 1;
            LoadResult<PageInfo> rightResult = pageList.get(rightPos);
            if (!rightResult.isLoading() && !rightResult.getData().isLoaded()) {
                int pageErrorCount = rightResult.getData().getLoadCount();
                if (pageErrorCount < 2) {//探测式加载 最多加载2次
                    rightResult.getData().setLoadCount(pageErrorCount + 1);
                    loadPageData(rightResult, rightPos);
                }
                return;
            }
        }
        // The left page is reached only when the right one is missing, loading or already loaded.
        if (centerPos > 0) {
            int leftPos = centerPos - 1;
            LoadResult<PageInfo> leftResult = pageList.get(leftPos);
            if (!leftResult.isLoading() && !leftResult.getData().isLoaded()) {
                int pageErrorCount = leftResult.getData().getLoadCount();
                if (pageErrorCount < 2) {
                    leftResult.getData().setLoadCount(pageErrorCount + 1);
                    loadPageData(leftResult, leftPos);
                }
            }
        }
    }

    /**
     * 获取当前页码
     */
    private int getCurrentPosition() {
        // Falls back to the last visible item while the BookContext index is negative, for example
        // before the first load sets it.
        int pagePos = bookViewModel.getBookContext().getCurrentIndex();
        if (pagePos < 0)
            pagePos = layoutManager.findLastVisibleItemPosition();
        return pagePos;
    }

    private void dismissBars() {
        barController.hideBars();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing start and statistics run before super.onCreate.
        NBSTraceEngine.startTracing(PdzActivity.class.getName());
        CReader.get().getCallback().statisticalAnalysis();
        super.onCreate(savedInstanceState);
        // Applies the screen mode for the current orientation before the layout is inflated.
        ImageUrlUtils.applyScreenMode(this, true, orientation);
        setContentView(R.layout.lib_reader_pdz_activity_pdg_reader);
        // The cutout height is recorded before any scale is computed, since mode 0 subtracts it
        // from the display width.
        if (ScreenUtils.isNotchSupported() && ScreenUtils.hasNotch(this, true)) {
            UriPathResolver.getInstance().setCutoutSize(ScreenUtils.getNotchHeight(this));
        }
        // The view models are created right away, but the rest of the setup waits for the
        // permission result; refusal closes the screen without running doOnCreate.
        ViewModelFactory factory = new ViewModelFactory(
                getApplication(), new BookContext());
        bookViewModel = ViewModelProviders.of(this, factory).get(BookViewModel.class);
        noteViewModel = ViewModelProviders.of(this, factory).get(BookNoteViewModel.class);
        markViewModel = ViewModelProviders.of(this, factory).get(BookMarkViewModel.class);
        new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean hasPermission) {
                        if (hasPermission) {
                            doOnCreate();
                        } else {
                            finish();
                        }
                    }
                });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // screenHelper and orientationListener may be null if permission was refused and
        // doOnCreate never ran, hence the checks.
        if (screenHelper != null) {
            screenHelper.stop();
        }
        // Records leaving as event 0, the same code used on background, and stops the timer before
        // the view model is released.
        bookViewModel.recordReadEvent(0);
        StatisticsTimer.getInstance().stop();
        AppLifecycleManager.getInstance().removeActivityListener(appStateListener);
        bookViewModel.release();
        super.onDestroy();
        // Drops pending delayed scale checks so none runs after release.
        handler.removeCallbacksAndMessages(null);
        if(orientationListener != null) orientationListener.disable();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the page record and the view model's progress; any exception is only printed so
        // the pause still completes.
        try {
            saveReadRecord();
            bookViewModel.saveReadProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Resume is wrapped in tracing begin and end calls.
        NBSAppInstrumentation.activityResumeBeginIns(PdzActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Ignores repeated values. Mode 0 stores the current scale and fits the page to the usable
     * width, for example (1080 - 80) / 500 = 2.0; mode 1 restores the stored scale when it is
     * positive.
     */
    @Override
    public void onOrientationChanged(int ori) {
        if (orientation == ori) return;
        orientation = ori;

        ImageUrlUtils.applyScreenMode(this, true, orientation);

        menuView.setOrientation(orientation);
        // 更改缩放大小
        pageAdapter.setOrientation(orientation);
        if (orientation == 0) {
            UriPathResolver.getInstance().saveScale(UriPathResolver.getInstance().getScale());
            float scale = (float) (UriPathResolver.getInstance().getDisplayWidth() - UriPathResolver.getInstance().getCutoutSize()) * 1 / UriPathResolver.getInstance().getPageWidth();
            UriPathResolver.getInstance().setScale(scale);
        } else {
            if(UriPathResolver.getInstance().getSavedScale()>0.0f)
                UriPathResolver.getInstance().setScale(UriPathResolver.getInstance().getSavedScale());
        }
        // After the pages are reset and a new layout manager installed, the field is refreshed,
        // the current page is put at the top, and every item is rebound.
        bookViewModel.resetPages();
        pageRecyclerView.setPageLayoutManager(orientation);
        layoutManager = (LinearLayoutManager) pageRecyclerView.getLayoutManager();
        int position = getCurrentPosition();
        if (position != -1) {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
        pageAdapter.notifyDataSetChanged();
    }

    /**
     * Offers two entries: open in another app, or add to common records, which runs only when the
     * reader callback exists.
     */
    private void showMoreMenu(CToolbar view, final CBook book) {
        List<String> titles = new ArrayList<>();
        titles.add("其他应用");
        titles.add("加为常用");
        view.showMenu(view.getRightAction2(), titles, content -> {
            if(Objects.equals("其他应用", content)){
                openInExternalApp();
            }else if(Objects.equals("加为常用", content) && CReader.get().getCallback() != null){
                CReader.get().getCallback().addCommonRecord(PdzActivity.this, book);
            }
        });
    }

    /**
     * A page not in the list gives an out-of-range toast; otherwise the page is set as current,
     * aligned to the top, and its tip, bookmark flag and notes are refreshed.
     */
    private void jumpToPage(PageInfo page) {
        final int position = bookViewModel.findPagePosition(page);
        if (position == -1) {
            ToastUtils2.show(this, "不在阅读范围内");
            return;
        }
        bookViewModel.setCurrentPosition(position);
        layoutManager.scrollToPositionWithOffset(position, 0);
        updateReadTip();
        updateMarkingState(position);
        refreshNoteAt(position);
    }

    /**
     * Builds an undated probe record for the page and shows the flag when findBookMark returns a
     * non-negative index; negative positions are skipped.
     */
    private void updateMarkingState(int position) {
        if(position>=0) {
            PageInfo page = bookViewModel.getPages().get(position).getData();
            BookMark record = new BookMark();
            record.bookId = bookViewModel.getBookContext().getBookId();
            record.pageType = page.getPageType();
            record.pageNo = page.getPageNo();
            int flag = markViewModel.findBookMark(record);
            topToolbar.setMarking(flag >= 0);
        }
    }

    /**
     * The slot is swapped for a loading result wrapping the same PageInfo before the request, so
     * prefetch's isLoading check skips it while it loads.
     */
    private void loadPageData(LoadResult<PageInfo> result, int position) {
        bookViewModel.getPages().set(position, LoadResult.loading(result.getData()));
        bookViewModel.loadPage(result.getData(), position);
        Logger2.log(TAG, "load position start:" + position + " type:" + result.getData().getPageType() + " page:" + result.getData().getPageNo());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key straight to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Restart is wrapped in tracing begin and end calls.
        NBSAppInstrumentation.activityRestartBeginIns(PdzActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        // Reports the start to the state monitor before super.onStart.
        NBSApplicationStateMonitor.getInstance().activityStarted(PdzActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Reports the stop to the state monitor before super.onStop.
        NBSApplicationStateMonitor.getInstance().activityStopped(PdzActivity.class.getName());
        super.onStop();
    }
}
