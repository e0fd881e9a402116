/*
 * Turns a subtitle file, local or packaged in assets, into a Subtitles object, choosing the parser
 * from the file extension. loadFile and loadAsset only open a stream and pass it to parse, which
 * dispatches on the extension and closes the stream after parsing. Every failure is printed and
 * yields null rather than an exception.
 */
package media.subtitle;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.elnoren.videoplayer.subtitles.format.FatalParsingException;

import media.subtitle.format.AssParser;
import media.subtitle.format.SccParser;
import media.subtitle.format.SrtParser;
import media.subtitle.format.StlParser;
import media.subtitle.format.TtmlParser;
import media.subtitle.format.Subtitles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SubtitleLoader {

    /**
     * Extensions are compared case-sensitively in parse, so "SRT" does not match here.
     */
    public static String srtExtension = "srt";// 字幕后缀
    public static String assExtension = "ass";// 字幕后缀
    public static String sccExtension = "scc";// 字幕后缀
    public static String stlExtension = "stl";// 字幕后缀
    public static String ttmlExtension = "ttml";// 字幕后缀


    /**
     * 根据本地文件加载内容
     */
    public static Subtitles loadFile(String path) {
        // The name passed to parse is the file's last path segment, so only its extension decides
        // the parser.
        File file = new File(path);
        String fileName = file.getName();
        Subtitles subtitles = null;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            if (file.exists()) {
                subtitles = parse(inputStream, fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subtitles;
    }

    /**
     * 根据assets文件加载内容
     *
     * @param context  上下文
     * @param fileName 文件名称
     */
    public static Subtitles loadAsset(Context context, String fileName) {
        Subtitles subtitles = null;
        AssetManager assetManager = context.getAssets();
        try {
            if (fileName.length() > 9) {
                fileName = fileName.substring(9);
            }
            subtitles = parse(assetManager.open(fileName), fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subtitles;
    }

    public static Subtitles parse(InputStream inputStream, String fileName) {
        // Takes the text after the last dot: "movie.en.ass" gives "ass". A name with no dot gives
        // the whole name, since lastIndexOf returns -1 and the substring starts at 0.
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        Subtitles subtitles = null;
        try {
            if (TextUtils.equals(srtExtension, extension)) {
                SrtParser srtParser = new SrtParser();
                subtitles = srtParser.parseFile(fileName, inputStream);
                inputStream.close();
            } else if (TextUtils.equals(assExtension, extension)) {
                AssParser assParser = new AssParser();
                subtitles = assParser.parseFile(fileName, inputStream);
                inputStream.close();
            } else if (TextUtils.equals(sccExtension, extension)) {
                SccParser sccParser = new SccParser();
                subtitles = sccParser.parseFile(fileName, inputStream);
                inputStream.close();
            } else if (TextUtils.equals(stlExtension, extension)) {
                StlParser stlParser = new StlParser();
                subtitles = stlParser.parseFile(fileName, inputStream);
                inputStream.close();
            } else if (TextUtils.equals(ttmlExtension, extension)) {
                TtmlParser ttmlParser = new TtmlParser();
                subtitles = ttmlParser.parseFile(fileName, inputStream);
                inputStream.close();
            } else {
                SrtParser srtParser = new SrtParser();
                subtitles = srtParser.parseFile(fileName, inputStream);
                inputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (FatalParsingException e) {
            e.printStackTrace();
        }
        return subtitles;
    }
}
