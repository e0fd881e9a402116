package app.book;

import android.content.Context;

import com.elnoren.bookshelf.dao.BookSync;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.study.account.AccountManager;

import app.book.bridge.BookDownloadAssistInfo;
import app.cache.clean.AsyncClearer;
import app.cache.clean.CacheClearer;
import app.cache.clean.CacheFileFactory;
import app.main.mobile.book.bridge.dao.CoverCacheDao;
import app.swipeback.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The account as the bookshelf sees it: the logged-in user's names from AccountManager, and the
 * shelf actions done on the user's behalf.
 */
public class AccountManager2 {

    private static AccountManager2 instance;

    public static synchronized AccountManager2 getInstance() {
        if (instance == null) {
            instance = new AccountManager2();
        }
        return instance;
    }

    public boolean isLoggedIn(Context context) {
        return !AccountManager.getInstance().isGuest();
    }

    /**
     * The uid, the user key of the shelf records.
     */
    public String getUserName(Context context) {
        return AccountManager.getInstance().getAccount().getUid();
    }

    public String getPuid(Context context) {
        return AccountManager.getInstance().getAccount().getPuid();
    }

    /**
     * The user code the reading records are kept under: the puid.
     */
    public String getCode(Context context) {
        return getPuid(context);
    }

    /**
     * The user type sent with a book's detail request: the puid.
     */
    public String getType(Context context) {
        return getPuid(context);
    }

    /**
     * Keeps the download assist info of a book from the server; only the first entry of an ssid
     * is kept.
     */
    public void logEventWithCode(Context context, String unitId, String dxNumber, String ssid, String extra) {
        CoverCacheDao coverCache = CoverCacheDao.getInstance(context.getApplicationContext());
        BookDownloadAssistInfo assistInfo = new BookDownloadAssistInfo();
        assistInfo.setDxNumber(dxNumber);
        assistInfo.setSsId(ssid);
        assistInfo.setUnitId(unitId);
        assistInfo.setExtra(extra);
        if (!coverCache.exist(ssid)) {
            coverCache.insert(assistInfo);
        }
    }

    /**
     * Removes the books and their files from the shelf, then syncs the shelf.
     */
    public void syncBookList(List<Book> bookList) {
        Context context = AppContext.getContext();
        for (Book book : bookList) {
            new CacheClearer(context, book).getSize();
        }
        new AsyncClearer(context).onComplete();
    }

    /**
     * Takes a book of the user's cloud off the shelf and queues the removal for the server.
     */
    public void removeBook(Context context, Book book) {
        removeFromShelf(context, book);
    }

    /**
     * Takes a web book off the shelf and queues the removal for the server.
     */
    public void removeWebBook(Context context, Book book) {
        removeFromShelf(context, book);
    }

    private void removeFromShelf(Context context, Book book) {
        new SqliteShelfDao(context).delete(book.getSsid());
        List<BookSync> syncs = new ArrayList<>();
        syncs.add(CacheFileFactory.toBookSync(context, book));
        ShelfSync.getInstance().saveBookSyncs(context, syncs);
    }
}
