/*
 * Backs an EPUB reader screen: it holds the reader settings and page layout, starts loads through
 * PageLoader, PageManager, BookRepository and ReaderRepository, and exposes each result as
 * LiveData for the view to observe. Most loads follow one pattern: fetch a LiveData, add it as a
 * source of a mediator, skip loading states, then remove the source and forward the final result,
 * so each call yields one final value. Two sets act as gates, so only one chapter layout and one
 * page render are requested until the caller clears the entry. Bookmark and page-mark reads,
 * writes and syncs run in order on one background executor and post their results back. Both
 * loaders share one listener that reports when neither has pending work.
 */
package com.elnoren.reader.epub;

import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.graphics.Rect;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.db.Preference;
import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.reader.epub.animation.PageMode;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.widget.DocumentPager;
import com.elnoren.reader.util.FontUtil;
import com.elnoren.router.reader.bean.CBook;
import com.google.gson.Gson;

import lib.core.reader.pages.BookPayload;
import lib.core.reader.pages.BookRepository;
import reader.pages.PageAdapter;
import lib.core.reader.pages.PageHub;
import lib.core.reader.pages.PageInfo;
import lib.core.reader.pages.PageLoader;
import lib.core.reader.pages.PageManager;
import reader.pages.PageResult;
import lib.core.reader.pages.PageState;
import lib.core.reader.pages.Pager;
import lib.core.reader.pages.ReaderConfig;
import reader.pages.ReaderSettings;
import lib.core.reader.pages.ReplyLoaderCallback;
import reader.pages.marks.BookMarkManager;
import d.g.reader.ReaderRepository;
import lib.core.reader.analytics.ReadingAnalytics;
import reader.common.ListUtil;
import lib.core.reader.settings.ReaderSettingsStore;
import lib.core.base.text.TextUtil;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;

import app.shared.reader.PageMarkSync;
import app.shared.reader.ReadingRecordSync;
import app.shared.reader.epub.Chapter;
import app.shared.reader.epub.MarkData;
import app.shared.reader.epub.storage.MarkDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Extends AndroidViewModel so every load can pass getApplication() as its context without holding
 * an Activity. release() is the only method here that clears the loaders and shuts down the mark
 * executor.
 */
public class EpubViewModel extends AndroidViewModel {
    public static final String TAG = "EPUB_READER";
    public final PageLoader pageLoader;
    public final PageManager pageManager;
    public final ReaderSettings readerSettings;
    public final MediatorLiveData<PageResult<BookPayload>> bookListData;
    public final MediatorLiveData<PageResult<BookPayload>> bookInfoData;
    /**
     * Holds a two-element array of book id and file id as a string. Each setValue re-runs the
     * switchMap behind bookData, replacing the previous fetch.
     */
    public final MutableLiveData<String[]> bookIdentityData;
    public final MediatorLiveData<PageResult<BookPayload>> readingProgressData;
    public final MediatorLiveData<PageResult<BookPayload>> pageData;
    public final MediatorLiveData<PageResult<Object[]>> chapterData;
    public final MediatorLiveData<ReadingRecord> readingRecordData;
    public final MediatorLiveData<Preference> preferenceData;
    public final MediatorLiveData<PageResult<Object[]>> settingsData;
    public final MediatorLiveData<PageResult<Boolean>> pageLoadData;
    public final MediatorLiveData<PageResult<PageInfo>> pageInfoData;
    public final MediatorLiveData<PageResult<EpubPage>> epubPageData;
    public final MediatorLiveData<PageResult<PageState>> pageStateData;
    public final MediatorLiveData<PageResult<Object[]>> catalogData;
    public final MediatorLiveData<PageResult<Object[]>> bookmarkData;
    /**
     * Derived from bookIdentityData through switchMap, so it only fetches while it has an active
     * observer and only after an id array has been set.
     */
    public final LiveData<PageResult<BookPayload>> bookData;
    public final Gson gson;
    /**
     * Acts as a one-entry gate: addBookmark returns while it holds anything, and removeBookmark
     * takes the entry out again by location.
     */
    public final Set<Bookmark> bookmarks;
    /**
     * Chapter indexes whose layout was requested. While non-empty, both addPageToSelection and
     * loadPageInfo return without starting work.
     */
    public final Set<Integer> selectedPageIndexes;
    /**
     * At most one render request is kept here, because addPendingPage returns while the set is
     * non-empty; removePendingPage frees it.
     */
    public final Set<ReplyLoaderCallback> pendingPages;
    /**
     * Starts at -1 so the first refreshFileIdIfChanged posts the book identity for any file id
     * other than -1.
     */
    public int lastFileId;
    public CompleteListener completeListener;
    /**
     * Weak references keep the view objects collectable; getPageNumbers falls back to zeros once
     * they are unset or cleared.
     */
    public WeakReference<Pager> pagerRef;
    public WeakReference<BottomBar> bottomBarRef;
    public final BookRepository bookRepository;

