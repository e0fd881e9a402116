package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.elnoren.study.contacts.R;

/**
 * 选人页头部: 已选人员的头像列表
 * The header of the person pickers: it holds the avatars of the persons picked so far. The host
 * sets the adapter of selectedListView and shows it only while something is picked.
 */
public class SelSearchPersonView extends LinearLayout {

    public GridView selectedListView;

    public SelSearchPersonView(Context context) {
        this(context, null);
    }

    public SelSearchPersonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_sel_search_person, this, true);
        selectedListView = (GridView) findViewById(R.id.gv_selected_person);
    }
}
