/*
 * Turns a mixed list of topic folders and topics into ListView rows. getView checks each entry of
 * items, builds either a folder row or a topic row, and fills it through the private bind helpers.
 * Topic rows are filled in a fixed order: author header, content, images, attachments, last reply,
 * action bar, check box, labels and deletion reason. Every tap, long press and check change is
 * handed to the OnTopicActionListener from setActionListener, which must be set before rows are
 * bound because most handlers call it without a null check. choiceMode is read both while binding
 * and inside click handlers, so a tap always follows the current mode, while dividers and check
 * box visibility change only when rows are rebuilt.
 */
package app.group.listing;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.ui.TopicFolderListItem;
import com.elnoren.mobile.group.widget.TopicRootItemView;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.gartetor.R;
import com.gartetor.widget.CircleImageView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import app.image3.ImageUrlUtils;
import app.live.push.AttachmentManager;
import app.startup.api.AttachmentConverter;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.contacts.ContactManager2;
import app.image3.TimeFormatter2;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子列表视图适配器
 */
public class TopicListAdapter extends BaseAdapter {

    /**
     * Used for inflating tag views, loading avatars, resolving strings and sizes, and as the
     * launch context for folder links.
     */
    public Context context;

    public List<View> headerViews = new ArrayList<>();
    public ArrayList<TopicFolder> folders = new ArrayList<TopicFolder>();
    public ArrayList<Topic> topics = new ArrayList<Topic>();
    public AttachmentManager eventHandler;
    /**
     * When true, rows show check boxes and choice-mode dividers, and taps on a row, a folder or
     * the share area toggle the check box instead of opening anything.
     */
    public boolean choiceMode;
    public int imageWidth;
    /**
     * A value of 2 makes every topic row hide its count view and always show the deletion reason;
     * the value is also passed to each row's image layout through setType.
     */
    public int listType;
    // 事件监听回调
    public OnTopicActionListener actionListener;
    public ContactManager2 cacheConfig;

    public LayoutInflater inflater;

    /**
     * One entry per row, holding TopicFolder and Topic objects mixed; getCount and getItem read
     * only this list.
     */
    public List<Parcelable> items;

