package lib.core.reader.pages;

import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.nativeapi.EpubInfo;

import java.util.ArrayList;
import java.util.List;

import app.shared.reader.epub.Chapter;

/**
 * What the epub engine told about the open book: its metadata, its chapter count and chapters,
 * its table of contents, the page counts of the chapters laid out (by chapter index, -1 for one
 * not laid out), the chapter a load was about (fileId) and the user's reading record.
 */
public class BookPayload {

    public String bookId;
    public int fileId = -1;
    public int chapterCount;
    public EpubInfo metadata;
    public final List<Catalog> catalogs = new ArrayList<>();
    public final List<Integer> chapterPageCounts = new ArrayList<>();
    public final List<Chapter> chapters = new ArrayList<>();
    public ReadingRecord readingRecord;

    public BookPayload(String bookId) {
        this.bookId = bookId;
    }

    public EpubInfo getMetadata() {
        return metadata;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    public void setChapters(List<Chapter> list) {
        chapters.clear();
        if (list != null) {
            chapters.addAll(list);
        }
    }

    public List<Catalog> getCatalogs() {
        return catalogs;
    }

    public void setCatalogs(List<Catalog> list) {
        if (list == catalogs) {
            return;
        }
        catalogs.clear();
        if (list != null) {
            catalogs.addAll(list);
        }
    }

    /**
     * Builds the chapter list from the page counts: a laid-out chapter gets one PAGE entry per
     * page, one not laid out a single FILE entry.
     */
    public void buildChapters() {
        chapters.clear();
        for (int i = 0; i < chapterCount; i++) {
            Chapter chapter = new Chapter(i);
            int pages = i < chapterPageCounts.size() ? chapterPageCounts.get(i) : -1;
            fillChapter(chapter, pages);
            chapters.add(chapter);
        }
    }

    private static void fillChapter(Chapter chapter, int pages) {
        chapter.getPages().clear();
        if (pages < 0) {
            chapter.setPageCount(0);
            chapter.getPages().add(newPage(chapter, EpubPage.PageType.FILE, 0));
            return;
        }
        chapter.setPageCount(pages);
        for (int p = 0; p < pages; p++) {
            chapter.getPages().add(newPage(chapter, EpubPage.PageType.PAGE, p));
        }
    }

    private static EpubPage newPage(Chapter chapter, EpubPage.PageType type, int pageIndex) {
        EpubPage page = new EpubPage();
        PageInfo info = new PageInfo();
        info.setChapterIndex(chapter.getIndex());
        info.setPageIndex(pageIndex);
        page.setPageInfo(info);
        page.setType(type);
        page.setFileId(chapter.getIndex());
        page.setPageNumber(pageIndex + 1);
        page.setChapter(chapter);
        return page;
    }

    /**
     * A chapter was laid out with this many pages.
     */
    public void setChapterPageCount(int chapterIndex, int pageCount) {
        while (chapterPageCounts.size() <= chapterIndex) {
            chapterPageCounts.add(-1);
        }
        chapterPageCounts.set(chapterIndex, pageCount);
        if (chapterIndex < chapters.size()) {
            fillChapter(chapters.get(chapterIndex), pageCount);
        }
    }

    /**
     * The layout was thrown away: every chapter is back to not laid out.
     */
    public void reset() {
        chapterPageCounts.clear();
        for (Chapter chapter : chapters) {
            fillChapter(chapter, -1);
        }
    }

    /**
     * The entry of this table of contents at the same position as catalog, or null.
     */
    public Catalog findCatalog(Catalog catalog) {
        for (Catalog item : catalogs) {
            if (item.index == catalog.index) {
                return item;
            }
        }
        return null;
    }
}
