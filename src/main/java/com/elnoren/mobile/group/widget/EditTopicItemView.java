package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;

/**
 * A topic row of the batch edit list: the topic layout with a selection box.
 */
public class EditTopicItemView extends FrameLayout {

    public EditTopicItemView(Context context) {
        this(context, null);
    }

    public EditTopicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.item_edit_topic, this, true);
    }
}
