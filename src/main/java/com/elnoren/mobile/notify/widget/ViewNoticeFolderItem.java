package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.Folders;

/**
 * 类描述： 通知列表中的文件夹Item，可删除、编辑、置顶/取消置顶
 */
public class ViewNoticeFolderItem extends LinearLayout implements View.OnClickListener {
    public CheckBox checkBox;
    public TextView nameView;
    public TextView countView;
    public TextView topView;
    public TextView deleteView; //删除
    public TextView editView;   //编辑
    public TextView stickView;  //置顶/取消置顶
    public Folders folders;
    public boolean choiceModel;

    public interface NoticeFolderItemListener {
        //删除文件夹
        void onFolderDelete(Folders folders);

        //编辑文件夹
        void onFolderEdit(Folders folders);

        //取消文件夹置顶
        void onUnstickFolder(Folders folders);

        //文件夹置顶
        void onStickFolder(Folders folders);
    }

    public NoticeFolderItemListener listener;

    public void setNoticeFolderItemListener(NoticeFolderItemListener listener) {
        this.listener = listener;
    }

    public ViewNoticeFolderItem(Context context) {
        super(context);
        init(context);
    }

    public ViewNoticeFolderItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_notice_folder, this);
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        nameView = (TextView) findViewById(R.id.tvName);
        countView = (TextView) findViewById(R.id.tv_unread_count);
        topView = (TextView) findViewById(R.id.tv_top);
        deleteView = (TextView) findViewById(R.id.tvDelete);
        editView = (TextView) findViewById(R.id.tvEdit);
        stickView = (TextView) findViewById(R.id.tvStick);
        deleteView.setOnClickListener(this);
        editView.setOnClickListener(this);
        stickView.setOnClickListener(this);
    }

    /**
     * Shows the folder's name, its unread count (hidden at 0) and its top mark. In choice mode the
     * row actions are hidden, so rows can only be picked.
     */
    public void setData(Folders folders, boolean choiceModel) {
        this.folders = folders;
        this.choiceModel = choiceModel;
        nameView.setText(folders.getFolderName());
        if (folders.getNoReadCount() > 0) {
            countView.setVisibility(VISIBLE);
            countView.setText(folders.getNoReadCount() + "");
        } else {
            countView.setVisibility(GONE);
        }
        boolean top = folders.getTop() == 1;
        topView.setVisibility(top ? VISIBLE : GONE);
        stickView.setText(top ? R.string.topic_Unpin : R.string.topic_Top);
        int actionVisibility = choiceModel ? GONE : VISIBLE;
        deleteView.setVisibility(actionVisibility);
        editView.setVisibility(actionVisibility);
        stickView.setVisibility(actionVisibility);
    }

    @Override
    public void onClick(View v) {
        if (listener == null || folders == null) {
            return;
        }
        if (v == deleteView) {
            listener.onFolderDelete(folders);
        } else if (v == editView) {
            listener.onFolderEdit(folders);
        } else if (v == stickView) {
            if (folders.getTop() == 1) {
                listener.onUnstickFolder(folders);
            } else {
                listener.onStickFolder(folders);
            }
        }
    }
}
