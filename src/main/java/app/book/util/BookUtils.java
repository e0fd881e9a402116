/*
 * Static helpers used when opening a stored book: they locate a book's file, directory and cover
 * under the books root, describe the book as a CBook for the built-in reader, and choose the
 * intent that opens it. resolveOpenIntent is the hub. By fromType it routes to a path-request
 * activity or to ReaderEx4Phone with an external file; otherwise it checks the stored file and
 * tries createCBook. It then tries a generic view intent for bookType 6 to 11 and finally
 * ReaderEx4Phone. Alongside these sit small Android utilities for color filters, foreground
 * checks, MIME lookup, a header MD5 and view intents for files, video and office documents.
 */
package app.book.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.elnoren.document.Book;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.CReader;
import com.elnoren.router.reader.bean.BookFormat;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.router.reader.bean.CBookOnline;
import com.elnoren.widget.ReaderEx4Phone;

import app.base.lifecycle.AppLifecycleManager;
import app.util2.Logger2;
import app.book.BookDirectories;
import app.book.swipeback.view.DialogUtils;
import app.base2.util.StringUtils2;
import app.swipeback.view.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public final class BookUtils extends ViewUtils {
    public static final String TAG = "y";
    /**
     * Body of a regex character class, with the hyphen, brackets and backslash escaped so they
     * match literally, plus escaped non-ASCII punctuation.
     */
    public static final String SPECIAL_CHARS = "!@#$%^&*()_+\\-}{/.,?><~\u3001\u3011\u3010\u2018\uff1b\u2019\u3001\u3002\uff0c\uffe5\u2026\u2026\uff09\uff08|:\"\\[\\]\\\\";

    /**
     * Special characters become spaces, the text is trimmed, and words are joined with %. For
     * example, " (Book) one " gives "Book%one" and then "%Book%one%". Empty or punctuation-only
     * text returns null.
     */
    public static String buildLikePattern(String text) {
        text = text.replaceAll("[" + SPECIAL_CHARS + "]", " ").trim();
        text = text.replaceAll("\\s+", "%");
        if (StringUtils2.isEmpty(text)) {
            return null;
        }
        return "%" + text + "%";
    }

    /**
     * A directory path is searched for its own cover. A file path is cut at its last '/' and its
     * parent is searched, so "/books/42/42.pdf" searches "/books/42". Null or empty input gives
     * null, as does a non-directory path without '/' or a folder with no cover image.
     */
    public static File findCoverInPath(String path) {
        File file;
        if (path == null || path.length() <= 0) {
            return null;
        }
        if (new File(path).isDirectory()) {
            file = findCoverImage(path);
        } else {
            int index = path.lastIndexOf("/");
            String bookDir;
            if (index > -1) {
                bookDir = path.substring(0, index);
            } else {
                bookDir = null;
            }
            if (bookDir != null) {
                file = findCoverImage(bookDir);
            } else {
                return null;
            }
        }
        return file;
    }

    /**
     * Returns the book's directory under the books root, not its file.
     */
    public static File getBookFileInStorage(Context context, Book book) {
        return getBookDirectory(BookDirectories.getBookDirectory(context).getDirectory(), book);
    }

    /**
     * Also a directory: the root joined with bookName.
     */
    public static File getBookFileByNameInStorage(Context context, String bookName) {
        return getBookDirectoryByName(BookDirectories.getBookDirectory(context).getDirectory(), bookName);
    }

    /**
     * Full lookup of the stored book file, going through getBookFile so that an explicit bookPath
     * is honoured first.
     */
    public static File getStoredBookFile(Context context, Book book) {
        return getBookFile(BookDirectories.getBookDirectory(context).getDirectory(), book);
    }

    /**
     * Resolves to Cover.jpg inside the named book's directory under the books root.
     */
    public static File getStoredBookFileByName(Context context, String bookName) {
        return getCoverFileForSsid(BookDirectories.getBookDirectory(context).getDirectory(), bookName);
    }

    /**
     * Resolves to Cover.jpg inside the book's ssid directory under the books root.
     */
    public static File getStoredBookFileFromDirectory(Context context, Book book) {
        return getCoverFile(BookDirectories.getBookDirectory(context).getDirectory(), book);
    }

    /**
     * The extension comes from the Book itself. The fallback to <dir>/<ssid>/<ssid><ext> is taken
     * only when StringUtils2.isEmpty reports bookPath empty.
     */
    public static File getBookFile(File dir, Book book) {
        if (StringUtils2.isEmpty(book.bookPath)) {//下载的图书
            return getBookFileWithExt(dir, book.ssid, book.getBookExt());
        }
        return new File(book.bookPath);//本地图书
    }

    public static File getCoverFile(File dir, Book book) {
        File bookDir = getBookDirectory(dir, book);
        return new File(bookDir, "Cover.jpg");
    }

    public static File getCoverFileForSsid(File dir, String bookName) {
        return new File(getBookDirectoryByName(dir, bookName), "Cover.jpg");
    }

    /**
     * Same layout as getBookFileWithExt, with the extension looked up from bookType through
     * Book.getBookExt.
     */
    public static File getBookFileWithType(File dir, String bookName, int bookType) {
        return new File(getBookDirectoryByName(dir, bookName), bookName + Book.getBookExt(bookType));
    }

    public static File getBookFileWithExt(File dir, String bookName, String ext) {
        return new File(getBookDirectoryByName(dir, bookName), bookName + ext);
    }

    public static File getBookDirectory(File dir, Book book) {
        return getBookDirectoryByName(dir, book.ssid);
    }

    /**
     * Every path helper above funnels here, giving one subdirectory per ssid or name directly
     * under dir.
     */
    public static File getBookDirectoryByName(File dir, String bookName) {
        return new File(dir, bookName);
    }

    public static boolean hasMultiTouch(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
    }

    /**
     * The matrix keeps each channel at scale 1 and adds an offset of -50 to red, green and blue,
     * leaving alpha alone. A pixel (200,100,30) therefore renders as (150,50,0) after clamping.
     * The filter is set on the drawable passed in, which is returned for chaining.
     */
    public static Drawable applyBrightnessFilter(Drawable d) {
        float array[] = {
                1, 0, 0, 0, -50,
                0, 1, 0, 0, -50,
                0, 0, 1, 0, -50,
                0, 0, 0, 1, 0
        };
        d.setColorFilter(new ColorMatrixColorFilter(array));
        return d;
    }

    /**
     * Identity matrix: each channel maps to itself with no offset. It undoes the darkening above
     * while still leaving a filter set on the drawable.
     */
    public static Drawable resetColorFilter(Drawable d) {
        float array[] = {
                1, 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, 1, 0, 0,
                0, 0, 0, 1, 0
        };
        d.setColorFilter(new ColorMatrixColorFilter(array));
        return d;
    }

    public static String getMimeType(int bookType) {
        if (bookType < 0 || bookType >= Book.mimeType.length) {
            return "*/*";
        }
        return Book.mimeType[bookType];
    }

    // MD5 of at most the first 1024 bytes of the file
    public static String computeMd5(File bookfile) {
        String strMd5Header = null;
        try {
            FileInputStream is = new FileInputStream(bookfile);
            MessageDigest digest = null;
            digest = MessageDigest.getInstance("MD5");
            int nSize = 0;
            // Reads at most 1024 bytes; shorter files use their full length. So a 300-byte file
            // hashes all 300 bytes, and an empty file hashes zero bytes.
            if (bookfile.length() > 1024) {
                nSize = 1024;
            } else {
                nSize = (int) bookfile.length();
            }
            byte[] bytesHeader = new byte[nSize];
            is.read(bytesHeader, 0, bytesHeader.length);
            digest.update(bytesHeader, 0, bytesHeader.length);
            is.close();
            // Signum 1 keeps the digest non-negative. toString(16) drops leading zeros, so the hex
            // string can be shorter than 32 characters.
            BigInteger bi = new BigInteger(1,
                    digest.digest());
            strMd5Header = bi.toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return strMd5Header;
    }

    /**
     * Copies the response's fields one by one into a new CBookOnline. pageInfo and pageType are
     * read as fields rather than through getters.
     */
    public static CBookOnline toOnlineBook(PathResponse response) {
        CBookOnline book = new CBookOnline();
        book.setBookName(response.getBookName());
        book.setAuthor(response.getAuthor());
        book.setSsId(response.getSSId());
        book.setPublisher(response.getPublisher());
        book.setPublishDate(response.getPublishDate());
        book.setStartPage(response.getStartPage());
        book.setPages(response.getPages());
        book.setMediaType(response.getMediaType());
        book.setBookAuth(response.getBookAuth());
        book.setBookUrl(response.getBookUrl());
        book.setServerAuth(response.getServerAuth());
        book.setSsRand(response.getSSRand());
        book.setUserAccount(response.getUserAccount());
        book.setSsct(response.getSSCT());
        book.setCertFilePath(response.getCertFilePath());
        book.setPageInfo(response.pageInfo);
        book.setPageType(response.pageType);
        return book;
    }

    public static CBook createCBook(Context context, Book book) {
        return createCBook(context, book, null);
    }

    /**
     * dnpFile is used only when it is non-null and exists; otherwise the stored file from
     * getBookFile is used. The text after the last '.' of the absolute path picks a BookFormat,
     * and only the epub, txt, pdzx, pdz, pdg and pdf groups produce a CBook. A missing file, no
     * dot or any other format returns null, which resolveOpenIntent treats as a cue to try other
     * openers.
     */
    public static CBook createCBook(Context context, Book book, File dnpFile) {
        File bookFile = null;
        bookFile = dnpFile;
        if (null == dnpFile || !dnpFile.exists()) {//下载的图书
            bookFile = getBookFile(BookDirectories.getBookDirectory(context).getDirectory(), book);
        }
        CBook cfbook = null;
        if (bookFile.exists()) {
            String filePath = bookFile.getAbsolutePath();
            int index = filePath.lastIndexOf(".");
            if (index >= 0) {
                final String formatStr = filePath.substring(index);
                BookFormat format = BookFormat.get(formatStr);
                if (format != null) {
                    if (format.isEpub() || format.isTxt() || format.isPdzx()) {
                        cfbook = new CBook();
                        cfbook.setFormat(format);
                        cfbook.setTitle(book.getTitle());
                        cfbook.setPath(bookFile.getAbsolutePath());
                        cfbook.setSsid(book.ssid);
                        cfbook.setDownloadUrl(book.bookProtocol);
                        cfbook.setCoverUrl(book.cover);
                        cfbook.setPageUrl(book.pageUrl);
                        cfbook.setAuthor(book.author);
                        cfbook.setPublisher(book.publisher);
                        cfbook.setBookMark(book.getBookMark());
                        cfbook.setReadFrom(book.statisticFrom);
                        // Source is 2 for imported books (isImport == 1) and 1 for all others, in
                        // both format branches.
                        cfbook.setSource(book.isImport != 1 ? 1 : 2);
                        cfbook.setAnalysisExt(book.statisticExt);
                    } else if (format.isPdz() || format.isPdg() || format.isPdf()) {
                        cfbook = new CBook();
                        cfbook.setFormat(format);
                        cfbook.setTitle(book.getTitle());
                        cfbook.setPath(bookFile.getAbsolutePath());
                        cfbook.setSsid(book.ssid);
                        cfbook.setDownloadUrl(book.bookProtocol);
                        cfbook.setCoverUrl(book.cover);
                        cfbook.setPageUrl(book.pageUrl);
                        cfbook.setAuthor(book.author);
                        cfbook.setPublisher(book.publisher);
                        cfbook.setBookMark(book.getBookMark());
                        cfbook.setReadFrom(book.statisticFrom);
                        cfbook.setSource(book.isImport != 1 ? 1 : 2);
                        cfbook.setAnalysisExt(book.statisticExt);
                    }
                    // Book source and extras are copied after the branch, so both format groups
                    // get them.
                    if (null != cfbook) {
                        cfbook.setBookSource(book.getBook_source());
                        cfbook.setExtras(book.getExtras());
                    }
                }
            }
        }
        return cfbook;
    }

    /**
     * On API levels above KITKAT_WATCH, this is true only when a running process named after this
     * package has IMPORTANCE_FOREGROUND, and a null process list means false. Older levels compare
     * the package of the top task's base activity instead. There, a SecurityException from
     * getRunningTasks is logged and yields false.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                    .getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
        } else {
            try {
                List<ActivityManager.RunningTaskInfo> appTasks = activityManager
                        .getRunningTasks(1);
                if (appTasks == null || appTasks.size() < 1) {
                    return false;
                }
                if (context.getPackageName().equalsIgnoreCase(
                        appTasks.get(0).baseActivity.getPackageName())) {
                    return true;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Scans up to 100 running tasks and is true if any of them, not only the frontmost, has a top
     * activity with exactly the given class name.
     */
    public static boolean isTopActivity(Context context, String clazzse) {
        boolean istop = false;
        ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo info : list) {
                if (info.topActivity.getClassName().equals(clazzse)) {
                    istop = true;
                    break;
                }
            }
        }
        return istop;
    }

    /**
     * Shares the file through the app's FileProvider under authority <package>.appFileProvider and
     * grants read permission on the URI. NEW_TASK lets a non-activity context start it.
     * getUriForFile throws if the file lies outside the provider's configured paths.
     */
    public static void openFile(Context context, File file, String mime) {
        Intent in = new Intent(Intent.ACTION_VIEW);
        in.addCategory(Intent.CATEGORY_DEFAULT);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileProvider.getUriForFile(context,
                context.getPackageName() + ".appFileProvider",
                file);
        in.setDataAndType(uri, mime);
        context.startActivity(in);
    }

    public static Intent createVideoIntent(String path) {
        Intent in = new Intent("android.intent.action.VIEW");
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        in.putExtra("oneshot", 0);
        in.putExtra("configchange", 0);
        Uri uri = Uri.fromFile(new File(path));
        in.setDataAndType(uri, "video/*");
        return in;
    }

    /**
     * The three wrappers differ only in the root directory and in cancelOpen. The Context ones
     * read the root from BookDirectories, and only createOpenIntentFromStorage lets the caller
     * suppress the alert.
     */
    public static Intent createOpenBookIntent(Context context, Book book) {
        return createOpenIntent(BookDirectories.getBookDirectory(context).getDirectory(), context, book);
    }

    public static Intent createOpenIntentFromStorage(boolean cancelOpen, Context context, Book book) {
        return resolveOpenIntent(BookDirectories.getBookDirectory(context).getDirectory(), cancelOpen, context, book);
    }

    public static Intent createOpenIntent(File dir, Context context, Book book) {
        return resolveOpenIntent(dir, false, context, book);
    }

    /**
     * Returns null only when the target file is missing. In that case cancelOpen suppresses the
     * alert dialog, but the missing path is still logged.
     */
    public static Intent resolveOpenIntent(File bookDirectory, boolean cancelOpen, Context context, Book book) {
        // fromType 1 skips all file checks. It hands the stored protocol in extInfo to
        // PathRequestActivity, started from whatever activity AppLifecycleManager reports as
        // current.
        if (book.fromType == 1) {
            return new Intent(AppLifecycleManager.getInstance()
                    .getCurrentActivity(), PathRequestActivity.class)
                    .putExtra("bookProtocal", book.extInfo)
                    .putExtra("bookInfo", book);
        }
        if (book.fromType == 2) {
            // fromType 2 opens an external file named by extInfo. When extInfo is null it is
            // filled from bookPath, and this change is written into the Book itself.
            if (book.extInfo == null) {
                book.extInfo = book.bookPath;
            }
            File bookFile = new File(book.extInfo);
            if (!bookFile.exists()) {
                if (!cancelOpen) {
                    DialogUtils.showAlert(context, "错误", "文件不存在！");
                }
                Logger2.log(TAG, bookFile.getAbsolutePath() + " is not exist.");
                return null;
            }
            return new Intent(context, ReaderEx4Phone.class)
                    .putExtra("ssid", book.ssid)
                    .putExtra("fromType", 2)
                    .putExtra("extInfo", book.extInfo)
                    .putExtra("bookInfo", book);
        }
        // Every other fromType uses the stored file, with an explicit bookPath honoured first.
        File bookFile = getBookFile(bookDirectory, book);
        if (!bookFile.exists()) {
            if (!cancelOpen) {
                DialogUtils.showAlert(context, "错误", "文件不存在！");
            }
            Logger2.log(TAG, bookFile.getAbsolutePath() + " is not exist.");
            return null;
        }
        // statisticFrom must be set before createCBook runs, because createCBook copies it into
        // the CBook as the read-from value.
        book.statisticFrom = 3;
        CBook cfBook = createCBook(context, book);
        if (cfBook != null) {
            return CReader.getOpenBookIntent(context, cfBook);
        }
        if (book.bookType >= 6
                && book.bookType <= 11) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String bookExt = getMimeType(book.bookType);
            intent.setDataAndType(Uri.fromFile(bookFile), bookExt);
            return intent;
        }
        // Anything else falls back to ReaderEx4Phone with fromType 0, passing the whole Book.
        return new Intent(context, ReaderEx4Phone.class).putExtra("fromType", 0)
                .putExtra("ssid", book.ssid).putExtra("bookInfo", book);
    }

    /**
     * Same shape as the PowerPoint builder below; only the MIME type differs, and the intent is
     * returned without being started.
     */
    public static Intent createWordIntent(String path) { // 加载Word文档
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(path));
        String mime = "application/msword";
        intent.setDataAndType(uri, mime);
        return intent;
    }

    public static Intent createPowerPointIntent(String path) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(path));
        String mime = "application/vnd.ms-powerpoint";
        intent.setDataAndType(uri, mime);
        return intent;
    }

    /**
     * Tries lower-case cover.jpg before Cover.jpg and returns null when neither exists in resPath.
     */
    public static File findCoverImage(String resPath) {
        File cover = new File(resPath, "cover.jpg");
        if (cover.exists()) {
            return cover;
        }
        cover = new File(resPath, "Cover.jpg");
        if (cover.exists()) {
            return cover;
        }
        return null;
    }

    /**
     * Same as the helper of the same name in BookPathUtils. It returns a view intent pinned to one
     * fixed component, but only when that activity class is among the resolved handlers; otherwise
     * it returns null.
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
