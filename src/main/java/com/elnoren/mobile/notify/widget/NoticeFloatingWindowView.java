/*
 * Shows a small floating notice with a name, content text, a small icon and a large image view,
 * all inflated from one layout. Every touch is consumed. A vertical swipe of more than 25px in
 * either direction removes the window through NoticeFloatingManager, and a touch that moves under
 * 5px on both axes calls the stored click listener. setOnClickListener is overridden so the
 * listener is only kept in a field, and clicks reach it only through onTouchEvent.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.makeramen.roundedimageview.RoundedImageView;

import notice.popup.NoticeFloatingManager;
import app.util2.CommonUtils2;

/**
 * 公告悬浮窗view
 */
public class NoticeFloatingWindowView extends LinearLayout {

    /**
     * Inflating with this as root returns this view itself, so hide and show toggle the whole
     * floating view.
     */
    public View container; //容器
    public TextView nameText; //名称
    public TextView contentText; //内容文本
    public ImageView bigImage; //大图
    public RoundedImageView smallImage; //小icon图

    public NoticeFloatingWindowView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        container = LayoutInflater.from(context).inflate(R.layout.header_notice_toast, this);
        nameText = findViewById(R.id.header_toast_name);
        contentText = findViewById(R.id.header_toast_content);
        bigImage = findViewById(R.id.header_toast_bigimg);
        smallImage = findViewById(R.id.header_toast_smallimg);
    }

    public void hide() {
        container.setVisibility(GONE);
    }

    public void show() {
        container.setVisibility(VISIBLE);
    }

    public OnClickListener clickListener;
    /**
     * Touch positions in pixels relative to this view, truncated to int.
     */
    public int downX, downY, moveX, moveY;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                moveX = downX;
                moveY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                moveY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Both branches remove the window, so together they fire on any vertical distance
                // over 25px. For example, down at y 100 and up at y 130 removes it, and that move
                // of 30 is too far to count as a click below.
                if (moveY - downY > 0 && Math.abs(moveY - downY) > 25) { //下滑
                    NoticeFloatingManager.getInstance(getContext()).remove();
                } else if (moveY - downY < 0 && Math.abs(moveY - downY) > 25) { //上滑
                    NoticeFloatingManager.getInstance(getContext()).remove();
                }
                // moveX and moveY start from the down position on ACTION_DOWN. A move of under 5px
                // in either direction counts as a click.
                if (Math.abs(moveX - downX) < 5 && Math.abs(moveY - downY) < 5 && clickListener != null) {
                    clickListener.onClick(this);
                }
                break;
        }

        // Returning true for every event, including ACTION_DOWN, keeps the MOVE and UP events
        // coming to this view.
        return true;
    }


    public void setIcon(String url) {
        // The launcher icon is the placeholder while the icon URL loads.
        CommonUtils2.loadImage(getContext(), url, smallImage, R.drawable.ic_launcher);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    public void setContent(String name, String content) {
        nameText.setText(name);
        contentText.setText(content);
    }

}
