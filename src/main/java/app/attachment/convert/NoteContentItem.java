package app.attachment.convert;

import com.elnoren.mobile.group.TopicReply;

/**
 * What the note reply list asks of its screen: the "more replies" row opens the rest of a reply's sub-replies.
 */
public interface NoteContentItem {

    void onReplyMoreClick(TopicReply topicReply);
}
