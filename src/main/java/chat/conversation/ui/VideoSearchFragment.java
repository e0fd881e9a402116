/*
 * Lists the videos sent in a conversation by reusing the generic chat-record search screen.
 * fetchMessages pulls a batch of messages whose text contains an escaped att_video key, and
 * convertMessage keeps only those whose attachment parses with a video part. onItemClick opens the
 * video player with that attachment. It relies on conversation, loadCursor and titleBar from the
 * base fragment.
 */
package chat.conversation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.ChatRecordSearchByPicItemBean;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import app.attachment.AttachmentParser;

import java.util.List;

public class VideoSearchFragment extends BaseChatRecordSearchFragment {

    /**
     * Returns null when the "attachment" attribute is missing or empty, cannot be parsed, or has
     * no video part. An item is built only when all three checks pass.
     */
    private ChatRecordSearchByPicItemBean buildSearchItem(EMMessage msg) {
        ChatRecordSearchByPicItemBean searchItem = null;
        String json = msg.getStringAttribute("attachment", null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Attachment attachment = AttachmentParser.parseAttachment(json);
        if (attachment != null && attachment.getAtt_video() != null) {
            searchItem = new ChatRecordSearchByPicItemBean();
            searchItem.setMessage(msg);
            searchItem.setTime(msg.getMsgTime());
            searchItem.setAttachment(attachment);
            // The item reuses the picture item type, since the bean is shared with picture search.
            searchItem.setItemType(ChatRecordSearchByPicItemBean.ItemType.TYPE_PIC);
        }
        return searchItem;
    }

    private void openVideo(final Attachment attachment) {
        Intent intent = new Intent(getContext(), AttachmentVideoActivity.class);
        intent.putExtra("videoAttachment", attachment);
        startActivity(intent);
    }

    @Override
    public void onItemClick(View view, ChatRecordSearchByPicItemBean item) {
        Attachment attachment = item.getAttachment();
        openVideo(attachment);
    }

    @Override
    public ChatRecordSearchByPicItemBean convertMessage(EMMessage msg) {
        return buildSearchItem(msg);
    }

    @Override
    public List<EMMessage> fetchMessages() {
        // The Java literal evaluates to the text \"att_video\": with escaped quotes, so the search
        // matches JSON that is stored escaped inside the message. At most 28 messages are fetched,
        // starting from loadCursor and moving upward, from any sender because the sender argument
        // is null.
        return conversation.searchMsgFromDB("\\\"att_video\\\":", loadCursor, 28, null, EMConversation.EMSearchDirection.UP);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the base setup, so titleBar is available when its title is set to the video
        // label.
        titleBar.titleView.setText(R.string.attach_video);
    }

}
