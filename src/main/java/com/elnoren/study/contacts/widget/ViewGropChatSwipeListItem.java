package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.widget.ViewSwipeListItem;

/**
 * Swipeable member row of a group chat member list: it keeps the member it shows and its
 * selection check box (cb_selected).
 */
public class ViewGropChatSwipeListItem extends ViewSwipeListItem {

    public CheckBox checkBox;
    public ContactPersonInfo personInfo;

    public ViewGropChatSwipeListItem(Context context) {
        super(context);
    }

    public ViewGropChatSwipeListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
    }

    public void setPersonInfo(ContactPersonInfo personInfo) {
        this.personInfo = personInfo;
    }

    public ContactPersonInfo getPersonInfo() {
        return personInfo;
    }

    /**
     * Whether the row's check box is checked.
     */
    public boolean isItemChecked() {
        return checkBox != null && checkBox.isChecked();
    }
}
