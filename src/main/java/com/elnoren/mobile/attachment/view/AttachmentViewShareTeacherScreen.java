/*
 * Shows an attachment of type 46 as a card with a logo, a start time and a title, and hides each
 * part whose data is empty. The constructors inflate the layout into this view and look up the
 * child views once. bindData then reads the attachment and status held by the base class, fills
 * the children and sends card clicks to the operation callback. When status is 1 it also shows a
 * remove button that calls notifyListeners. Any other attachment hides the whole view and drops
 * its click and long-click listeners.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttShareTeacherScreen;

import app.media.image.ImageLoader2;
import app.base2.util.StringUtils2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 屏显助手
 *
 */
public class AttachmentViewShareTeacherScreen extends AttachmentView {

    // 被附加的被所，必须是一个ViewGroup
    public ViewGroup containerLayout;
    // 屏显助手的标题
    public TextView titleView;
    // logo
    public ImageView logoImage;
    // 屏显助手的开始时间
    public TextView timeView;
    // 删除按钮
    public ImageView removeView;
    // 视图数据
    public AttShareTeacherScreen shareTeacherScreen;

    /**
     * Kept from construction so that bindData can pass it to the image loader.
     */
    public Context context;

    public LayoutInflater inflater;

    public AttachmentViewShareTeacherScreen(Context context) {
        super(context);
        initView(context);
    }

    public AttachmentViewShareTeacherScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors share this. The layout is attached to this view itself, so findViews must
     * run after the inflate, because the lookups find nothing before the children exist.
     */
    private void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.lib_attachment_view_chat_course, (ViewGroup) this, true);
        findViews();
    }

    private void findViews() {
        logoImage = (ImageView) findViewById(R.id.ivImage);
        titleView = (TextView) findViewById(R.id.tvTitle);
        timeView = (TextView) findViewById(R.id.tvContent);
        removeView = (ImageView) findViewById(R.id.iv_remove);
        containerLayout = (ViewGroup) findViewById(R.id.rlContainer);
    }

    /**
     * operationCallback is read when the click happens, not when it is bound, so a callback set
     * after bindData still gets the click. With no callback the click is ignored.
     */
    private void bindRootClick() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OperationCallback callback = operationCallback;
                if (callback != null) {
                    callback.onOperation(attachment);
                }
            }
        });
    }

    @Override
    public void bindData() {
        // All three checks are needed. A null attachment, another type or a missing payload goes
        // to the else branch, which hides the view rather than showing data from an earlier bind.
        if (attachment != null
                && attachment.getAttachmentType() == 46
                && attachment.getAtt_shareTeacherScreen() != null) {
            shareTeacherScreen = attachment.getAtt_shareTeacherScreen();

            // 图片
            String imageUrl = shareTeacherScreen.getLogo();
            if (StringUtils2.isEmpty(imageUrl)) {
                logoImage.setVisibility(View.GONE);
            } else {
                ImageLoader2.load(context, imageUrl, logoImage, R.drawable.lib_attachment_icon_default_image);
                logoImage.setVisibility(View.VISIBLE);
            }

            // 时间
            String time = formatTime(shareTeacherScreen.getStartTime());
            // The start time is passed to formatTime as epoch milliseconds. The result is shown in
            // parentheses, and the view is hidden when formatting returns an empty string.
            if (StringUtils2.isEmpty(time)) {
                timeView.setVisibility(View.GONE);
            } else {
                timeView.setText("(" + time + ")");
                timeView.setVisibility(View.VISIBLE);
            }

            if (StringUtils2.isEmpty(shareTeacherScreen.getTitle())) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(shareTeacherScreen.getTitle());
                titleView.setVisibility(View.VISIBLE);
            }

            bindRootClick();

            // Status 1 shows the remove button and sends its clicks to notifyListeners. Any other
            // status hides the button and clears its listener, so a reused view keeps no old
            // handler.
            if (status == 1) {
                removeView.setVisibility(View.VISIBLE);
                removeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyListeners();
                    }
                });
            } else {
                removeView.setVisibility(View.GONE);
                removeView.setOnClickListener(null);
            }
            adjustMargin(removeView, containerLayout);
        } else {
            setVisibility(View.GONE);
            setOnClickListener(null);
            setOnLongClickListener(null);
        }

    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    /**
     * Picks the pattern by comparing the current year with the year of the given time. One
     * Calendar is read for the current year first and is then moved to the given time, so that
     * read must come before setTimeInMillis. A time in another year is formatted as year, month,
     * day, hours and minutes.
     */
    private String formatTime(long time) {
        String dateStyle = null;
        Calendar now = Calendar.getInstance();
        // 与当前年份不同时显示年月日
        int year = now.get(Calendar.YEAR);
        now.setTimeInMillis(time);

        if (year == now.get(Calendar.YEAR)) {
            dateStyle = "";
        } else {
            dateStyle = "yyyy-MM-dd HH:mm";
        }
        // SimpleDateFormat formats with the default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateStyle);
        String date = simpleDateFormat.format(new Date(time)).toString();
        return date;
    }

}
