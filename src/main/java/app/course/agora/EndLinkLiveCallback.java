/*
 * Handles the result of ending a link-mic session for one contact. On success it removes the
 * contact from the lesson manager by puid and refreshes the activity's member list. On error it
 * only logs the code.
 */
package app.course.agora;

import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.LesssonOnlineActivitySw;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.util.Callback2;
import app.cache.store.Logger2;

/**
 * 类描述：结束连麦回调
 */
public class EndLinkLiveCallback implements Callback2 {
    public final LesssonOnlineActivitySw activity;

    public final ContactPersonInfo contactInfo;

    public EndLinkLiveCallback(LesssonOnlineActivitySw activity, ContactPersonInfo contactInfo) {
        this.activity = activity;
        this.contactInfo = contactInfo;
    }

    @Override
    public void onError(int errorCode, String errorInfo) {
        // Only errorCode is logged; errorInfo is dropped.
        Logger2.getLogger().isConfigured().i(LesssonOnlineActivitySw.getTag(activity), "onItemViewClick...errorInfo = " + errorCode);
    }

    @Override
    public void onSuccess(Object data) {
        Logger2.getLogger().isConfigured().i(LesssonOnlineActivitySw.getTag(activity), "onItemViewClick... onEndLinkLive onSuccess");
        // 更新数据
        LessonOnlineManager.getInstance(activity).removeContact(contactInfo.getPuid());
        // Refreshing after removal lets the redrawn member list drop the ended contact.
        LesssonOnlineActivitySw.refreshMemberList(activity);
    }

}
