package app.launch;

import com.elnoren.document.Book;

import app.reader.download.EmptyDownloadListener;

/**
 * Follows the download of one book opened from a resource; once the file is in, the book is
 * marked finished.
 */
public class BookDownloadCallback extends EmptyDownloadListener {

    public Book book;

    public BookDownloadCallback(Book book) {
        this.book = book;
    }

    @Override
    public void onComplete(String ssid) {
        book.completed = Book.BOOK_FINISHED;
    }
}
