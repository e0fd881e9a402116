package lib.core.reader.pages;

import android.app.Application;
import android.arch.lifecycle.LiveData;

import com.elnoren.reader.CReader;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.nativeapi.EpubDocument;

import java.util.Arrays;

import d.g.reader.ReaderRepository;
import reader.pages.PageResult;

/**
 * What is known about the open epub book, each asked of the engine (or the reader database)
 * off the main thread. A step the engine fails ends in an error result.
 */
public class BookRepository extends PageHub {

    public static final String OPEN_FAILED = "无法打开此书";

    /**
     * The chapter ids[1] of book ids[0] laid out: its page count.
     */
    public LiveData<PageResult<BookPayload>> fetchBook(Application application, String[] ids) {
        return run(ids, new Job<String[], BookPayload>() {
            @Override
            public PageResult<BookPayload> compute(String[] param) {
                BookPayload payload = new BookPayload(param[0]);
                int fileId;
                try {
                    fileId = Integer.parseInt(param[1]);
                } catch (NumberFormatException e) {
                    return PageResult.error(OPEN_FAILED, payload);
                }
                payload.fileId = fileId;
                int pages = EpubDocument.get().nativeLayoutChapter(fileId);
                if (pages < 0) {
                    return PageResult.error(OPEN_FAILED, payload);
                }
                while (payload.chapterPageCounts.size() <= fileId) {
                    payload.chapterPageCounts.add(-1);
                }
                payload.chapterPageCounts.set(fileId, pages);
                return PageResult.success(payload);
            }
        });
    }

    /**
     * The chapters and the table of contents of the book.
     */
    public LiveData<PageResult<BookPayload>> fetchBookList(Application application, String bookId) {
        return run(bookId, new Job<String, BookPayload>() {
            @Override
            public PageResult<BookPayload> compute(String param) {
                BookPayload payload = new BookPayload(param);
                payload.chapterCount = EpubDocument.get().nativeGetChapterCount();
                if (payload.chapterCount < 0) {
                    return PageResult.error(OPEN_FAILED, payload);
                }
                Catalog[] catalogs = EpubDocument.get().nativeGetCatalogs();
                if (catalogs != null) {
                    payload.catalogs.addAll(Arrays.asList(catalogs));
                }
                payload.buildChapters();
                return PageResult.success(payload);
            }
        });
    }

    /**
     * The number of chapters of the book.
     */
    public LiveData<PageResult<BookPayload>> fetchBookInfo(Application application, String bookId) {
        return run(bookId, new Job<String, BookPayload>() {
            @Override
            public PageResult<BookPayload> compute(String param) {
                BookPayload payload = new BookPayload(param);
                payload.chapterCount = EpubDocument.get().nativeGetChapterCount();
                return payload.chapterCount < 0 ? PageResult.error(OPEN_FAILED, payload)
                        : PageResult.success(payload);
            }
        });
    }

    /**
     * Every chapter of the book laid out: their page counts, chapters and table of contents.
     */
    public LiveData<PageResult<BookPayload>> fetchPageData(Application application, String bookId) {
        return run(bookId, new Job<String, BookPayload>() {
            @Override
            public PageResult<BookPayload> compute(String param) {
                BookPayload payload = new BookPayload(param);
                payload.chapterCount = EpubDocument.get().nativeGetChapterCount();
                if (payload.chapterCount < 0) {
                    return PageResult.error(OPEN_FAILED, payload);
                }
                for (int i = 0; i < payload.chapterCount; i++) {
                    int pages = EpubDocument.get().nativeLayoutChapter(i);
                    if (pages < 0) {
                        return PageResult.error(OPEN_FAILED, payload);
                    }
                    payload.chapterPageCounts.add(pages);
                }
                Catalog[] catalogs = EpubDocument.get().nativeGetCatalogs();
                if (catalogs != null) {
                    payload.catalogs.addAll(Arrays.asList(catalogs));
                }
                payload.buildChapters();
                return PageResult.success(payload);
            }
        });
    }

    /**
     * The current user's reading record of the book, from the reader database.
     */
    public LiveData<PageResult<BookPayload>> fetchReadingProgress(final Application application, String bookId) {
        return run(bookId, new Job<String, BookPayload>() {
            @Override
            public PageResult<BookPayload> compute(String param) {
                BookPayload payload = new BookPayload(param);
                String userId = CReader.get().getCallback() == null ? "" : CReader.get().getCallback().getUserId();
                payload.readingRecord = ReaderRepository.getInstance(application)
                        .getReadingRecord(userId == null ? "" : userId, param);
                return PageResult.success(payload);
            }
        });
    }
}
