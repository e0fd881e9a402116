package com.elnoren.mobile.group.branch;

import android.view.View;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;

/**
 * Adapter of a group's root topic list: sticky topics, folders and topics in one list.
 */
public class TopicRootAdapter {

    /**
     * Row actions of the topic list. The root list screen and the batch-edit / recycle-bin lists
     * each handle their own subset, so every action has a default that does nothing, answers false
     * or gives no value.
     */
    public interface TopicActionListener {

        // ---- root topic list

        default void onTopicClick(Topic topic, boolean isActive) {}

        default void onPraiseClick(Topic topic) {}

        default boolean isTopicSelected(Topic topic) {
            return false;
        }

        default void onAvatarClick(Topic topic) {}

        default boolean canDeleteFolder() {
            return false;
        }

        default void onForwardClick(Topic topic) {}

        default void onDeleteFolderClick(TopicFolder folder) {}

        default boolean canModifyFolder() {
            return false;
        }

        default void onFolderSettingClick(TopicFolder folder) {}

        default void onEditFolderClick(TopicFolder folder) {}

        default boolean isFreeChatGroup() {
            return false;
        }

        default void onTopicItemClick(Topic topic, boolean isActive, View view) {}

        default CourseGroupClassItem getCourseGroupClass() {
            return null;
        }

        default void onFolderItemClick(TopicFolder folder, View view) {}

        default boolean isFixed(Topic topic, TopicFolder folder) {
            return false;
        }

        default boolean isFolderSelected(TopicFolder folder) {
            return false;
        }

        default void onCheckedChanged(Topic topic, TopicFolder folder, boolean isChecked) {}

        // ---- batch edit and recycle bin lists

        default void onTopicContentClick(Topic topic, boolean isActive) {}

        default void onFolderClick(TopicFolder folder, View view) {}

        default boolean onFolderLongClick(View view, TopicFolder folder) {
            return false;
        }

        default void onUserClick(String puid) {}

        default boolean onTopicLongClick(View view, View dialogView, View shareView, Topic topic) {
            return false;
        }

        default void onTopicClick(Topic topic) {}

        default void onTopicFolderChecked(Topic topic, TopicFolder folder, boolean isChecked) {}

        default void onAttachmentAction(View view, View dialogView, Topic topic, Attachment attachment) {}

        default boolean isSelected(Topic topic, TopicFolder folder) {
            return false;
        }

        default boolean isFolderChecked(TopicFolder folder) {
            return false;
        }

        default CourseGroupClassItem getClassItem() {
            return null;
        }

        default void onTopicPraise(Topic topic) {}

        default void onFolderUpdate(TopicFolder folder) {}

        default void onFolderDelete(TopicFolder folder) {}

        default boolean canManageFolders() {
            return false;
        }

        default boolean isTopicChecked(Topic topic) {
            return false;
        }

        default void onAttentionClick(Topic topic) {}

        default void onFolderMove(TopicFolder folder) {}

        default void onReplyClick(Topic topic) {}

        default boolean isFolderCountHidden() {
            return false;
        }

        default void onTopicShare(Topic topic) {}
    }
}
