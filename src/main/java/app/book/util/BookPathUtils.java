/*
 * Static helpers that turn a Book record or a bare name into paths under a books root directory,
 * turn free text into a LIKE-style search pattern, and build a view intent aimed at one fixed
 * external activity. Most path helpers end in getBookDirectoryByName, which joins the root with
 * the book's ssid or a given name. They then append a file name inside that directory. The Context
 * overloads first fetch the root from BookDirectories.
 */
package app.book.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.elnoren.document.Book;

import app.file.util.StorageDirs;
import app.book.BookDirectories;
import app.base2.util.StringUtils2;
import app.swipeback.view.ViewUtils;

import java.io.File;
import java.util.List;

public final class BookPathUtils extends ViewUtils {
    public static final String TAG = "z";
    /**
     * Body of a regex character class. The hyphen, brackets and backslash are escaped so they stay
     * literal, and the trailing escapes add non-ASCII punctuation to the set.
     */
    public static final String SPECIAL_CHARS = "!@#$%^&*()_+\\-}{/.,?><~\u3001\u3011\u3010\u2018\uff1b\u2019\u3001\u3002\uff0c\uffe5\u2026\u2026\uff09\uff08|:\"\\[\\]\\\\";

    /**
     * Each character from SPECIAL_CHARS becomes a space, the result is trimmed, and every
     * whitespace run becomes %. So "Java: the book" becomes "Java%the%book" and then
     * "%Java%the%book%". Empty or punctuation-only input yields null, and a null argument throws
     * NullPointerException at replaceAll.
     */
    public static String buildLikePattern(String text) {
        text = text.replaceAll("[" + SPECIAL_CHARS + "]", " ").trim();
        text = text.replaceAll("\\s+", "%");
        if (StringUtils2.isEmpty(text)) {
            return null;
        }
        return "%" + text + "%";
    }
    public static boolean isBlank(String text) {
        return text == null || text.trim().equals("");
    }

    /**
     * Returns the book's directory (the root joined with the ssid), not a file inside it.
     */
    public static File getBookFileInStorage(Context context, Book book) {
        return getBookDirectory(BookDirectories.getBookDirectory(context).getDirectory(), book);
    }

    /**
     * The cache path is <external files>/subscript/cover/<ssid>.jpg, and createDirectory is called
     * on every lookup before the file name is appended.
     */
    public static String getCachedCoverPath(Context context, Book book){
        return new File(StorageDirs.externalFilesSubdirectory(context, "subscript")
                .createDirectory("cover").getDirectory(), book.ssid + ".jpg").getAbsolutePath();
    }

    /**
     * Resolves to Cover.jpg inside the directory named bookName under the books root, the same
     * path that getCoverFile(Context, String) gives.
     */
    public static File getBookFileByNameInStorage(Context context, String bookName) {
        return getCoverFileForSsid(BookDirectories.getBookDirectory(context).getDirectory(), bookName);
    }

    /**
     * An explicit bookPath wins. Only a blank one (null or whitespace) falls back to
     * <dir>/<ssid>/<ssid><ext>, with the extension taken from bookType.
     */
    public static File getBookFile(File dir, Book book) {
        if (isBlank(book.bookPath)) {
            return getBookFileWithType(dir, book.ssid, book.bookType);
        }
        return new File(book.bookPath);
    }

    public static File getBookCoverFile(Context context, Book book){
        return getCoverFile(BookDirectories.getBookDirectory(context).getDirectory(), book);
    }

    public static File getCoverFile(Context context, String ssid) {
        return getCoverFileForSsid(BookDirectories.getBookDirectory(context).getDirectory(), ssid);
    }

    public static File getCoverFile(File dir, Book book) {
        File bookDir = getBookDirectory(dir, book);
        return new File(bookDir, "Cover.jpg");
    }

    public static File getCoverFileForSsid(File dir, String bookName) {
        return new File(getBookDirectoryByName(dir, bookName), "Cover.jpg");
    }

    // maps the book type to its file extension; unknown types get none
    public static File getBookFileWithType(File dir, String bookName, int bookType) {
        String ext = "";
        switch (bookType) {
            case 1:
                ext = ".epub";
                break;
            case 2:
                ext = ".pdf";
                break;
            case 3:
                ext = ".pdg";
                break;
            case 5:
                ext = ".pdzx";
                break;
            case 0:
                ext = ".pdz";
                break;
            default:
                break;
        }
        // With bookName "123", type 2 gives <dir>/123/123.pdf. Type 4, or any other unlisted type,
        // leaves ext empty and gives <dir>/123/123.
        return new File(getBookDirectoryByName(dir, bookName), bookName + ext);
    }

    public static File getBookDirectory(File dir, Book book) {
        return getBookDirectoryByName(dir, book.ssid);
    }

    /**
     * Every other path helper funnels through here, so the on-disk layout is one subdirectory per
     * name directly under dir.
     */
    public static File getBookDirectoryByName(File dir, String bookName) {
        return new File(dir, bookName);
    }

    /**
     * Queries the activities that can view the file's URI. Only if one of them has the fixed
     * activity class name is the intent pinned to that component and returned; otherwise the
     * result is null and callers must fall back themselves.
     */
    public static Intent createIReaderIntent(File file, Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("file:///" + file.getAbsolutePath()));
        List<ResolveInfo> list = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : list) {
            if (info.activityInfo.name.equals("com.chaozh.iReader.ui.activity.WelcomeActivity")) {
                intent.setComponent(new ComponentName("com.chaozh.iReaderFree", "com.chaozh.iReader.ui.activity.WelcomeActivity"));
                return intent;
            }
        }
        return null;
    }
}
