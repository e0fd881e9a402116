package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 通讯录首页入口项 (我的群聊、我关注的、关注我的...)
 * An entry row at the top of the contacts home: it is drawn like a department row, shows only a
 * name, and is inflated from item_contacts_new_allmode.
 */
public class DeptItemHomeView extends DeptItemView {

    public DeptItemHomeView(Context context) {
        super(context);
    }

    public DeptItemHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
