/*
 * Extends the contact list adapter to list who has read a notice, using two row kinds. Contacts
 * whose type is 11 are drawn as a ContentExternalView, filled from an ExternalReadListInfo built
 * from the contact's id, picture, name and resource count. Every other contact uses the parent's
 * row, which then has choice mode turned off and its read time shown or hidden. Recycling stays
 * consistent because each kind reports its own view type.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.notify.bean.ExternalReadListInfo;
import com.elnoren.mobile.notify.widget.ContentExternalView;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.widget.FriendItemView;

import app.contacts.person.ContactAdapter;
import app.image3.TimeFormatter2;

import java.util.List;

public class NoticeOtherReadersAdapter extends ContactAdapter {

    public enum ReaderType {

        TYPE_PERSON,

        TYPE_OTRHER,
    }

    public NoticeOtherReadersAdapter(Context context, List<ContactPersonInfo> list) {
        super(context, list);
    }

    @Override
    public int getViewTypeCount() {
        return ReaderType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        ContactPersonInfo contactInfo = getItem(position);
        // Type 11 maps to TYPE_OTRHER (ordinal 1) and anything else to TYPE_PERSON (ordinal 0),
        // within the count of 2 from getViewTypeCount.
        if (contactInfo.getType() == 11) {
            return ReaderType.TYPE_OTRHER.ordinal();
        }
        return ReaderType.TYPE_PERSON.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (this.getItemViewType(position) == ReaderType.TYPE_OTRHER.ordinal()) {
            ContentExternalView contentView;
            if (convertView == null) {
                contentView = new ContentExternalView(context);
            } else {
                contentView = (ContentExternalView)convertView;
            }

            ContactPersonInfo contactInfo = getItem(position);
            if (contactInfo != null) {
                ExternalReadListInfo info = new ExternalReadListInfo();
                info.setId(contactInfo.getId());
                info.setIcon(contactInfo.getPic());
                info.setName(contactInfo.getName());
                info.setCount(contactInfo.getResCount());
                info.setConfigSort("");
                contentView.setExternalText(info);
            }
            return contentView;
        } else {
            // The parent builds or rebinds the person row; since only person-type views are
            // recycled into this branch, it gets back views it created itself.
            View itemView = super.getView(position, convertView, parent);
            if (itemView instanceof FriendItemView) {
                FriendItemView friendItemView = (FriendItemView)itemView;
                friendItemView.setChoiceMode(false);
                ContactPersonInfo contactInfo = getItem(position);
                long readerTime = contactInfo.getReaderTime();
                // A read time of 0 hides the time label. Any other value is formatted and shown,
                // and the label is made visible again because a recycled row may have hidden it.
                if (readerTime == 0) {
                    friendItemView.tvTime.setVisibility(View.GONE);
                } else {
                    friendItemView.tvTime.setVisibility(View.VISIBLE);
                    friendItemView.tvTime.setText(TimeFormatter2.format(contactInfo.getReaderTime()));
                }
            }
            return itemView;
        }
    }
}