    public TopicListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        // Splits the screen width, minus 100dp, into three. For example, on a 1080px screen at
        // density 3, 100dp is 300px and each image is (1080 - 300) / 3 = 260px.
        imageWidth = (DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 100)) / 3;
        cacheConfig = ContactManager2.getInstance(context);
        items = new ArrayList<>();
    }

    /**
     * 绑定帖子内容
     */
    private void bindContent(final TopicViewHolder holder, final Topic topic) {
        // Null topic or holder leaves the row untouched.
        if (topic == null || holder == null) {
            return;
        }
        // Picks line limits from the topic's shape. Title plus body with no media allows 5 body
        // lines, topics with media allow 2 title lines and 3 body lines, and all other cases allow
        // 3 and 3.
        int topicType = getTopicType(topic);
        if (topicType == 0) {// 其他
            holder.contentText.setMaxLines(3);
            holder.titleText.setMaxLines(3);
        } else if (topicType == 1) {// 标题+正文，无附件和图片
            holder.contentText.setMaxLines(5);
            holder.titleText.setMaxLines(3);
        } else if (topicType == 2) {// 含附件或图片
            holder.contentText.setMaxLines(3);
            holder.titleText.setMaxLines(2);
        } else {
            holder.contentText.setMaxLines(4);
            holder.titleText.setMaxLines(4);
        }

        String content = "";
        String title = "";
        // The body is trimmed before display; an empty body clears any previous text.
        if (!TextUtils.isEmpty(topic.getContent())) {
            content = topic.getContent().trim();
            holder.contentText.setText(content.trim());
        } else {
            holder.contentText.setText("");
        }

        // Blank lines inside the title are removed first, then outer whitespace, so a title of
        // only newlines becomes empty and hides the title block.
        title = trimBlankLines(topic.getTitle()).trim();
        if (StringUtils3.isBlank(title)) {
            title = "";
        }
        holder.titleText.setText(title);

        // Active topics never show the title or body blocks, even when text exists.
        if (!StringUtils3.isEmpty(title) && !topic.isActiveTopic()) {
            holder.titleContainer.setVisibility(View.VISIBLE);
        } else {
            holder.titleContainer.setVisibility(View.GONE);
        }
        //存在前缀，将其拼接到正文前
        PrefixItem.PrefixFolder prefixFolder = null;
        // Only the first prefix entry counts, and only when its type is 1 and it carries a folder.
        // Its folder name is glued in front of the body so the link span can later find it with
        // indexOf.
        if (topic.getPrefix() != null && !topic.getPrefix().isEmpty()) {
            PrefixItem prefixItem = topic.getPrefix().get(0);
            if (prefixItem != null && prefixItem.getPrefixType() == 1 && prefixItem.getPrefixFolder() != null) {
                prefixFolder = prefixItem.getPrefixFolder();
                content = prefixFolder.folderName + content;
            }
        }

        // The body block visibility is decided on the prefixed text, so a topic with an empty body
        // but a folder prefix still shows the block.
        if (!StringUtils3.isEmpty(content) && !topic.isActiveTopic()) {
            holder.textContainer.setVisibility(View.VISIBLE);
        } else {
            holder.textContainer.setVisibility(View.GONE);
        }
        //测量标题高度，估算标题行数
        int titleLineCount = 0;

        // The height is only estimated when the title is visible; otherwise the count stays 0 and
        // the body stays as decided above.
        if (holder.titleContainer.getVisibility() == View.VISIBLE){
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            holder.titleText.measure(width, height);

            // Divides the measured title height by 18sp in pixels to estimate lines. For example,
            // at density 3, 18sp is 54px, so a 216px title counts as 4 lines.
            titleLineCount = holder.titleText.getMeasuredHeight() / DensityUtils.sp2px(context,18);
        }
        // A title of four or more estimated lines takes the row's text space, so the body block is
        // hidden.
        if (titleLineCount >= 4){
            holder.textContainer.setVisibility(View.GONE);
        }

        // Both tags start hidden so that only the choice check below can show one of them.
        holder.titleTag.setVisibility(View.GONE);
        holder.contentTag.setVisibility(View.GONE);
        if (topic.getChoice() == 1) {
            // A featured topic puts its tag on the title when the title is visible, or when
            // neither block is visible, in which case the title block is forced visible to carry
            // the tag. Only a hidden title with a visible body moves the tag to the body.
            if (holder.titleContainer.getVisibility() == View.VISIBLE || (holder.titleContainer.getVisibility() == View.GONE && holder.textContainer.getVisibility() == View.GONE) ){
                holder.titleTag.setVisibility(View.VISIBLE);
                holder.contentTag.setVisibility(View.GONE);
                // Six leading spaces go on whichever text carries the tag.
                title = "      " + title;
                holder.titleContainer.setVisibility(View.VISIBLE);
            } else if (holder.textContainer.getVisibility() == View.VISIBLE){
                holder.contentTag.setVisibility(View.VISIBLE);
                content = "      " + content;
            }
        }
        // The title never gets a folder link; the body gets one only when a prefix folder was
        // found above.
        setTitleWithFolderLink(title,holder.titleText,null);
        setTitleWithFolderLink(content,holder.contentText,prefixFolder);
    }

    /**
     * 绑定帖子实体
     *
     * @param holder
     * @param topic  帖子
     */
    private void bindTopic(TopicViewHolder holder, final Topic topic) {
        // Both covers start transparent; the same views are later handed to onTopicLongClick and
        // onAttachmentLongClick.
        holder.contentCover.setBackgroundColor(Color.TRANSPARENT);
        holder.attachmentCover.setBackgroundColor(Color.TRANSPARENT);
        //头像
        CommonUtils2.loadImage(context, ImageUrlUtils.getImageUrl(topic.getPhoto(), 120), holder.avatar,
                R.drawable.icon_user_head_portrait);
        //打开用户空间
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onUserClick(topic.getCreate_puid());
            }
        });

        // 用户姓名
        holder.authorName.setText(topic.getCreaterName());
        // Avatar and name both open the creator through onUserClick with the same puid.
        holder.authorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onUserClick(topic.getCreate_puid());
            }
        });

        // Both helpers only hide a view, whatever the topic.
        hideFlower(holder,topic);
        hideDivider(holder, topic);
        bindUnreadTag(holder.unreadTag, topic);
        // 单位
        holder.unitName.setText(topic.getCreaterFacility());
        // The unit text is filled but the view is always hidden.
        holder.unitName.setVisibility(View.GONE);

        // Content runs before images and attachments, and its visibility choices do not depend on
        // them; only the line limits look at media through getTopicType.
        bindContent(holder, topic);
        bindImages(holder, topic);
        bindAttachments(holder, topic);
        bindReply(holder, topic);
        bindActions(holder, topic);

        // Passes only the topic, so the check box asks about topic state and reports changes with
        // a null folder.
        bindCheckBox(holder.selectBox, topic, null);
        bindLabels(holder, topic);
        // In the deleted-topics list type the reason is always shown. Other types show it only
        // when the topic has a non-empty reason.
        if (listType == 2) {
            holder.countView.setVisibility(View.GONE);
            holder.deleteReason.setVisibility(View.VISIBLE);
            holder.deleteReason.setText(topic.getReason() + "");
        } else {
            if (topic == null || TextUtils.isEmpty(topic.getReason())) {
                holder.deleteReason.setVisibility(View.GONE);
            } else {
                holder.deleteReason.setVisibility(View.VISIBLE);
                holder.deleteReason.setText(topic.getReason() + "");
            }
        }

    }

    /**
     * Builds a fresh TagAdapter on each bind and inflates one tab view per label; with no labels
     * the whole tab bar is hidden.
     */
    private void bindLabels(TopicViewHolder holder, Topic topic) {
        if (topic == null) return;
        List<TopicTagsInfo> labels = topic.getLabel();
        if (labels != null && !labels.isEmpty()) {
            holder.tabsView.setVisibility(View.VISIBLE);
            TagAdapter tagAdapter = new TagAdapter(labels) {
                @Override
                public View getView(FlowLayout parent, int position, Object topicTags) {
                    View view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.layout_topic_list_tabs, null);
                    TextView tvTabName = (TextView) view.findViewById(com.elnoren.mobile.R.id.tv_tab_name);
                    // The tag adapter hands items over as Object, so each one is checked before
                    // its name is read.
                    if (topicTags instanceof TopicTagsInfo) {
                        tvTabName.setText(((TopicTagsInfo) topicTags).getName() + "");
                    }
                    return view;
                }
            };
            holder.tagLayout.setAdapter(tagAdapter);
        } else {
            holder.tabsView.setVisibility(View.GONE);
        }

    }

    private void hideFlower(TopicViewHolder holder, final Topic topic) {
        holder.flowerView.setVisibility(View.GONE);
    }

    /**
     * Images from the content take priority. When there are content images, they are shown
     * together with any type-29 attachments. When there are none, the layout appears only if
     * type-29 attachments exist and shows just those. Otherwise the image area is hidden.
     */
    private void bindImages(TopicViewHolder holder, Topic topic) {

        List<TopicImage> topicImages = topic.getContent_imgs();
        List<Attachment> attachmentImages = topic.getAttachment();
        int videoAttachmentIndex = findFirstNonVideoIndex(attachmentImages);
        final ArrayList<Attachment> videoAttachments = filterAttachments(attachmentImages);
        if (topicImages != null && !topicImages.isEmpty()) {
            holder.imageContainer.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.VISIBLE);
            int childCount = topicImages.size();
            if (videoAttachments != null && !videoAttachments.isEmpty()) {
                holder.imageLayout.setItems(topicImages, videoAttachments);
            } else {
                holder.imageLayout.setItems(topicImages, null);
            }
        } else {
            if (attachmentImages != null && !attachmentImages.isEmpty()) {
                if (videoAttachments != null && !videoAttachments.isEmpty()) {
                    holder.imageLayout.setItems(null, videoAttachments);
                    holder.imageContainer.setVisibility(View.VISIBLE);
                    holder.imageLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.imageContainer.setVisibility(View.GONE);
                    holder.imageLayout.setVisibility(View.GONE);
                }
            } else {
                holder.imageContainer.setVisibility(View.GONE);
                holder.imageLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns null for a null or empty list, otherwise a new list holding only type-29
     * attachments, which may be empty; callers therefore test for both null and empty.
     */
    private ArrayList<Attachment> filterAttachments(List<Attachment> attachmentImages) {
        if (attachmentImages == null || attachmentImages.isEmpty()) {
            return null;
        }
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (int i = 0; i < attachmentImages.size(); i++) {
            Attachment attachment = attachmentImages.get(i);
            if (attachment.getAttachmentType() == 29) {
                attachments.add(attachment);
            }
        }
        return attachments;
    }

    public void setListType(int type) {
        listType = type;
    }

    /**
     * 查找第一个类型不为29的附件下标；没有时，附件多于6个返回6，否则返回-1
     */
    private int findFirstNonVideoIndex(List<Attachment> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < attachments.size(); i++) {
            Attachment attachment = attachments.get(i);
            if (attachment.getAttachmentType() != 29) {
                return i;
            }
        }
        // Reached only when every attachment is type 29. For example, eight such attachments give
        // 6 and three give -1, so the attachment strip is hidden and those items appear only in
        // the image layout.
        int maxItemCount = 6;
        return attachments.size() > maxItemCount ? maxItemCount : -1;
    }

    public ArrayList<TopicFolder> getFolders() {
        return folders;
    }

    public ArrayList<Topic> getTopics() {
        return topics;
    }

    public boolean isChoiceMode() {
        return choiceMode;
    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    /**
     * Only replaces the held list; rows still come from items.
     */
    public void setTopics(ArrayList<Topic> topics) {
        this.topics = topics;
    }

    /**
     * The list is kept by reference, so later changes made by the caller show up at the next
     * getCount or getView call.
     */
    public void setItems(List<Parcelable> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list means zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list throw from the list itself; ListView only asks for positions
        // below getCount.
        return items == null ? null : items.get(position);
    }

    public void setFolders(ArrayList<TopicFolder> folders) {
        this.folders = folders;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        // Decides the row kind purely by the item's runtime type.
        if (item != null && item instanceof TopicFolder) {
            // A recycled view is reused only when it is already a folder row; anything else is
            // replaced by a freshly inflated folder layout.
            if (convertView == null || !(convertView instanceof TopicFolderListItem)) {
                convertView = (TopicFolderListItem) inflater.inflate(com.elnoren.mobile.R.layout.item_topic_folder, null);
            }
            // A new holder is built on every bind, and its views are looked up again from the row.
            final FolderViewHolder holder = new FolderViewHolder(convertView);
            final TopicFolder folder = (TopicFolder) item;
            // Choice mode swaps the bottom divider for the second divider; the first divider stays
            // hidden in both modes.
            if (isChoiceMode()) {
                holder.bottomDivider.setVisibility(View.GONE);
                holder.dividerView.setVisibility(View.GONE);
                holder.dividerView2.setVisibility(View.VISIBLE);
            } else {
                holder.bottomDivider.setVisibility(View.VISIBLE);
                holder.dividerView.setVisibility(View.GONE);
            }
            // 分组名称
            holder.nameText.setText(folder.getName());
            holder.rootView.setTag(holder);
            holder.mainView.setTag(holder);
            holder.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flipping the check box here fires the listener set by bindCheckBox below,
                    // which reports the change through onTopicChecked; a disabled box has no
                    // listener, so the flip is not reported.
                    if (isChoiceMode()) {
                        boolean checked = actionListener.isFolderChecked(folder);
                        holder.selectBox.setChecked(!checked);
                    } else {
                        actionListener.onFolderClick(folder, view);
                    }
                }
            });
            // The long-press helper reads adapter.actionListener when pressed, so a listener
            // replaced later is still used.
            holder.mainView.setOnLongClickListener(new FolderLongClickListener(TopicListAdapter.this, folder));
            holder.redTag.setVisibility(View.GONE);
            if (actionListener != null) {
                actionListener.isInDeptGroup();
            }
            // The red tag and count are always hidden for folders.
            holder.countText.setVisibility(View.GONE);

            // Passes only the folder, so checked state comes from isTopicInFolder and
            // isFolderChecked for that folder.
            bindCheckBox(holder.selectBox, null, folder);
        } else if (item != null && item instanceof Topic) {
            // Topic rows are always inflated anew, never taken from convertView. The layout's root
            // must be a TopicRootItemView for the cast below.
            convertView = inflater.inflate(com.elnoren.mobile.R.layout.item_root_topic, null);
            final TopicViewHolder topicHolder = new TopicViewHolder(convertView);
            TopicRootItemView topicRootItemView = (TopicRootItemView) convertView;
            topicRootItemView.setChoiceModel(choiceMode);
            final Topic topic = (Topic) item;
            // In choice mode the topic row shows the divider view and hides the bottom divider;
            // outside it, only the bottom divider shows.
            if (isChoiceMode()) {
                topicHolder.dividerView.setVisibility(View.VISIBLE);
                topicHolder.divider.setVisibility(View.GONE);
                topicHolder.bottomDivider.setVisibility(View.GONE);
            } else {
                topicHolder.divider.setVisibility(View.GONE);
                topicHolder.dividerView.setVisibility(View.GONE);
                topicHolder.bottomDivider.setVisibility(View.VISIBLE);
            }

            bindTopic(topicHolder, topic);

            // Outside choice mode a tap opens the topic menu, with fromReply false and the tapped
            // view.
            topicHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isChoiceMode()) {
                        boolean checked = actionListener.isTopicChecked(topic);
                        topicHolder.selectBox.setChecked(!checked);
                    } else {
                        actionListener.onTopicMenuClick(topic, false, view);
                    }
                }
            });
            // itemView is the same view as rootView. The covers are passed so the listener can
            // mark the row or its attachments.
            topicHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return actionListener.onTopicLongClick(topicHolder.itemView, topicHolder.selectCover,
                            topicHolder.attachmentCover, topic);
                }
            });
            topicHolder.imageLayout.setType(listType);
            // A long press on any image or video item behaves like a long press on the whole row.
            topicHolder.imageLayout.setOnOperateItemCallbacks(new DynamicItemImageAndVideoLayout.OnOperateItemCallbacks() {
                @Override
                public boolean onOperate(Attachment attachment, View view) {
                    return actionListener.onTopicLongClick(topicHolder.itemView, topicHolder.selectCover,
                            topicHolder.attachmentCover, topic);
                }
            });
        }

        // For an item that is neither a folder nor a topic, the given convertView is returned
        // unchanged.
        return convertView;
    }

    private void bindCheckBox(CheckBox checkBox, final Topic topic, final TopicFolder folder) {
        // The old listener is dropped first so that setting the checked state below does not
        // report a change from an earlier binding.
        checkBox.setOnCheckedChangeListener(null);
        final boolean managerMode = isChoiceMode();
        if (managerMode) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        // Exactly one of topic or folder is non-null, and isTopicInFolder is asked with the other
        // argument null.
        boolean topicInFolder = false;
        if (topic != null && topic instanceof Topic) {
            topicInFolder = actionListener.isTopicInFolder(topic, null);
        } else if (folder != null && folder instanceof TopicFolder) {
            topicInFolder = actionListener.isTopicInFolder((Topic) null, folder);
        }
        // Being in a folder forces the box checked, whatever isTopicChecked or isFolderChecked
        // would say.
        if (topicInFolder) {
            checkBox.setChecked(true);
        } else {
            boolean checked = false;
            if (topic != null && topic instanceof Topic) {
                checked = actionListener.isTopicChecked(topic);
            } else if (folder != null && folder instanceof TopicFolder) {
                checked = actionListener.isFolderChecked(folder);
            }
            checkBox.setChecked(checked);
        }
        // Enabled boxes get the normal drawable and a listener that reports with both arguments,
        // one of them null. Disabled boxes keep no listener because it was cleared at the top.
        if (checkBox.isEnabled()) {
            checkBox.setButtonDrawable(R.drawable.checkbox_group_member);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (actionListener != null) {
                        actionListener.onTopicChecked(topic, folder, isChecked);
                    }
                }
            });
        } else {
            checkBox.setButtonDrawable(com.elnoren.mobile.R.drawable.checkbox_unnable);
        }
    }

    /**
     * With no attachments the strip is hidden and no long-click handler is set.
     */
    private void bindAttachments(final TopicViewHolder holder, final Topic topic) {
        if (topic.getAttachment() == null || topic.getAttachment().isEmpty()) {
            holder.attachmentLayout.setVisibility(View.GONE);
            return;
        }

        // A long press returns true, consuming the press, only when a listener is set.
        holder.attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(boolean isFailed, final AttachmentView attachmentView) {
                if (actionListener != null) {
                    actionListener.onAttachmentLongClick(holder.attachmentLayout, holder.attachmentCover, topic,
                            attachmentView.getAttachment());
                    return true;
                }
                return false;
            }
        });

        List<Attachment> attachments = topic.getAttachment();
        // The index is where the strip starts listing non-type-29 items. For example, types [29,
        // 29, 5] give 2 and the strip is shown; three type-29 items give -1 and the strip is
        // hidden.
        int videoAttachmentIndex = findFirstNonVideoIndex(attachments);
        if (videoAttachmentIndex != -1) {
            holder.attachmentLayout.setVisibility(View.VISIBLE);
            holder.attachmentLayout.setAttachmentList(attachments, videoAttachmentIndex);
        } else {
            holder.attachmentLayout.setVisibility(View.GONE);
        }

        // For clickable topics each attachment view loses its operation callback.
        for (int i = 0; i < holder.attachmentLayout.getAttachmentListSize(); i++) {
            AttachmentView attachmentView = holder.attachmentLayout.getAttachmentView(i);
            if (attachmentView != null && topic.isClickable()) {
                attachmentView.setOperationCallback(null);
            }
        }
    }

    private void bindReply(TopicViewHolder holder, final Topic topic) {
        final LastReply lastReply = topic.getLastReply();
        // A reply with uid 0 counts as no reply.
        if (lastReply == null || lastReply.getUid() == 0) {
            holder.replyContainer.setVisibility(View.GONE);
        } else {
            // Falls back from name to nick and then to an empty string, then appends a full-width
            // colon, so a nameless replier shows just the colon.
            String replyer = lastReply.getName();
            if (StringUtils3.isEmpty(replyer)) {
                replyer = lastReply.getNick();
            }
            if (replyer == null) {
                replyer = "";
            }
            replyer += "：";

            holder.replierName.setText(replyer);
            holder.replierName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onUserClick(lastReply.getPuid() + "");
                }
            });
            String replyText = "";
            if (lastReply.getContent() != null) {
                replyText = lastReply.getContent();
            }
            // Emoji codes become spans; if the result is null or blank the raw text is shown
            // instead.
            Spannable spanText = SmileUtils.getSmiledText(context, replyText, true);
            if (spanText == null || StringUtils3.isBlank(spanText + "")) {
                holder.replyText.setText(replyText);
            } else {
                holder.replyText.setText(spanText);
            }
            holder.rootView.setTag(holder);
            holder.replyText.setTag(holder);

            holder.replyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the reply text opens the topic, while tapping elsewhere in the reply
                    // block calls onLastReplyClick.
                    actionListener.onTopicClick(topic, false);
                }
            });
            holder.replyContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onLastReplyClick(topic);
                }
            });
            holder.replyContainer.setVisibility(View.VISIBLE);
        }
    }

    private void bindActions(TopicViewHolder holder, final Topic topic) {
        long ctime = topic.getCreate_time();
        // A creation time of zero or less hides the time label.
        if (ctime > 0) {
            holder.publishTime.setText(((TimeFormatter2) null).format(ctime));
            holder.publishTime.setVisibility(View.VISIBLE);
        } else {
            holder.publishTime.setVisibility(View.GONE);
        }

        // In choice mode the share area toggles selection like a row tap does; otherwise it shares
        // the topic.
        holder.shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChoiceMode()) {
                    boolean checked = actionListener.isTopicChecked(topic);
                    holder.selectBox.setChecked(!checked);
                } else {
                    actionListener.onShareClick(topic);
                }
            }
        });
        holder.shareButton.setText(com.elnoren.mobile.R.string.topic_share);

        // The like button always shows the fixed label and icon, without a count or a liked state.
        holder.praiseButton.setText(com.elnoren.mobile.R.string.topic_like);
        holder.praiseButton.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.dynamic_prise, 0, 0, 0);
        holder.praiseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onPraiseClick(topic);
            }
        });
        holder.replyButton.setText(context.getString(com.elnoren.mobile.R.string.topic_review));
        holder.replyButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onReplyClick(topic);
            }
        });
    }

    /**
     * Wraps the topic as forwarding source type 1 and hands it to AttachmentConverter.
     */
    private void openTopicSource(Topic topic) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(1);
        sourceData.setTopic(topic);
        AttachmentConverter.forward(context, sourceData);
    }

    /**
     * Returns 1 for a non-empty title and body with no attachments or images, 2 when any
     * attachment or image exists, and 0 otherwise. For example, a title-only topic with no media
     * gives 0.
     */
    private int getTopicType(Topic topic) {
        int type = 0;// 0:其他;1:标题+正文，无附件无图片;2:有附件或图片;

        if (topic != null) {
            List<Attachment> attachments;
            List<TopicImage> images;
            // Null lists are treated as empty so the checks below need no null tests.
            attachments = topic.getAttachment() == null
                    ? (new ArrayList<Attachment>()) : topic.getAttachment();
            images = topic.getContent_imgs() == null
                    ? (new ArrayList<TopicImage>()) : topic.getContent_imgs();
            if (!TextUtils.isEmpty(topic.getTitle()) && !TextUtils.isEmpty(topic.getContent())
                    && attachments.isEmpty() && images.isEmpty()) {
                type = 1;
            } else if (!attachments.isEmpty() || !images.isEmpty()) {
                type = 2;
            } else {
                type = 0;
            }
        }

        return type;
    }

    private void hideDivider(TopicViewHolder holder, Topic topic) {
        holder.attentionButton.setVisibility(View.GONE);
    }

    private void bindUnreadTag(ImageView unreadTag, Topic topic) {
        // A value of 1 shows the unread tag; any other value hides it.
        if (topic.getAlreadlyRead() == 1) {
            unreadTag.setVisibility(View.VISIBLE);
        } else {
            unreadTag.setVisibility(View.GONE);
        }
    }

    /**
     * 去掉多行空行
     *
     * @param sour 需要去掉空行的文字
     */
    private String trimBlankLines(String sour) {
        // Removes empty lines and keeps lines with only spaces. For example, "a\n\nb\n" splits
        // into ["a", "", "b"], builds "\na\nb", and returns "a\nb".
        if (TextUtils.isEmpty(sour)) {
            return "";
        }
        if (sour.contains("\n")) {
            String result = "";
            String[] sours = sour.split("\n");
            for (int i = 0; i < sours.length; i++) {
                if (!TextUtils.isEmpty(sours[i])) {
                    result += "\n" + sours[i];
                }
            }
            if (!TextUtils.isEmpty(result)) {
                // Drops the leading newline added before the first kept line.
                return result.substring(1, result.length());
            }
            return result;
        }
        return sour;
    }

    /**
     * With no usable folder the text is shown as given; with one, a clickable span covers the first
     * occurrence of the folder name.
     */
    private void setTitleWithFolderLink(String originText, TextView textView,PrefixItem.PrefixFolder prefixFolder) {
        // A null or empty text becomes "", so indexOf below never meets null.
        originText = StringUtils3.isEmpty(originText) ? "" : originText;
        try {
            if (prefixFolder == null || StringUtils3.isBlank(prefixFolder.folderName)) {
                textView.setText(originText);
            } else {
                int startIndex = originText.indexOf(prefixFolder.folderName);
                // If the folder name is not found, the TextView keeps whatever text it already
                // had; in bindContent that is the trimmed body set earlier.
                if (startIndex < 0) return;
                SpannableString ss = new SpannableString(originText);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Opens the folder's topics using the circle id, the folder id narrowed to
                        // int, the name, and the course class supplied by the listener.
                        GroupUtils.openTopicInFolder(context, prefixFolder.circleId, (int) prefixFolder.folderId, prefixFolder.folderName,actionListener.getCourseClass());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // 去掉下划线
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#0099FF"));
                    }
                };
                // The span runs from the first match to the end of the name, so with the prefix at
                // the front of "Math notes" the span covers indices 0 to 4 for the name "Math".
                ss.setSpan(clickableSpan, startIndex, prefixFolder.folderName.length() + startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // LinkMovementMethod is what delivers taps on a ClickableSpan to its onClick.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                // The spannable is set directly, so the span on ss is part of what is shown.
                textView.setText(ss);
            }
        } catch (Exception e) {
            // Any failure while building the link is only printed, and the view keeps its previous
            // text.
            e.printStackTrace();
        }

    }

    // 设置事件处理
    public void setEventHandler(AttachmentManager handler) {
        eventHandler = handler;
    }

    // 设置事件监听器
    public void setActionListener(OnTopicActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void addHeaderView(View view) {
        this.headerViews.add(view);
    }

    public List<View> getHeaderViews() {
        return headerViews;
    }

    // 帖子列表项
    public static class TopicViewHolder extends RecyclerView.ViewHolder {
        public View rootView;  // 根视图
        public CircleImageView avatar;  // 作者头像
        public TextView authorName;  // 作者姓名
        public StatisUserDataView flowerView;  // 微社区用户数据统计容器
        public Button attentionButton;  // 关注按钮
        public TextView unitName;  // 所属单位
        public View titleContainer;  // 标题容器
        public TextView titleText;  // 标题正文
        public TextView titleTag;  //精选标签
        public View textContainer;  // 文本容器
        public TextView contentText;  // 文本材料
        public TextView contentTag;//精选标签
        public View imageContainer;  // 图片容器
        public DynamicItemImageAndVideoLayout imageLayout;  // 图片容器
        public AttachmentViewLayout attachmentLayout;  // 附件容器
        public View replyContainer;  // 最近回复容器
        public TextView replierName;  // 最近回复姓名
        public TextView replyText;  // 最近回复内容
        public TextView publishTime;  // 发布时间
        public TextView shareButton;  // 分享按钮
        public TextView praiseButton;  // 赞(星)按钮
        public TextView replyButton;  // 回复按鈕
        public View contentCover;  // 内容覆盖层
        public View attachmentCover;  // 附件覆盖层
        public ImageView unreadTag;  // 未读标签
        public FrameLayout praiseContainer;  // 赞容器
        public FrameLayout shareContainer;  // 分享容器
        public FrameLayout replyButtonContainer;  // 回复容器
        public View divider;  // 顶分隔线
        public View bottomDivider;  // 底分隔线
        /**
         * The divider shown only in choice mode.
         */
        public View dividerView;
        /**
         * Passed to onTopicLongClick as the selection cover.
         */
        public View selectCover;
        public CheckBox selectBox;  // 多选框
        public View tabsView;//标签栏
        public TagFlowLayout tagLayout;  // flow层
        public TextView deleteReason;//删除原因
        public View countView;   //阅读数

        public TopicViewHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;
            avatar = (CircleImageView) rootView.findViewById(com.elnoren.mobile.R.id.iv_avatar);
            authorName = (TextView) rootView.findViewById(com.elnoren.mobile.R.id.tv_author);
            flowerView = (StatisUserDataView) rootView.findViewById(com.elnoren.mobile.R.id.flower);
            attentionButton = (Button) rootView.findViewById(com.elnoren.mobile.R.id.btn_attention);
            unitName = (TextView) rootView.findViewById(com.elnoren.mobile.R.id.tv_unit);
            titleContainer = rootView.findViewById(com.elnoren.ocr.R.id.title);
            titleText = (TextView) rootView.findViewById(com.elnoren.mobile.R.id.tv_title);
            titleTag = (TextView) rootView.findViewById(com.elnoren.mobile.R.id.tv_title_tag);
            textContainer = rootView.findViewById(com.elnoren.ocr.R.id.text);
            contentText = (TextView) rootView.findViewById(R.id.tv_text);
            contentTag = (TextView) rootView.findViewById(com.elnoren.mobile.R.id.tv_text_tag);
            imageContainer = rootView.findViewById(com.elnoren.ocr.R.id.image);
            imageLayout = (DynamicItemImageAndVideoLayout) rootView.findViewById(com.elnoren.mobile.R.id.vg_images);
            attachmentLayout = (AttachmentViewLayout) rootView.findViewById(com.elnoren.mobile.R.id.attachment);
            replyContainer = rootView.findViewById(com.elnoren.mobile.R.id.reply);
            replierName = (TextView) rootView.findViewById(com.elnoren.mobile.R.id.tv_replier);
            replyText = (TextView) rootView.findViewById(com.elnoren.mobile.R.id.tv_reply_text);
            publishTime = (TextView) rootView.findViewById(com.elnoren.mobile.R.id.tv_publish_time);
            shareButton = (TextView) rootView.findViewById(com.elnoren.mobile.R.id.btn_share);
            praiseButton = (TextView) rootView.findViewById(com.elnoren.mobile.R.id.btn_praise);
            replyButton = (TextView) rootView.findViewById(com.elnoren.mobile.R.id.btn_reply);
            contentCover = rootView.findViewById(com.elnoren.mobile.R.id.content_cover);
            attachmentCover = rootView.findViewById(com.elnoren.mobile.R.id.attachment_cover);
            unreadTag = (ImageView) rootView.findViewById(com.elnoren.mobile.R.id.ivUnreadTag);
            praiseContainer = (FrameLayout) rootView.findViewById(com.elnoren.mobile.R.id.flPraise);
            shareContainer = (FrameLayout) rootView.findViewById(com.elnoren.mobile.R.id.flShare);
            replyButtonContainer = (FrameLayout) rootView.findViewById(com.elnoren.mobile.R.id.flReply);
            divider = rootView.findViewById(com.elnoren.mobile.R.id.dliver);
            bottomDivider = rootView.findViewById(com.elnoren.mobile.R.id.bottom_dliver);
            dividerView = rootView.findViewById(com.elnoren.mobile.R.id.view_deliver);
            selectCover = rootView.findViewById(com.elnoren.mobile.R.id.view_cover);
            selectBox = (CheckBox) rootView.findViewById(com.elnoren.mobile.R.id.cb_selector);
            tabsView = rootView.findViewById(com.elnoren.mobile.R.id.ll_tabs_view);
            tagLayout = (TagFlowLayout) rootView.findViewById(com.elnoren.mobile.R.id.id_flowlayout_tags);
            deleteReason = (TextView) rootView.findViewById(com.elnoren.mobile.R.id.tv_delete_reason);
            countView = rootView.findViewById(com.elnoren.mobile.R.id.count);
        }
    }

    // 分组列表项
    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public View rootView;  // 根视图
        public View mainView;  // 主视图
        public TextView nameText;  // 分组名称
        public View coverView;  // 覆盖层
        public ImageView redTag;  // 未读标签

        public View dividerView;
        public View dividerView2;
        public View bottomDivider;  // 底分隔线
        public TextView moveButton;  // 移动按钮
        public TextView deleteButton;  // 删除按钮
        public TextView updateButton;  // 编辑按钮
        public TextView countText;  // 个数
        public CheckBox selectBox;
        public ImageView iconView;

        public FolderViewHolder(View convertView) {
            super(convertView);
            this.rootView = convertView;
            nameText = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_name);
            coverView = convertView.findViewById(com.elnoren.mobile.R.id.cover);
            redTag = (ImageView) convertView.findViewById(com.elnoren.mobile.R.id.ivRedTag);
            dividerView = convertView.findViewById(com.elnoren.mobile.R.id.view_deliver);
            dividerView2 = convertView.findViewById(com.elnoren.mobile.R.id.view_deliver2);
            bottomDivider = convertView.findViewById(com.elnoren.mobile.R.id.bottom_dliver);
            moveButton = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_topicfolder_move);
            deleteButton = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_topicfolder_delete);
            updateButton = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_topicfolder_updata);
            // The mainView lookup is cast to LinearLayout, so the layout's mainView must be one.
            mainView = (LinearLayout) convertView.findViewById(com.elnoren.mobile.R.id.mainView);
            countText = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_group_count);
            selectBox = (CheckBox) convertView.findViewById(com.elnoren.mobile.R.id.cb_selector);
            iconView = (ImageView) convertView.findViewById(com.elnoren.mobile.R.id.iv_icon);
        }
    }

    /**
     * 事件监听回调接口
     */
    public interface OnTopicActionListener {
        void onTopicClick(Topic topic, boolean fromReply);

        void onTopicMenuClick(Topic topic, boolean fromReply, View v);

        void onUserClick(String puid);

        void onPraiseClick(Topic topic);

        void onReplyClick(Topic topic);

        UserFlower getTopicFlower(Topic topic);

        void onShareClick(Topic topic);

        void onAttachmentLongClick(View view, View attachmentCover, Topic topic, Attachment attachment);

        /**
         * The result is returned as-is from the row and media long-press handlers, so true
         * consumes the press.
         */
        boolean onTopicLongClick(View topicView, View selectCover, View attachmentCover, Topic topic);

        void onLastReplyClick(Topic topic);

        boolean onFolderLongClick(View v, TopicFolder folder);

        void onFolderMoveClick(TopicFolder folder);

        void onFolderDeleteClick(TopicFolder folder);

        void onFolderUpdateClick(TopicFolder folder);

        void onFolderClick(TopicFolder folder, View v);

        boolean isTopicChecked(Topic topic);

        /**
         * Called from bindCheckBox with exactly one non-null argument; true forces the box
         * checked.
         */
        boolean isTopicInFolder(Topic topic, TopicFolder folder);

        boolean isFolderChecked(TopicFolder folder);

        /**
         * Receives either a topic or a folder, with the other one null, and the new checked state.
         */
        void onTopicChecked(Topic topic, TopicFolder folder, boolean isChecked);

        boolean isInDeptGroup();

        boolean isManageMode();

        void onTopicMoreClick(Topic topic);

        boolean isDeletable();
        /**
         * Read only when a folder link inside a body is tapped.
         */
        CourseGroupClassItem getCourseClass();
    }
}
