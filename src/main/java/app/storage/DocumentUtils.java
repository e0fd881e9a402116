/*
 * Provides static helpers around imported books: unlocking a PDZX file into a temporary EPUB,
 * parsing book metadata from JSON, building search patterns, fingerprinting files, saving cover
 * images from EPUB and PDF, and checking which app or activity is in front. Unlocking runs
 * extractEpubToTemp, then parseBookCert, then getCert. The SDK returns certificate XML, a SAX
 * handler turns it into a BookCertJC, and its book key goes back to the SDK to write the EPUB.
 * saveEpubCover deletes the EPUB it reads once the cover is taken.
 */
package app.storage;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.document.Book;
import com.elnoren.document.BookCertJC;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;

import app.book.util.BookUtils;
import app.book.util.BookCertXmlHandler;
import app.file.util.StorageDirs;
import app.swipeback.ResourceUtils;
import app.util2.Md5Utils;
import app.util2.StringUtils3;
import app.base2.util.StringUtils2;
import app.swipeback.view.ViewUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class DocumentUtils extends ViewUtils {

    public static final String TAG = "Util";
    /**
     * Placed inside a regex character class by buildSearchPattern, so the escaped '-', '[', ']'
     * and backslash are matched literally rather than forming a range or closing the class.
     */
    public static final String SPECIAL_CHARS = "!@#$%^&*()_+\\-}{/.,?><~、】【‘；’、。，￥……）（|:\"\\[\\]\\\\";

    /**
     * 根据bookFilePath解析文件
     */
    public static String extractEpubToTemp(Context context, PdgParserEx sSDK, String bookFilePath, String gid) {
        // Returns null when no certificate or book key is available; otherwise the SDK writes its
        // output to a fixed file in the cache's temp subdirectory, and that path is returned.
        BookCertJC cert = parseBookCert(sSDK, bookFilePath, gid);
        if (cert == null) {
            return null;
        }
        String bk = cert.getBookKey();

        File dir = StorageDirs.externalCacheSubdirectory(context, "temp").getDirectory();
        // Every call reuses this one file name and deletes any earlier copy first, so a previous
        // result must be finished with before the next call.
        final String TEMP_EPUB_PATH = new File(dir, "pdzx_temp.epub")
                .getAbsolutePath();
        File temp = new File(TEMP_EPUB_PATH);
        if (temp.exists()) {
            temp.delete();
        }

        sSDK.getOutputFile(bookFilePath, TEMP_EPUB_PATH, bk);
        return TEMP_EPUB_PATH;
    }

    /**
     * 获取证书
     */
    public static String getCert(PdgParserEx sSDK, String bookFilePath, String gid) {
        int[] timeCerificate = new int[1];

        int[] dupTime = new int[1];

        timeCerificate[0] = 0;
        dupTime[0] = 0;
        String bookCertXml = sSDK.getCert(bookFilePath, "0", gid);
        // An empty certificate string becomes null, so callers need only a null check.
        if (bookCertXml != null && bookCertXml.length() > 0) {
            return bookCertXml;
        }
        return null;
    }

    /**
     * Expects downUrl at the top level, and appname, logopath and otherConfig.author under
     * content; any missing key or malformed JSON makes it return null. ssid is derived from the
     * download URL through Md5Utils.md5Hex, and the full JSON is kept in subject.
     */
    public static Book parseBookJson(String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(json);
            String url = jo.getString("downUrl");
            JSONObject content = jo.getJSONObject("content");
            String logo = content.getString("logopath");
            String title = content.getString("appname");
            JSONObject otherConfig = content.getJSONObject("otherConfig");
            String author = otherConfig.getString("author");
            String ssid = Md5Utils.md5Hex(url);

            Book book = new Book();
            book.author = author;
            book.ssid = ssid;
            book.bookProtocol = url;
            book.cover = logo;
            book.title = title;
            book.subject = json;

            return book;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取查询用的sql查询子句的参数
     */
    public static String buildSearchPattern(String text) {
        // 替换特殊字符
        text = text.replaceAll("[" + SPECIAL_CHARS + "]", " ").trim();
        // Turns user text into a SQL LIKE pattern: special characters become spaces, runs of
        // whitespace become %, and the result is wrapped in %. "C++ guide!" becomes "C   guide",
        // then "C%guide", then "%C%guide%". Text made only of special characters or spaces yields
        // null, and a null argument throws NullPointerException.
        text = text.replaceAll("\\s+", "%");
        if (StringUtils2.isEmpty(text)) {
            return null;
        }
        return "%" + text + "%";
    }

    /**
     * Fingerprints a file from at most its first 1024 bytes, so two files sharing that prefix get
     * the same value. BigInteger.toString(16) drops leading zeros, so the hex string can be
     * shorter than 32 characters; any I/O or digest failure returns null.
     */
    public static String fileMd5(File file) {
        try
        {
            FileInputStream ifs = new FileInputStream(file);
            //用来生成MD5
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            //只使用前1024字节生成md5
            byte[] buf = null;
            if(file.length()>1024)
            {
                buf = new byte[1024];
            }
            else
            {
                buf = new byte[(int)file.length()];
            }

            ifs.read(buf,0,buf.length);
            messageDigest.update(buf,0,buf.length);
            ifs.close();
            return new BigInteger(1, messageDigest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when getCert finds nothing, when SAX parsing throws, or when the handler yields
     * no cert or one whose book key fails the emptiness check.
     */
    public static BookCertJC parseBookCert(PdgParserEx sSDK, String bookFilePath,String gid) {
        String bookCertXml = getCert(sSDK,  bookFilePath, gid);
        if (bookCertXml == null) {
            return null;
        }

        BookCertJC cert;
        try {
            SAXParserFactory saxFac = SAXParserFactory.newInstance();
            SAXParser saxParser = saxFac.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            BookCertXmlHandler myXMLHandler = new BookCertXmlHandler();
            xmlReader.setContentHandler(myXMLHandler);
            xmlReader
                    .parse(new InputSource(new ByteArrayInputStream(bookCertXml.getBytes())));
            cert = new BookCertJC();
            cert = myXMLHandler.getCert();
        } catch (Exception e) {
            return null;
        }

        if (cert == null || StringUtils2.isEmpty(cert.getBookKey())) {
            return null;
        }
        return cert;
    }



    // 截取字符串里面第一个"_"之后的部分
    public static String stripBeforeUnderscore(String s) {
        // For "book_12_a" the result is "12_a"; a string without '_' comes back unchanged.
        int index = s.indexOf("_");
        if (index != -1) {
            s = s.substring(index + 1);
        }
        return s;
    }

    /**
     *
     * 对于epub文件，将封面保存到书籍目录，然后删除该文件
     */
    public static void saveEpubCover(Context context, String epubPath,
                                     EpubParser sSDK, String gid) {
        // The EPUB is deleted even when no cover could be decoded; a null path does nothing.
        if (epubPath != null) {

            Book book = sSDK.getBookInfo(epubPath, "com/elnoren/document/Book");

            Bitmap bitmap = null;
            if (book != null && book.coverData != null) {
                bitmap = ImageSaver.decodeImage(book.coverData);
            }
            if (bitmap != null) {
                File dir = BookUtils.getBookFileByNameInStorage(context, gid);
                String fileName = "Cover.jpg";
                ImageSaver.saveImage(dir, fileName, bitmap);
            }

            File file = new File(epubPath);
            if (file.exists()) {
                file.delete();
            }

        }
    }

    /**
     * Renders page 1 with MuPDF into a bitmap scaled to fit the grid cell (each dimension minus 2
     * px), keeps the page's aspect ratio, and saves it as Cover.jpg in the storage folder for gid.
     * Any exception is printed and swallowed.
     */
    public static void saveCoverFromPdf( File file, String gid, Context context)
    {
        try {

            PageInfo info = new PageInfo();
            info.pageNo = 1;
            info.pageType = 6;
            MuPDFCore core = new MuPDFCore(file.getAbsolutePath());
            core.countPages();

            PointF size = core.getPageSize(info.pageNo - 1);





            int width;
            int height;
            width = context.getResources().getDimensionPixelSize(ResourceUtils.getResourceId(context,"dimen","grid_item_width")) - 2;
            height = context.getResources().getDimensionPixelSize(ResourceUtils.getResourceId(context,"dimen","grid_item_height")) - 2;

            Point s = new Point();
            // Example: a 600x800 page in a 200x280 cell gives rate min(0.333, 0.35) = 0.333 and a
            // 200x266 bitmap.
            float rate = Math.min(width / size.x, height / size.y);
            s.x = (int) (size.x * rate);
            s.y = (int) (size.y * rate);

            Bitmap coverImage = null;
            // Guards against a zero-sized bitmap, which createBitmap would reject.
            if (s.x > 0 && s.y > 0)
            {
                coverImage = Bitmap.createBitmap(s.x, s.y, Bitmap.Config.ARGB_8888);
                core.drawPage(info.pageNo-1, coverImage, s.x, s.y,
                        0, 0, s.x, s.y);
            }
            if (coverImage != null) {
                File dir = BookUtils.getBookFileByNameInStorage(context, gid);
                String fileName = "Cover.jpg";
                ImageSaver.saveImage(dir, fileName, coverImage);
            }

            core.onDestroy();


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 唯一识别码
     */
    public static String getKeyFromJson(String json)
    {
        // Reads "key" and returns the part after its first underscore, e.g. {"key":"book_123"}
        // gives "123"; empty input, a missing key or bad JSON give an empty string.
        if (StringUtils3.isEmpty(json)) {
            return "";
        }
        try {
            JSONObject jo = new JSONObject(json);

            String key = jo.getString("key");

            return stripBeforeUnderscore(key);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 是否是顶部activity
     * @param className activity的 class name
     */
    public static boolean isTopActivity(Context context,String className){
        // Compares className with the top activity of the first task getRunningTasks reports; a
        // null context, empty className, no task info or any exception gives false.
        try {
            if(context == null || StringUtils3.isEmpty(className)){
                return  false;
            }
            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager
                    .getRunningTasks(1);
            if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
                String cmpNameTemp = runningTaskInfos.get(0).topActivity
                        .getClassName();
                if (className.equals(cmpNameTemp)) {
                    return true;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The app counts as foreground when the first task's base activity belongs to this package,
     * compared ignoring case; an empty task list or a SecurityException gives false, while other
     * exceptions propagate.
     */
    public static boolean isAppInForeground(Context context){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        boolean isInned = true;
        try {
            // The first in the list of RunningTasks is always the foreground task.
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            if (taskInfo != null && taskInfo.size() >= 1) {
                isInned = context.getPackageName().equalsIgnoreCase(taskInfo.get(0).baseActivity.getPackageName());
            } else {
                isInned = false;
            }
        }catch (SecurityException e){
            e.printStackTrace();
            isInned = false;
        }

        return isInned;
    }
}
