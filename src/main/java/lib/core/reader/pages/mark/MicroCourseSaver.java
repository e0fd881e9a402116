package lib.core.reader.pages.mark;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.epub.widget.BookPageView;
import com.elnoren.reader.epub.widget.PageView;

/**
 * Paints marked passages on an epub page: the text the mark covers is highlighted and
 * underlined, in a second colour when a note is linked to it. The engine tells where the text
 * lies on the page.
 */
public class MicroCourseSaver {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MicroCourseSaver() {
        linePaint.setStrokeWidth(3f);
    }

    public void drawMark(View view, Canvas canvas, PageMark mark) {
        EpubPage page = null;
        if (view instanceof BookPageView) {
            page = ((BookPageView) view).getEpubPage();
        } else if (view instanceof PageView) {
            page = ((PageView) view).getEpubPage();
        }
        if (page == null || page.getPageInfo() == null || mark == null) {
            return;
        }
        float[] rects = EpubDocument.get().nativeGetMarkRects(page.getPageInfo().getChapterIndex(),
                page.getPageInfo().getPageIndex(), mark.getFileId(), mark.getContentId(), mark.getOffset(),
                mark.getFileId2(), mark.getContentId2(), mark.getOffset2());
        if (rects == null) {
            return;
        }
        int color = TextUtils.isEmpty(mark.getNoteCid()) ? Color.parseColor("#F5A623") : Color.parseColor("#3D82F0");
        fillPaint.setColor(color);
        fillPaint.setAlpha(60);
        linePaint.setColor(color);
        for (int i = 0; i + 3 < rects.length; i += 4) {
            canvas.drawRect(rects[i], rects[i + 1], rects[i + 2], rects[i + 3], fillPaint);
            canvas.drawLine(rects[i], rects[i + 3], rects[i + 2], rects[i + 3], linePaint);
        }
    }
}
