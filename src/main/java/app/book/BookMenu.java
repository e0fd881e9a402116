package app.book;

import com.elnoren.bookshelf.BookView;
import com.elnoren.document.Book;

/**
 * Callbacks of the shelf's book views: clicks on a book, its selection, and the actions of the
 * add-book menu.
 */
public interface BookMenu {

    /**
     * Receives the clicks and selection changes of the book views and the add-book menu.
     */
    interface BookMenuCallback {

        void onFinish();

        void onRefresh();

        void onBookSelected(Book b);

        void onBookChecked(Book b, boolean isChecked);

        void onMenuItemClick(String bookId, BookView view);

        void onMenuItemLongClick(String bookId, BookView view);

        void onMenuItemDoubleClick(String bookId, BookView view);

        void setActionCallback(BookActionCallback callback);

        void removeActionCallback(BookActionCallback callback);
    }

    /**
     * Told when the shelf pauses (onAction) and resumes (onDismiss).
     */
    interface BookActionCallback {

        void onAction();

        void onDismiss();
    }

    /**
     * Told when a book view is long-pressed to start selecting books.
     */
    interface BookViewListener {

        void onBookViewSelected(BookView bookView);
    }
}
