package com.elnoren.study.contacts;

import android.os.Parcelable;

import com.elnoren.mobile.notify.bean.SelReceiverInfo;

import java.util.ArrayList;

/**
 * All receivers of a selection in the order they were chosen, each wrapped in a SelReceiverInfo.
 * A receiver is held once; it can be added and removed as the raw object or as its wrapper.
 */
public class SelDataInfo extends ArrayList<SelReceiverInfo> {

    /**
     * Adds the receiver unless it is already held. A SelReceiverInfo is added as it is, any other
     * object is wrapped first.
     */
    public void addItem(Parcelable item) {
        if (item == null) {
            return;
        }
        SelReceiverInfo info = item instanceof SelReceiverInfo ? (SelReceiverInfo) item : new SelReceiverInfo(item);
        if (!contains(info)) {
            add(info);
        }
    }

    /**
     * Removes the entry holding the receiver; o may be the raw object or a wrapper.
     */
    @Override
    public boolean remove(Object o) {
        for (int i = 0; i < size(); i++) {
            if (get(i).equals(o)) {
                remove(i);
                return true;
            }
        }
        return false;
    }
}
