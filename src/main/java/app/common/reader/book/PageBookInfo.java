package app.common.reader.book;

/**
 * The book-level facts of one page of the native reader: the page's number among all pages, the
 * chapter it lies in and the record of its first word.
 */
public class PageBookInfo {
	public int pageNum;
	public int pageCount;
	public String chapterTitle;
	public String startRecord;
	public String endRecord;

	public PageBookInfo() {
	}
}
