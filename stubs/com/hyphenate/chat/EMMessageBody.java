// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMMessageBody): the content of a message.
package com.hyphenate.chat;

import android.os.Parcelable;

public abstract class EMMessageBody implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
