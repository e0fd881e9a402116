/*
 * Draws a TextView's text, up to two lines, with a round count badge after it, cutting the second
 * line short with "..." when the badge would not fit. The public num field, set through setNum,
 * drives both passes: at 1 or below the view measures and draws as a plain TextView. onMeasure
 * doubles the height when one line of text leaves too little room for the badge beside it. onDraw
 * then takes one of three paths (one line; two lines with room; a trimmed second line), and each
 * path ends in drawBadge.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import app.cache.store.Logger2;
import app.common.util.tools.DensityUtil;

/**
 * 应用场景 需要在ellipsize为end的TextView后面添加上一个标志 例如红点 或者数字
 */
public class NoticeListItemView extends android.support.v7.widget.AppCompatTextView {

    /**
     * Badge count read by both onMeasure and onDraw, so it should be set before the view is
     * measured; values of 1 or less mean no badge.
     */
    public int num = 0;


    /**
     * Fills the circle, then draws the label centred on it; counts above 99 become "99+", so 150
     * shows "99+" and 7 shows "7".
     */
    public void drawBadge(Canvas canvas, float centerX, float centerY, float radius, int num, Paint circlePaint, TextPaint textPaint) {
        String content = (num > 99 ? "99+" : "" + num);
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        float tw = StaticLayout.getDesiredWidth(content, textPaint);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // The x value moves left by half the label's width. The y value is the baseline that
        // centres the glyph box on centerY, because font top is negative and bottom positive. With
        // top -20 and bottom 5, ty = centerY + 7.5, minus a small nudge of dp2px(8)/16.
        float tx = centerX - tw / 2, ty = centerY - (fontMetrics.bottom + fontMetrics.top) / 2f - DensityUtil.dp2px(getContext(), 8f) / 16;
        canvas.drawText(content, tx, ty, textPaint);
    }

    public NoticeListItemView(Context context) {
        super(context);
    }

