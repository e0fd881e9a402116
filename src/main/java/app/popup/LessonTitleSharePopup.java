/*
 * Small dropdown popup showing a lesson code and a live code, each with a copy icon; the caller
 * supplies their texts and click handlers through the setters. The popup is focusable and
 * dismisses on an outside touch, and showAtCenter centres it horizontally on screen below the
 * anchor.
 */
package app.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.swipeback.view.ViewUtils2;
import app.util2.DensityUtils;

public class LessonTitleSharePopup extends PopupWindow {

    public Context context;

    public View contentView;
    public TextView lessonCodeView;
    public TextView liveCodeView;
    public ImageView copyLessonView;
    public ImageView copyLiveView;

    public LessonTitleSharePopup(Context context) {
        super(context);
        this.context = context;
        initViews();
        initWindow();
    }

    /**
     * This listener goes on the code text itself; the copy icon gets its own listener through
     * setCopyLessonListener.
     */
    public void setLessonCode(String code, View.OnClickListener listener) {
        ViewUtils2.setClickListener(lessonCodeView, listener);
        ViewUtils2.bindText((View) lessonCodeView, code);
    }

    public void setLiveCode(String code, View.OnClickListener listener) {
        ViewUtils2.setClickListener(liveCodeView, listener);
        ViewUtils2.bindText((View) liveCodeView, code);
    }

    public void setCopyLessonListener(View.OnClickListener listener) {
        ViewUtils2.setClickListener(copyLessonView, listener);
    }

    public void setCopyLiveListener(View.OnClickListener listener) {
        ViewUtils2.setClickListener(copyLiveView, listener);
    }

    private void initViews() {
        contentView = View.inflate(context, R.layout.popup_lesson_title_share, null);
        setContentView(contentView);

        lessonCodeView = contentView.findViewById(R.id.tv_lesson_code);
        liveCodeView = contentView.findViewById(R.id.tv_live_code);
        copyLessonView = contentView.findViewById(R.id.iv_copy_lesson);
        copyLiveView = contentView.findViewById(R.id.iv_copy_live);
    }

    private void initWindow() {
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(null);
        setOutsideTouchable(true);
    }

    public void showAtCenter(View anchor) {
        int anchorLocation[] = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        // Measured at show time, so the width includes the current texts.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = contentView.getMeasuredWidth();
        int screenWidth = DensityUtils.getScreenWidth(context);
        // showAsDropDown offsets from the anchor's left edge, so subtracting the anchor's x and
        // adding half the free width centres the popup. With a 1080 screen, a 400 popup and an
        // anchor at x 100, xoff is 240 and the left edge lands at 340.
        int xoff = -anchorLocation[0] + (screenWidth - popupWidth)/2;
        int yoff = DensityUtils.dp2px(context, 35.0F);
        showAsDropDown(anchor, xoff, yoff);
    }
}
