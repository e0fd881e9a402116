package app.chat.popup;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.elnoren.mobile.chat.ConversationInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import app.attachment.videoupload.ConversationManager;

/**
 * Lets the unread count of a conversation row be dragged away: dropped far enough from where it
 * was, the bubble hides and its conversation (the view's tag) is marked read; dropped near, it
 * goes back.
 */
public class ConversationItemView implements View.OnTouchListener {

    public Context context;
    /**
     * How far (px) the bubble must be dragged to be dismissed.
     */
    public float dismissDistance;
    public float downX;
    public float downY;

    public ConversationItemView(Context context) {
        this.context = context;
        this.dismissDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ViewParent parent = view.getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                view.setTranslationX(event.getRawX() - downX);
                view.setTranslationY(event.getRawY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                view.setTranslationX(0);
                view.setTranslationY(0);
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.sqrt(dx * dx + dy * dy) >= dismissDistance
                        && view.getTag() instanceof ConversationInfo) {
                    view.setVisibility(View.GONE);
                    onDismiss((ConversationInfo) view.getTag());
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * The bubble was dragged away: a chat's messages are marked read (with the read ack); other
     * rows are left to the screen.
     */
    public void onDismiss(ConversationInfo conversationInfo) {
        int type = conversationInfo.getType();
        if (type == 1 || type == 2 || type == 11 || type == 21) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationInfo.getId());
            if (conversation != null) {
                ConversationManager.getInstance(context).markConversationRead(conversation);
            }
            conversationInfo.setUnReadCount(0);
        }
    }
}
