package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.widget.TopicRootItemView;

import java.util.ArrayList;
import java.util.List;

import app.live.push.AttachmentManager;
import app.media.image.ImageLoader2;
import app.util2.CommonUtils2;

/**
 * Adapter of a group's root topic list: sticky topics, then folders, then topics, then the
 * footer. The three lists are kept by reference; the screen changes them and notifies. In choice
 * mode folders and topics show a check box; each row's view carries its holder as tag.
 */
public class TopicRootAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_STICK_TOPIC = 0;
    public static final int TYPE_FOLDER = 1;
    public static final int TYPE_TOPIC = 2;
    public static final int TYPE_FOOTER = 3;

    public final Context context;
    public final List<Topic> stickTopics;
    public final List<TopicFolder> folders;
    public final List<Topic> topics;
    public AttachmentManager attachmentManager;
    public boolean choiceMode;
    public TopicActionListener listener;
    public View footer;
    /** Whether the footer row is part of the list. */
    public boolean showFooter = true;
    /** Whether the header menu sits above the list; the first topic then shows its top divider. */
    public boolean showHeaderMenu;

    public TopicRootAdapter(Context context, List<Topic> stickTopics, List<TopicFolder> folders, List<Topic> topics) {
        this.context = context;
        this.stickTopics = stickTopics;
        this.folders = folders;
        this.topics = topics;
    }

    public void setAttachmentManager(AttachmentManager attachmentManager) {
        this.attachmentManager = attachmentManager;
    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setTopicActionListener(TopicActionListener listener) {
        this.listener = listener;
    }

    public void setFooter(View footer) {
        this.footer = footer;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public void setShowHeaderMenu(boolean showHeaderMenu) {
        this.showHeaderMenu = showHeaderMenu;
        notifyDataSetChanged();
    }

    /**
     * The rows after the topics (the footer while it is shown).
     */
    public List<View> getExtraItems() {
        List<View> items = new ArrayList<>();
        if (footer != null && showFooter) {
            items.add(footer);
        }
        return items;
    }

    @Override
    public int getItemCount() {
        return stickTopics.size() + folders.size() + topics.size() + getExtraItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < stickTopics.size()) {
            return TYPE_STICK_TOPIC;
        }
        position -= stickTopics.size();
        if (position < folders.size()) {
            return TYPE_FOLDER;
        }
        position -= folders.size();
        if (position < topics.size()) {
            return TYPE_TOPIC;
        }
        return TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_STICK_TOPIC) {
            return new StickTopicViewHolder(inflater.inflate(R.layout.item_sub_top_topic, parent, false));
        } else if (viewType == TYPE_FOLDER) {
            return new FolderViewHolder(inflater.inflate(R.layout.item_sub_topic_folder, parent, false));
        } else if (viewType == TYPE_TOPIC) {
            return new TopicViewHolder(inflater.inflate(R.layout.item_sub_topic, parent, false));
        }
        if (footer.getParent() instanceof ViewGroup) {
            ((ViewGroup) footer.getParent()).removeView(footer);
        }
        return new FooterViewHolder(footer);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_STICK_TOPIC) {
            bindStickTopic((StickTopicViewHolder) holder, stickTopics.get(position));
        } else if (type == TYPE_FOLDER) {
            bindFolder((FolderViewHolder) holder, folders.get(position - stickTopics.size()));
        } else if (type == TYPE_TOPIC) {
            int index = position - stickTopics.size() - folders.size();
            bindTopic((TopicViewHolder) holder, topics.get(index), index);
        }
    }

    private void bindStickTopic(StickTopicViewHolder holder, final Topic topic) {
        holder.titleText.setText(topic.getTitle());
        holder.redTag.setVisibility(topic.getAlreadlyRead() == 1 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopicClick(topic, false);
                }
            }
        });
    }

    private void bindFolder(final FolderViewHolder holder, final TopicFolder folder) {
        holder.nameText.setText(folder.getName());
        holder.countText.setText(String.valueOf(folder.getCount()));
        holder.redTag.setVisibility(folder.getUnReadCount() > 0 ? View.VISIBLE : View.GONE);
        boolean canModify = listener != null && listener.canModifyFolder() && !choiceMode;
        boolean canDelete = listener != null && listener.canDeleteFolder() && !choiceMode;
        holder.editButton.setVisibility(canModify ? View.VISIBLE : View.GONE);
        holder.moveButton.setVisibility(canModify ? View.VISIBLE : View.GONE);
        holder.deleteButton.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEditFolderClick(folder);
            }
        });
        holder.moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFolderSettingClick(folder);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteFolderClick(folder);
            }
        });
        // A fixed folder (already chosen elsewhere) shows checked and cannot be changed.
        bindCheckBox(holder.cbSelect, holder.cover, null, folder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFolderItemClick(folder, holder.itemView);
                }
            }
        });
    }

    private void bindTopic(final TopicViewHolder holder, final Topic topic, int index) {
        ((TopicRootItemView) holder.itemView).setChoiceModel(choiceMode);
        holder.topDivider.setVisibility(index == 0 && (showHeaderMenu || !folders.isEmpty() || !stickTopics.isEmpty())
                ? View.VISIBLE : View.GONE);
        ImageLoader2.load(context, topic.getPhoto(), holder.avatar, R.drawable.default_avatar);
        holder.authorText.setText(topic.getCreaterName());
        holder.timeText.setText(CommonUtils2.formatTimeShort(topic.getCreate_time()));
        holder.titleText.setText(topic.getTitle());
        holder.titleText.setVisibility(TextUtils.isEmpty(topic.getTitle()) ? View.GONE : View.VISIBLE);
        holder.contentText.setText(topic.getContent());
        holder.contentText.setVisibility(TextUtils.isEmpty(topic.getContent()) ? View.GONE : View.VISIBLE);
        holder.praiseText.setText(String.valueOf(topic.getPraise_count()));
        holder.praiseIcon.setSelected(topic.getIsPraise() == 1);
        holder.replyText.setText(String.valueOf(topic.getReply_count()));
        holder.unreadTag.setVisibility(topic.getAlreadlyRead() == 1 ? View.VISIBLE : View.GONE);
        List<Attachment> attachments = topic.getAttachment();
        if (attachments == null || attachments.isEmpty()) {
            holder.attachmentView.setVisibility(View.GONE);
        } else {
            holder.attachmentView.setVisibility(View.VISIBLE);
            holder.attachmentView.setAttachments(attachments, 0);
        }
        bindCheckBox(holder.cbSelect, holder.cover, topic, null);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatarClick(topic);
                }
            }
        });
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPraiseClick(topic);
                }
            }
        });
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onForwardClick(topic);
                }
            }
        });
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopicItemClick(topic, true, holder.itemView);
                }
            }
        };
        holder.replyLayout.setOnClickListener(open);
        holder.itemView.setOnClickListener(open);
    }

    /**
     * Shows the box in choice mode, checked as the listener answers; a change is reported through
     * onCheckedChanged. A fixed item shows checked under a cover and cannot be changed.
     */
    private void bindCheckBox(CheckBox box, View cover, final Topic topic, final TopicFolder folder) {
        box.setOnCheckedChangeListener(null);
        if (!choiceMode || listener == null) {
            box.setVisibility(View.GONE);
            cover.setVisibility(View.GONE);
            return;
        }
        box.setVisibility(View.VISIBLE);
        boolean fixed = listener.isFixed(topic, folder);
        cover.setVisibility(fixed ? View.VISIBLE : View.GONE);
        box.setEnabled(!fixed);
        box.setChecked(fixed || (topic != null ? listener.isTopicSelected(topic) : listener.isFolderSelected(folder)));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged(topic, folder, isChecked);
            }
        });
    }

    public static class StickTopicViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleText;
        public final TextView redTag;

        public StickTopicViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            redTag = (TextView) itemView.findViewById(R.id.tv_red_tag);
            itemView.setTag(this);
        }
    }

    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView countText;
        public final ImageView redTag;
        public final TextView editButton;
        public final TextView deleteButton;
        public final View moveButton;
        public final View cover;
        public final CheckBox cbSelect;

        public FolderViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            countText = (TextView) itemView.findViewById(R.id.tv_group_count);
            redTag = (ImageView) itemView.findViewById(R.id.iv_red_tag);
            editButton = (TextView) itemView.findViewById(R.id.tv_edit);
            deleteButton = (TextView) itemView.findViewById(R.id.tv_delete);
            moveButton = itemView.findViewById(R.id.tv_topicfolder_move);
            cover = itemView.findViewById(R.id.view_cover);
            cbSelect = (CheckBox) itemView.findViewById(R.id.cb_selector);
            itemView.setTag(this);
        }
    }

    public static class TopicViewHolder extends RecyclerView.ViewHolder {
        public final ImageView avatar;
        public final TextView authorText;
        public final TextView timeText;
        public final TextView titleText;
        public final TextView contentText;
        public final View praiseLayout;
        public final ImageView praiseIcon;
        public final TextView praiseText;
        public final View replyLayout;
        public final TextView replyText;
        public final View shareLayout;
        public final ImageView unreadTag;
        public final AttachmentViewLayout attachmentView;
        public final View topDivider;
        public final View cover;
        public final CheckBox cbSelect;

        public TopicViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.ivAvatar);
            authorText = (TextView) itemView.findViewById(R.id.tvAuthor);
            timeText = (TextView) itemView.findViewById(R.id.tvPublishTime);
            titleText = (TextView) itemView.findViewById(R.id.tvTitle);
            contentText = (TextView) itemView.findViewById(R.id.tvContent);
            praiseLayout = itemView.findViewById(R.id.rlPraise);
            praiseIcon = (ImageView) itemView.findViewById(R.id.ivPraise);
            praiseText = (TextView) itemView.findViewById(R.id.tvPraise);
            replyLayout = itemView.findViewById(R.id.rlReply);
            replyText = (TextView) itemView.findViewById(R.id.tvReply);
            shareLayout = itemView.findViewById(R.id.rlShare);
            unreadTag = (ImageView) itemView.findViewById(R.id.ivUnreadTag);
            attachmentView = (AttachmentViewLayout) itemView.findViewById(R.id.viewAttachment);
            topDivider = itemView.findViewById(R.id.top_divler);
            cover = itemView.findViewById(R.id.view_cover);
            cbSelect = (CheckBox) itemView.findViewById(R.id.cb_selector);
            itemView.setTag(this);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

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

        default void onChatGroupClick(String groupId) {}

        default void onAttachmentLongClick(View view, View maskView, Topic topic, Attachment attachment) {}

        default void onTopicExtraClick(Topic topic) {}
    }
}