    public NoticeListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNum(int num) {
        this.num = num;
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Leaves super's measurement as is when there is no text or no badge.
        if (getText() == null || num <= 1) {
            return;
        }
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Width the whole text would need on a single line.
        float m = StaticLayout.getDesiredWidth(getText(), getPaint());
        // The threshold is one badge diameter plus a 2dp gap (16dp + 2dp). At density 2, w = 300
        // and m = 280 leave 20px spare, which is under 36px, so the height doubles. That gives the
        // one-line branch of onDraw space to put the badge under the text.
        if (w > m && w - m < (DensityUtil.dp2px(getContext(), 8f) * 2 + DensityUtil.dp2px(getContext(), 2f))) {
            setMeasuredDimension(w, h * 2);

        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        Logger2.getLogger().d("NoticeListItemView", "num====" + num + "         getText()=====" + getText().toString());
        // Past this point super.onDraw is not called, so every piece of text is drawn by the
        // canvas.drawText calls below.
        if (num <= 1) {
            super.onDraw(canvas);
            return;
        }
        //全部字符信息
        String allText = getText().toString();
        //文字画笔
        Paint textpaint = getPaint();
        //文字字号
        float textsize = textpaint.getTextSize();
        //角标数字画笔
        TextPaint redpaint = new TextPaint();
        redpaint.setColor(Color.WHITE);
        // A smaller size lets the three-character "99+" fit inside the same circle.
        if (num > 99) {
            redpaint.setTextSize(DensityUtil.dp2px(getContext(), 8f));
        } else {
            redpaint.setTextSize(DensityUtil.dp2px(getContext(), 10f));
        }
        //绘制用的layout
        Layout layout = getLayout();
        //行数
        int lineCount = layout.getLineCount();
        //起始x
        int startDrawX = getPaddingLeft();
        //省略号宽度
        float ellipsizeWidth = StaticLayout.getDesiredWidth("...", getPaint());
        //最后绘制的行号
        int startline = lineCount > 1 ? 1 : 0;
        //红点画笔
        Paint cpaint = new Paint();
        cpaint.setColor(Color.parseColor("#cccccc"));
        cpaint.setAntiAlias(true);
        //红点半径
        float radius = DensityUtil.dp2px(getContext(), 8f);
        float lasttwidth = layout.getLineRight(startline);

        //只有一行文字
        if (lineCount == 1) {
            float l = layout.getLineWidth(startline);
            // Space left beside the only line. The baseline below is approximated as textsize
            // pixels from the top, with no padding added.
            float remainwidthbefore = getWidth() - l;
            float starty = textsize;
            canvas.drawText(
                    allText, startDrawX, starty, textpaint);
            // Same threshold as onMeasure. When space is short, the badge moves under the text,
            // its circle touching the left edge at x = radius. This depends on the doubled height
            // from onMeasure.
            if (remainwidthbefore < radius * 2 + (DensityUtil.dp2px(getContext(), 2f))) {
                float redcenterx = radius;
                float redcentery = layout.getHeight() + textsize / 2;
                drawBadge(canvas, redcenterx, redcentery, radius, num, cpaint, redpaint);

            } else {
                // Otherwise the badge sits 2dp after the end of the text.
                float redcenterx = lasttwidth + (DensityUtil.dp2px(getContext(), 2f)) + radius;
                float redcentery = textsize / 2 + radius / 4;
                drawBadge(canvas, redcenterx, redcentery, radius, num, cpaint, redpaint);

            }
            return;
        }

        //画第一行
        canvas.drawText(allText.substring(
                layout.getLineStart(0), layout.getLineEnd(0)), startDrawX, textsize, textpaint);

        //取第二行的信息
        float twidth = layout.getLineRight(startline);
        float remainwidth = getWidth() - twidth;
        String remain = allText.substring(layout.getLineStart(startline), layout.getLineEnd(startline));

        // Approximate baseline of the second line: its top plus the text size.
        float lastbottom = layout.getLineTop(startline) + textsize;
        float lastleft = layout.getLineLeft(startline);

        // Only exactly two lines with room for the badge draw the second line whole. Three or more
        // lines, or a tight fit, go to the trimming branch.
        if (lineCount == 2 && remainwidth > radius * 2 + (DensityUtil.dp2px(getContext(), 2f))) {
            //画第二行
            canvas.drawText(remain, lastleft, lastbottom, textpaint);
            float redcenterx = lasttwidth + (DensityUtil.dp2px(getContext(), 2f)) + radius;
            float redcentery = textsize / 2 + layout.getLineTop(startline) + radius / 4;
            drawBadge(canvas, redcenterx, redcentery, radius, num, cpaint, redpaint);
        } else {
            // Width left for text once the badge, the 2dp gap and "..." are reserved.
            float ellipseDots_width = this.getWidth() - (radius * 2) - (DensityUtil.dp2px(getContext(), 2f)) - ellipsizeWidth;//留给文字的宽度

            if (ellipseDots_width < twidth) {
                // Drops one trailing character at a time and re-measures until the text fits. With
                // a width of 300, radius 16 and a dots width of 12, it stops once twidth is 256 or
                // less.
                while (this.getWidth() - (radius * 2) - ellipsizeWidth < twidth) {
                    remain = remain.substring(0, remain.length() - 1);
                    twidth = StaticLayout.getDesiredWidth(remain, getPaint());
                }
            }
            // The x position is measured from the trimmed text's width plus the dots, with no gap
            // added.
            float redcenterx = twidth + radius + ellipsizeWidth;
            float redcentery = textsize / 2 + layout.getLineTop(startline) + radius / 4;
            //确保"..."始终在第二行
            remain = remain + "...";

            canvas.drawText(
                    remain, lastleft, textsize + layout.getLineTop(startline), textpaint);
            drawBadge(canvas, redcenterx, redcentery, radius, num, cpaint, redpaint);
        }
    }
}
