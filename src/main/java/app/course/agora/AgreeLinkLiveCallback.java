/*
 * Handles the result of an agree-to-link request for one contact. On success it marks the contact
 * with status 1, adds it through the lesson manager and refreshes the activity's member list. On
 * error it only logs.
 */
package app.course.agora;

import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.LesssonOnlineActivitySw;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.util.Callback2;
import app.cache.store.Logger2;

/**
 * 类描述：同意连麦回调
 */
public class AgreeLinkLiveCallback implements Callback2 {
    public final LesssonOnlineActivitySw activity;

    public final ContactPersonInfo contactInfo;

    public AgreeLinkLiveCallback(LesssonOnlineActivitySw activity, ContactPersonInfo contactInfo) {
        this.activity = activity;
        this.contactInfo = contactInfo;
    }

    @Override
    public void onError(int errorCode, String errorInfo) {
        // Only the numeric errorCode is logged; errorInfo is dropped.
        Logger2.getLogger().isConfigured().i(LesssonOnlineActivitySw.getTag(activity), "onItemViewClick...errorInfo = " + errorCode);
    }

    @Override
    public void onSuccess(Object data) {
        Logger2.getLogger().isConfigured().i(LesssonOnlineActivitySw.getTag(activity), "onItemViewClick... onAgreeLinkLiveHost onSuccess");
        // 更新数据
        contactInfo.setStatus(1);
        // The status is set before addContact, so the contact passed in already carries status 1.
        // CallApplyAdapter shows that value as the connecting label rather than a button.
        LessonOnlineManager.getInstance(activity).addContact(contactInfo);
        // The refresh comes after the manager update so the redrawn list includes the agreed
        // contact.
        LesssonOnlineActivitySw.refreshMemberList(activity);
    }

}
