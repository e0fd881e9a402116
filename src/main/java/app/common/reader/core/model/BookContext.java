package app.common.reader.core.model;

import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.router.reader.bean.CBookOnline;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.common.reader.core.result.LoadResult;

/**
 * The state of the pdz book being read, shared by the reader's view models: the book (local or
 * online), its pages in reading order, the page shown now, the body text page range and the
 * folder the reader keeps its files in.
 */
public class BookContext {

    /** page type of the body text */
    public static final int PAGE_TYPE_BODY = 6;

    private final Book book = new Book();
    private final List<LoadResult<PageInfo>> pages = new ArrayList<>();
    private final CatalogInfo catalog = new CatalogInfo();
    private CBook cBook;
    private CBookOnline bookOnline;
    private boolean online;
    private File homeFolder;
    private String userName;
    private long uniqueId;
    private int currentIndex = -1;
    private int startPage = 1;
    private int pageCount;

    public Book getBook() {
        return book;
    }

    public List<LoadResult<PageInfo>> getPages() {
        return pages;
    }

    public CatalogInfo getCatalog() {
        return catalog;
    }

    public CBook getCBook() {
        return cBook;
    }

    public void setCBook(CBook cBook) {
        this.cBook = cBook;
    }

    public CBookOnline getBookOnline() {
        return bookOnline;
    }

    public void setBookOnline(CBookOnline bookOnline) {
        this.bookOnline = bookOnline;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public File getHomeFolder() {
        return homeFolder;
    }

    public void setHomeFolder(File homeFolder) {
        this.homeFolder = homeFolder;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * The id the book's marks and notes are kept under: its ssid, or else its file path.
     */
    public String getBookId() {
        if (online && bookOnline != null) {
            return bookOnline.getSsId();
        }
        if (book.getSsId() != null && book.getSsId().length() > 0) {
            return book.getSsId();
        }
        return book.getBookPath();
    }

    /**
     * The position of the page shown now in the page list, -1 before any is shown.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * The page shown now, or null when there is none.
     */
    public PageInfo getCurrentPage() {
        if (currentIndex < 0 || currentIndex >= pages.size()) {
            return null;
        }
        return pages.get(currentIndex).getData();
    }

    /**
     * The number of the first body text page.
     */
    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    /**
     * The number of the last body text page.
     */
    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
