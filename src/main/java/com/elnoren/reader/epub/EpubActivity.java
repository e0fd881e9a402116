/*
 * Runs the reading screen for a single book. It resolves the book from the launching intent,
 * subscribes to the EpubViewModel's LiveData streams, and turns each result into updates of the
 * page adapter, the simulation Pager, the top and bottom bars, the drawer and the bookmark header.
 * Control runs from requestStoragePermission through init, initViews and loadBook to
 * observeViewModel; after that, the preference, user, reading-record and book-load results chain
 * into pagination and into chapter and page loads. Native document events reach handleEvent on the
 * main thread through eventListener and EventHandler. Most callbacks share currentPage,
 * currentCatalog, currentBookmark, isProcessing and the view model's ReaderSettings, and any
 * adapter update made while documentPager computes layout is posted through markHandler.
 */
package com.elnoren.reader.epub;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.db.Preference;
import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.reader.epub.animation.PageMode;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import lib.core.reader.pages.PageInfo;
import com.elnoren.reader.epub.widget.BookPageView;
import com.elnoren.reader.epub.widget.DocumentPager;
import com.elnoren.reader.epub.widget.HeaderMarkLayout;
import com.elnoren.reader.epub.widget.PagerLayoutManager;
import com.elnoren.reader.epub.widget.PullDownBookMarksView;
import com.elnoren.reader.epub.widget.TopBar;
import com.elnoren.reader.statistics.StatisticsTimer;
import com.elnoren.router.reader.bean.BookFormat;
import com.elnoren.router.reader.bean.CBook;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.shared.base.common.MainThread;
import app.base2.util.StringUtils2;
import app.base.lifecycle.ActivityStateListener;
import app.base.lifecycle.AppLifecycleManager;
import app.util2.Logger2;
import app.shared.reader.BookMarkSync;
import d.g.reader.ConfirmDialog;
import app.shared.reader.DialogHelper;
import app.shared.reader.PageMarkSync;
import app.shared.reader.ReadingRecordSync;
import lib.core.reader.pages.BookPayload;
import app.shared.reader.epub.Chapter;
import app.shared.reader.epub.DocumentEvent;
import reader.pages.EventListener;
import app.shared.reader.epub.MarkData;
import app.common.reader.pages.ChangeInfo;
import app.common.reader.pages.SettingsChangedListener;
import reader.pages.PageAdapter;
import reader.pages.PageCallback;
import lib.core.reader.pages.Pager;
import app.shared.reader.epub.PageDataLoader;
import lib.core.reader.pages.ReplyLoaderCallback;
import lib.core.reader.pages.ReaderConfig;
import reader.pages.ReaderSettings;
import reader.pages.PageResult;
import app.shared.reader.epub.ToolbarController;
import reader.pages.marks.BookMarkManager;
import app.shared.reader.epub.marks.ReaderExitState;
import app.shared.reader.epub.scroll.PageScroller;
import app.shared.reader.epub.storage.MarkDao;
import app.shared.reader.epub.touch.PageTouchHelper;
import app.shared.reader.epub.touch.ScrollLockListener;
import app.shared.reader.events.ReaderEvents;
import reader.common.ListUtil;
import app.shared.reader.util.ReaderChecks;
import app.shared.reader.util.ReaderPrefs;
import app.shared.reader.util.RecentBooks;
import app.shared.reader.util.ScreenUtils;
import app.util2.ToastUtils2;
import app.common.reader.utils.UriUtils;
import app.shared.reader.util.UuidUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Reader screen for one book. Pages are shown either by the horizontal documentPager (list mode)
 * or by a Pager drawing into pageView (simulation mode). Font, theme, page mode, typeface
 * and size changes are staged as "pending settings" and applied through repaginate().
 */
