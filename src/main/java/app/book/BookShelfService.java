package app.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.document.Book;
import com.elnoren.mobile.resource.Resource;

import java.io.File;
import java.util.List;

import app.async.TaskCallback;

/**
 * What the bookshelf asks of the app: the account, scanning and links, opening, adding and
 * removing books and their local files, reporting download errors, and the resources behind
 * shelf books.
 */
public interface BookShelfService {

    void showNotice(Context context);

    int getVersionCode();

    void initialize(Context context);

    boolean isLoggedIn(Context context);

    String getAccountName(Context context);

    int getLanguage(Context context);

    Activity getCurrentActivity();

    String getUserName(Context context);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void openBookWithCallback(Context context, Book book, TaskCallback callback);

    void openLink(Context context, String text);

    String getType(Context context);

    void openBook(Context context, Book book);

    void showText(Context context, String text);

    void addBookToShelf(Context context, Book book);

    String getDeviceId(Context context);

    void startIntent(Context context, Intent intent);

    boolean checkPermission(Context c, int permission);

    void removeBook(Context context, Book book);

    void reportBookError(Context context, Book book, Throwable error);

    void startIntentForResult(Context context, Intent intent, int requestCode);

    void logEvent(Context context, String resInfo, String resName, String extra);

    File getUserInfo();

    void logEventWithCode(Context context, int code, String dxNumber, String ssid, String extra);

    void openActivity(Activity activity, int code);

    void openDownloadedBook(Context context, Book book);

    BookUrlProvider getHost();

    void setToken(String token);

    void shareContent(Activity activity, String bookUid, String bookName);

    Resource getBookResource(Book book);

    void openResource(Context context, Resource resource);

    void syncBookList(List<Book> bookList);
}