    public EpubViewModel(@NonNull Application application) {
        super(application);
        this.gson = new Gson();
        this.pageLoader = new PageLoader();
        this.pageManager = new PageManager();
        this.lastFileId = -1;
        this.bookRepository = new BookRepository();
        this.bookListData = new MediatorLiveData<>();
        this.bookInfoData = new MediatorLiveData<>();
        this.bookIdentityData = new MutableLiveData<>();
        this.readingProgressData = new MediatorLiveData<>();
        this.pageData = new MediatorLiveData<>();
        this.preferenceData = new MediatorLiveData<>();
        this.pageLoadData = new MediatorLiveData<>();
        this.readingRecordData = new MediatorLiveData<>();
        this.chapterData = new MediatorLiveData<>();
        this.settingsData = new MediatorLiveData<>();
        this.pageInfoData = new MediatorLiveData<>();
        this.epubPageData = new MediatorLiveData<>();
        this.pageStateData = new MediatorLiveData<>();
        this.catalogData = new MediatorLiveData<>();
        this.bookmarkData = new MediatorLiveData<>();
        this.selectedPageIndexes = new HashSet<>();
        this.pendingPages = new HashSet<>();
        this.bookmarks = new HashSet<>();
        this.readerSettings = new ReaderSettings();
        // Notifies the listener once neither loader has pending work left
        PageHub.PageEventListener listener = (event, index) -> {
            if (completeListener != null && pageLoader.pendingCount() + pageManager.pendingCount() == 0) {
                completeListener.onComplete();
            }
        };
        // Both loaders get the same listener so the summed pending count is checked whichever of
        // them finishes last.
        pageLoader.setListener(listener);
        pageManager.setListener(listener);
        // Transformations.switchMap drops the previous fetch when a new id array arrives, so only
        // the latest book identity feeds bookData.
        bookData = Transformations.switchMap(bookIdentityData, new Function<String[], LiveData<PageResult<BookPayload>>>() {
            @Override
            public LiveData<PageResult<BookPayload>> apply(String[] ids) {
                return bookRepository.fetchBook(getApplication(), ids);
            }
        });
    }

    private boolean hasSelectedPages() {
        return !selectedPageIndexes.isEmpty();
    }

    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    /**
     * Posts the identity unconditionally and, unlike refreshFileIdIfChanged, does not update
     * lastFileId, so a later refresh for the same file posts again. setValue requires the main
     * thread.
     */
    public void postBookIdentity() {
        String[] ids = new String[]{readerSettings.getBook().getId(), String.valueOf(readerSettings.getBookmark().fileId)};
        bookIdentityData.setValue(ids);
    }

    public ReaderSettings getReaderState() {
        return readerSettings;
    }

    public MediatorLiveData<PageResult<Object[]>> getChapterData() {
        return chapterData;
    }

    public LiveData<PageResult<BookPayload>> getBookListLiveDataSource() {
        return bookListData;
    }

    public LiveData<PageResult<BookPayload>> getBookInfoData() {
        return bookInfoData;
    }

    public MediatorLiveData<PageResult<Object[]>> getSettingsData() {
        return settingsData;
    }

    public MediatorLiveData<Preference> getPreferenceData() {
        return preferenceData;
    }

    public MediatorLiveData<ReadingRecord> getReadingRecordData() {
        return readingRecordData;
    }

    public MediatorLiveData<PageResult<PageInfo>> getPageInfoData() {
        return pageInfoData;
    }

    public MediatorLiveData<PageResult<EpubPage>> getEpubPageData() {
        return epubPageData;
    }

    public MediatorLiveData<PageResult<PageState>> getPageStateData() {
        return pageStateData;
    }

    public MediatorLiveData<PageResult<Object[]>> getCatalogData() {
        return catalogData;
    }

    public MediatorLiveData<PageResult<Object[]>> getBookmarkData() {
        return bookmarkData;
    }

    public LiveData<PageResult<BookPayload>> getPageData() {
        return pageData;
    }

    public LiveData<PageResult<BookPayload>> getReadingProgressData() {
        return readingProgressData;
    }

    public MediatorLiveData<PageResult<Boolean>> getPageLoadData() {
        return pageLoadData;
    }

    public LiveData<PageResult<BookPayload>> getBookData() {
        return bookData;
    }

    /**
     * Copies the current ReaderConfig into the stored Preference, or into a new one when none was
     * loaded, stamps it with the current user id and upserts it. applyPreference must have set a
     * config first, since config is dereferenced without a check.
     */
    public void savePreference() {
        ReaderConfig config = readerSettings.getConfig();
        Preference pref = readerSettings.getPreference();
        if (pref == null) {
            pref = new Preference();
        }
        pref.setUserId(CReader.get().getCallback().getUserId());
        pref.setStyle(config.getStyle());
        pref.setTextLevel(config.getTextLevel());
        pref.setBrightness(config.getBrightness());
        pref.setFontId_ZH(config.getFontIdZh());
        pref.setFontId_EN(config.getFontIdEn());
        pref.setPageStyle(config.getPageStyle());
        ReaderRepository.getInstance(getApplication()).upsertPreference(pref);
    }

