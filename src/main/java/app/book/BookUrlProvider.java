/*
 * Declares one lookup that yields a book's URL as observable LiveData.
 */
package app.book;

import android.arch.lifecycle.LiveData;

import com.elnoren.document.Book;

public interface BookUrlProvider {

    LiveData<String> getBookUrl(Book book);
}
