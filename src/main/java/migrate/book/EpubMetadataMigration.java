/*
 * Fills in missing cover images, authors and publishers for downloaded epub books on the shelf,
 * then records task version 3 on the owning step. Each unclassified book with source 14 and
 * completed flag 1 is resolved to its file in the book directory, and only an existing file whose
 * extension maps to an epub format is parsed. applyEpubInfo writes Cover.jpg when absent and
 * copies creator and publisher into database fields that are still null. Errors for one book are
 * printed and the loop moves on.
 */
package migrate.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.reader.epub.nativeapi.EpubInfo;
import com.elnoren.router.reader.bean.BookFormat;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.file.util.FileTypes;
import app.cache.store.Logger2;
import app.mobile.book.BookStorage;
import app.book.ShelfRepository;
import app.storage.ImageSaver;
import app.book.util.BookUtils;
import app.notes.BookDao;
import app.datamigration.MigrationStep;
import app.datamigration.MigrationTask;
import reader.pages.EpubOpener;

import java.io.File;
import java.util.List;

/**
 * epub书籍封面信息修复
 */
@NBSInstrumented
public class EpubMetadataMigration extends MigrationTask {

    public static final int VERSION = 3;

    public BookDao bookDao;
    public ShelfRepository bookLoader;

    public EpubMetadataMigration(@NonNull Context context) {
        super(context, VERSION);
        bookDao = new SqliteBookDao(context);
        bookLoader = new ShelfRepository(context);
    }

    @Override
    public void run(@NonNull MigrationStep migrationStep) {

        List<Book> books = bookLoader.queryUnclassifiedBooks();

        for (Book book : books) {
            try {
                // epub已下载
                if (book.getBook_source() == 14
                        && book.getCompleted() == 1) {
                    // A null or missing file leaves bookFormat null, so the book is skipped.
                    File bookFile = BookUtils.getBookFile(BookStorage.getBookDirectory(getAppContext()).getDirectory(), book);

                    BookFormat bookFormat = null;

                    if (bookFile != null && bookFile.exists()) {
                        String extension = FileTypes.getExtension(bookFile);
                        bookFormat = BookFormat.get(extension);
                    }

                    if (bookFormat != null && bookFormat.isEpub()) {
                        applyEpubInfo(getAppContext(), book, bookFile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Saved after the loop whatever the per-book outcomes, since each book's failure is caught
        // inside the loop.
        migrationStep.saveVersion(getAppContext(), VERSION);
    }

    /**
     * 保存epub书籍解析出来的元数据信息（作者，出版社，封面等）
     */
    private boolean applyEpubInfo(Context context, Book epub, File bookFile) {
        // Returns true when the epub parsed and has a title or non-empty cover bytes, false when
        // parsing gave null or both are absent.
        EpubInfo epubInfo = EpubOpener.openEpub(context, bookFile, epub.getSsid());

        if (epubInfo != null) {

            // With neither a title nor cover bytes nothing is written; a title alone still lets
            // the author and publisher step run.
            if (epubInfo.title == null && (epubInfo.coverData == null || epubInfo.coverData.length == 0))
                return false;

            Logger2.getLogger().getDefaultLogger().d("epubInfo: \n" + epubInfo.toString());

            try {
                File coverFile = new File(BookUtils.getBookFileInStorage(context, epub), "Cover.jpg");
                // An existing Cover.jpg is kept; if decoding fails, decodeByteArray gives null and
                // no file is written.
                if (!coverFile.exists()) {
                    Bitmap cover = null;
                    if (epubInfo.coverData != null && epubInfo.coverData.length != 0) {
                        cover = NBSBitmapFactoryInstrumentation.decodeByteArray(epubInfo.coverData, 0, epubInfo.coverData.length);
                    }

                    if (cover != null) {
                        ImageSaver.save(BookUtils.getBookFileInStorage(context, epub), "Cover.jpg", cover);
                        // The bitmap is recycled right after saving to free its pixel memory.
                        cover.recycle();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean updated = false;

            // Fields are checked on a fresh row read by ssid rather than the list copy; only null
            // fields are filled, so an empty string counts as set.
            Book bookTmp = bookDao.getBook(epub.getSsid());

            if (bookTmp != null) {

                if (bookTmp.getAuthor() == null) {
                    bookTmp.setAuthor(epubInfo.creator);
                    epub.setAuthor(epubInfo.creator);
                    // Both the stored row and the in-memory list book get the value, keeping them
                    // in step.
                    updated = true;
                }

                if (bookTmp.getPublisher() == null) {
                    bookTmp.setPublisher(epubInfo.publisher);
                    epub.setPublisher(epubInfo.publisher);
                    updated = true;
                }
                // One update covers both fields; no write happens when both were already non-null.
                if (updated) {
                    bookDao.update(bookTmp);
                }
            }

            return true;
        }
        return false;
    }
}
