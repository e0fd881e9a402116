package com.elnoren.reader.pdz.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elnoren.reader.CReader;
import com.elnoren.reader.CReaderCallback;
import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.router.reader.bean.CBookOnline;
import com.elnoren.util.PdgParserEx;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.common.reader.core.model.BookContext;
import app.common.reader.core.model.CatalogItem;
import app.common.reader.core.model.PageInfo;
import app.common.reader.core.model.UriPathResolver;
import app.common.reader.core.note.config.NoteConfig;
import app.common.reader.core.result.LoadResult;
import app.net.ApiClient;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Opens a pdz book and loads its pages. The book parser answers the book's metadata (page ranges
 * and catalog) and unpacks the page images into the book's page folder; online books fetch each
 * page image from the book's link instead. Loads run one after another off the main thread; the
 * page list is changed on the main thread only, as the page list view shows the same list.
 */
public class BookViewModel extends AndroidViewModel {

    public static final String PROGRESS_PREFS = "pdz_read_progress";

    private final BookContext bookContext;
    private final ReadSetting readSetting;
    private final NoteConfig noteConfig = new NoteConfig();
    private final PdgParserEx parser = new PdgParserEx();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MutableLiveData<LoadResult<?>> loadState = new MutableLiveData<>();
    private final MutableLiveData<LoadResult<?>> catalogData = new MutableLiveData<>();
    private final MutableLiveData<LoadResult<PageInfo>> pageLoaded = new MutableLiveData<>();
    private final MutableLiveData<Integer> pageScale = new MutableLiveData<>();
    private File pageFolder;
    private long readStartTime;

    public BookViewModel(@NonNull Application application, BookContext bookContext) {
        super(application);
        this.bookContext = bookContext;
        this.readSetting = new ReadSetting(application);
    }

    public BookContext getBookContext() {
        return bookContext;
    }

    public ReadSetting getReadSetting() {
        return readSetting;
    }

    public NoteConfig getNoteConfig() {
        return noteConfig;
    }

    public List<LoadResult<PageInfo>> getPages() {
        return bookContext.getPages();
    }

    public LiveData<LoadResult<?>> getLoadState() {
        return loadState;
    }

    public LiveData<LoadResult<?>> getCatalogData() {
        return catalogData;
    }

    public LiveData<LoadResult<PageInfo>> getPageLoaded() {
        return pageLoaded;
    }

    public LiveData<Integer> getPageScale() {
        return pageScale;
    }

