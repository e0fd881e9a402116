package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;

/**
 * Banner at the top of the conversation list while the app's notifications are off: one button
 * opens the notification settings, the other closes the banner. The list sets both listeners.
 */
public class ConversationNotificationHeaderView extends FrameLayout {

    public View openButton;
    public View closeButton;

    public ConversationNotificationHeaderView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_conversation_notification_header, this, true);
        openButton = view.findViewById(R.id.btn_open_notification);
        closeButton = view.findViewById(R.id.iv_close_notification);
    }
}
