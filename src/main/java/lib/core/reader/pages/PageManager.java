package lib.core.reader.pages;

import android.arch.lifecycle.LiveData;
import android.graphics.Bitmap;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.EpubDocument;

import reader.pages.PageResult;
import reader.pages.ReaderSettings;

/**
 * Draws epub pages off the main thread at the page size of the layout config.
 */
public class PageManager extends PageHub {

    public static final String DRAW_FAILED = "页面加载失败";

    /**
     * The page drawn: its image and where its text starts and the next page's starts.
     */
    public LiveData<PageResult<EpubPage>> fetchPage(ReaderSettings settings, EpubPage page) {
        final ReaderConfig config = settings.getConfig();
        return run(page, new Job<EpubPage, EpubPage>() {
            @Override
            public PageResult<EpubPage> compute(EpubPage param) {
                if (param.getPageInfo() == null || config.getPageWidth() <= 0 || config.getPageHeight() <= 0) {
                    return PageResult.error(DRAW_FAILED, param);
                }
                Bitmap bitmap = Bitmap.createBitmap(config.getPageWidth(), config.getPageHeight(),
                        Bitmap.Config.RGB_565);
                Bookmark start = new Bookmark();
                Bookmark end = new Bookmark();
                int result = EpubDocument.get().nativeDrawPage(param.getPageInfo().getChapterIndex(),
                        param.getPageInfo().getPageIndex(), bitmap, start, end);
                if (result < 0) {
                    bitmap.recycle();
                    return PageResult.error(DRAW_FAILED, param);
                }
                param.setBitmap(bitmap);
                param.setStart(start);
                param.getPageInfo().bookmark = start;
                param.setEnd(end);
                return PageResult.success(param);
            }
        });
    }
}