    /**
     * Reads the book's metadata and builds its page list. A book opened from a file outside the
     * shelf takes its title from the metadata.
     */
    public void loadBook(final boolean fromUri) {
        loadState.setValue(LoadResult.loading(null));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final PdzMetadata metadata = readMetadata();
                    final List<LoadResult<PageInfo>> pages = new ArrayList<>();
                    int startPage = 1;
                    int pageCount = 0;
                    for (PdzMetadata.PageRange range : metadata.pageRanges) {
                        for (int i = 0; i < range.count; i++) {
                            pages.add(LoadResult.success(new PageInfo(range.type, range.start + i)));
                        }
                        if (range.type == BookContext.PAGE_TYPE_BODY) {
                            startPage = range.start;
                            pageCount = range.start + range.count - 1;
                        }
                    }
                    final int bodyStart = startPage;
                    final int bodyEnd = pageCount;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Book book = bookContext.getBook();
                            if (!TextUtils.isEmpty(metadata.title) && (fromUri || TextUtils.isEmpty(book.getTitle()))) {
                                book.setTitle(metadata.title);
                            }
                            bookContext.getCatalog().getItems().clear();
                            for (CatalogItem item : metadata.catalog.getItems()) {
                                bookContext.getCatalog().add(item);
                            }
                            bookContext.setStartPage(bodyStart);
                            bookContext.setPageCount(bodyEnd);
                            bookContext.getPages().clear();
                            bookContext.getPages().addAll(pages);
                            loadState.setValue(LoadResult.success(null));
                        }
                    });
                } catch (Exception e) {
                    loadState.postValue(LoadResult.error(null, e));
                }
            }
        });
    }

    /**
     * The metadata of the book; a local book is also unpacked into its page folder.
     */
    private PdzMetadata readMetadata() throws Exception {
        String xml;
        if (bookContext.isOnline()) {
            xml = bookContext.getBookOnline().getPageInfo();
        } else {
            String path = bookContext.getBook().getBookPath();
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                throw new FileNotFoundException(path);
            }
            xml = parser.getMetaDataEx(path);
        }
        if (TextUtils.isEmpty(xml)) {
            throw new IOException("no metadata");
        }
        PdzMetadata metadata = PdzMetadata.parse(xml);
        if (metadata == null) {
            throw new IOException("no pages");
        }
        pageFolder = new File(bookContext.getHomeFolder(), "pages" + File.separator + bookContext.getUniqueId());
        if (!pageFolder.exists() && !pageFolder.mkdirs()) {
            throw new IOException("can't create " + pageFolder);
        }
        if (!bookContext.isOnline()) {
            String key = bookContext.getBook().getSsId() == null ? "" : bookContext.getBook().getSsId();
            if (parser.getOutputFile(bookContext.getBook().getBookPath(), pageFolder.getAbsolutePath(), key)
                    == PdgParserEx.ERROR) {
                throw new IOException("can't unpack " + bookContext.getBook().getBookPath());
            }
        }
        return metadata;
    }

    private File getPageFile(PageInfo page) {
        return new File(pageFolder, page.getPageType() + "_" + page.getPageNo());
    }

    /**
     * Loads the image of the page at position; the result replaces the page's entry and is
     * published through getPageLoaded.
     */
    public void loadPage(final PageInfo page, final int position) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LoadResult<PageInfo> result;
                try {
                    File file = getPageFile(page);
                    if (!file.exists() && bookContext.isOnline()) {
                        downloadPage(bookContext.getBookOnline(), page, file);
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (bitmap == null) {
                        throw new IOException("can't decode " + file);
                    }
                    page.setImagePath(file.getAbsolutePath());
                    page.setWidth(bitmap.getWidth());
                    page.setHeight(bitmap.getHeight());
                    page.setBitmap(bitmap);
                    UriPathResolver.getInstance().setPageWidth(bitmap.getWidth());
                    result = LoadResult.success(page);
                } catch (Exception e) {
                    result = LoadResult.error(page, e);
                }
                final LoadResult<PageInfo> loaded = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<LoadResult<PageInfo>> pages = bookContext.getPages();
                        if (position < pages.size() && pages.get(position).getData() == page) {
                            pages.set(position, loaded);
                        }
                        pageLoaded.setValue(loaded);
                    }
                });
            }
        });
    }

    // path inferred: an online book serves each page image from its book link by type and number.
    private void downloadPage(CBookOnline bookOnline, PageInfo page, File file) throws IOException {
        String url = bookOnline.getBookUrl() + (bookOnline.getBookUrl().contains("?") ? "&" : "?")
                + "pageType=" + page.getPageType() + "&pageNo=" + page.getPageNo();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(ApiClient.HOST_OVERRIDE).connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).build();
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("page download failed: " + response.code());
            }
            InputStream in = response.body().byteStream();
            FileOutputStream out = new FileOutputStream(file);
            boolean done = false;
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                done = true;
            } finally {
                out.close();
                if (!done) {
                    file.delete();
                }
            }
        } finally {
            response.close();
        }
    }

    /**
     * The position of the page with this type and number, -1 when the book has none.
     */
    public int findPosition(int pageType, int pageNo) {
        List<LoadResult<PageInfo>> pages = bookContext.getPages();
        for (int i = 0; i < pages.size(); i++) {
            PageInfo page = pages.get(i).getData();
            if (page != null && page.isSamePage(pageType, pageNo)) {
                return i;
            }
        }
        return -1;
    }

    public int findPagePosition(PageInfo page) {
        if (page == null) {
            return -1;
        }
        return findPosition(page.getPageType(), page.getPageNo());
    }

    /**
     * The position of the first body text page, or 0 when the book has none.
     */
    public int getFirstPosition() {
        List<LoadResult<PageInfo>> pages = bookContext.getPages();
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getData().getPageType() == BookContext.PAGE_TYPE_BODY) {
                return i;
            }
        }
        return 0;
    }

    public void setCurrentPosition(int position) {
        bookContext.setCurrentIndex(position);
    }

    /**
     * The book is open: its catalog goes to the menu and reading time starts counting.
     */
    public void onBookLoaded() {
        catalogData.setValue(LoadResult.success(bookContext.getCatalog()));
        recordReadEvent(1);
    }

    /**
     * The page at position was bound while current is shown: images of pages more than two
     * positions from the current one are freed.
     */
    public void updatePage(int position, int current) {
        List<LoadResult<PageInfo>> pages = bookContext.getPages();
        for (int i = 0; i < pages.size(); i++) {
            if (i == position || Math.abs(i - current) <= 2) {
                continue;
            }
            LoadResult<PageInfo> result = pages.get(i);
            PageInfo page = result.getData();
            if (page != null && page.isLoaded() && !result.isLoading()) {
                page.recycle();
                pages.set(i, LoadResult.success(page));
            }
        }
    }

    /**
     * True when the page at position shows an image that a new scale must redraw.
     */
    public boolean needRefresh(int position) {
        List<LoadResult<PageInfo>> pages = bookContext.getPages();
        return position >= 0 && position < pages.size() && pages.get(position).getData().isLoaded();
    }

    public void setPageScale(int position, float scale) {
        UriPathResolver.getInstance().setScale(scale);
        pageScale.setValue(position);
    }

    /**
     * Reading events: 1 reading starts or comes back, 2 another minute was read, 0 reading stops.
     * Minutes read and the stop are reported to the host app as read-book work on the page shown.
     */
    public void recordReadEvent(int type) {
        if (type == 1) {
            readStartTime = System.currentTimeMillis();
            return;
        }
        if (readStartTime == 0L) {
            return;
        }
        if (type == 0) {
            readStartTime = 0L;
        }
        CReaderCallback callback = CReader.get().getCallback();
        String ssid = bookContext.isOnline() ? bookContext.getBookOnline().getSsId()
                : bookContext.getBook().getSsId();
        PageInfo page = bookContext.getCurrentPage();
        if (callback != null && !TextUtils.isEmpty(ssid) && page != null) {
            callback.sendReadBookJob(ssid, page.getPageNo(), page.getPageType(), bookContext.getPages().size());
        }
    }

    /**
     * Stores how far the book is read, in percent of its pages.
     */
    public void saveReadProgress() {
        int size = bookContext.getPages().size();
        int current = bookContext.getCurrentIndex();
        if (size == 0 || current < 0 || TextUtils.isEmpty(bookContext.getBookId())) {
            return;
        }
        getApplication().getSharedPreferences(PROGRESS_PREFS, Context.MODE_PRIVATE).edit()
                .putInt(bookContext.getBookId(), (current + 1) * 100 / size).apply();
    }

    /**
     * Frees every page image, so each page loads again for the new layout.
     */
    public void resetPages() {
        List<LoadResult<PageInfo>> pages = bookContext.getPages();
        for (int i = 0; i < pages.size(); i++) {
            PageInfo page = pages.get(i).getData();
            page.recycle();
            page.setLoadCount(0);
            pages.set(i, LoadResult.success(page));
        }
    }

    /**
     * Stops the loads and frees the page images.
     */
    public void release() {
        executor.shutdownNow();
        mainHandler.removeCallbacksAndMessages(null);
        for (LoadResult<PageInfo> result : bookContext.getPages()) {
            if (result.getData() != null) {
                result.getData().recycle();
            }
        }
    }
}
