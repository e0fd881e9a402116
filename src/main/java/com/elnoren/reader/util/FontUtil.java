package com.elnoren.reader.util;

import android.content.Context;

import d.g.reader.ReaderFiles;

import java.io.File;

/**
 * Fonts of the epub reader: downloaded fonts live in the reader's font folder; the default font
 * of each language is the one the system provides.
 */
public class FontUtil {

    public static final int DEFAULT_TEXT_LEVEL = 3;

    public static final String[] ZH_SYSTEM_FONTS = {
            "/system/fonts/NotoSansCJK-Regular.ttc",
            "/system/fonts/NotoSansSC-Regular.otf",
            "/system/fonts/DroidSansFallback.ttf"
    };

    public static final String[] EN_SYSTEM_FONTS = {
            "/system/fonts/Roboto-Regular.ttf",
            "/system/fonts/DroidSans.ttf"
    };

    public enum Language {
        ZH, EN
    }

    /**
     * A downloaded font file by its file name.
     */
    public static File getFontFile(Context context, String name) {
        return new File(ReaderFiles.getFontDir(context), name);
    }

    /**
     * The path of the default font of the language, or null when the system has none of them.
     */
    public static String getFontPath(Context context, Language language) {
        String[] candidates = language == Language.ZH ? ZH_SYSTEM_FONTS : EN_SYSTEM_FONTS;
        for (String path : candidates) {
            if (new File(path).exists()) {
                return path;
            }
        }
        return null;
    }

    public static int getDefaultTextLevel() {
        return DEFAULT_TEXT_LEVEL;
    }

    /**
     * The text level used when a book is opened only to read its details.
     */
    public static int getTextLevel() {
        return DEFAULT_TEXT_LEVEL;
    }
}