@NBSInstrumented
public class EpubActivity extends AppCompatActivity implements
        Pager.OnPageChangeListener, BookPageView.PageTouchListener, View.OnClickListener {

    /**
     * Log tag that handleEvent uses when it records document events and failures to parse progress
     * data.
     */
    public static final String TAG = "EPUB_READER";

    /**
     * Request code for FontSettingActivity. onActivityResult matches it, reads the "fontId" extra
     * and passes it to setTypeface with a null typeface path.
     */
    public static final int FONT_REQUEST_CODE = 6;

    /**
     * Simulation-mode pager. It stays null until createPageController builds one, so callers
     * either null-check it or go through viewModel.isSimulationPager. Switching back to list mode
     * does not clear it, which lets onPageModeChanged scroll the list to the Pager's current page.
     */
    public Pager pageController;

    /**
     * Moves the display to a given page. showPage works on documentPager; showControllerPage works
     * once createPageController has handed it the Pager. pageCallback.onLocatePage picks one of
     * the two through the simulation check.
     */
    public PageScroller pageScroller;

    /**
     * Builds the page list and start index for the adapter. Both loadPages variants return an
     * array of the page results and an Integer index, or null, in which case showPages and
     * loadPagesAsync return without touching any view.
     */
    public PageDataLoader pageDataLoader;

    public NBSTraceUnit traceUnit;

    /**
     * Main-thread target for native document events. eventListener drops events while this is
     * null, so it is created first in initViews, before the view model and the views exist.
     */
    public EventHandler eventHandler;

    /**
     * Handler for deferred UI work: posts made while documentPager computes layout, delayed mark
     * and header refreshes, and replies from the mark sync uploads and downloads. finish removes
     * all its callbacks and messages so none run after the screen closes.
     */
    public MarkHandler markHandler;

    /**
     * Obtained through ViewModelProviders in initViews, so it is retained across configuration
     * changes. loadBook relies on this: when the retained state already holds a book, it only
     * re-attaches observers instead of loading again.
     */
    public EpubViewModel viewModel;

    /**
     * Interprets touches on the page views and controls the float view and scroll locking.
     * pageCallback forwards raw touch events to it and hides the toolbars whenever it reports that
     * it consumed one.
     */
    public PageTouchHelper touchHelper;

    /**
     * Holds NaviView on the start edge. closeDrawer keeps it locked closed and openDrawer locks it
     * open, so an edge swipe never changes its state; only the catalog button and touches on the
     * layout do.
     */
    public DrawerLayout drawerLayout;

    public TopBar topBar;

    public BottomBar bottomBar;

    public NaviView naviView;

    /**
     * Horizontal RecyclerView used in list (slide) mode. createPageController hides it when the
     * Pager takes over, and its visibility is what updateCurrentPage and repaginate test to decide
     * which view is showing pages.
     */
    public DocumentPager documentPager;

    /**
     * View that the Pager draws into. It stays hidden until createPageController builds a Pager,
     * and onPageModeChanged hides it again when the reader leaves simulation mode.
     */
    public BookPageView pageView;

    /**
     * Adapter that holds the page results shown in documentPager, together with the bookmark,
     * page-mark and marked-page lists. createPageController copies those lists into each new
     * Pager, so the adapter remains their source even in simulation mode.
     */
    public PageAdapter pageAdapter;

    /**
     * Covers the page area while the adapter has no pages (see updateEmptyCover). Tapping it
     * toggles the toolbars through onClick, so the bars can still be reached before any page
     * exists.
     */
    public View emptyCover;

    public View loadingView;

    /**
     * Shows the failure message of a book load or a user check, after the loading view has been
     * hidden.
     */
    public TextView messageView;

    public PullDownBookMarksView pullDownBookMarksView;

    public HeaderMarkLayout headerMarkLayout;

    /**
     * Shows and hides the top and bottom toolbars together. Most touch, scroll and drawer handlers
     * call hide, so the bars close as soon as the reader interacts with the page.
     */
    public ToolbarController toolbarController;

    /**
     * Time of the last progress-driven refresh in handleEvent, used to limit those refreshes to
     * one per 200 ms. Example: after a refresh at 1000 ms, an event at 1150 ms is skipped
     * (difference 150) and one at 1260 ms refreshes (difference 260).
     */
    public long lastUpdateTime;

    // 当前展示页.
    public EpubPage currentPage;

    /**
     * Last page index chosen by the progress bar or by a simulation page turn. refreshMarkHeader
     * uses it in slide mode to flag that page in the adapter as carrying a bookmark.
     */
    public int pageIndex;

    /**
     * Catalog entry the reader asked to jump to, kept until its bookmark resolves. clearLocation
     * drops it on any manual navigation, and catalogBookmarkObserver only navigates when the
     * result's index still matches this entry.
     */
    public Catalog currentCatalog;

    /**
     * Bookmark the reader asked to jump to. When its page number is resolved,
     * onBookmarkPageResolved compares locations with it and navigates if they match.
     */
    public Bookmark currentBookmark;

    /**
     * Confirmation dialog shown before deleting a page mark that has a note. The dialog's click
     * handler dismisses it through this field, so the field must be assigned before any click can
     * arrive.
     */
    public ConfirmDialog optionDialog;

    /**
     * Set by repaginate while a settings change is being applied, and cleared when
     * settingsObserver receives success or error. Setting handlers and repaginate return early
     * while it is true, and onBackPressed delays the exit by one second when it is set and the
     * view model is not ready.
     */
    public boolean isProcessing = false;

    /**
     * Reset to true when a book loads, and set to false on a Pager page change whose page carries
     * a resolved bookmark. While it is true, bookMarkListObserver applies marked pages to the
     * Pager after 200 ms instead of at once.
     */
    public boolean canAutoScroll = true;

    /**
     * Registered with ReaderEvents in initViews and called for each dispatched settings change. It
     * re-themes the top bar, asks for a light status bar for every style except 3, and redraws the
     * Pager when simulation mode is active.
     */
    public final SettingsChangedListener themeListener = new SettingsChangedListener() {

        @Override
        public void onSettingsChanged(ChangeInfo change) {
            ReaderConfig setting = change.getNewConfig();
            topBar.setTheme(setting.getStyle());
            ScreenUtils.setLightStatusBar(EpubActivity.this, setting.getStyle() != 3);
            if (viewModel.isSimulationPager(pageController)) {
                pageController.refresh();
            }
        }
    };

    /**
     * On each StatisticsTimer tick, reports analytics with code 2. The null check covers ticks
     * that arrive before initViews has assigned the view model.
     */
    public final StatisticsTimer.Callback statisticsListener = new StatisticsTimer.Callback() {

        @Override
        public void onTick() {
            if (viewModel != null) {
                viewModel.reportAnalytics(2);
            }
        }
    };

    /**
     * Receives the paginated book payload. Only a success reaches onContentLoaded; loading and
     * error results are ignored here.
     */
    public final Observer<PageResult<BookPayload>> documentObserver = result -> {
        if (result != null && result.isSuccess()) {
            onContentLoaded(result.getData());
        }
    };

    /**
     * Result of looking up a bookmark's page number. On success, data[0] is the bookmark and
     * data[1] its Integer page number; on error, data[0] is the bookmark that failed.
     */
    public final Observer<PageResult<Object[]>> bookmarkChangeObserver = result -> {
        if (result != null && result.isSuccess()) {
            onBookmarkPageResolved(result);
        } else if (result != null && result.isError()) {
            onBookmarkPageFailed(result);
        }
    };

    /**
     * Result of resolving a catalog entry into a bookmark, with data[0] the Catalog and data[1]
     * the Bookmark. The bookmark is attached only if its chapter index fits the chapter list and
     * the catalog has none yet, so the first result wins. Navigation follows only when the catalog
     * is still the reader's selection.
     */
    public final Observer<PageResult<Object[]>> catalogBookmarkObserver =
            new Observer<PageResult<Object[]>>() {
                @Override
                public void onChanged(@Nullable PageResult<Object[]> result) {
                    if (result != null && result.isSuccess()) {
                        ReaderSettings settings = viewModel.getReaderState();
                        // While isReadingLocked is set, the result is dropped and repaginate runs
                        // instead, so a catalog jump never lands on pages that are about to be
                        // rebuilt.
                        if (settings.isReadingLocked()) {
                            repaginate();
                            return;
                        }
                        Catalog tempCatalog = (Catalog) result.getData()[0];
                        Bookmark tempBookmark = (Bookmark) result.getData()[1];
                        int fileId = tempBookmark.fileId;
                        // Bounds check on the chapter index: with 10 chapters, fileId must be 0 to
                        // 9. A catalog that already carries a bookmark keeps it.
                        if (fileId >= 0 && fileId < settings.getContent().getChapters().size()
                                && tempCatalog.bookmark == null) {
                            tempCatalog.bookmark = tempBookmark;
                            if (currentCatalog != null && tempCatalog.index == currentCatalog.index) {
                                currentBookmark = tempBookmark;
                                resolveBookmark(tempCatalog.bookmark);
                            }
                        }
                    } else if (result != null && result.isError()) {
                        // On error only the catalog is read. If it is the current selection, the
                        // selection is dropped, so picking the same entry again is not swallowed
                        // by selectCatalog's same-index check.
                        Catalog tempCatalog = (Catalog) result.getData()[0];
                        if (currentCatalog != null && currentCatalog.index == tempCatalog.index) {
                            currentCatalog = null;
                        }
                    }
                }
            };

    /**
     * Single-page render results. On success the loading view is hidden and the page is merged
     * into the adapter or the Pager; then either the Pager redraws or the view model is told the
     * adapter's visible pages may have changed.
     */
    public final Observer<PageResult<EpubPage>> pageObserver =
            new Observer<PageResult<EpubPage>>() {
                @Override
                public void onChanged(@Nullable PageResult<EpubPage> result) {
                    if (result != null && result.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        onPageLoaded(result);
                        if (viewModel.isSimulationPager(pageController)) {
                            pageController.display();
                        } else {
                            viewModel.onPageScrolled(documentPager, pageAdapter);
                        }
                    } else if (result != null && result.isError()) {
                        onPageError(result);
                    }
                }
            };

    /**
     * Chapter load results. A successful result with a null chapter or zero pages is ignored
     * entirely, so its selected page is not removed and no page reload is triggered.
     */
    public final Observer<PageResult<Chapter>> chapterObserver = result -> {
        if (result != null) {
            Chapter chapter = result.getData();
            if (result.isSuccess()) {
                // 有效的章节.
                if (chapter != null && chapter.getPageCount() > 0) {
                    onChapterLoaded(result);
                }
            } else if (result.isError()) {
                onChapterError(result);
            }
        }
    };

    /**
     * Result of applying staged settings. data[0] is the previous config, data[1] the config that
     * was applied, data[2] an optional re-laid-out chapter and data[3] an optional bookmark to
     * save.
     */
    public final Observer<PageResult<Object[]>> settingsObserver =
            new Observer<PageResult<Object[]>>() {
                @Override
                public void onChanged(@Nullable PageResult<Object[]> result) {
                    // Ignored once the activity is finishing. isProcessing is cleared first, so
                    // setting handlers accept input again whatever happens below.
                    if (result != null && result.isSuccess() && !ReaderChecks.isFinishing(EpubActivity.this)) {
                        isProcessing = false;
                        ReaderSettings setting = viewModel.getReaderState();
                        ReaderConfig current = (ReaderConfig) result.getData()[0],
                                pending = (ReaderConfig) result.getData()[1];
                        Chapter updatedChapter = (Chapter) result.getData()[2];
                        Bookmark bookmark = (Bookmark) result.getData()[3];
                        applyMarkTheme(setting.getConfig().getStyle());
                        BookPayload content = setting.getContent();
                        // The updated chapter replaces the entry at its own index, but only when
                        // the list is long enough: index 4 needs at least 5 chapters.
                        if (updatedChapter != null && content != null && content.getChapters() != null
                                && content.getChapters().size() > updatedChapter.getIndex()) {
                            setting.getContent().getChapters().set(updatedChapter.getIndex(), updatedChapter);
                        }
                        if (bookmark != null) {
                            viewModel.saveBookmark(bookmark);
                        }
                        // 检测pending是否还存在相同的配置.
                        ReaderConfig latest = setting.getPendingConfig();
                        // If the staged config still equals the one just applied, nothing changed
                        // meanwhile and it is consumed. Otherwise the reader changed settings
                        // during processing, and repaginate applies the newer staged config.
                        if (pending.equals(latest)) {
                            // 移除旧有的pending.
                            setting.setPendingConfig(null);
                            // Listeners registered in initViews receive the new config before the
                            // page loader is cleared and data reloads.
                            ReaderEvents.get().dispatchSettingsChanged(latest);
                            viewModel.clearPageLoader();
                            // A change that needs relayout reloads page data. Otherwise a
                            // paginated book only rebinds its adapter, and an unpaginated one
                            // reloads only while the download event reports that it is
                            // downloading.
                            if (ReaderConfig.needsRelayout(current, pending)) {
                                viewModel.loadPageData();
                            } else if (setting.isPaginated()) {
                                reloadAdapter();
                            } else if (viewModel.getReaderState().getDownloadEvent().isDownloading()) {
                                viewModel.loadPageData();
                            }
                        } else {
                            repaginate();
                        }
                    } else if (result != null && result.isError()) {
                        isProcessing = false;
                    }
                }
            };

    /**
     * Drives the book open. A loading result shows the spinner, success stores the content and
     * bookmark and starts page, mark and sync loading, and an error marks the book loaded but
     * failed and shows the message.
     */
    public final Observer<PageResult<Object[]>> bookLoadObserver =
            new Observer<PageResult<Object[]>>() {
                @Override
                public void onChanged(@Nullable PageResult<Object[]> info) {
                    if (info != null && info.isLoading()) {
                        // 开始加载书籍
                        loadingView.setVisibility(View.VISIBLE);
                        messageView.setVisibility(View.GONE);
                    } else if (info != null && info.isSuccess()) {
                        viewModel.getReaderState().setLoaded(true);
                        viewModel.getReaderState().setLoadFailed(false);
                        loadingView.setVisibility(View.GONE);
                        // data[0] is the parsed content and data[1] the saved reading bookmark.
                        // Both are stored in settings before any view reads them.
                        BookPayload content = (BookPayload) info.getData()[0];
                        Bookmark bookmark = (Bookmark) info.getData()[1];
                        ReaderSettings settings = viewModel.getReaderState();
                        CBook book = settings.getBook();
                        settings.setContent(content);
                        settings.setBookmark(bookmark);
                        topBar.setTopTitle(book.getTitle());
                        // An author taken from the book metadata fills in only an empty author,
                        // and it is written back through setBook.
                        if (TextUtils.isEmpty(book.getAuthor()) && content.getMetadata() != null
                                && !TextUtils.isEmpty(content.getMetadata().creator)) {
                            book.setAuthor(content.getMetadata().creator);
                            settings.setBook(book);
                        }
                        RecentBooks.add(EpubActivity.this.getApplicationContext(),
                                viewModel.getReaderState().getBook().getId());
                        // Page info starts at 0 of 0 and is set properly once pages are shown.
                        bottomBar.setPageInfo(0, 0);
                        bottomBar.updateFontSettings();
                        bottomBar.setPageMode(viewModel.getReaderState().getConfig().getPageStyle());
                        refreshPages();
                        naviView.getCatalogView().loadCatalogs();
                        // A staged settings change forces repagination instead of the normal
                        // asynchronous page load.
                        if (viewModel.getReaderState().isReadingLocked()) {
                            // 重新分页.
                            repaginate();
                        } else {
                            loadPagesAsync();
                        }
                        // Sync runs only with a network connection. The reading record is
                        // downloaded from the stored sync time, or from an empty string when that
                        // time is 0.
                        if (ReaderChecks.isNetworkConnected()) {
                            viewModel.syncReadingRecord();
                            viewModel.syncNotes();
                            long syncTime = ReaderPrefs.getRecordSyncTime(EpubActivity.this,
                                    viewModel.getReaderState().getBook().getId());
                            ReadingRecordSync.get(EpubActivity.this).download(viewModel.getReaderState().getBook().getId(),
                                    syncTime == 0L ? "" : String.valueOf(syncTime));
                        }
                        viewModel.loadPageMarks();
                        // canAutoScroll is reset before the visible marks load, so
                        // bookMarkListObserver delays the first Pager mark update by 200 ms.
                        canAutoScroll = true;
                        viewModel.loadVisibleMarks();
                        viewModel.loadBookMarks();
                        // A type-3 document event that arrived before the book loaded set
                        // refreshPending in handleEvent. It is consumed here by one loadPageData
                        // call.
                        if (settings.isRefreshPending()) {
                            settings.setRefreshPending(false);
                            viewModel.loadPageData();
                        }
                    } else if (info != null && info.isError()) {
                        viewModel.getReaderState().setLoaded(true);
                        viewModel.getReaderState().setLoadFailed(true);
                        loadingView.setVisibility(View.GONE);
                        messageView.setText(info.getMessage());
                        messageView.setVisibility(View.VISIBLE);
                    }
                }
            };

    /**
     * Passes a downloaded reading record, which may be null, to the view model to restore the
     * reading position.
     */
    public final Observer<ReadingRecord> readingRecordObserver =
            new Observer<ReadingRecord>() {
                @Override
                public void onChanged(@Nullable ReadingRecord record) {
                    viewModel.restoreReadingPosition(record);
                }
            };

    /**
     * Fed by getPageLoadData. Success loads the reading record for the current user and book; an
     * error marks the book loaded but failed and shows the message, like a failed book load.
     */
    public final Observer<PageResult<Boolean>> userObserver =
            new Observer<PageResult<Boolean>>() {
                @Override
                public void onChanged(@Nullable PageResult<Boolean> result) {
                    if (result != null && result.isSuccess()) {
                        // 获取书籍进度信息.
                        viewModel.loadReadingRecord(
                                CReader.get().getCallback().getUserId(),
                                viewModel.getReaderState().getBook().getId());
                    } else if (result != null && result.isError()) {
                        viewModel.getReaderState().setLoaded(true);
                        viewModel.getReaderState().setLoadFailed(true);
                        loadingView.setVisibility(View.GONE);
                        messageView.setText(result.getMessage());
                        messageView.setVisibility(View.VISIBLE);
                    }
                }
            };

    /**
     * Applies the stored preference using documentPager's current size as the page size, then
     * starts the next load step. Before layout these sizes are 0; sizeChangeListener stages the
     * real size once the book is loaded.
     */
    public final Observer<Preference> preferenceObserver =
            new Observer<Preference>() {
                @Override
                public void onChanged(@Nullable Preference pref) {
                    viewModel.applyPreference(documentPager.getWidth(),
                            documentPager.getHeight(), pref);
                    // 开始分页.
                    viewModel.loadPageLoad();
                }
            };

    /**
     * Pushes the bookmark list to the drawer's bookmark view, to the adapter, and to the Pager
     * when simulation mode is active, then re-evaluates the header mark for the current page.
     */
    public final Observer<PageResult<MarkData>> bookMarksObserver =
            new Observer<PageResult<MarkData>>() {
                @Override
                public void onChanged(@Nullable PageResult<MarkData> result) {
                    if (result != null && result.isSuccess()) {
                        MarkData data = result.getData();
                        if (data != null) {
                            List<BookMarks> bookMarksList = data.getBookMarks();
                            naviView.getBookmarkView().setMarkList(bookMarksList);
                            pageAdapter.setBookMarks(bookMarksList);
                            if (viewModel.isSimulationPager(pageController)) {
                                pageController.setBookMarks(bookMarksList);
                            }
                            updateBookmarkHeader();
                        }
                    }
                }
            };

    /**
     * Pushes the page marks to the adapter, to the Pager in simulation mode and to the dash view.
     * The visible marks are reloaded after any successful result, even when its data is null.
     */
    public final Observer<PageResult<MarkData>> pageMarksObserver =
            new Observer<PageResult<MarkData>>() {
                @Override
                public void onChanged(@Nullable PageResult<MarkData> result) {
                    if (result != null && result.isSuccess()) {
                        MarkData data = result.getData();
                        if (data != null) {
                            List<PageMark> markList = data.getPageMarks();
                            if (pageAdapter != null) {
                                pageAdapter.setMarkList(markList);
                                pageAdapter.notifyDataSetChanged();
                            }
                            if (viewModel.isSimulationPager(pageController)) {
                                pageController.setPageMarks(markList);
                            }
                            naviView.getDashView().setPageMarkList(markList);
                        }
                        viewModel.loadVisibleMarks();
                    }
                }
            };

    /**
     * Pushes the marked-pages list to the adapter and, in simulation mode, to the Pager, which
     * then redraws its marks.
     */
    public final Observer<PageResult<MarkData>> bookMarkListObserver =
            new Observer<PageResult<MarkData>>() {
                @Override
                public void onChanged(@Nullable PageResult<MarkData> result) {
                    if (result != null && result.isSuccess()) {
                        MarkData data = result.getData();
                        if (data != null) {
                            List<PageMark> markList = data.getPageMarks();
                            if (pageAdapter != null) {
                                pageAdapter.setFileMarkList(markList);
                                pageAdapter.notifyDataSetChanged();
                            }
                            if (viewModel.isSimulationPager(pageController)) {
                                // While canAutoScroll is true (from a book load until the first
                                // Pager page change with a resolved bookmark), the Pager update
                                // waits 200 ms.
                                if (canAutoScroll) {
                                    markHandler.postDelayed(() -> {
                                        pageController.setMarkedPages(markList);
                                        pageController.refreshMarks();
                                    }, 200L);
                                } else {
                                    pageController.setMarkedPages(markList);
                                    pageController.refreshMarks();
                                }
                            }
                        }
                    }
                }
            };

    /**
     * After the local page marks load, and only with sync enabled, downloads page marks from the
     * stored sync time, or from an empty string when it is 0. Replies are handled by markHandler.
     */
    public final Observer<PageResult<MarkData>> pageMarkSyncObserver =
            new Observer<PageResult<MarkData>>() {
                @Override
                public void onChanged(@Nullable PageResult<MarkData> result) {
                    if (result != null && result.isSuccess() && result.getData() != null
                            && ReaderChecks.isSyncEnabled()) {
                        // 同步页面标记.
                        long pageMarkSyncTime = ReaderPrefs.getPageMarkSyncTime(
                                EpubActivity.this,
                                viewModel.getReaderState().getBook().getId());
                        PageMarkSync.get(EpubActivity.this).download(
                                EpubActivity.this,
                                pageMarkSyncTime == 0L ? "" : String.valueOf(pageMarkSyncTime),
                                viewModel.getReaderState().getBook().getId(),
                                markHandler);
                    }
                }
            };

    /**
     * Bookmark counterpart of pageMarkSyncObserver. It downloads bookmarks from their own stored
     * sync time, with replies sent to markHandler.
     */
    public final Observer<PageResult<MarkData>> bookMarkSyncObserver =
            new Observer<PageResult<MarkData>>() {
                @Override
                public void onChanged(@Nullable PageResult<MarkData> result) {
                    if (result != null && result.isSuccess() && result.getData() != null
                            && ReaderChecks.isSyncEnabled()) {
                        long bookMarkSyncTime = ReaderPrefs.getBookMarkSyncTime(
                                EpubActivity.this,
                                viewModel.getReaderState().getBook().getId());
                        BookMarkSync.get(EpubActivity.this).download(
                                EpubActivity.this,
                                bookMarkSyncTime == 0L ? "" : String.valueOf(bookMarkSyncTime),
                                viewModel.getReaderState().getBook().getId(),
                                markHandler);
                    }
                }
            };

    /**
     * Turns a size change of documentPager into a staged config with the new page size, but only
     * once the book is loaded. Example: with a current size of 1080x1920 and no staged config, a
     * view now 1920x1080 stages a copy with the new size and calls repaginate.
     */
    public final DocumentPager.OnSizeChangedListener sizeChangeListener =
            new DocumentPager.OnSizeChangedListener() {

                @Override
                public void onSizeChanged(View view) {
                    if (view == documentPager) {
                        int width = view.getWidth();
                        int height = view.getHeight();
                        if (viewModel.getReaderState().isBookLoaded()) {
                            ReaderSettings setting = viewModel.getReaderState();
                            ReaderConfig current = setting.getConfig(),
                                    pending = setting.getPendingConfig();
                            // Without a staged config, a copy is staged only if the size differs.
                            // An existing staged config is edited in place, and this path does not
                            // check isProcessing.
                            if (pending == null
                                    && (current.getPageWidth() != width || current.getPageHeight() != height)) {
                                ReaderConfig copy = current.copy();
                                copy.setPageWidth(width);
                                copy.setPageHeight(height);
                                setting.setPendingConfig(copy);
                                repaginate();
                            } else if (pending != null
                                    && (pending.getPageWidth() != width || pending.getPageHeight() != height)) {
                                pending.setPageWidth(width);
                                pending.setPageHeight(height);
                                repaginate();
                            }
                        }
                    }
                }
            };

    /**
     * A touch down anywhere on the drawer layout closes the drawer and relocks it. Returning false
     * lets the touch continue to the children.
     */
    public final View.OnTouchListener touchListener = (v, event) -> {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            closeDrawer();
        }
        return false;
    };

    /**
     * The bottom bar is hidden while the drawer is open and shown again once it closes. Opening
     * also loads the current catalog entry, and dragging or settling hides the toolbars.
     */
    public final DrawerLayout.SimpleDrawerListener drawerListener =
            new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerClosed(View drawerView) {
                    bottomBar.show();
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    naviView.getCatalogView().loadCurrentCatalog();
                    bottomBar.hide();
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                    if (newState == DrawerLayout.STATE_DRAGGING
                            || newState == DrawerLayout.STATE_SETTLING) {
                        toolbarController.hide();
                    }
                }
            };

    public final BottomBar.Callback bottomBarCallback =
            new BottomBar.Callback() {

                @Override
                public ReaderSettings getState() {
                    return viewModel.getReaderState();
                }

                @Override
                public float getDownloadProgress() {
                    return viewModel.getReaderState().getDownloadEvent().getProgress();
                }

                // While a book is present and isReadingLocked is set, the catalog button does
                // nothing; otherwise it toggles the drawer.
                @Override
                public void onCatalogClick() {
                    if (ReaderChecks.hasBook(viewModel) && viewModel.getReaderState().isReadingLocked()) {
                        return;
                    }
                    if (drawerLayout.isDrawerOpen(Gravity.START)) {
                        closeDrawer();
                    } else {
                        openDrawer();
                    }
                }

                // A progress-bar move drops any pending catalog or bookmark target, records the
                // index and jumps there without animation.
                @Override
                public void onProgressChanged(int progress) {
                    clearLocation();
                    pageIndex = progress;
                    scrollToPage(progress, false);
                }

                @Override
                public void onCancelTasks() {
                    viewModel.clearPageLoader();
                }

                @Override
                public void onNextPage() {
                    clearLocation();
                    nextPage(true);
                }

                // Posted to the main thread and ignored while isProcessing is set. Without a
                // staged config, a copy is staged only if the text level changes. With one, the
                // level is set in place and repaginate is attempted even when the level is
                // unchanged. Repaginate runs only for a loaded book.
                @Override
                public void onFontSizeChanged(int fontSize) {
                    MainThread.post(() -> {
                        if (isProcessing) {
                            return;
                        }
                        ReaderSettings setting = viewModel.getReaderState();
                        ReaderConfig current = setting.getConfig(),
                                pending = setting.getPendingConfig();
                        if (pending == null) {
                            if (current.getTextLevel() != fontSize) {
                                current = current.copy();
                                current.setTextLevel(fontSize);
                                setting.setPendingConfig(current);
                                if (setting.isBookLoaded()) {
                                    repaginate();
                                }
                            }
                        } else {
                            if (pending.getTextLevel() != fontSize) {
                                pending.setTextLevel(fontSize);
                            }
                            if (setting.isBookLoaded()) {
                                repaginate();
                            }
                        }
                    });
                }

                // A new style also resets the background and text colors to that style's defaults.
                // Unlike the font-size handler, when the staged config already has this style
                // nothing happens.
                @Override
                public void onThemeChanged(int theme) {
                    MainThread.post(() -> {
                        if (isProcessing) {
                            return;
                        }
                        ReaderSettings setting = viewModel.getReaderState();
                        ReaderConfig current = setting.getConfig(),
                                pending = setting.getPendingConfig();
                        if (pending == null) {
                            if (current.getStyle() != theme) {
                                current = current.copy();
                                current.setStyle(theme);
                                current.setBackgroundColor(ReaderConfig.getDefaultBackgroundColor(
                                        EpubActivity.this.getApplicationContext(), current.getStyle()));
                                current.setTextColor(ReaderConfig.getDefaultTextColor(
                                        EpubActivity.this.getApplicationContext(), current.getStyle()));
                                setting.setPendingConfig(current);
                                if (setting.isBookLoaded()) {
                                    repaginate();
                                }
                            }
                        } else if (pending.getStyle() != theme) {
                            pending.setStyle(theme);
                            pending.setBackgroundColor(ReaderConfig.getDefaultBackgroundColor(
                                    EpubActivity.this.getApplicationContext(), pending.getStyle()));
                            pending.setTextColor(ReaderConfig.getDefaultTextColor(
                                    EpubActivity.this.getApplicationContext(), pending.getStyle()));
                            if (setting.isBookLoaded()) {
                                repaginate();
                            }
                        }
                    });
                }

                // Switches the visible view before staging the mode. Simulation builds a new Pager
                // that starts at the first visible list page; any other mode shows the list at the
                // Pager's current page (or at page 0 with no Pager) and hides pageView.
                @Override
                public void onPageModeChanged(int pageMode) {
                    MainThread.post(() -> {
                        if (isProcessing) {
                            return;
                        }
                        if (pageMode == PageMode.SIMULATION.ordinal()) {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) documentPager.getLayoutManager();
                            if (ListUtil.isNotNull(layoutManager)) {
                                int position = layoutManager.findFirstVisibleItemPosition();
                                createPageController(position, pageAdapter.getPages(), pageMode);
                            }
                        } else {
                            documentPager.setVisibility(View.VISIBLE);
                            if (pageController != null) {
                                documentPager.scrollToPosition(pageController.getCurrentPage());
                            } else {
                                documentPager.scrollToPosition(0);
                            }
                            pageView.setVisibility(View.GONE);
                        }
                        ReaderSettings setting = viewModel.getReaderState();
                        ReaderConfig current = setting.getConfig(),
                                pending = setting.getPendingConfig();
                        if (pending == null) {
                            if (current.getPageStyle() != pageMode) {
                                current = current.copy();
                                current.setPageStyle(pageMode);
                                setting.setPendingConfig(current);
                                if (setting.isBookLoaded()) {
                                    repaginate();
                                }
                            }
                        } else {
                            if (pending.getPageStyle() != pageMode) {
                                pending.setPageStyle(pageMode);
                            }
                            if (setting.isBookLoaded()) {
                                repaginate();
                            }
                        }
                    });
                }

                @Override
                public void onFontClick(String typefaceId) {
                    openFontSetting(typefaceId);
                }

                // Returns the page behind a progress value: the adapter page in slide mode when
                // the index is in range, otherwise the Pager's page; null when neither applies.
                @Override
                public EpubPage getPage(int progress) {
                    if (viewModel.isSlideMode()) {
                        if (progress >= 0 && progress < pageAdapter.getItemCount()) {
                            return pageAdapter.getPage(progress).getData();
                        }
                    } else if (pageController != null) {
                        return pageController.getPage(progress).getData();
                    }
                    return null;
                }

                @Override
                public void onPreviousPage() {
                    clearLocation();
                    previousPage(true);
                }

                // The brightness value is a percentage, so 50 becomes a window screenBrightness of
                // 0.5. The raw value is also written into the current config, not the staged one,
                // without repaginating.
                @Override
                public void onBrightnessChanged(int brightness) {
                    WindowManager.LayoutParams attributes = EpubActivity.this.getWindow().getAttributes();
                    attributes.screenBrightness = brightness * 0.01F;
                    EpubActivity.this.getWindow().setAttributes(attributes);
                    viewModel.getReaderState().getConfig().setBrightness(brightness);
                }
            };

    public final NaviView.Callback naviViewCallback =
            new NaviView.Callback() {

                @Override
                public ReaderSettings getState() {
                    return viewModel.getReaderState();
                }

                @Override
                public DrawerLayout getDrawerLayout() {
                    return drawerLayout;
                }
            };

    /**
     * Called by the view model when it completes work; it repaginates if isReadingLocked is set,
     * so a settings change blocked by pending pages is applied afterwards.
     */
    public final EpubViewModel.CompleteListener viewModelCallback =
            new EpubViewModel.CompleteListener() {

                @Override
                public void onComplete() {
                    if (viewModel.getReaderState().isReadingLocked()) {
                        repaginate();
                    }
                }
            };

    /**
     * Added in observeViewModel and removed in onDestroy. Going to the foreground reports code 1
     * and starts the statistics timer; going to the background reports code 0 and stops it.
     */
    public final ActivityStateListener lifecycleCallback =
            new ActivityStateListener() {

                @Override
                public void onAppForeground(Activity activity) {
                    viewModel.reportAnalytics(1);
                    StatisticsTimer.getInstance().start();
                }

                @Override
                public void onAppBackground(Activity activity) {
                    viewModel.reportAnalytics(0);
                    StatisticsTimer.getInstance().stop();
                }

                @Override
                public void onActivityChanged(Activity activity) {
                }
            };

    public final RecyclerView.OnScrollListener scrollListener =
            new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // At drag start and at rest, the transient UI is reset: currentPage is
                    // refreshed, the toolbars hide, location targets clear, the pull-down view and
                    // header mark reset, and the adapter's bookmark icon is shown again.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                            || newState == RecyclerView.SCROLL_STATE_IDLE) {
                        updateCurrentPage();
                        toolbarController.hide();
                        clearLocation();
                        pullDownBookMarksView.reset();
                        headerMarkLayout.setMarkVisibility(View.INVISIBLE);
                        pageAdapter.setShowBookMarkIcon(true);
                        pageAdapter.notifyDataSetChanged();
                        // Only at rest is a resolved bookmark (page number above 0) stored with
                        // flag true and analytics reported with code 1, so intermediate scroll
                        // positions are not reported.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && currentPage != null) {
                            PageInfo pageInfo = currentPage.getPageInfo();
                            if (pageInfo != null) {
                                Bookmark bookmark = pageInfo.bookmark;
                                if (bookmark != null && bookmark.pageNumber > 0) {
                                    viewModel.storeBookmark(currentPage.getPageInfo().bookmark, true);
                                }
                            }
                            viewModel.reportAnalytics(1);
                        }
                    }
                }

                // On every scroll frame, the progress position and currentPage are updated from
                // the first visible item, and that page's bookmark is saved if it is resolved.
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (ListUtil.isNotNull(layoutManager)) {
                        int first = layoutManager.findFirstVisibleItemPosition();
                        if (first != RecyclerView.NO_POSITION
                                && first < pageAdapter.getItemCount()) {
                            bottomBar.setPagePosition(first);
                            if (pageAdapter.getPage(first) != null) {
                                currentPage = pageAdapter.getPage(first).getData();
                            }
                            if (currentPage != null) {
                                PageInfo pageInfo = currentPage.getPageInfo();
                                if (pageInfo != null) {
                                    Bookmark bookmark = pageInfo.bookmark;
                                    if (bookmark != null && bookmark.pageNumber > 0) {
                                        viewModel.saveBookmark(currentPage.getPageInfo().bookmark);
                                    }
                                }
                            }
                        }
                    }
                }
            };

    // 目录选择
    public final CatalogView.CatalogViewCallback catalogCallback =
            new CatalogView.CatalogViewCallback() {

                @Override
                public ReaderSettings getStore() {
                    return viewModel.getReaderState();
                }

                // Closes the drawer, then ignores the pick while isReadingLocked is set or when
                // the entry is already selected. Otherwise it jumps to the catalog's bookmark or
                // asks the view model to resolve one, with the result arriving in
                // catalogBookmarkObserver.
                @Override
                public void selectCatalog(Catalog catalog) {
                    closeDrawer();
                    if (viewModel.getReaderState().isReadingLocked()) {
                        return;
                    }
                    if (currentCatalog != null && currentCatalog.index == catalog.index) {
                        return;
                    }
                    currentCatalog = catalog;
                    // A catalog selection replaces any bookmark target, so only one of the two
                    // targets is pending at a time.
                    currentBookmark = null;
                    Bookmark bookmark = catalog.bookmark;
                    if (bookmark == null) {
                        viewModel.loadCatalog(catalog);
                    } else {
                        // 定位到书签.
                        gotoBookmark(bookmark);
                    }
                }
            };

    public final DashView.Callback dashCallback =
            new DashView.Callback() {

                @Override
                public ReaderSettings getState() {
                    return viewModel.getReaderState();
                }

                // Asks for a page number: one already known resolves at once, otherwise the view
                // model looks it up.
                @Override
                public void onCalculatePageNumber(Bookmark bookmark) {
                    resolveBookmark(bookmark);
                }

                // Page index of a bookmark already resolved in settings, or 0 when settings has no
                // matching bookmark.
                @Override
                public int getPageIndex(Bookmark bookmark) {
                    ReaderSettings settings = viewModel.getReaderState();
                    Bookmark temp = settings.findBookmark(bookmark);
                    if (temp != null) {
                        return settings.getPageIndex(temp);
                    }
                    return 0;
                }

                // Same guard as catalog picks: ignored while isReadingLocked is set or when it
                // points at the current target's location. It then replaces the catalog target.
                @Override
                public void onBookmarkClick(Bookmark bookmark) {
                    closeDrawer();
                    if (viewModel.getReaderState().isReadingLocked()) {
                        return;
                    }
                    if (currentBookmark != null && currentBookmark.location(bookmark)) {
                        return;
                    }
                    currentBookmark = bookmark;
                    currentCatalog = null;
                    gotoBookmark(bookmark);
                }

                // Marks that carry a note id are deleted only after confirmation; others are
                // deleted at once. The return value is always 0.
                @Override
                public int onDeleteMark(PageMark mark) {
                    // 有笔记时先确认再删除.
                    if (!TextUtils.isEmpty(mark.getNoteCid())) {
                        // Any click dismisses the dialog first, but only the confirm button
                        // deletes.
                        optionDialog = DialogHelper.get().showConfirmDialog(EpubActivity.this, view -> {
                            optionDialog.dismiss();
                            if (view.getId() == R.id.tv_confirm) {
                                deleteMark(mark);
                            }
                        });
                    } else {
                        deleteMark(mark);
                    }
                    return 0;
                }

                // Deletes any attached note through CReader, then updates the row with the DELETE
                // operation and a fresh modify time instead of removing it. The row is uploaded
                // when sync is enabled, and reloading the marks drops it from the views.
                private void deleteMark(PageMark pageMark) {
                    // 删除相应笔记.
                    if (!TextUtils.isEmpty(pageMark.getNoteCid())) {
                        CReader.get().deleteNote(EpubActivity.this,
                                viewModel.getReaderState().getBook(), pageMark);
                    }
                    pageMark.setOperation(PageMark.OPERATION.DELETE.ordinal());
                    pageMark.setModifyTime(System.currentTimeMillis());
                    MarkDao.get(EpubActivity.this).update(pageMark);
                    if (ReaderChecks.isSyncEnabled()) {
                        PageMarkSync.get(EpubActivity.this).upload(pageMark, markHandler);
                    }
                    viewModel.loadPageMarks();
                }

                @Override
                public void onMarkClick(PageMark mark) {
                    // Opens the mark's note through CReader with mode argument 2, the same value
                    // onActivityResult uses when it reopens a note it has just saved.
                    CReader.get().openNote(EpubActivity.this,
                            viewModel.getReaderState().getBook(), mark, 2);
                }
            };

    public final BookmarkView.BookmarkViewCallback bookmarkCallback =
            new BookmarkView.BookmarkViewCallback() {

                @Override
                public ReaderSettings getBookmarkStore() {
                    return viewModel.getReaderState();
                }

                @Override
                public void addBookmark(Bookmark bookmark) {
                    // Adding a bookmark in the list first resolves its page number; the bookmark
                    // views then receive the result through ReaderEvents.
                    resolveBookmark(bookmark);
                }

                // A bookmark is in the book while its chapter is one of the book's chapters.
                @Override
                public int hasBookmark(Bookmark bookmark) {
                    BookPayload content = viewModel.getReaderState().getContent();
                    return content != null && bookmark.fileId >= 0
                            && bookmark.fileId < content.getChapters().size() ? 1 : 0;
                }

                @Override
                public void removeBookmark(Bookmark bookmark) {
                    viewModel.removeBookmark(bookmark);
                }

                // Same lookup as the dash view's: the page index of the settings' matching
                // bookmark, or 0 if there is none.
                public int getPageIndex(Bookmark bookmark) {
                    ReaderSettings settings = viewModel.getReaderState();
                    Bookmark temp = settings.findBookmark(bookmark);
                    if (temp != null) {
                        return settings.getPageIndex(temp);
                    }
                    return 0;
                }

                // Same navigation guard and target replacement as the dash view's bookmark click.
                public void onBookmarkClick(Bookmark bookmark) {
                    closeDrawer();
                    if (viewModel.getReaderState().isReadingLocked()) {
                        return;
                    }
                    if (currentBookmark != null && currentBookmark.location(bookmark)) {
                        return;
                    }
                    currentBookmark = bookmark;
                    currentCatalog = null;
                    gotoBookmark(bookmark);
                }

                // Deletes the drawer bookmark through deleteBookMarks; the return value is always
                // 0.
                @Override
                public int deleteMark(BookMarks bookMarks) {
                    deleteBookMarks(bookMarks);
                    return 0;
                }
            };

    public final PageCallback pageCallback =
            new PageCallback() {

                @Override
                public void onTouchDown(View view, MotionEvent event) {
                    // When the touch helper takes the touch down, the toolbars hide.
                    if (touchHelper.onTouchDown(view, event)) {
                        toolbarController.hide();
                    }
                }

                @Override
                public void onTouchMove(View view, MotionEvent event) {
                    touchHelper.onTouchMove(view, event);
                }

                @Override
                public boolean isComputingLayout() {
                    return documentPager.isComputingLayout();
                }

                // Unlike the other touch handlers, this one null-checks touchHelper.
                @Override
                public void onTouchUp(View view, MotionEvent event) {
                    if (touchHelper != null) {
                        touchHelper.onTouchUp(view, event);
                    }
                }

                // Tap dispatch. A tap consumed by touchHelper hides the toolbars. A tap in the
                // view model's left or right rectangle turns the page without animation, but only
                // while the bottom bar is not visible. Any other tap toggles the toolbars.
                @Override
                public void onSingleTapUp(View view, MotionEvent event) {
                    if (touchHelper.onSingleTapUp(view, event)) {
                        toolbarController.hide();
                    } else if (viewModel.getLeftTapRect().contains((int) event.getX(),
                            (int) event.getY())) {
                        if (bottomBar.getVisibility() != View.VISIBLE) {
                            previousPage(false);
                        }
                        toolbarController.hide();
                    } else if (viewModel.getRightTapRect().contains((int) event.getX(),
                            (int) event.getY())) {
                        if (bottomBar.getVisibility() != View.VISIBLE) {
                            nextPage(false);
                        }
                        toolbarController.hide();
                    } else {
                        toolbarController.toggle();
                    }
                }

                // Same dispatch as onSingleTapUp, but it uses the confirmed-tap check and does
                // nothing for a tap outside both rectangles.
                @Override
                public void onSingleTap(View view, MotionEvent event) {
                    if (touchHelper.onSingleTapConfirmed(view, event)) {
                        toolbarController.hide();
                    } else if (viewModel.getLeftTapRect().contains((int) event.getX(),
                            (int) event.getY())) {
                        if (bottomBar.getVisibility() != View.VISIBLE) {
                            previousPage(false);
                        }
                        toolbarController.hide();
                    } else if (viewModel.getRightTapRect().contains((int) event.getX(),
                            (int) event.getY())) {
                        if (bottomBar.getVisibility() != View.VISIBLE) {
                            nextPage(false);
                        }
                        toolbarController.hide();
                    }
                }

                // FILE pages are queued for rendering through the selection from their page info;
                // every other page goes to the view model's pending pages.
                @Override
                public void requestPage(EpubPage page) {
                    if (page.getType() == EpubPage.PageType.FILE) {
                        viewModel.addPageToSelection(page.getPageInfo());
                    } else {
                        viewModel.addPendingPage(page);
                    }
                }

                @Override
                public boolean onLongPress(View v, MotionEvent event) {
                    boolean result = touchHelper.onLongPress(v, event);
                    if (result) {
                        toolbarController.hide();
                    }
                    return result;
                }

                // Locates the page in whichever view is active. In list mode locatePage defers the
                // move while the RecyclerView computes layout.
                @Override
                public void onLocatePage(EpubPage page) {
                    if (viewModel.isSimulationPager(pageController)) {
                        pageScroller.showControllerPage(page);
                    } else {
                        locatePage(page);
                    }
                }

                // Title of the catalog entry covering the page's start position, falling back to
                // the book title when there is no entry or its title is null.
                @Override
                public String getChapterName(EpubPage page) {
                    ReaderSettings settings = viewModel.getReaderState();
                    Catalog catalog = settings.getCatalog(page.getStart());
                    String title = null;
                    if (catalog != null) {
                        title = catalog.title;
                    }
                    return title == null ? settings.getBook().getTitle() : title;
                }

                @Override
                public float getPaginationProgress() {
                    return viewModel.getReaderState().getDownloadEvent().getProgress();
                }

                @Override
                public boolean isPaginated() {
                    return viewModel.getReaderState().isPaginated();
                }

                @Override
                public void onGotoBookmark(Bookmark bookmark) {
                    gotoBookmark(bookmark);
                }

                // Returns false, so scroll gestures are not consumed here.
                @Override
                public boolean onScroll(View view, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }
            };

    public final PullDownBookMarksView.OnScrollChangedListener pullDownCallback =
            new PullDownBookMarksView.OnScrollChangedListener() {

                @Override
                public void onPull(boolean headerVisible, String tip, boolean triggered, boolean hasMark,
                                   boolean tipVisible) {
                    // Pull gestures on an empty page leave the header as it is.
                    if (ReaderChecks.isEmptyPage(currentPage)) {
                        return;
                    }
                    toolbarController.hide();
                    // Before the trigger point the add icon shows when the page has a mark; past
                    // it the two icons swap.
                    if (triggered) {
                        headerMarkLayout.setIcon(hasMark ? R.mipmap.lib_reader_header_bookmark_unadd_icon
                                : R.mipmap.lib_reader_header_bookmark_add_icon);
                    } else {
                        headerMarkLayout.setIcon(hasMark ? R.mipmap.lib_reader_header_bookmark_add_icon
                                : R.mipmap.lib_reader_header_bookmark_unadd_icon);
                    }
                    // Past the trigger the header is always visible; before it, the header and its
                    // mark follow headerVisible.
                    if (triggered) {
                        headerMarkLayout.setVisibility(View.VISIBLE);
                    } else {
                        headerMarkLayout.setVisibility(headerVisible ? View.VISIBLE : View.INVISIBLE);
                        headerMarkLayout.setMarkVisibility(headerVisible ? View.VISIBLE : View.INVISIBLE);
                    }
                    headerMarkLayout.setTipVisibility(tipVisible ? View.VISIBLE : View.GONE);
                    headerMarkLayout.setText(tip);
                }

                // Finds the bookmark on the current page. If there is one, it is flagged DELETE
                // with the book id set, updated and uploaded when sync is enabled. Bookmarks
                // reload either way.
                @Override
                public void onDelete() {
                    updateCurrentPage();
                    if (ReaderChecks.isEmptyPage(currentPage)) {
                        return;
                    }
                    List<BookMarks> bookMarksList = naviView.getBookmarkView().getMarkList();
                    BookMarks bookMarks = BookMarkManager.getInstance().findMark(currentPage, bookMarksList);
                    if (bookMarks != null) {
                        bookMarks.setBookId(viewModel.getReaderState().getBook().getId());
                        bookMarks.setOperation(BookMarks.OPERATION.DELETE.ordinal());
                        MarkDao.get(EpubActivity.this).update(bookMarks);
                        if (ReaderChecks.isSyncEnabled()) {
                            BookMarkSync.get(EpubActivity.this).upload(bookMarks, markHandler);
                        }
                    }
                    viewModel.loadBookMarks();
                }

                // An empty page hides the header and stops. Otherwise the existing mark is looked
                // up and shown; with force, the header is shown even when the page has no mark.
                @Override
                public void onPullStart(boolean force) {
                    if (ReaderChecks.isEmptyPage(currentPage)) {
                        pullDownBookMarksView.setHeaderVisible(View.INVISIBLE);
                        return;
                    }
                    pullDownBookMarksView.setHeaderVisible(View.VISIBLE);
                    updateCurrentPage();
                    BookMarks bookMarks = BookMarkManager.getInstance().findMark(currentPage, naviView.getBookmarkView().getMarkList());
                    if (force || bookMarks != null) {
                        pullDownBookMarksView.setBookMarks(bookMarks);
                        showBookmarkHeader(bookMarks != null);
                    }
                }

                // Builds a new bookmark from the current page's page-info bookmark (chapter,
                // content id and offset), with a generated uuid, a summary text, the user id and
                // the creation time. It is inserted, uploaded when sync is enabled, and the list
                // reloads. Any non-empty page is expected to have page info with a bookmark.
                @Override
                public void onAdd() {
                    updateCurrentPage();
                    if (ReaderChecks.isEmptyPage(currentPage)) {
                        return;
                    }
                    BookMarks bookMarks = new BookMarks();
                    bookMarks.setUuid(UuidUtils.generate());
                    bookMarks.setFileId(currentPage.getPageInfo().bookmark.fileId);
                    bookMarks.setBookId(viewModel.getReaderState().getBook().getId());
                    String chapterTitle = BookMarkManager.getInstance().getSummary(currentPage);
                    bookMarks.setContent(chapterTitle);
                    bookMarks.setContentId(currentPage.getPageInfo().bookmark.contentId);
                    bookMarks.setUserId(CReader.get().getUserPuid());
                    bookMarks.setCreateTime(System.currentTimeMillis());
                    bookMarks.setOffset(currentPage.getPageInfo().bookmark.offset);
                    MarkDao.get(EpubActivity.this).insertBookMarks(bookMarks);
                    if (ReaderChecks.isSyncEnabled()) {
                        BookMarkSync.get(EpubActivity.this).upload(bookMarks, markHandler);
                    }
                    viewModel.loadBookMarks();
                }
            };

    public final ScrollLockListener pagerCallback =
            new ScrollLockListener() {

                // Disables PagerLayoutManager scrolling and closes the drawer while touchHelper
                // holds the lock; unlockScroll re-enables scrolling.
                @Override
                public void lockScroll() {
                    if (ListUtil.isNotNull(documentPager.getLayoutManager())) {
                        ((PagerLayoutManager) documentPager.getLayoutManager()).setScrollEnabled(false);
                    }
                    closeDrawer();
                }

                @Override
                public void unlockScroll() {
                    if (ListUtil.isNotNull(documentPager.getLayoutManager())) {
                        ((PagerLayoutManager) documentPager.getLayoutManager()).setScrollEnabled(true);
                    }
                }
            };

    // 文档事件转到主线程处理.
    public final EventListener eventListener = new EventListener() {

        // Packs the event type into Message.what and its data into obj, which EventHandler turns
        // back into a DocumentEvent. Events that arrive before initViews are dropped.
        @Override
        public void onEvent(int eventType, String data) {
            if (eventHandler != null) {
                Message msg = Message.obtain();
                msg.what = eventType;
                msg.obj = data;
                eventHandler.sendMessage(msg);
            }
        }
    };

    /**
     * The cover shows whenever the adapter is null or has no items.
     */
    private void updateEmptyCover() {
        PageAdapter adapter = pageAdapter;
        if (adapter != null && adapter.getItemCount() != 0) {
            emptyCover.setVisibility(View.GONE);
        } else {
            emptyCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Relocking closed after closing keeps swipes from reopening the drawer; openDrawer applies
     * the opposite lock.
     */
    private void closeDrawer() {
        drawerLayout.closeDrawers();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Refreshes the progress and then the visible pages: the adapter range in slide mode,
     * otherwise the whole Pager.
     */
    private void refreshVisiblePages() {
        bottomBar.refreshProgress();
        // 单页、滚动等直接刷新页面数据.
        if (viewModel.getReaderState().getConfig().getPageStyle() == PageMode.SLIDE.ordinal()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) documentPager.getLayoutManager();
            if (ListUtil.isNotNull(layoutManager)) {
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                if (firstVisibleItemPosition != RecyclerView.NO_POSITION) {
                    // The refreshed range widens by one page on each side and is clamped. Example:
                    // pages 3..4 visible out of 10 refresh 2..5 (count 4); page 0 visible out of 1
                    // refreshes only 0..0.
                    firstVisibleItemPosition = firstVisibleItemPosition - 1 >= 0
                            ? firstVisibleItemPosition - 1 : 0;
                    lastVisibleItemPosition = lastVisibleItemPosition + 1 >= pageAdapter.getItemCount()
                            ? pageAdapter.getItemCount() - 1 : lastVisibleItemPosition + 1;
                    pageAdapter.notifyItemRangeChanged(firstVisibleItemPosition,
                            lastVisibleItemPosition - firstVisibleItemPosition + 1);
                }
            }
        }
        // 仿真只刷新控制器的页面数据.
        else {
            Pager controller = pageController;
            if (controller != null) {
                controller.refresh();
            }
        }
    }

    /**
     * Loads pages synchronously and shows them in both views. The index is bounded by the adapter
     * count, so index 7 with 5 pages becomes 0. currentPage is taken at that index, and analytics
     * with code 1 is reported only when there are pages.
     */
    private void showPages() {
        Object[] result = pageDataLoader.loadPages();
        if (result == null) {
            return;
        }
        List<PageResult<EpubPage>> pages = (List<PageResult<EpubPage>>) result[0];
        int index = (Integer) result[1];
        pageAdapter.setPages(pages);
        pageAdapter.notifyDataSetChanged();
        if (index < 0 || index >= pageAdapter.getItemCount()) {
            index = 0;
        }
        if (pageAdapter.getItemCount() > 0) {
            documentPager.scrollToPosition(index);
        }
        if (viewModel.isSimulationPager(pageController)) {
            pageController.setPages(pages, index);
            pageController.refresh();
        }
        bottomBar.setPageInfo(index, pages.size());
        bottomBar.refreshProgress();
        updateEmptyCover();
        if (!ListUtil.isEmpty(pages)) {
            currentPage = pages.get(index).getData();
            viewModel.reportAnalytics(1);
        }
    }

    /**
     * Posted so the loader runs after the current frame. The index is checked against the size of
     * the newly loaded page list.
     */
    private void loadPagesAsync() {
        MainThread.post(() -> {
            // The loader receives the pending bookmark and catalog targets, and the adapter,
            // before loading.
            pageDataLoader.setTarget(currentBookmark, currentCatalog);
            Object[] result = pageDataLoader.loadPages(pageAdapter);
            if (result == null) {
                return;
            }
            List<PageResult<EpubPage>> pages = (List<PageResult<EpubPage>>) result[0];
            int index = (Integer) result[1];
            // The bound here is pages.size(), the size of the new list.
            if (index < 0 || index >= pages.size()) {
                index = 0;
            }
            pageAdapter.setPages(pages);
            pageAdapter.notifyDataSetChanged();
            // In simulation mode a fresh Pager is built on every call, replacing any previous one.
            if (viewModel.isSimulationMode()) {
                createPageController(index, pages, PageMode.SIMULATION.ordinal());
            }
            if (pageAdapter.getItemCount() > 0) {
                documentPager.scrollToPosition(index);
            }
            updateEmptyCover();
        });
    }

    /**
     * init runs only once write-storage permission is granted and the activity is not finishing.
     * Otherwise a toast is shown, init never runs, and every field that initViews sets stays null.
     */
    private void requestStoragePermission() {
        new com.tbruyelle.rxpermissions2.RxPermissions(this)
                .requestEachCombined("android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe((io.reactivex.functions.Consumer<com.tbruyelle.rxpermissions2.Permission>) permission -> {
                    if (permission.granted) {
                        if (!isFinishing()) {
                            init();
                        }
                    } else {
                        if (!isFinishing()) {
                            ToastUtils2.show(this, R.string.lib_reader_permission_write_external_storage);
                        }
                    }
                });
    }

    /**
     * 获取传入的图书信息.
     */
    private void loadBook() {
        // Only the first creation resolves the book. When the retained view model already has one,
        // the observers are simply re-attached to this instance.
        if (viewModel.getReaderState().getBook() == null) {
            CBook book = null;
            Uri uri = getIntent().getData();
            // A data uri is read as a file path, and the substring from the last dot (".epub" for
            // "a.epub") is passed to BookFormat.get. Unsupported formats show a toast and finish.
            if (uri != null) {
                String name = UriUtils.getPath(this, uri);
                if (!TextUtils.isEmpty(name)) {
                    int index = name.lastIndexOf(".");
                    // A path without a dot leaves book null, which leads to the file-not-exists
                    // toast below.
                    if (index >= 0) {
                        BookFormat bookFormat = BookFormat.get(name.substring(index));
                        if (bookFormat == null
                                || !bookFormat.isEpub() && !bookFormat.isTxt() && !bookFormat.isPdzx()) {
                            // 不支持的格式.
                            ToastUtils2.show(this, R.string.lib_reader_not_support_book_format);
                            finish();
                            return;
                        }
                        book = new CBook();
                        book.setFormat(bookFormat);
                        book.setPath(name);
                        book.setTitle(uri.getLastPathSegment());
                        book.setSource(2);
                        book.setReadFrom(0);
                    }
                }
            } else {
                // Without a uri, the book comes from the "cBook" parcelable extra.
                book = (CBook) getIntent().getParcelableExtra("cBook");
            }
            // The exiting flag is cleared here and set again in onBackPressed before finish.
            ReaderExitState.getInstance().setExiting(false);
            viewModel.getReaderState().setBook(book);
            if (book == null || book.getPath() == null) {
                ToastUtils2.show(this, R.string.lib_reader_file_not_exists);
                finish();
                return;
            }
            // Any native document that is still open must close first; if closeDocument returns
            // false, the screen finishes without loading.
            if (!EpubDocument.get().closeDocument()) {
                finish();
                return;
            }
            observeViewModel();
            // Loading starts from the user's stored preference; preferenceObserver then carries
            // the chain on.
            viewModel.loadPreference(CReader.get().getCallback().getUserId());
        } else {
            observeViewModel();
        }
    }

    /**
     * 读取当前展示页的信息.
     */
    private void updateCurrentPage() {
        // In list mode, reads the first visible page only when both the first and last positions
        // are valid for the adapter. In simulation mode it reads the Pager's current page.
        // Otherwise currentPage keeps its old value.
        if (documentPager.getVisibility() == View.VISIBLE) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) documentPager.getLayoutManager();
            if (ListUtil.isNotNull(layoutManager)) {
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                if (first != RecyclerView.NO_POSITION && first < pageAdapter.getItemCount()
                        && last != RecyclerView.NO_POSITION && last < pageAdapter.getItemCount()
                        && pageAdapter.getPage(first) != null) {
                    currentPage = pageAdapter.getPage(first).getData();
                }
            }
        } else if (viewModel.isSimulationPager(pageController) && pageController.getPage(pageController.getCurrentPage()) != null) {
            currentPage = pageController.getPage(pageController.getCurrentPage()).getData();
        }
    }

    /**
     * Drops both navigation targets, so later page or bookmark results no longer cause a jump.
     */
    private void clearLocation() {
        currentCatalog = null;
        currentBookmark = null;
    }

    private void refreshPages() {
        // Adapter notifications are not allowed while a RecyclerView computes layout, so the
        // refresh is posted in that case.
        if (documentPager.getVisibility() == View.VISIBLE && documentPager.isComputingLayout()) {
            markHandler.post(this::refreshVisiblePages);
        } else {
            refreshVisiblePages();
        }
    }

    /**
     * 应用待生效的设置并重新分页.
     */
    private void repaginate() {
        // Applies the staged config. It returns unless isReadingLocked is set, while isProcessing
        // is set, or while the view model has pending pages. The staged config becomes the current
        // one (as a copy) before loadSettings, so views read the new values at once.
        ReaderSettings settings = viewModel.getReaderState();
        if (!settings.isReadingLocked() || isProcessing) {
            return;
        }
        // The drawer is closed before any page data is dropped.
        closeDrawer();
        if (viewModel.getPendingPageCount() != 0) {
            return;
        }
        if (isProcessing) {
            return;
        }
        isProcessing = true;
        ReaderConfig current = settings.getConfig(),
                pending = settings.getPendingConfig();
        settings.setConfig(pending.copy());
        // A change that needs relayout resets the pagination flags and event, the content's page
        // data, the reading bookmark's page number, currentPage, the targets, the layout and the
        // bottom bar, then empties the list.
        if (ReaderConfig.needsRelayout(current, pending)) {
            settings.setPaginated(false);
            settings.setPaginationStarted(false);
            settings.setEvent(DocumentEvent.idle());
            if (settings.getContent() != null) {
                settings.getContent().reset();
            }
            Bookmark bookmark = settings.getBookmark();
            if (bookmark != null) {
                bookmark.pageNumber = 0;
            }
            currentPage = null;
            clearLocation();
            settings.clearLayout();
            bottomBar.reset();
            // 清空页面数据.
            if (documentPager.getVisibility() == View.VISIBLE) {
                // During layout the clear is posted; otherwise the removal of the old items is
                // notified. Example: 12 pages give notifyItemRangeRemoved(0, 12).
                if (documentPager.isComputingLayout()) {
                    markHandler.post(() -> {
                        pageAdapter.setPages(new ArrayList<>());
                        pageAdapter.notifyDataSetChanged();
                    });
                } else {
                    int size = pageAdapter.getItemCount();
                    pageAdapter.setPages(new ArrayList<>());
                    pageAdapter.notifyItemRangeRemoved(0, size);
                }
                updateEmptyCover();
            }
        } else if (viewModel.isSlideMode()) {
            reloadAdapter();
        } else {
            pageController.reloadPages();
        }
        // Copies are passed. settingsObserver later compares the applied copy with the staged
        // config by equals, so a staged config edited in place after this call no longer matches
        // and triggers another pass.
        viewModel.loadSettings(current.copy(), pending.copy());
    }

    private void observeViewModel() {
        // Registrations here are undone in onDestroy. The LiveData observers are bound to this
        // activity's lifecycle, which removes them on destroy.
        StatisticsTimer.getInstance().register(this, statisticsListener);
        // 监听EPUB事件.
        EpubDocument.get().setOnEventListener(eventListener);
        viewModel.getBookMarksData().observe(this, bookMarksObserver);
        viewModel.getPageMarksData().observe(this, pageMarksObserver);
        viewModel.getMarkedPagesData().observe(this, bookMarkListObserver);
        viewModel.getPageMarkSyncData().observe(this, pageMarkSyncObserver);
        viewModel.getBookMarkSyncData().observe(this, bookMarkSyncObserver);
        viewModel.getPreferenceData().observe(this, preferenceObserver);
        viewModel.getPageLoadData().observe(this, userObserver);
        viewModel.getReadingRecordData().observe(this, readingRecordObserver);
        viewModel.getChapterData().observe(this, bookLoadObserver);
        viewModel.getSettingsData().observe(this, settingsObserver);
        viewModel.getChapterLoadData().observe(this, chapterObserver);
        viewModel.getEpubPageData().observe(this, pageObserver);
        viewModel.getPageData().observe(this, documentObserver);
        viewModel.getBookmarkData().observe(this, bookmarkChangeObserver);
        viewModel.getCatalogData().observe(this, catalogBookmarkObserver);
        AppLifecycleManager.getInstance().addActivityListener(lifecycleCallback);
    }

    /**
     * Locked open so the drawer stays until closeDrawer; the catalog button and touches on the
     * layout both call closeDrawer.
     */
    private void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
    }

    private void init() {
        // initViews must run before loadBook, because loadBook reads the view model that initViews
        // obtains.
        initViews();
        loadBook();
        CBook book = viewModel.getReaderState().getBook();
        if (book == null) {
            return;
        }
        int bookSource = book.getBookSource();
        String shareUrl = book.getExtras();
        // Book source 14 with non-empty extras shows the top bar's right button as a share button.
        if (bookSource == 14 && !StringUtils2.isEmpty(shareUrl)) {
            ImageButton shareBtn = topBar.getRightButton();
            shareBtn.setImageResource(R.mipmap.lib_reader_ic_share_24dp_blue);
            shareBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only in slide mode. Bitmaps are recycled before every rebind, and the notification is posted
     * when the RecyclerView is computing layout.
     */
    private void reloadAdapter() {
        if (!viewModel.isSlideMode()) {
            return;
        }
        pageAdapter.recycleBitmaps();
        if (documentPager.isComputingLayout()) {
            markHandler.post(pageAdapter::notifyDataSetChanged);
        } else {
            pageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the bookmark on the current page, hands it to the pull-down view and refreshes the
     * header mark after 150 ms.
     */
    private void updateBookmarkHeader() {
        updateCurrentPage();
        BookMarks bookMarks = BookMarkManager.getInstance().findMark(currentPage, naviView.getBookmarkView().getMarkList());
        pullDownBookMarksView.setBookMarks(bookMarks);
        refreshMarkHeader(bookMarks != null, 150);
    }

    /**
     * Runs 150 ms later, after the scroll started by scrollToPage, so updateCurrentPage reads the
     * page shown then; it also reloads the visible marks.
     */
    private void refreshBookmarkHeaderDelayed() {
        markHandler.postDelayed(() -> {
            updateCurrentPage();
            viewModel.loadVisibleMarks();
            List<BookMarks> bookMarksList = naviView.getBookmarkView().getMarkList();
            BookMarks bookMarks = BookMarkManager.getInstance().findMark(currentPage, bookMarksList);
            showHeaderMark(bookMarks);
        }, 150L);
    }

    /**
     * The guide opens only while the stored guide state is 0. overridePendingTransition(0, 0)
     * removes the transition animation.
     */
    private void showGuide() {
        if (ReaderPrefs.getGuideState(this) == 0) {
            Intent intent = new Intent(this, GuideActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Called by pageView for a backward turn. It clears the targets and the pull-down header;
     * marks refresh only when the Pager actually turned.
     */
    @Override
    public void onPrevRequested() {
        updateCurrentPage();
        clearLocation();
        pullDownBookMarksView.reset();
        headerMarkLayout.setMarkVisibility(View.INVISIBLE);
        if (viewModel.isSimulationPager(pageController) && pageController.turnToPrevious()) {
            pageController.refreshMarks();
        }
        viewModel.reportAnalytics(1);
    }

    /**
     * Forward counterpart of onPrevRequested, with the same resets and analytics code 1.
     */
    @Override
    public void onNextRequested() {
        updateCurrentPage();
        clearLocation();
        pullDownBookMarksView.reset();
        headerMarkLayout.setMarkVisibility(View.INVISIBLE);
        if (viewModel.isSimulationPager(pageController) && pageController.turnToNext()) {
            pageController.refreshMarks();
        }
        viewModel.reportAnalytics(1);
    }

    /**
     * Releases the view model, drops all pending handler work, clears the ReaderEvents listeners
     * and closes the native document. onBackPressed and onNewIntent both leave through here.
     */
    @Override
    public void finish() {
        if (viewModel != null) {
            viewModel.release();
        }
        if (markHandler != null) {
            markHandler.removeCallbacksAndMessages(null);
        }
        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
        }
        ReaderEvents.get().clear();
        EpubDocument.get().closeDocument();
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 笔记回调.
            if (requestCode == 0 && data != null) {
                MainThread.post(() -> {
                    String noteId = data.getStringExtra("noteId");
                    PageMark pageMark = (PageMark) data.getParcelableExtra("pageMark");
                    CBook cBook = (CBook) data.getParcelableExtra("cBook");
                    if (pageMark != null) {
                        pageMark.setNoteCid(noteId);
                        CReader.get().openNote(this, cBook, pageMark, 2);
                        pageMark.setCreateTime(System.currentTimeMillis());
                        pageMark.setOperation(PageMark.OPERATION.DEFAULT.ordinal());
                        MarkDao.get(this).insertPageMark(pageMark);
                        viewModel.loadPageMarks();
                        if (ReaderChecks.isSyncEnabled()) {
                            PageMarkSync.get(this).upload(pageMark, markHandler);
                        }
                    }
                });
            } else if (requestCode == 2 || requestCode == 3) {
                viewModel.loadPageMarks();
            } else if (requestCode == FONT_REQUEST_CODE) {
                if (data != null && !viewModel.getReaderState().isReadingLocked()) {
                    setTypeface(data.getStringExtra("fontId"), null);
                }
            }
        }
    }

    /**
     * Posted to the main thread. When the view model is not ready and a settings change is
     * processing, the exit waits 1000 ms. Both paths set the exiting flag and RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        MainThread.post(() -> {
            if (!ReaderChecks.isReady(viewModel) && isProcessing) {
                markHandler.postDelayed(() -> {
                    ReaderExitState.getInstance().setExiting(true);
                    setResult(RESULT_CANCELED);
                    finish();
                }, 1000L);
            } else {
                ReaderExitState.getInstance().setExiting(true);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The tracing instrumentation brackets the click; the only view handled here is the empty
        // cover.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view.getId() == R.id.empty_cover) {
            toolbarController.toggle();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Full screen is applied before super.onCreate, while viewModel is still null. Everything else
     * waits for the permission result in requestStoragePermission.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(EpubActivity.class.getName());
        CReader.get().getCallback().statisticalAnalysis();
        ScreenUtils.applyFullScreen(this, viewModel, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_reader_activity_epub);
        requestStoragePermission();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Reports analytics with code 0, stops the timer, and detaches the native listener and the
     * lifecycle callback that observeViewModel registered.
     */
    @Override
    public void onDestroy() {
        EpubViewModel model = viewModel;
        if (model != null) {
            model.reportAnalytics(0);
        }
        StatisticsTimer.getInstance().stop();
        EpubDocument.get().setOnEventListener(null);
        AppLifecycleManager.getInstance().removeActivityListener(lifecycleCallback);
        super.onDestroy();
    }

    /**
     * A new intent while the view model is ready restarts the activity with a clone of the intent;
     * before that it is ignored.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (ReaderChecks.isReady(viewModel)) {
            finish();
            startActivity((Intent) intent.clone());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Full screen is applied again on each focus change, with false as the last argument,
        // unlike the first call in onCreate.
        ScreenUtils.applyFullScreen(this, viewModel, false);
    }

    /**
     * 初始化View.
     */
    public void initViews() {
        // The handlers are created before anything else, so eventListener and every deferred post
        // have a target.
        eventHandler = new EventHandler(this);
        viewModel = ViewModelProviders.of(this).get(EpubViewModel.class);
        markHandler = new MarkHandler(this);
        pageView = (BookPageView) findViewById(R.id.pageView);
        // 下拉书签View
        pullDownBookMarksView = (PullDownBookMarksView) findViewById(R.id.dropdown_bookmark_view);
        // 顶部添加、删除书签View
        headerMarkLayout = (HeaderMarkLayout) findViewById(R.id.headerMarkLayout);
        // Pull gestures on the page area reach pullDownCallback, which updates headerMarkLayout
        // and adds or deletes bookmarks.
        pullDownBookMarksView.setOnScrollChangedListener(pullDownCallback);
        ImageView floatView = (ImageView) findViewById(R.id.floatView);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // 禁用左侧滑动手势.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(drawerListener);
        drawerLayout.setOnTouchListener(touchListener);
        // 页面容器.
        View pageLayout = findViewById(R.id.page_container);
        topBar = (TopBar) findViewById(R.id.top_bar);
        // The top bar gets the view model and the page container before its theme is set by
        // themeListener.
        topBar.setViewModel(viewModel).setPageContainer(pageLayout);
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        // 监听底部设置改变通知.
        ReaderEvents.get().addSettingsListener(bottomBar.getOnSettingsChangedListener());
        bottomBar.setBottomBarCallback(bottomBarCallback);
        // 设置左侧菜单.
        naviView = (NaviView) findViewById(R.id.navigation_view);
        naviView.setNavigationViewCallback(naviViewCallback);
        ReaderEvents.get().addSettingsListener(naviView.getOnSettingsChangedListener());
        ReaderEvents.get().addSettingsListener(naviView.getCatalogView().getOnSettingsChangedListener());
        ReaderEvents.get().addSettingsListener(naviView.getBookmarkView().getOnSettingsChangedListener());
        ReaderEvents.get().addSettingsListener(naviView.getDashView().getOnSettingsChangedListener());
        naviView.getCatalogView().setCatalogViewCallback(catalogCallback);
        naviView.getDashView().setOnDashViewCallBack(dashCallback);
        naviView.getBookmarkView().setBookmarkViewCallback(bookmarkCallback);
        // Both bookmark views receive the page-number results dispatched by onBookmarkPageResolved
        // and onBookmarkPageFailed.
        ReaderEvents.get().addPageNumberCallback(naviView.getBookmarkView().getCalcPageNumberCallback());
        ReaderEvents.get().addPageNumberCallback(naviView.getDashView().getCalcPageNumberCallback());
        documentPager = (DocumentPager) findViewById(R.id.document_pager);
        documentPager.setOnSizeChangedListener(sizeChangeListener);
        // The horizontal PagerLayoutManager and the PagerSnapHelper give one page per swipe;
        // pagerCallback can switch its scrolling off.
        documentPager.setLayoutManager(new PagerLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        documentPager.setHasFixedSize(true);
        new PagerSnapHelper().attachToRecyclerView(documentPager);
        // Only one detached page view is cached.
        documentPager.setItemViewCacheSize(1);
        // 设置页面数据源.
        pageAdapter = new PageAdapter();
        pageAdapter.setSettings(viewModel.getReaderState());
        pageAdapter.setPageCallback(pageCallback);
        documentPager.setAdapter(pageAdapter);
        documentPager.addOnScrollListener(scrollListener);
        // 取消动画.
        documentPager.getItemAnimator().setAddDuration(0L);
        documentPager.getItemAnimator().setChangeDuration(0L);
        documentPager.getItemAnimator().setMoveDuration(0L);
        documentPager.getItemAnimator().setRemoveDuration(0L);
        RecyclerView.ItemAnimator animator = documentPager.getItemAnimator();
        // Change animations are turned off so notifyItemChanged replaces a page in place instead
        // of cross-fading.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        emptyCover = findViewById(R.id.empty_cover);
        emptyCover.setVisibility(View.VISIBLE);
        emptyCover.setOnClickListener(this);
        loadingView = findViewById(R.id.pb_loading);
        loadingView.setVisibility(View.GONE);
        messageView = (TextView) findViewById(R.id.tv_message);
        messageView.setVisibility(View.GONE);
        if (ScreenUtils.hasNotch()) {
            topBar.adaptCutout();
            bottomBar.adaptCutout();
        }
        // Controls the top toolbar and the bottom bar as one pair.
        toolbarController = new ToolbarController(this, topBar.getTopToolBar(), bottomBar);
        // 夜间主题判断.
        toolbarController.setNightModeChecker(() -> {
            EpubViewModel model = viewModel;
            return model != null && model.getReaderState().getConfig() != null
                    && viewModel.getReaderState().getConfig().getStyle() == 3;
        });
        // The scroller, loader and touch helper need the adapter and the view model, so they are
        // created after both.
        pageScroller = new PageScroller(documentPager, pageAdapter);
        pageDataLoader = new PageDataLoader(viewModel);
        viewModel.setCompleteListener(viewModelCallback);
        touchHelper = new PageTouchHelper(viewModel);
        touchHelper.setFloatView(floatView);
        touchHelper.setPageCallback(pageCallback);
        touchHelper.setScrollLockListener(pagerCallback);
        // 设置主题监听.
        ReaderEvents.get().addSettingsListener(themeListener);
        // Held weakly, so the view model does not keep the bar alive after the activity is gone.
        viewModel.setBottomBarRef(new WeakReference<BottomBar>(bottomBar));
    }

    /**
     * The current typeface id is sent as "font_object_id", and the result comes back with
     * FONT_REQUEST_CODE.
     */
    private void openFontSetting(String typefaceId) {
        Intent intent = new Intent(this, FontSettingActivity.class);
        intent.putExtra("font_object_id", typefaceId);
        startActivityForResult(intent, FONT_REQUEST_CODE);
    }

    /**
     * Style 3 selects the night text color resource for the header; every other style uses the
     * normal one.
     */
    private void applyMarkTheme(int theme) {
        pullDownBookMarksView.setTheme(theme);
        if (theme == 3) {
            headerMarkLayout.setTextColor(getResources().getColor(R.color.lib_reader_pull_down_bookmark_text_color_night));
        } else {
            headerMarkLayout.setTextColor(getResources().getColor(R.color.lib_reader_pull_down_bookmark_text_color));
        }
    }

    /**
     * Removes the chapter from the selection and continues a download-driven load. Then it marks
     * the first FILE page of that chapter in the adapter as an error and mirrors it into the Pager
     * at the same index.
     */
    private void applyChapterError(PageResult<Chapter> result) {
        Chapter chapter = result.getData();
        if (chapter != null) {
            viewModel.removeSelectedPage(chapter.getIndex());
        }
        if (viewModel.getReaderState().getDownloadEvent().isDownloading()) {
            viewModel.loadPageData();
        }
        for (int i = 0; i < pageAdapter.getItemCount(); i++) {
            EpubPage page = pageAdapter.getPage(i).getData();
            if (page != null && page.getType() == EpubPage.PageType.FILE
                    && chapter != null && page.getChapter().getIndex() == chapter.getIndex()) {
                PageResult r = PageResult.error(result.getMessage(), page);
                pageAdapter.setPage(i, r);
                pageAdapter.notifyItemChanged(i);
                updateControllerPage(i, r);
                break;
            }
        }
    }

    /**
     * Removes the chapter from the selection, records its page count in the content, and reloads
     * the pages: synchronously when paginated, asynchronously otherwise.
     */
    private void applyChapterLoaded(PageResult<Chapter> result) {
        Chapter chapter = result.getData();
        if (chapter != null) {
            viewModel.removeSelectedPage(chapter.getIndex());
        }
        if (viewModel.getReaderState().getDownloadEvent().isDownloading()) {
            viewModel.loadPageData();
        }
        if (chapter != null) {
            viewModel.getReaderState().getContent().setChapterPageCount(chapter.getIndex(), chapter.getPageCount());
        }
        if (viewModel.getReaderState().isPaginated()) {
            showPages();
        } else {
            loadPagesAsync();
        }
    }

    /**
     * Matches the failed page by chapter index and page number. In simulation mode only the Pager
     * is updated, otherwise only the adapter. isReadingLocked leads to repaginate instead.
     */
    private void applyPageError(PageResult<EpubPage> result) {
        EpubPage updatedPage = result.getData();
        if (updatedPage == null) {
            return;
        }
        viewModel.removePendingPage(new ReplyLoaderCallback(updatedPage.getChapter().getIndex(), updatedPage.getPageNumber()));
        if (viewModel.getReaderState().isReadingLocked()) {
            repaginate();
            return;
        }
        if (viewModel.isSimulationPager(pageController)) {
            for (int i = 0; i < pageController.getPageCount(); i++) {
                EpubPage page = pageController.getPage(i).getData();
                if (page != null && page.getChapter().getIndex() == updatedPage.getChapter().getIndex()
                        && page.getPageNumber() == updatedPage.getPageNumber()) {
                    updateControllerPage(i, PageResult.error(result.getMessage(), page));
                    return;
                }
            }
            return;
        }
        for (int i = 0; i < pageAdapter.getItemCount(); i++) {
            EpubPage page = pageAdapter.getPage(i).getData();
            if (page != null && page.getChapter().getIndex() == updatedPage.getChapter().getIndex()
                    && page.getPageNumber() == updatedPage.getPageNumber()) {
                PageResult r = PageResult.error(result.getMessage(), page);
                pageAdapter.setPage(i, r);
                pageAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Saves the bookmark of the rendered page if it is the page being shown. The matching page
     * object receives the new info and bitmap in place and is wrapped again as a success, in the
     * Pager in simulation mode and otherwise in the adapter.
     */
    private void applyPageLoaded(PageResult<EpubPage> result) {
        EpubPage updatedPage = result.getData();
        if (updatedPage != null) {
            viewModel.removePendingPage(new ReplyLoaderCallback(updatedPage.getChapter().getIndex(), updatedPage.getPageNumber()));
            ReaderSettings setting = viewModel.getReaderState();
            EpubPage page = currentPage;
            if (page != null && page.getChapter().getIndex() == updatedPage.getChapter().getIndex()
                    && currentPage.getPageNumber() == updatedPage.getPageNumber()
                    && updatedPage.getPageInfo().bookmark != null) {
                viewModel.saveBookmark(updatedPage.getPageInfo().bookmark);
            }
            if (setting.isReadingLocked()) {
                repaginate();
                return;
            }
        }
        if (viewModel.isSimulationPager(pageController)) {
            for (int i = 0; i < pageController.getPageCount(); i++) {
                EpubPage page = pageController.getPage(i).getData();
                if (page != null && updatedPage != null
                        && page.getChapter().getIndex() == updatedPage.getChapter().getIndex()
                        && page.getPageNumber() == updatedPage.getPageNumber()) {
                    page.setPageInfo(updatedPage.getPageInfo());
                    page.setBitmap(updatedPage.getBitmap());
                    updateControllerPage(i, PageResult.success(page));
                    return;
                }
            }
            return;
        }
        for (int i = 0; i < pageAdapter.getItemCount(); i++) {
            EpubPage page = pageAdapter.getPage(i).getData();
            if (page != null && updatedPage != null
                    && page.getChapter().getIndex() == updatedPage.getChapter().getIndex()
                    && page.getPageNumber() == updatedPage.getPageNumber()) {
                page.setPageInfo(updatedPage.getPageInfo());
                page.setBitmap(updatedPage.getBitmap());
                PageResult r = PageResult.success(page);
                pageAdapter.setPage(i, r);
                pageAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Drops the bookmark from the view model's queue, clears the targets if the reader was heading
     * to it, and tells the bookmark views that the lookup failed.
     */
    private void onBookmarkPageFailed(PageResult<Object[]> result) {
        Bookmark removedBookmark = (Bookmark) result.getData()[0];
        viewModel.removeBookmark(removedBookmark);
        Bookmark bookmark = currentBookmark;
        if (bookmark != null && bookmark.location(removedBookmark)) {
            clearLocation();
        }
        ReaderEvents.get().dispatchPageNumberFailed(removedBookmark);
    }

    /**
     * A page number already above 0 wins over the lookup result: a bookmark at page 5 given 7
     * stays at 5. Navigation happens only if the bookmark matches the current target.
     */
    private void onBookmarkPageResolved(PageResult<Object[]> result) {
        Bookmark addedBookmark = (Bookmark) result.getData()[0];
        viewModel.removeBookmark(addedBookmark);
        int pageNumber = (Integer) result.getData()[1];
        if (addedBookmark.pageNumber <= 0) {
            addedBookmark.pageNumber = pageNumber;
        }
        viewModel.getReaderState().addResolvedBookmark(addedBookmark);
        // 若为当前书签，则跳转.
        Bookmark bookmark = currentBookmark;
        if (bookmark != null && bookmark.location(addedBookmark)) {
            gotoBookmark(currentBookmark);
        }
        ReaderEvents.get().dispatchPageNumberResolved(addedBookmark);
    }

    /**
     * Posted when the RecyclerView is computing layout, since applyChapterError notifies the
     * adapter.
     */
    private void onChapterError(PageResult<Chapter> result) {
        if (documentPager.isComputingLayout()) {
            markHandler.post(() -> applyChapterError(result));
        } else {
            applyChapterError(result);
        }
    }

    private void onChapterLoaded(PageResult<Chapter> result) {
        // Like its siblings, this checks isComputingLayout before deferring.
        if (documentPager.isComputingLayout()) {
            markHandler.post(() -> applyChapterLoaded(result));
        } else {
            applyChapterLoaded(result);
        }
    }

    /**
     * Posted when the RecyclerView is computing layout, since applyPageError may notify the
     * adapter.
     */
    private void onPageError(PageResult<EpubPage> result) {
        if (documentPager.isComputingLayout()) {
            markHandler.post(() -> applyPageError(result));
        } else {
            applyPageError(result);
        }
    }

    /**
     * Posted when the RecyclerView is computing layout, since applyPageLoaded may notify the
     * adapter.
     */
    private void onPageLoaded(PageResult<EpubPage> result) {
        if (documentPager.isComputingLayout()) {
            markHandler.post(() -> applyPageLoaded(result));
        } else {
            applyPageLoaded(result);
        }
    }

    /**
     * Called by the Pager after a turn. Page info updates only when paginated; a resolved bookmark
     * is saved, canAutoScroll turns false and the visible marks reload.
     */
    @Override
    public void onPageChanged(int index) {
        toolbarController.hide();
        if (viewModel.getReaderState().isPaginated()) {
            bottomBar.setPagePosition(index);
            bottomBar.setPageInfo(index, pageController.getPageCount());
        }
        bottomBar.refreshProgress();
        if (pageController.getPage(index) != null) {
            currentPage = pageController.getPage(index).getData();
        }
        EpubPage page = currentPage;
        if (page != null) {
            PageInfo pageInfo = page.getPageInfo();
            if (pageInfo != null) {
                Bookmark bookmark = pageInfo.bookmark;
                if (bookmark != null && bookmark.pageNumber > 0) {
                    viewModel.saveBookmark(currentPage.getPageInfo().bookmark);
                    canAutoScroll = false;
                    viewModel.loadVisibleMarks();
                }
            }
        }
    }

    /**
     * Shows or hides the header mark, hides the adapter's bookmark icon and expands the Pager
     * header.
     */
    private void showBookmarkHeader(boolean show) {
        if (show) {
            headerMarkLayout.setMarkVisibility(View.VISIBLE).setTipVisibility(View.GONE).setVisibility(View.VISIBLE);
        } else {
            headerMarkLayout.setMarkVisibility(View.INVISIBLE).setVisibility(View.INVISIBLE);
        }
        pageAdapter.setShowBookMarkIcon(false);
        pageAdapter.notifyDataSetChanged();
        if (viewModel.isSimulationPager(pageController)) {
            pageController.setHeaderCollapsed(false);
        }
    }

    /**
     * In slide mode, scrolls to the last visible position minus 1, so with page 6 visible it goes
     * to 5. Simulation turns to the Pager's current page minus 1 and records it in pageIndex.
     */
    private void previousPage(boolean smooth) {
        if (viewModel.getReaderState().getConfig().getPageStyle() == PageMode.SLIDE.ordinal()
                && !documentPager.isComputingLayout()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) documentPager.getLayoutManager();
            if (ListUtil.isNotNull(layoutManager)) {
                int last = layoutManager.findLastVisibleItemPosition();
                if (last != RecyclerView.NO_POSITION) {
                    scrollToPage(last - 1, smooth);
                }
            }
        }
        if (viewModel.isSimulationPager(pageController)) {
            pageIndex = pageController.getCurrentPage() - 1;
            pageController.turnTo(pageIndex);
        }
    }

    /**
     * Mirrors previousPage: the last visible position plus 1 in slide mode, the Pager's current
     * page plus 1 in simulation.
     */
    private void nextPage(boolean smooth) {
        if (viewModel.getReaderState().getConfig().getPageStyle() == PageMode.SLIDE.ordinal()
                && !documentPager.isComputingLayout()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) documentPager.getLayoutManager();
            if (ListUtil.isNotNull(layoutManager)) {
                int last = layoutManager.findLastVisibleItemPosition();
                if (last != RecyclerView.NO_POSITION) {
                    scrollToPage(last + 1, smooth);
                }
            }
        }
        if (viewModel.isSimulationPager(pageController)) {
            pageIndex = pageController.getCurrentPage() + 1;
            pageController.turnTo(pageIndex);
        }
    }

    /**
     * Ignored until the view model is ready. In slide mode an out-of-range index does nothing,
     * while the Pager receives every index. Analytics and the delayed header refresh follow in
     * both cases.
     */
    private void scrollToPage(int index, boolean smooth) {
        if (ReaderChecks.isReady(viewModel)) {
            if (viewModel.isSlideMode()) {
                if (index >= 0 && index < pageAdapter.getItemCount()) {
                    if (smooth) {
                        documentPager.smoothScrollToPosition(index);
                    } else {
                        documentPager.scrollToPosition(index);
                    }
                }
            } else if (viewModel.isSimulationPager(pageController)) {
                pageController.jumpTo(index);
            }
            viewModel.reportAnalytics(1);
            refreshBookmarkHeaderDelayed();
        }
    }

    /**
     * Ending a touch cancels a scheduled toolbar hide.
     */
    @Override
    public void onTouchRelease() {
        toolbarController.cancelHide();
    }

    /**
     * Stages the typeface id and path with the same rules as the font-size handler, but without
     * the isProcessing check. The bottom bar's font display is refreshed even when nothing
     * changed.
     */
    public void setTypeface(String typeface, String typefacePath) {
        MainThread.post(() -> {
            ReaderSettings settings = viewModel.getReaderState();
            ReaderConfig current = settings.getConfig(),
                    pending = settings.getPendingConfig();
            if (pending == null) {
                if (!ListUtil.isEqual(current.getFontIdZh(), typeface)
                        || !ListUtil.isEqual(current.getTypefaceZh(), typefacePath)) {
                    current = current.copy();
                    current.setFontIdZh(typeface);
                    current.setTypefaceZh(typefacePath);
                    settings.setPendingConfig(current);
                    if (settings.isBookLoaded()) {
                        repaginate();
                    }
                }
            } else {
                if (!ListUtil.isEqual(pending.getFontIdZh(), typeface)
                        || !ListUtil.isEqual(pending.getTypefaceZh(), typefacePath)) {
                    pending.setFontIdZh(typeface);
                    pending.setTypefaceZh(typefacePath);
                }
                if (settings.isBookLoaded()) {
                    repaginate();
                }
            }
            bottomBar.updateFontSettings();
        });
    }

    /**
     * A bookmark that settings already knows resolves at once with its stored page number.
     * Otherwise the view model looks it up unless isReadingLocked is set, and the result arrives
     * in bookmarkChangeObserver.
     */
    private void resolveBookmark(Bookmark bookmark) {
        ReaderSettings setting = viewModel.getReaderState();
        Bookmark temp = setting.findBookmark(bookmark);
        if (temp != null) {
            onBookmarkPageResolved(PageResult.success(new Object[]{bookmark, Integer.valueOf(temp.pageNumber)}));
            return;
        }
        if (!setting.isReadingLocked()) {
            viewModel.addBookmark(bookmark);
        }
    }

    /**
     * Clears the selected pages, or repaginates while isReadingLocked is set. It merges the new
     * chapters and catalogs, remaps the catalog target to the new content, marks the book
     * paginated, stores the reading bookmark and shows the pages. Then it refreshes the catalog
     * and the header, shows the guide and starts timing.
     */
    private void applyContent(BookPayload data) {
        viewModel.clearSelectedPages();
        if (viewModel.getReaderState().isReadingLocked()) {
            repaginate();
            return;
        }
        ReaderSettings settings = viewModel.getReaderState();
        BookPayload content = settings.getContent();
        if (data != null) {
            content.setChapters((List) data.getChapters());
            content.setCatalogs(data.getCatalogs());
        }
        naviView.getCatalogView().loadCatalogs();
        Catalog catalog = currentCatalog;
        if (catalog != null) {
            currentCatalog = content.findCatalog(catalog);
            currentBookmark = currentCatalog.bookmark;
        }
        settings.setPaginated(true);
        viewModel.storeBookmark(settings.getBookmark(), true);
        showPages();
        naviView.getCatalogView().loadCurrentCatalog();
        // 更新书签信息
        updateBookmarkHeader();
        showGuide();
        // 统计阅读时间.
        StatisticsTimer.getInstance().start();
    }

    /**
     * Posted when the RecyclerView is computing layout, since applyContent rebinds the adapter.
     */
    private void onContentLoaded(BookPayload data) {
        if (documentPager.isComputingLayout()) {
            markHandler.post(() -> applyContent(data));
        } else {
            applyContent(data);
        }
    }

    /**
     * Same as updateBookmarkHeader but with a 20 ms redraw delay, and without re-reading the
     * current page.
     */
    private void showHeaderMark(BookMarks bookMarks) {
        pullDownBookMarksView.setBookMarks(bookMarks);
        refreshMarkHeader(bookMarks != null, 20);
    }

    private void locatePage(EpubPage page) {
        if (!documentPager.isComputingLayout()) {
            pageScroller.showPage(page);
        } else {
            markHandler.post(() -> pageScroller.showPage(page));
        }
    }

    /**
     * Replaces one page in the Pager's list; it does nothing while no Pager exists.
     */
    private void updateControllerPage(int position, PageResult<EpubPage> page) {
        Pager controller = pageController;
        if (controller != null) {
            controller.replacePage(controller.getPageList(), position, page);
        }
    }

    /**
     * Builds a Pager that starts at the given index with the adapter's current mark lists, shows
     * pageView instead of the list, and hands the Pager to the scroller, the page view and the
     * view model.
     */
    private void createPageController(int index, List<PageResult<EpubPage>> pages, int pageMode) {
        Pager.Builder builder = new Pager.Builder();
        builder.setContext(this);
        builder.setStartIndex(index);
        builder.setPageCallback(pageCallback);
        builder.setPageView(pageView);
        builder.setViewModel(viewModel);
        builder.setPages(pages);
        builder.setPageMarks(pageAdapter.getMarkList());
        builder.setMarkedPages(pageAdapter.getFileMarkList());
        builder.setBookMarks(pageAdapter.getBookMarks());
        pageController = builder.build();
        pageScroller.setPageController(pageController);
        pageController.setLoadingView(loadingView);
        pageController.setOnPageChangeListener(this);
        pageView.setPageController(pageController);
        pageView.setViewModel(viewModel);
        documentPager.setVisibility(View.GONE);
        pageView.setVisibility(View.VISIBLE);
        pageView.setDrawingCacheEnabled(false);
        int width = viewModel.getReaderState().getConfig().getPageWidth();
        int height = viewModel.getReaderState().getConfig().getPageHeight();
        // Any mode other than SLIDE or COVER animates as SIMULATION.
        PageMode animation = PageMode.SIMULATION;
        if (pageMode == PageMode.SLIDE.ordinal()) {
            animation = PageMode.SLIDE;
        } else if (pageMode == PageMode.COVER.ordinal()) {
            animation = PageMode.COVER;
        }
        pageView.initAnimation(width, height, animation);
        pageView.prepareLayout();
        pageController.display();
        pageView.setTouchListener(this);
        viewModel.setPagerRef(new WeakReference<Pager>(pageController));
    }

    /**
     * Sets the header state at once; the adapter and Pager redraw after the given delay. In slide
     * mode the page at pageIndex is flagged with hasMark.
     */
    private void refreshMarkHeader(boolean hasMark, int delay) {
        if (hasMark) {
            headerMarkLayout.setMarkVisibility(View.VISIBLE)
                    .setTipVisibility(View.GONE)
                    .setIcon(R.mipmap.lib_reader_header_bookmark_add_icon)
                    .setVisibility(View.VISIBLE);
        } else {
            headerMarkLayout.setMarkVisibility(View.INVISIBLE).setVisibility(View.INVISIBLE);
        }
        if (viewModel.getReaderState().getConfig().getPageStyle() == PageMode.SLIDE.ordinal()) {
            pageAdapter.setPageFlag(pageIndex, hasMark);
        }
        markHandler.postDelayed(() -> {
            pageAdapter.notifyDataSetChanged();
            if (viewModel.isSimulationPager(pageController)) {
                pageController.refreshMarks();
            }
        }, delay);
    }

    /**
     * Ignored while isReadingLocked is set. With a resolved page number and a paginated book, the
     * adapter is searched for the matching chapter and page and scrolled to it, and the targets
     * are cleared even when no page matches.
     */
    private void gotoBookmark(Bookmark bookmark) {
        if (viewModel.getReaderState().isReadingLocked()) {
            return;
        }
        // 页码存在时直接定位.
        if (bookmark.pageNumber > 0) {
            ReaderSettings setting = viewModel.getReaderState();
            if (setting.isPaginated()) {
                for (int i = 0; i < pageAdapter.getItemCount(); i++) {
                    EpubPage page = pageAdapter.getPage(i).getData();
                    if (page != null && page.getChapter().getIndex() == bookmark.fileId
                            && page.getPageNumber() == bookmark.pageNumber) {
                        scrollToPage(i, false);
                        break;
                    }
                }
                clearLocation();
                return;
            }
            // When the book is not yet paginated, a chapter whose first page is a FILE page is
            // queued for rendering and the bookmark stays the target; otherwise pages reload and
            // the targets clear.
            Chapter chapter = setting.getContent().getChapters().get(bookmark.fileId);
            if (chapter.getPages().get(0).getType() == EpubPage.PageType.FILE) {
                currentBookmark = bookmark;
                viewModel.addPageToSelection(chapter.getPages().get(0).getPageInfo());
            } else if (documentPager.isComputingLayout()) {
                markHandler.post(() -> {
                    loadPagesAsync();
                    clearLocation();
                });
            } else {
                loadPagesAsync();
                clearLocation();
            }
        } else {
            // An unresolved bookmark stays the target until resolveBookmark's result comes back
            // through onBookmarkPageResolved.
            currentBookmark = bookmark;
            resolveBookmark(bookmark);
        }
    }

    // 删除书签
    private void deleteBookMarks(BookMarks bookMarks) {
        // Flags the bookmark DELETE rather than removing the row, uploads it when sync is enabled,
        // clears the pull-down view and reloads the list.
        bookMarks.setOperation(BookMarks.OPERATION.DELETE.ordinal());
        MarkDao.get(this).update(bookMarks);
        if (ReaderChecks.isSyncEnabled()) {
            BookMarkSync.get(this).upload(bookMarks, markHandler);
        }
        pullDownBookMarksView.setBookMarks(null);
        viewModel.loadBookMarks();
    }

    private void handleEvent(DocumentEvent event) {
        ReaderSettings setting = viewModel.getReaderState();
        // Type 0 resets the pagination flags and sets the page info to 0 of 0. Type 3 forces
        // progress to 100 and loads page data now or once the book loads. Type 4 is only stored,
        // and other types are ignored.
        if (event.getType() == 0) {
            Logger2.info(TAG, event.toString());
            setting.setEvent(event);
            setting.setPaginated(false);
            setting.setPaginationStarted(false);
            bottomBar.setPageInfo(0, 0);
            refreshPages();
        } else if (event.getType() == 3) {
            Logger2.info(TAG, event.toString());
            event.setProgress(100.0F);
            setting.setEvent(event);
            refreshPages();
            if (setting.isBookLoaded()) {
                viewModel.loadPageData();
            } else {
                setting.setRefreshPending(true);
            }
        } else if (event.getType() == 5) {
            // Type 5 data is parsed as a float and clamped to 0..100, so "-3" gives 0 and "120.5"
            // gives 100. Data that cannot be parsed is logged and dropped.
            try {
                float total = Float.parseFloat(event.getData());
                if (total < 0.0F) {
                    total = 0.0F;
                }
                float progress = total > 100.0F ? 100.0F : total;
                setting.getDownloadEvent().setProgress(progress);
                long time = System.currentTimeMillis();
                // do not refresh too often, refresh every 200ms.
                if (time - lastUpdateTime > 200L) {
                    lastUpdateTime = time;
                    refreshPages();
                }
            } catch (Exception e) {
                Logger2.error(TAG, Log.getStackTraceString(e));
            }
        } else if (event.getType() == 4) {
            setting.setEvent(event);
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(EpubActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(EpubActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(EpubActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(EpubActivity.class.getName());
        super.onStop();
    }

    /**
     * Static with a weak reference to the activity, so queued messages do not hold the activity.
     * Sync replies with arg1 0 mark the local row MODIFY; arg1 3 reloads the marks. Posted
     * Runnables run through Handler's normal dispatch.
     */
    public static class MarkHandler extends Handler {

        public final WeakReference<EpubActivity> activityRef;

        public MarkHandler(EpubActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EpubActivity activity = activityRef.get();
            if (activity != null) {
                Object obj = msg.obj;
                if (obj instanceof PageMark) {
                    int arg1 = msg.arg1;
                    if (arg1 == 0) {
                        PageMark pageMark = (PageMark) obj;
                        pageMark.setOperation(PageMark.OPERATION.MODIFY.ordinal());
                        MarkDao.get(activity).update(pageMark);
                    } else if (arg1 == 3) {
                        activity.viewModel.loadPageMarks();
                    }
                } else if (obj instanceof BookMarks) {
                    int arg1 = msg.arg1;
                    if (arg1 == 0) {
                        BookMarks bookMarks = (BookMarks) obj;
                        bookMarks.setOperation(BookMarks.OPERATION.MODIFY.ordinal());
                        MarkDao.get(activity).update(bookMarks);
                    } else if (arg1 == 3) {
                        activity.viewModel.loadBookMarks();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the DocumentEvent from what and obj, and drops it once the activity is collected or
     * finishing.
     */
    public static class EventHandler extends Handler {

        public WeakReference<EpubActivity> activityRef;

        public EventHandler(EpubActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EpubActivity activity = activityRef.get();
            if (activity != null && !ReaderChecks.isFinishing(activity)) {
                activity.handleEvent(new DocumentEvent(msg.what, (String) msg.obj));
            }
        }
    }
}