    public void setBottomBarRef(WeakReference<BottomBar> bottomBarWeakReference) {
        this.bottomBarRef = bottomBarWeakReference;
    }

    /**
     * Page style is stored as a PageMode ordinal, so reordering the enum constants would change
     * what stored preferences mean. This variant is also false when no pager is given.
     */
    public boolean isSimulationPager(Pager pager) {
        return getReaderState().getConfig().getPageStyle() == PageMode.SIMULATION.ordinal()
                && pager != null;
    }

    public boolean isSimulationMode() {
        return getReaderState().getConfig().getPageStyle() == PageMode.SIMULATION.ordinal();
    }

    public boolean isSlideMode() {
        return getReaderState().getConfig().getPageStyle() == PageMode.SLIDE.ordinal();
    }

    /**
     * The left fifth of the page at full height. For a width of 1080 this is x from 0 to 216.
     */
    public Rect getLeftTapRect() {
        final int pageWidth = getReaderState().getConfig().getPageWidth();
        final int pageHeight = getReaderState().getConfig().getPageHeight();
        return new Rect(0, 0, pageWidth / 5, pageHeight);
    }

    /**
     * The width is divided before multiplying, so the zone starts at a multiple of four. For 1080
     * it is 864 to 1080; for 1082 it is 864 to 1082, 218 pixels wide.
     */
    public Rect getRightTapRect() {
        final int pageWidth = getReaderState().getConfig().getPageWidth();
        final int pageHeight = getReaderState().getConfig().getPageHeight();
        return new Rect(pageWidth / 5 * 4, 0, pageWidth, pageHeight);
    }

    public void clearSelectedPages() {
        selectedPageIndexes.clear();
    }

