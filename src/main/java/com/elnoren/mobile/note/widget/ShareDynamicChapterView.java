package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A chapter card (type 4) in a person's feed. It is the subject card; for chapters it shows no
 * avatar and the resource title as the creator line.
 */
public class ShareDynamicChapterView extends ShareDynamicSubjectView {

    public ShareDynamicChapterView(Context context) {
        this(context, null);
    }

    public ShareDynamicChapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
