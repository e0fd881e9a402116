/*
 * Fills the shared chat-record search screen with image messages, turning each one into a
 * thumbnail bean and opening a full-screen image viewer on tap. It overrides the base fragment's
 * fetchMessages and convertMessage hooks and reads its conversation, loadCursor and topicImages
 * fields. fetchMessages decides which messages load, and convertMessage decides how each becomes a
 * bean.
 */
package chat.conversation.ui;

import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.chat.bean.ChatRecordSearchByPicItemBean;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.gartetor.R;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;

import java.io.File;
import java.util.List;

/**
 * 搜索图片
 */
public class ChatRecordSearchByPicFragment extends BaseChatRecordSearchFragment {

    @Override
    public void onItemClick(View view, ChatRecordSearchByPicItemBean bean) {
        // Finds the tapped image in topicImages by reference identity; if no entry matches, the
        // viewer opens at index 0.
        int index = 0;
        for (int i = 0; i < topicImages.size(); i++) {
            if (bean.getTopicImage() == topicImages.get(i)) {
                index = i;
                break;
            }
        }
        TopicImageViewerActivity.startWithItemsAnim(getContext(), topicImages, index, false);
    }

    @Override
    public ChatRecordSearchByPicItemBean convertMessage(EMMessage message) {
        //gifFileSize大于0表示是表情，不需要显示
        long gifFileSize = message.getLongAttribute("gifFileSize", 0);
        if (gifFileSize > 0) {
            // Such messages produce null instead of a bean.
            return null;
        }
        ChatRecordSearchByPicItemBean bean = new ChatRecordSearchByPicItemBean();
        bean.setMessage(message);
        bean.setTime(message.getMsgTime());
        EMImageMessageBody body = (EMImageMessageBody) message.getBody();
        TopicImage topicImage = new TopicImage();
        // The downloaded original is used when its local file exists, otherwise the remote URL;
        // the thumbnail below follows the same rule.
        File originFile = new File(body.getLocalUrl());
        if (originFile.isFile()) {
            topicImage.setImgUrl(originFile.getPath());
        } else {
            topicImage.setImgUrl(body.getRemoteUrl());
        }
        File thumbFile = new File(body.thumbnailLocalPath());
        if (thumbFile.isFile()) {
            topicImage.setLitimg(thumbFile.getPath());
        } else {
            topicImage.setLitimg(body.getThumbnailUrl());
        }
        bean.setTopicImage(topicImage);
        // Every image bean is typed TYPE_PIC, so the adapter renders it as a thumbnail row.
        bean.setItemType(ChatRecordSearchByPicItemBean.ItemType.TYPE_PIC);
        return bean;
    }

    @Override
    public List<EMMessage> fetchMessages() {
        // Loads up to 28 image messages from loadCursor toward older ones (UP), with a null sender
        // filter.
        return conversation.searchMsgFromDB(EMMessage.Type.IMAGE, loadCursor, 28, null,
                EMConversation.EMSearchDirection.UP);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        titleBar.tvTitle.setText(R.string.picture);
    }
}
