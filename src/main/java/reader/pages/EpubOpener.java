/*
 * Opens an EPUB through the shared native EpubDocument instance only to read its EpubInfo. Before
 * opening, it configures the native side in a fixed order: cache directory for the key, font
 * files, a fixed 1080x1920 layout with the display density, background colour and text level. Any
 * nonzero status from those calls returns null. The document is closed straight after opening, so
 * only the returned info outlives the call.
 */
package reader.pages;

import android.content.Context;
import android.graphics.Rect;

import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.epub.nativeapi.EpubInfo;
import com.elnoren.reader.util.FontUtil;

import d.g.reader.ReaderFiles;

import java.io.File;

public class EpubOpener {

    public static EpubInfo openEpub(Context context, File src, String cacheKey) {
        // Null arguments, a missing source file or an empty cache key return null before the
        // native layer is touched.
        if (context == null || src == null || !src.exists() || cacheKey == null || cacheKey.length() == 0) {
            return null;
        }
        EpubInfo result = null;

        try {
            // The parse directory is derived from cacheKey, so each key gets its own native cache
            // location.
            File cacheDir = ReaderFiles.getParseDir(context, cacheKey);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            EpubDocument.get().nativeSetCacheDir(cacheDir.getAbsolutePath());

            String chineseFontPath = FontUtil.getFontPath(context, FontUtil.Language.ZH);
            String engilshFontPath = FontUtil.getFontPath(context, FontUtil.Language.EN);

            // The English font falls back to the Chinese one, but a missing Chinese font aborts
            // the whole open.
            if (engilshFontPath == null) {
                engilshFontPath = chineseFontPath;
            }

            if (chineseFontPath == null) {
                return null;
            }

            int ok = EpubDocument.get().nativeSetFontResource(new String[]{chineseFontPath, engilshFontPath});
            if (ok != 0) return null;

            // The page rect covers the full layout size, so no margin is passed to nativeLayout.
            Rect rect = new Rect(0, 0, 1080, 1920);

            ok = EpubDocument.get().nativeLayout(1080, 1920, rect.left, rect.top
                    , rect.right, rect.bottom, context.getResources().getDisplayMetrics().density);
            if (ok != 0) return null;

            ok = EpubDocument.get().nativeSetBackgroundColor(0xffffffff);
            if (ok != 0) return null;

            ok = EpubDocument.get().nativeSetTextLevel(FontUtil.getTextLevel());
            if (ok != 0) return null;

            result = EpubDocument.get().nativeOpenDocument(src.getAbsolutePath());
            EpubDocument.get().closeDocument();

        } catch (Throwable throwable) {
            // Every Throwable is printed and swallowed; result stays null unless
            // nativeOpenDocument had already returned before the failure.
            throwable.printStackTrace();
        }
        return result;
    }

}
