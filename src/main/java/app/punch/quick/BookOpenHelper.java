package app.punch.quick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.mobile.attachment.model.AttBook;

import app.book.util.BookUtils;

import java.io.File;

/**
 * A shared book card opens in the local reader when the book (matched by its ssid) is on the
 * bookshelf with its file downloaded; otherwise the caller opens the book's web page.
 */
public class BookOpenHelper {

    public static boolean canOpenLocally(Context context, AttBook attBook) {
        Book book = findLocalBook(context, attBook);
        if (book == null) {
            return false;
        }
        File file = BookUtils.getStoredBookFile(context, book);
        return file != null && file.exists();
    }

    public static void openLocally(Context context, AttBook attBook) {
        Book book = findLocalBook(context, attBook);
        if (book == null) {
            return;
        }
        Intent intent = BookUtils.createOpenBookIntent(context, book);
        if (intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Book findLocalBook(Context context, AttBook attBook) {
        if (attBook == null || TextUtils.isEmpty(attBook.getBookSSId())) {
            return null;
        }
        return new SqliteBookDao(context).getBook(attBook.getBookSSId());
    }
}
