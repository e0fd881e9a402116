/*
 * Declares the callbacks a chat message view uses to reach its host screen. It covers queries such
 * as the chat id, the group flag, message text, the revoke check and the record manager. It also
 * covers actions such as menus, previews, file download and open, URLs, copying, hints,
 * editability, list refresh and hiding the keyboard. Every member is abstract, so all behavior
 * lives in implementations.
 */
package app.chat.message;

import android.view.View;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.AnswerInfoBean;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMMessage;

import app.attachment.videoupload.ChatRecordManager;
import app.contacts.ContactSelectCallback;

public interface MessageActionCallback {
    void onLoadStart();

    String getChatId();

    boolean isGroupChat();

    String getMessageContent(EMMessage msg);

    void showAttachmentMenu(View view, EMMessage msg, Attachment att);

    void showTextMenu(View view, EMMessage msg, String text);

    void onContactSelected(ContactPersonInfo contact);

    void onAnswerSelected(EMMessage msg, AnswerInfoBean.AnswerItemBean item);

    void showPreview(String path, ContactSelectCallback callback);

    boolean isRevokable(EMMessage msg, boolean hint);

    void setMessageRead(EMMessage msg, boolean read);

    void onFileDownload(String path);

    void onFileOpen(String path);

    void openUrl(String url);

    void copyText(String text);

    void showHint(String hint);

    void setEditable(boolean editable);

    ChatRecordManager getChatAdapter();

    void notifyDataSetChanged();

    void hideKeyboard();
}