    /**
     * Reports only when the reader state allows analysis and the book has a non-empty ssid. EPUB
     * and PDZX books report as "epub", TXT as "txt", and any other format leaves the format blank,
     * so nothing is sent. The host callback must also support that format. Any Throwable is caught
     * and printed, so reporting never breaks reading.
     */
    public void reportAnalytics(int reportType) {
        try {
            if (getReaderState().isAnalyzable()) {
                if (ListUtil.isNullOrEmpty(getReaderState().getBook().getSsid())) {
                    return;
                } else {
                    CBook book = getReaderState().getBook();
                    String format = "";
                    if (getReaderState().getBook().getFormat().isEpub() || getReaderState().getBook().getFormat().isPdzx()) {
                        format = "epub";
                    } else if (getReaderState().getBook().getFormat().isTxt()) {
                        format = "txt";
                    }
                    if (TextUtil.isNotBlank(format) && CReader.get().getCallback() != null && CReader.get().getCallback().isSupportAnalysis(format)) {
                        ReadingAnalytics.report(book.getSsid(), format, reportType, book.getSource(), book.getReadFrom(), getPageNumbers()[0], getPageNumbers()[1], -1, book.getAnalysisExt());
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current page and page count. Slide mode reads them from the bottom bar; every
     * other mode reads them from the pager. When the matching reference is unset or cleared, both
     * stay 0.
     */
    public int[] getPageNumbers() {
        int[] pageNumbers = new int[2];
        if (getReaderState().getConfig().getPageStyle() == PageMode.SLIDE.ordinal()) {
            if (ListUtil.isNotNull(bottomBarRef) && ListUtil.isNotNull(bottomBarRef.get())) {
                pageNumbers[0] = bottomBarRef.get().getPageNo();
                pageNumbers[1] = bottomBarRef.get().getPageCount();
            }
        } else {
            if (ListUtil.isNotNull(pagerRef) && ListUtil.isNotNull(pagerRef.get())) {
                pageNumbers[0] = pagerRef.get().getCurrentPage();
                pageNumbers[1] = pagerRef.get().getPageCount();
            }
        }
        return pageNumbers;
    }

    public void setPagerRef(WeakReference<Pager> pagerRef) {
        this.pagerRef = pagerRef;
    }

    /**
     * Returns true when a request was attempted, even if the gate inside the called method turned
     * it down. FILE pages ask for a chapter layout; other pages ask for a render only when the
     * bitmap is missing or recycled.
     */
    private boolean loadPageIfNeeded(EpubPage page) {
        if (page.getType() == EpubPage.PageType.FILE) {
            addPageToSelection(page.getPageInfo());
            return true;
        }
        if (page.getBitmap() == null || page.getBitmap().isRecycled()) {
            addPendingPage(page);
            return true;
        }
        return false;
    }

    /**
     * Requires the pager's layout manager to be a LinearLayoutManager, or the cast fails. At most
     * one request is made per call, because the walk stops at the first page that needs work. For
     * a first visible position of 5 the order is 5, 6, then 4.
     */
    public void onPageScrolled(DocumentPager pager, PageAdapter adapter) {
        int position = ((LinearLayoutManager) pager.getLayoutManager())
                .findFirstVisibleItemPosition();
        // Try the first visible page, then the one after it, then the one before it
        if (position != RecyclerView.NO_POSITION &&
                position < adapter.getItemCount()) {

            EpubPage page = adapter.getPage(position).getData();
            if (loadPageIfNeeded(page)) {
                return;
            }

            int next = position + 1;
            if (next < adapter.getItemCount()) {
                page = adapter.getPage(next).getData();
                if (page != null && loadPageIfNeeded(page)) {
                    return;
                }
            }

            // Decrementing from 0 gives -1, so the previous page is skipped at the start of the
            // list.
            if (--position >= 0 && position < adapter.getItemCount()) {
                page = adapter.getPage(position).getData();
                if (page != null) {
                    loadPageIfNeeded(page);
                }
            }
        }
    }

    /**
     * Only a non-null loading result is skipped. A null result ends the observation and is
     * forwarded as null. postValue lets the result arrive from any thread.
     */
    public void loadPageLoad() {
        LiveData<PageResult<Boolean>> data = pageLoader.fetchPageLoad(getApplication(), readerSettings);
        pageLoadData.addSource(data, result -> {
            if (result != null && result.isLoading()) {
                return;
            }
            pageLoadData.removeSource(data);
            pageLoadData.postValue(result);
        });
    }

    /**
     * Builds a new ReaderConfig from the preference, or from defaults when it is null, and makes
     * it the current config. Any pending config is dropped, and the result is pushed to
     * ReaderSettingsStore.
     */
    public void applyPreference(int width, int height, Preference pref) {
        readerSettings.setPreference(pref);

        int style = 0;
        int textLevel = FontUtil.getDefaultTextLevel();
        int brightness;
        try {
            // The system setting runs from 0 to 255 and is scaled to a percentage. For 128: 128 /
            // 255 = 0.502, times 100 is 50.2, truncated to 50. If the setting cannot be read, 60
            // is used.
            brightness = (int) ((Settings.System.getInt(getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f) * 100);
        } catch (Exception e) {
            brightness = 60;
        }
        String fontIdZh = null;
        String fontIdEn = null;
        int pageStyle = 0;
        // A stored preference replaces every default, including the brightness just read from the
        // system.
        if (pref != null) {
            style = pref.getStyle();
            textLevel = pref.getTextLevel();
            brightness = pref.getBrightness();
            fontIdZh = pref.getFontId_ZH();
            fontIdEn = pref.getFontId_EN();
            pageStyle = pref.getPageStyle();
        }

        ReaderConfig config = new ReaderConfig();
        config.setFontIdZh(fontIdZh);
        config.setFontIdEn(fontIdEn);
        config.setStyle(style);
        config.setPageStyle(pageStyle);
        // The typefaces are resolved from config.getStyle(), so setStyle must come before these
        // two calls.
        config.setTypefaceZh(ReaderConfig.resolveTypefaceZh(getApplication().getApplicationContext(), config.getStyle()));
        config.setTypefaceEn(ReaderConfig.resolveTypefaceEn(getApplication().getApplicationContext(), config.getStyle()));
        config.setTextLevel(textLevel);
        config.setBrightness(brightness);
        config.setDensity(getApplication().getResources().getDisplayMetrics().density);
        config.setPageWidth(width);
        config.setPageHeight(height);
        int pagePaddingLeft = (int) getApplication().getResources().getDimension(R.dimen.lib_reader_page_padding_left);
        int pagePaddingTop = (int) getApplication().getResources().getDimension(R.dimen.lib_reader_page_padding_top);
        // Right and bottom are edges, not paddings: they are the page size minus the padding. For
        // a width of 1080 and a right padding of 48, the right edge is 1032.
        int pagePaddingRight = config.getPageWidth() - (int) getApplication().getResources().getDimension(R.dimen.lib_reader_page_padding_right);
        int pagePaddingBottom = config.getPageHeight() - (int) getApplication().getResources().getDimension(R.dimen.lib_reader_page_padding_bottom);
        config.setPageRect(new Rect(pagePaddingLeft, pagePaddingTop, pagePaddingRight, pagePaddingBottom));
        readerSettings.setConfig(config);
        readerSettings.setPendingConfig(null);

        ReaderSettingsStore.getInstance().apply(getReaderState().getConfig());
    }

    /**
     * Does a one-shot fetch of the book's list data: loading states are skipped and the first
     * final result is set on bookListData. setValue means the source must deliver on the main
     * thread.
     */
    public void loadBookList() {
        LiveData<PageResult<BookPayload>> data = bookRepository.fetchBookList(getApplication(), readerSettings.getBook().getId());
        bookListData.addSource(data, new Observer<PageResult<BookPayload>>() {
            @Override
            public void onChanged(@Nullable PageResult<BookPayload> result) {
                if (result.isLoading()) {
                    return;
                }
                bookListData.removeSource(data);
                bookListData.setValue(result);
            }
        });
    }

    /**
     * Follows the same one-shot pattern as loadBookList, fetching book info for the current book
     * id.
     */
    public void loadBookInfo() {
        LiveData<PageResult<BookPayload>> data = bookRepository.fetchBookInfo(getApplication(), readerSettings.getBook().getId());
        bookInfoData.addSource(data, new Observer<PageResult<BookPayload>>() {
            @Override
            public void onChanged(@Nullable PageResult<BookPayload> result) {
                if (result.isLoading()) {
                    return;
                }
                bookInfoData.removeSource(data);
                bookInfoData.setValue(result);
            }
        });
    }

    /**
     * Follows the same one-shot pattern, fetching page data for the current book id into pageData.
     */
    public void loadPageData() {
        LiveData<PageResult<BookPayload>> data = bookRepository.fetchPageData(getApplication(), readerSettings.getBook().getId());
        pageData.addSource(data, result -> {
            if (result.isLoading()) {
                return;
            }
            pageData.removeSource(data);
            pageData.setValue(result);
        });
    }

    /**
     * Fetches the book's reading progress and delivers it on readingProgressData; chapterData is
     * not touched here.
     */
    public void loadChapterData() {
        LiveData<PageResult<BookPayload>> data = bookRepository.fetchReadingProgress(getApplication(), readerSettings.getBook().getId());
        readingProgressData.addSource(data, result -> {
            if (result.isLoading()) {
                return;
            }
            readingProgressData.removeSource(data);
            readingProgressData.setValue(result);
        });
    }

    /**
     * Returns while reading is locked or any page is selected. Otherwise it marks every page of
     * the reader's page state as selected and asks for a new page state. For a page count of 3,
     * the selection becomes {0, 1, 2}. That blocks addPageToSelection until the entries are
     * removed. With no reader state, the request goes out with an empty PageState and the
     * selection stays empty.
     */
    public void loadPageInfo() {
        if (getReaderState().isReadingLocked()) {
            return;
        }
        if (hasSelectedPages()) {
            return;
        }

        PageState state = new PageState();
        selectedPageIndexes.clear();
        PageState readerState = getReaderState().getPageState();
        if (readerState != null) {
            for (int i = 0; i < readerState.getPageCount(); i++) {
                selectedPageIndexes.add(i);
            }

            state.setPageCount(readerState.getPageCount());
        }

        LiveData<PageResult<PageState>> data = pageLoader.fetchPageState(state);
        pageStateData.addSource(data, result -> {
            if (result.isLoading()) {
                return;
            }
            pageStateData.removeSource(data);
            pageStateData.postValue(result);
        });
    }

    /**
     * Takes the first emission of the stored preference, null included, then stops observing.
     * Later database changes are not forwarded until this is called again.
     */
    public void loadPreference(String userId) {
        LiveData<Preference> data = ReaderRepository.getInstance(getApplication()).observePreference(userId);
        preferenceData.addSource(data, new Observer<Preference>() {
            @Override
            public void onChanged(@Nullable Preference liveData) {
                preferenceData.removeSource(data);
                preferenceData.postValue(liveData);
            }
        });
    }

    /**
     * Takes the first emission of the stored reading record for this user and read id, null
     * included, then stops observing.
     */
    public void loadReadingRecord(String userId, String readId) {
        LiveData<ReadingRecord> data = ReaderRepository.getInstance(getApplication()).observeReadingRecord(userId, readId);
        readingRecordData.addSource(data, new Observer<ReadingRecord>() {
            @Override
            public void onChanged(@Nullable ReadingRecord liveData) {
                readingRecordData.removeSource(data);
                readingRecordData.postValue(liveData);
            }
        });
    }

    public void saveBookmark(Bookmark newBookmark) {
        storeBookmark(newBookmark, false);
    }

    /**
     * The new bookmark always becomes current, even when nothing is saved. Unless force is set,
     * saving is skipped when the old bookmark's location check against the new one returns true;
     * that path needs a non-null current bookmark. The record stores the page index, the page
     * count and JSON of a bookmark holding only the file id, content id and offset.
     */
    public void storeBookmark(Bookmark newBookmark, boolean force) {
        Bookmark oldBookmark = readerSettings.getBookmark();
        readerSettings.setBookmark(newBookmark);
        if (!force && oldBookmark.location(newBookmark)) {
            return;
        }
        String userId = CReader.get().getCallback().getUserId();

        CBook book = readerSettings.getBook();

        Bookmark positionBookmark = new Bookmark();
        positionBookmark.fileId = newBookmark.fileId;
        positionBookmark.contentId = newBookmark.contentId;
        positionBookmark.offset = newBookmark.offset;

        ReadingRecord readingRecord = new ReadingRecord(userId, book.getId(),
                readerSettings.getPageIndex(newBookmark), readerSettings.getPageCount(), gson.toJson(positionBookmark));
        ReaderRepository.getInstance(getApplication()).saveReadingRecord(readingRecord);
    }

    /**
     * Follows the one-shot pattern to fetch settings derived from the source and target configs,
     * posting the final result so any thread may deliver it.
     */
    public void loadSettings(ReaderConfig source, ReaderConfig target) {
        LiveData<PageResult<Object[]>> data = pageLoader.fetchSettings(getApplication(), getReaderState(), source, target);
        settingsData.addSource(data, result -> {
            if (result.isLoading()) {
                return;
            }
            settingsData.removeSource(data);
            settingsData.postValue(result);
        });
    }

    /**
     * Posts the book identity only when the bookmark's file id differs from the last one posted.
     * Starting from -1 with file id 3, it posts the book id with "3" and stores 3; a second call
     * with 3 does nothing.
     */
    public void refreshFileIdIfChanged() {
        if (lastFileId != readerSettings.getBookmark().fileId) {
            lastFileId = readerSettings.getBookmark().fileId;
            String[] ids = new String[]{readerSettings.getBook().getId(), String.valueOf(readerSettings.getBookmark().fileId)};
            bookIdentityData.setValue(ids);
        }
    }

    /**
     * A bookmark found by BookMarkManager takes priority over the record's stored mark. The
     * record's JSON is used only when it is non-blank. If a record exists but its mark is blank,
     * the current bookmark is left unchanged even when a saved one was found.
     */
    public void restoreReadingPosition(ReadingRecord readingRecord) {
        ReaderSettings settings = getReaderState();
        Bookmark savedBookmark = BookMarkManager.getInstance().findBookmark(this);
        if (readingRecord != null) {
            String mark = readingRecord.getMark();
            if (!ListUtil.isBlank(mark)) {
                Bookmark bookmark = new Gson().fromJson(mark, Bookmark.class);
                settings.setBookmark(savedBookmark != null ? savedBookmark : bookmark);
            }
        } else if (savedBookmark != null) {
            settings.setBookmark(savedBookmark);
        }
        // Unlike the other loads, loading results are forwarded too. The source is removed on the
        // first non-null, non-loading result, while null results are posted and keep the
        // observation open.
        LiveData<PageResult<Object[]>> data = pageLoader.fetchChapter(getApplication(), readerSettings);
        chapterData.addSource(data, result -> {
            if (result != null && !result.isLoading()) {
                chapterData.removeSource(data);
            }
            chapterData.postValue(result);
        });
    }

    /**
     * Requests the layout of one chapter at a time. The index stays in the selection after the
     * result arrives, so nothing new is requested until removeSelectedPage or clearSelectedPages.
     * The request carries only the chapter index.
     */
    public void addPageToSelection(PageInfo pageInfo) {
        if (getReaderState().isReadingLocked()) {
            return;
        }
        if (!selectedPageIndexes.isEmpty()) {
            return;
        }
        selectedPageIndexes.add(pageInfo.getChapterIndex());

        PageInfo info = new PageInfo();
        info.setChapterIndex(pageInfo.getChapterIndex());

        LiveData<PageResult<PageInfo>> data = pageLoader.fetchPageInfo(info);
        pageInfoData.addSource(data, result -> {
            if (result.isLoading()) {
                return;
            }
            pageInfoData.removeSource(data);
            pageInfoData.postValue(result);
        });
    }

    /**
     * Set has only remove(Object), so the int is boxed and the value is removed, not an element at
     * a position.
     */
    public void removeSelectedPage(int pageIndex) {
        selectedPageIndexes.remove(pageIndex);
    }

    /**
     * Requests one page render at a time, keyed by chapter index and page number. The request uses
     * a new EpubPage typed PAGE that carries only the file id, the chapter and page indexes and
     * the page number.
     */
    public void addPendingPage(EpubPage pageNeedSet) {
        if (getReaderState().isReadingLocked()) {
            return;
        }
        if (!pendingPages.isEmpty()) {
            return;
        }
        pendingPages.add(new ReplyLoaderCallback(pageNeedSet.getPageInfo().getChapterIndex(), pageNeedSet.getPageNumber()));
        PageInfo pageInfo = new PageInfo();
        pageInfo.setChapterIndex(pageNeedSet.getPageInfo().getChapterIndex());
        pageInfo.setPageIndex(pageNeedSet.getPageInfo().getPageIndex());

        EpubPage page = new EpubPage();
        page.setFileId(pageNeedSet.getFileId());
        page.setPageInfo(pageInfo);
        page.setPageNumber(pageNeedSet.getPageNumber());
        page.setType(EpubPage.PageType.PAGE);

        LiveData<PageResult<EpubPage>> data = pageManager.fetchPage(getReaderState(), page);
        epubPageData.addSource(data, result -> {
            if (result.isLoading()) {
                return;
            }
            epubPageData.removeSource(data);
            epubPageData.postValue(result);
        });
    }

    /**
     * Matches on chapter index and page number rather than object equality. The break right after
     * remove is required, because continuing to iterate a HashSet after removing from it throws
     * ConcurrentModificationException.
     */
    public void removePendingPage(ReplyLoaderCallback pageNeedSet) {
        for (ReplyLoaderCallback page : pendingPages) {
            if (page.getChapterIndex() == pageNeedSet.getChapterIndex() && page.getPageNumber() == pageNeedSet.getPageNumber()) {
                pendingPages.remove(page);
                break;
            }
        }
    }

    /**
     * Follows the one-shot pattern to fetch catalog entries and post the final result.
     */
    public void loadCatalog(Catalog catalog) {
        LiveData<PageResult<Object[]>> data = pageLoader.fetchCatalog(catalog);
        catalogData.addSource(data, new Observer<PageResult<Object[]>>() {
            @Override
            public void onChanged(@Nullable PageResult<Object[]> liveData) {
                if (liveData.isLoading()) {
                    return;
                }
                catalogData.removeSource(data);
                catalogData.postValue(liveData);
            }
        });
    }

    /**
     * Returns the same sum the shared listener checks before calling onComplete.
     */
    public int getPendingPageCount() {
        return pageLoader.pendingCount() + pageManager.pendingCount();
    }

    /**
     * Keeps only one bookmark request at a time. A copy is stored so later changes to the caller's
     * object do not affect removeBookmark's matching, while the fetch itself is given the
     * original.
     */
    public void addBookmark(Bookmark bookmark) {
        if (!bookmarks.isEmpty()) {
            return;
        }
        Bookmark bookmark0 = bookmark.copy();
        bookmarks.add(bookmark0);

        LiveData<PageResult<Object[]>> data = pageLoader.fetchBookmark(bookmark);
        bookmarkData.addSource(data, new Observer<PageResult<Object[]>>() {
            @Override
            public void onChanged(@Nullable PageResult<Object[]> liveData) {
                if (liveData.isLoading()) {
                    return;
                }
                bookmarkData.removeSource(data);
                bookmarkData.postValue(liveData);
            }
        });
    }

    /**
     * Matches by location rather than equality, and breaks after the first removal for the same
     * iteration reason as removePendingPage.
     */
    public void removeBookmark(Bookmark bookmark) {
        for (Bookmark bookmark0 : bookmarks) {
            if (bookmark0.location(bookmark)) {
                bookmarks.remove(bookmark0);
                break;
            }
        }
    }

    /**
     * Clears only the page loader; PageManager's work continues, unlike release.
     */
    public void clearPageLoader() {
        pageLoader.clear();
    }

    // region marks: the book's bookmarks and page marks on this device, read off the main thread.
    // The first read of each also asks for a sync with the server (through the sync data).

    public final MutableLiveData<PageResult<MarkData>> bookMarksData = new MutableLiveData<>();
    /**
     * Local page marks of the whole book, posted each time loadPageMarks finishes.
     */
    public final MutableLiveData<PageResult<MarkData>> pageMarksData = new MutableLiveData<>();
    /**
     * Page marks of the file being read, filtered from the cached list by loadVisibleMarks.
     */
    public final MutableLiveData<PageResult<MarkData>> markedPagesData = new MutableLiveData<>();
    /**
     * Posted at most once per view model, carrying the first page-mark read, to ask for a sync.
     */
    public final MutableLiveData<PageResult<MarkData>> pageMarkSyncData = new MutableLiveData<>();
    public final MutableLiveData<PageResult<MarkData>> bookMarkSyncData = new MutableLiveData<>();
    /**
     * A single thread runs every mark task in submission order, so a loadVisibleMarks queued after
     * loadPageMarks sees the list it loaded.
     */
    public final ExecutorService markExecutor = Executors.newSingleThreadExecutor();
    /**
     * The cache of the last page-mark read. Every access locks the list itself, because it is
     * written on the executor while readable from other threads.
     */
    public final List<PageMark> loadedPageMarks = new ArrayList<>();
    /**
     * These flags are set only on the executor thread, so each sync request is posted once for the
     * life of this view model.
     */
    public boolean pageMarksSyncAsked;
    public boolean bookMarksSyncAsked;

    public LiveData<PageResult<Chapter>> chapterLoadData;

    /**
     * The chapters laid out on request (see addPageToSelection), as chapters of the book's
     * content with their page counts.
     */
    public LiveData<PageResult<Chapter>> getChapterLoadData() {
        // Built lazily on first call, then the same instance is returned. Each page-info result
        // becomes a chapter: the book's own chapter when the index is within the content,
        // otherwise a new Chapter for that index. A success sets the page count to the last page
        // index plus one, so a page index of 9 gives 10 pages. The content's chapter object is
        // changed in place, and a null result maps to null.
        if (chapterLoadData == null) {
            chapterLoadData = Transformations.map(pageInfoData, result -> {
                if (result == null) {
                    return null;
                }
                PageInfo info = result.getData();
                Chapter chapter = null;
                if (info != null) {
                    BookPayload content = readerSettings.getContent();
                    chapter = content != null && info.getChapterIndex() < content.getChapters().size()
                            ? content.getChapters().get(info.getChapterIndex()) : new Chapter(info.getChapterIndex());
                    if (result.isSuccess()) {
                        chapter.setPageCount(info.getPageIndex() + 1);
                    }
                }
                return new PageResult<>(result.status, chapter, result.message);
            });
        }
        return chapterLoadData;
    }

    public MutableLiveData<PageResult<MarkData>> getBookMarksData() {
        return bookMarksData;
    }

    public MutableLiveData<PageResult<MarkData>> getPageMarksData() {
        return pageMarksData;
    }

    public MutableLiveData<PageResult<MarkData>> getMarkedPagesData() {
        return markedPagesData;
    }

    public MutableLiveData<PageResult<MarkData>> getPageMarkSyncData() {
        return pageMarkSyncData;
    }

    public MutableLiveData<PageResult<MarkData>> getBookMarkSyncData() {
        return bookMarkSyncData;
    }

    /**
     * The book id is read on the calling thread before the task is queued. The task replaces the
     * cache under its lock before posting, so marks filtered afterwards match the posted list. The
     * first call also posts the same data to the sync channel.
     */
    public void loadPageMarks() {
        final String bookId = readerSettings.getBook().getId();
        markExecutor.execute(() -> {
            MarkData data = new MarkData();
            data.getPageMarks().addAll(MarkDao.get(getApplication()).queryPageMarks(bookId));
            synchronized (loadedPageMarks) {
                loadedPageMarks.clear();
                loadedPageMarks.addAll(data.getPageMarks());
            }
            pageMarksData.postValue(PageResult.success(data));
            if (!pageMarksSyncAsked) {
                pageMarksSyncAsked = true;
                pageMarkSyncData.postValue(PageResult.success(data));
            }
        });
    }

    /**
     * Reads the book's bookmarks on the executor and posts them. The first call also posts them
     * once to the bookmark sync channel.
     */
    public void loadBookMarks() {
        final String bookId = readerSettings.getBook().getId();
        markExecutor.execute(() -> {
            MarkData data = new MarkData();
            data.getBookMarks().addAll(MarkDao.get(getApplication()).queryBookMarks(bookId));
            bookMarksData.postValue(PageResult.success(data));
            if (!bookMarksSyncAsked) {
                bookMarksSyncAsked = true;
                bookMarkSyncData.postValue(PageResult.success(data));
            }
        });
    }

    /**
     * The page marks of the chapter being read.
     */
    public void loadVisibleMarks() {
        // The file id is taken when the call is made, not when the task runs. A mark matches if
        // either of its two file ids equals it, so a mark spanning two files appears on both.
        final int fileId = readerSettings.getBookmark().fileId;
        markExecutor.execute(() -> {
            MarkData data = new MarkData();
            synchronized (loadedPageMarks) {
                for (PageMark mark : loadedPageMarks) {
                    if (mark.getFileId() == fileId || mark.getFileId2() == fileId) {
                        data.getPageMarks().add(mark);
                    }
                }
            }
            markedPagesData.postValue(PageResult.success(data));
        });
    }

    /**
     * Sends the reading record of this device to the server.
     */
    public void syncReadingRecord() {
        // User and book ids are read on the calling thread. The stored record is read on the
        // executor, and nothing is uploaded when none exists.
        final String userId = CReader.get().getCallback().getUserId();
        final String bookId = readerSettings.getBook().getId();
        markExecutor.execute(() -> {
            ReadingRecord record = ReaderRepository.getInstance(getApplication()).getReadingRecord(userId, bookId);
            if (record != null) {
                ReadingRecordSync.get(getApplication()).upload(record);
            }
        });
    }

    /**
     * Sends the page marks changed on this device; each that went through is marked MODIFY.
     */
    public void syncNotes() {
        final String bookId = readerSettings.getBook().getId();
        // The upload reports back through this main-looper handler. Only a message with a PageMark
        // in obj and arg1 of 0 marks it MODIFY, and the database update is sent back to the
        // executor so it never runs on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof PageMark && msg.arg1 == 0) {
                    final PageMark mark = (PageMark) msg.obj;
                    mark.setOperation(PageMark.OPERATION.MODIFY.ordinal());
                    markExecutor.execute(() -> MarkDao.get(getApplication()).update(mark));
                }
            }
        };
        // The query and every upload call run on the mark executor, after any mark tasks queued
        // earlier.
        markExecutor.execute(() -> {
            for (PageMark mark : MarkDao.get(getApplication()).queryUnsyncedPageMarks(bookId)) {
                PageMarkSync.get(getApplication()).upload(mark, handler);
            }
        });
    }

    /**
     * Stops the engine jobs under way and the mark reads.
     */
    public void release() {
        // After shutdown the executor rejects new tasks with RejectedExecutionException, so none
        // of the mark, sync or record methods may be called after this.
        pageLoader.clear();
        pageManager.clear();
        bookRepository.clear();
        markExecutor.shutdown();
    }

    // endregion

    public interface CompleteListener {
        /**
         * Called each time either loader sends an event while the combined pending count is zero,
         * so it can fire more than once.
         */
        void onComplete();
    }
}
