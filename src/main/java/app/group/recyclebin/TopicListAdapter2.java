/*
 * Binds a list of Topic objects into recycled topic rows for an AdapterView. Taps, long presses
 * and check changes go to a TopicActionListener, which must be set before rows bind; the folder
 * link is the exception and opens its folder through GroupUtils. getView inflates or reuses a row
 * and keeps its TopicViewHolder in the view tag. bindAuthor then runs the section binders over
 * that holder, so each section is rebound from the current topic whenever a row is recycled.
 * choiceMode swaps the dividers, shows the checkboxes and turns row and share taps into selection
 * toggles. viewType decides whether the delete reason or the folder label can appear, and checked
 * state is read from the listener during binding.
 */
package app.group.recyclebin;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.widget.TopicRootItemView;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.gartetor.R;
import com.gartetor.widget.CircleImageView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import app.image3.ImageUrlUtils;
import app.contacts.ContactManager2;
import app.attachment.convert.format.CountFormatter;
import app.group.listing.GroupUtils;
import app.image3.TimeFormatter2;
import app.startup.api.AttachmentConverter;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.ArrayList;
import java.util.List;

public class TopicListAdapter2 extends BaseAdapter {
    public Context                      context;
    public LayoutInflater               inflater;
    /**
     * Holds the list passed to the constructor by reference, so the caller's later edits show
     * after the adapter is notified. A null list makes getCount return 0 and getItem return null.
     */
    public List<Topic>                  topics = new ArrayList<Topic>();
    public TopicActionListener          listener;
    public ContactManager2        dataHelper;
    /**
     * Only filled by addExtraView and returned by getExtraViews; the binding code never reads it.
     */
    public List<View>                   extraViews = new ArrayList<View>();
    /**
     * Passed to imagesLayout.setType on every bind. Values 2 and 3 allow the delete reason and
     * hide countView, and values 0 and 1 allow the folder label.
     */
    public int                          viewType;
    /**
     * Read during binding for dividers and checkbox visibility. It is also read inside the click
     * handlers at tap time, so those handlers follow the current mode even before the row is
     * rebound.
     */
    public boolean choiceMode;
    /**
     * Exposed only through its getter and setter; the setter replaces the list reference rather
     * than copying items.
     */
    public ArrayList<Topic> selectedTopics = new ArrayList<>();

    /**
     * Row callbacks. Binding itself calls isTopicChecked without a null check, so setListener must
     * be called before the first getView; the folder link also asks it for the class item.
     */
    public interface TopicActionListener {
        void onTopicMenuClick(Topic topic);

        boolean onTopicLongClick(View itemView, View viewCover, View attachmentCover, Topic topic);

        void onAttachmentLongClick(View itemView, View attachmentCover, Topic topic, Attachment attachment);

        void onTopicClick(Topic topic, boolean showFloatContainer, View v);

        void onReplyClick(Topic topic);

        void onPraiseClick(Topic topic);

        boolean isMultiSelectEnabled();

        void onShareClick(Topic topic);

        void onUserClick(String puid);

        void onLastReplyClick(Topic topic, boolean fromReply);

        void onReplyLayoutClick(Topic topic);

        void onFolderClick(Topic topic);

        CourseGroupClassItem getGroupClassItem();

        boolean isSelectionMode();

        boolean isAllSelected();

        /**
         * The row and share click handlers set the checkbox to the negation of this return value.
         */
        boolean toggleTopicSelection(Topic topic);

        boolean isTopicChecked(Topic topic);

        /**
         * Called only from the listener that bindCheckBox attaches after setting the bound state,
         * so binding a row does not trigger it.
         */
        void onCheckChanged(Topic topic, boolean checked);
    }

    public boolean isChoiceMode() {
        return choiceMode;
    }

    /**
     * Does not refresh rows by itself; the adapter must be notified so getView reapplies dividers
     * and checkbox visibility.
     */
    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }



    public ArrayList<Topic> getSelectedTopics() {
        return selectedTopics;
    }

    public void setSelectedTopics(ArrayList<Topic> selectedTopics) {
        this.selectedTopics = selectedTopics;
    }

    /**
     * Keeps the given list without copying it, and builds the inflater from the same context later
     * used for strings, image loading and tag views.
     */
    public TopicListAdapter2(Context context, List<Topic> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.topics = list;
        dataHelper = ContactManager2.getInstance(context);
    }

    public void setViewType(int type) {
        viewType = type;
    }

    public void setListener(TopicActionListener l) {
        listener = l;
    }

    public void addExtraView(View v) {
        extraViews.add(v);

    }

    public List<View> getExtraViews() {
        return extraViews;
    }

    @Override
    public int getCount() {
        return topics == null ? 0 : topics.size();
    }

    @Override
    public Object getItem(int pos) {
        return topics == null ? null : topics.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids shift when topics are inserted or removed.
        return pos;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Only Topic items are bound. For a null item the incoming view is returned unchanged, and
        // it may be null.
        Object o = getItem(position);
        TopicViewHolder holder;

        if (o != null && o instanceof Topic) {
            // A new row is inflated without a parent and its holder is cached in the tag. A
            // recycled row reuses that holder, which assumes every view handed back was created
            // here.
            if (view == null) {
                view = inflater.inflate(com.elnoren.mobile.R.layout.item_root_topic, null);
                holder = new TopicViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (TopicViewHolder) view.getTag();
            }
            ((TopicRootItemView) view).setChoiceModel(choiceMode);
            final Topic topic = (Topic) o;
            // Choice mode shows only viewDivider and normal mode shows only bottomDivider; divider
            // is hidden in both modes.
            if (isChoiceMode()) {
                holder.viewDivider.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.GONE);
                holder.bottomDivider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.GONE);
                holder.viewDivider.setVisibility(View.GONE);
                holder.bottomDivider.setVisibility(View.VISIBLE);
            }
            // Despite its name, bindAuthor drives the whole per-row binding, not only the author
            // area.
            bindAuthor(holder, topic);
            holder.rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // In choice mode a row tap toggles selection through the listener instead of
                    // opening the topic.
                    if (isChoiceMode()) {
                        boolean isTopicSelected = listener.toggleTopicSelection(topic);
                        holder.selectCheckBox.setChecked(!isTopicSelected);
                    } else {
                        listener.onTopicClick(topic, false, view);
                    }
                }
            });

            // Passes the holder's item view and both cover views so the listener can act on them;
            // its return value decides whether the press is consumed.
            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return listener.onTopicLongClick(holder.itemView, holder.viewCover, holder.attachmentCover, topic);
                }
            });
            // The image grid gets the adapter-wide viewType on every bind.
            holder.imagesLayout.setType(viewType);
            // Operation callbacks from the image grid are routed to the same long-press handler as
            // the row itself.
            holder.imagesLayout.setOnOperateItemCallbacks(new DynamicItemImageAndVideoLayout.OnOperateItemCallbacks() {
                @Override
                public boolean onOperate(Attachment attachment, View v) {
                    return listener.onTopicLongClick(holder.itemView, holder.viewCover, holder.attachmentCover, topic);
                }
            });
        }
        return view;
    }

    /**
     * Binds the publish time and the share, praise and reply controls. The time is shown only when
     * create_time is above 0. Share follows the same choice-mode switch as a row tap, while praise
     * and reply always go straight to the listener.
     */
    private void bindActions(TopicViewHolder holder, final Topic topic) {
        long time = topic.getCreate_time();
        if (time > 0) {
            holder.publishTime.setText(TimeFormatter2.formatTime(time));
            holder.publishTime.setVisibility(View.VISIBLE);
        } else {
            holder.publishTime.setVisibility(View.GONE);
        }
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isChoiceMode()) {
                    boolean isTopicSelected = listener.toggleTopicSelection(topic);
                    holder.selectCheckBox.setChecked(!isTopicSelected);
                } else {
                    listener.onShareClick(topic);
                }
            }
        });
        holder.shareButton.setText(com.elnoren.mobile.R.string.topic_share);
        holder.praiseButton.setText(com.elnoren.mobile.R.string.topic_like);
        holder.praiseButton.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.dynamic_prise, 0, 0, 0);
        // A positive praise count replaces the like label with the text from CountFormatter; zero
        // or a negative count keeps the label.
        if (topic.getPraise_count() <= 0) {
            holder.praiseButton.setText(com.elnoren.mobile.R.string.topic_like);
        } else {
            String praiseCount = CountFormatter.format(topic.getPraise_count());
            holder.praiseButton.setText(praiseCount);
        }

        // An isPraise of 0 selects the plain icon, and any other value selects the praised icon.
        if (topic.getIsPraise() == 0) {
            holder.praiseButton.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.dynamic_prise, 0, 0, 0);
        } else {
            holder.praiseButton.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.dynamic_prised, 0, 0, 0);
        }
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onPraiseClick(topic);
            }
        });
        holder.replyButton.setText(context.getString(com.elnoren.mobile.R.string.topic_review));
        holder.replyLayout2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onReplyClick(topic);
            }
        });
    }

    /**
     * Resets both cover views to transparent, because a recycled row may still carry another
     * colour. It then loads the avatar and name and calls the remaining binders, so each section
     * is rebound from this topic.
     */
    private void bindAuthor(TopicViewHolder holder, final Topic topic) {
        holder.contentCover.setBackgroundColor(Color.TRANSPARENT);
        holder.attachmentCover.setBackgroundColor(Color.TRANSPARENT);
        // The photo URL is resized to 120 through ImageUrlUtils before loading, with the default
        // head portrait as the placeholder.
        CommonUtils2.loadImage(context, ImageUrlUtils.resizeUrl(topic.getPhoto(), 120), holder.avatar, R.drawable.icon_user_head_portrait);
        holder.avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onUserClick(topic.getCreate_puid());
            }
        });
        holder.authorName.setText(topic.getCreaterName());
        holder.authorName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onUserClick(topic.getCreate_puid());
            }
        });
        hideFlowerView(holder, topic);
        hideAttentionButton(holder, topic);
        updateUnreadTag(holder.unreadTag, topic);
        holder.unitName.setText(topic.getCreaterFacility());
        holder.unitName.setVisibility(View.GONE);
        bindTopicText(holder, topic);
        bindImagesAndAttachments(holder, topic);
        bindAttachmentList(holder, topic);
        bindLastReply(holder, topic);
        bindActions(holder, topic);
        bindCheckBox(holder.selectCheckBox, topic);
        bindLabels(holder, topic);
        // With viewType 2 or 3, countView is hidden and the delete reason appears only when the
        // topic has one. Any other viewType hides the reason.
        if (viewType != 2 && viewType != 3) {
            holder.deleteReason.setVisibility(View.GONE);
        } else {
            holder.countView.setVisibility(View.GONE);
            if (topic != null && !TextUtils.isEmpty(topic.getReason())) {
                holder.deleteReason.setVisibility(View.VISIBLE);
                holder.deleteReason.setText("" + topic.getReason());
            } else {
                holder.deleteReason.setVisibility(View.GONE);
            }
        }
        // The folder label needs viewType 0 or 1, a folder UUID and a non-empty folder name. For
        // example, the name "Weekly reading notes" (20 characters) shows as "Weekly rea...".
        if ((viewType != 0 && viewType != 1) || TextUtils.isEmpty(topic.getFolderUUID())) {
            holder.folderDesc.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(topic.getFolderName())) {
            holder.folderDesc.setVisibility(View.VISIBLE);
            holder.folderDesc.setText(ellipsizeText(topic.getFolderName()));
        } else {
            holder.folderDesc.setVisibility(View.GONE);
        }
        // This listener is attached even when the label is hidden, and it checks the listener for
        // null.
        holder.folderDesc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFolderClick(topic);
                }
            }
        });
    }

    /**
     * Shows the topic's labels as tags and hides tabsView when there are none; a null topic leaves
     * both views as they were. A new TagAdapter is built on every bind and each tag view is
     * inflated fresh.
     */
    private void bindLabels(final TopicViewHolder holder, final Topic topic) {
        if(topic!=null){
            List labels = topic.getLabel();
            if(labels==null || labels.isEmpty()){
                holder.tabsView.setVisibility(View.GONE);
            }else {
                holder.tabsView.setVisibility(View.VISIBLE);
                TagAdapter tagAdapter = new TagAdapter(labels) {
                    @Override
                    public View getView(FlowLayout parent, int position, Object topicTagsInfo) {
                        View convertView = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.layout_topic_list_tabs,null);
                        TextView tabsName = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_tab_name);
                        // Items that are not TopicTagsInfo keep the layout's own text. Appending
                        // "" turns a null name into the text "null".
                        if(topicTagsInfo instanceof TopicTagsInfo) {
                            tabsName.setText(((TopicTagsInfo) topicTagsInfo).getName()+"");
                        }
                        return convertView;
                    }
                };
                holder.tagsLayout.setAdapter(tagAdapter);
            }

        }
    }

    private void hideFlowerView(TopicViewHolder holder, Topic topic) {
        holder.flowerView.setVisibility(View.GONE);
    }

    private void hideAttentionButton(TopicViewHolder holder, Topic topic) {
        holder.attentionButton.setVisibility(View.GONE);
    }

    private void updateUnreadTag(ImageView unreadTag, Topic topic) {
        if (topic.getAlreadlyRead() == 1) {
            unreadTag.setVisibility(View.GONE);
        } else {
            unreadTag.setVisibility(View.GONE);
        }
    }

    /**
     * Fills attachmentLayout using the index from findFirstNonImageIndex. The layout is hidden
     * when there are no attachments or when that index is -1.
     */
    private void bindAttachmentList(TopicViewHolder holder, final Topic topic) {
        if (topic.getAttachment() == null || topic.getAttachment().isEmpty()) {
            holder.attachmentLayout.setVisibility(View.GONE);
        } else {
            // Reports a long press to the listener with the attachment layout as the item view,
            // and returns true only when a listener exists.
            holder.attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(boolean shouldUseDefaultOperation, AttachmentView itemView) {
                    if (listener != null) {
                        listener.onAttachmentLongClick(holder.attachmentLayout, holder.attachmentCover, topic, itemView.getAttachment());
                        return true;
                    }
                    return false;
                }
            });

            List<Attachment> attas = topic.getAttachment();
            int foundOtherCount = findFirstNonImageIndex(attas);
            if (foundOtherCount != -1) {
                holder.attachmentLayout.setVisibility(View.VISIBLE);
                holder.attachmentLayout.setAttachments(attas, foundOtherCount);
            } else {
                holder.attachmentLayout.setVisibility(View.GONE);
            }
            // Runs over whatever views the layout currently holds, even right after it was hidden.
            // For clickable topics it clears each view's operation callback.
            for (int i = 0; i < holder.attachmentLayout.getAttachmentListSize(); i++) {
                AttachmentView attachmentView = holder.attachmentLayout.getAttachmentView(i);
                if (attachmentView != null && topic.isClickable()) {
                    attachmentView.setOperationCallback(null);
                }
            }
        }
    }

    /**
     * Returns the index of the first attachment whose type is not 29. If every attachment is type
     * 29, it returns 6 when there are more than 6 and -1 otherwise; a null or empty list gives -1.
     * For example, types [29, 29, 5] give 2, seven type-29 items give 6, and three give -1.
     */
    private int findFirstNonImageIndex(List<Attachment> al) {
        int foundOtherCount = -1;
        if (al == null || al.isEmpty()) {
            return foundOtherCount;
        }
        for (int i = 0; i < al.size(); i++) {
            Attachment at = al.get(i);
            if (at.getAttachmentType() != 29) {
                foundOtherCount = i;
                break;
            }
        }
        if (foundOtherCount == -1) {
            if (al.size() > 6) {
                foundOtherCount = 6;
            } else {
                foundOtherCount = -1;
            }
        }
        return foundOtherCount;
    }

    /**
     * Keeps the first 10 characters and appends "...". Blank text and text of 10 or fewer
     * characters come back unchanged.
     */
    private String ellipsizeText(String content) {
        if (StringUtils3.isBlank(content) || content.length() <= 10) {
            return content;
        } else {
            return content.substring(0, 10).concat("...");
        }
    }

    /**
     * Wraps the topic in a SourceData with source type 1 and hands it to
     * AttachmentConverter.forward with this adapter's context.
     */
    private void forwardTopic(Topic topic) {
        SourceData data = new SourceData();
        data.setSourceType(1);
        data.setTopic(topic);
        AttachmentConverter.forward(context, data);
    }

    /**
     * Sets the title and content text, their line caps, container visibility and the choice tag,
     * and turns a folder prefix in the content into a link. Both containers are hidden for active
     * topics whatever their text.
     */
    private void bindTopicText(TopicViewHolder holder, final Topic topic) {
        if (topic == null || holder == null) {
            return;
        }
        // Type 0 (title only, content only, or neither) caps both views at 3 lines. Type 1 (title
        // and content, no media) allows 5 content lines. Type 2 (any attachment or content image)
        // cuts the title to 2 lines.
        int configuration = computeTopicType(topic);

        if (configuration == 0) {//只有标题
            holder.contentText.setMaxLines(3);
            holder.titleText.setMaxLines(3);
        } else if (configuration == 1) {//有标题和内容
            holder.contentText.setMaxLines(5);
            holder.titleText.setMaxLines(3);
        } else if (configuration == 2) {//有附件或图片
            holder.contentText.setMaxLines(3);
            holder.titleText.setMaxLines(2);
        } else {//默认
            holder.contentText.setMaxLines(4);
            holder.titleText.setMaxLines(4);
        }

        String contentStr = "";
        if (!TextUtils.isEmpty(topic.getContent())) {
            // The content is set here before any prefix is added. If setTextWithFolderLink later
            // returns early, the view still shows this trimmed text instead of a recycled row's
            // text.
            contentStr = topic.getContent().trim();
            holder.contentText.setText(contentStr.trim());
        } else {
            holder.contentText.setText("");
        }

        // trimBlankLines drops empty lines first, then the outer whitespace is trimmed.
        String titleStr = trimBlankLines(topic.getTitle()).trim();
        if (StringUtils3.isBlank(titleStr)) {
            titleStr = "";
        }
        holder.titleText.setText(titleStr);
        if (StringUtils3.isEmpty(titleStr) || topic.isActiveTopic()) {
            holder.titleContainer.setVisibility(View.GONE);
        } else {
            holder.titleContainer.setVisibility(View.VISIBLE);
        }
        PrefixItem.PrefixFolder prefixFolder = null;
        // Only the first prefix is checked. When its type is 1 and it has a folder, the folder
        // name is joined to the content with no separator, so folder "Notes" and content "hi" give
        // "Noteshi", and the folder is kept for the link.
        if (topic.getPrefix() != null && !topic.getPrefix().isEmpty()) {
            PrefixItem prefixItem = topic.getPrefix().get(0);
            if (prefixItem != null && prefixItem.getPrefixType() == 1) {
                if (prefixItem.getPrefixFolder() != null) {
                    prefixFolder = prefixItem.getPrefixFolder();
                    contentStr = new StringBuilder().append(prefixItem.getPrefixFolder().folderName).append(contentStr).toString();
                }
            }
        }
        // A non-empty folder name makes contentStr non-empty, so a topic whose only text is that
        // prefix still shows the text container.
        if (StringUtils3.isEmpty(contentStr) || topic.isActiveTopic()) {
            holder.textContainer.setVisibility(View.GONE);
        } else {
            holder.textContainer.setVisibility(View.VISIBLE);
        }
        //计算标题行数
        int titleML = 0;
        if(holder.titleContainer.getVisibility()==View.VISIBLE) {
            // Measures the title with unspecified width and height, then divides the height by
            // 18dp in pixels to estimate its line count. If dp2px gives 36 for 18dp, a 150px title
            // counts as 4 lines and hides the content.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            holder.titleText.measure(w, h);
            int titleH = holder.titleText.getMeasuredHeight();
            titleML = titleH/DensityUtils.dp2px(context, 18);
        }
        if (titleML >= 4) {
            holder.textContainer.setVisibility(View.GONE);
        }
        holder.titleTag.setVisibility(View.GONE);
        holder.contentTag.setVisibility(View.GONE);
        // For choice 1, the tag goes on the title when the title shows, or when both containers
        // are hidden, which forces the title visible. Otherwise it goes on visible content. Six
        // spaces are put in front of the tagged text.
        if (topic.getChoice() == 1) {

            if (holder.titleContainer.getVisibility() == View.VISIBLE ||
                    (holder.titleContainer.getVisibility() == View.GONE && holder.textContainer.getVisibility() == View.GONE)) {
                holder.titleTag.setVisibility(View.VISIBLE);
                holder.contentTag.setVisibility(View.GONE);
                titleStr = "      " + titleStr;
                holder.titleContainer.setVisibility(View.VISIBLE);
            } else if (holder.textContainer.getVisibility() == View.VISIBLE){
                holder.contentTag.setVisibility(View.VISIBLE);
                contentStr = "      " + contentStr;
            }
        }
        // The title never gets a folder link; the content gets one only when a folder prefix was
        // found above.
        setTextWithFolderLink(titleStr, holder.titleText, null);
        setTextWithFolderLink(contentStr, holder.contentText, prefixFolder);
    }

    /**
     * 去除空行
     *
     * @param s 需要去除空行的字符串
     * @return 已经去除空行的字符串
     */
    private String trimBlankLines(String s) {
        // Drops empty lines. For example, "a\n\nb\n" splits into a, an empty string and b, is
        // rebuilt as "\na\nb", and loses its leading newline to give "a\nb". Lines holding only
        // spaces are kept, a string of only newlines returns empty, and null or empty input
        // returns "".
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        String result;
        if (s.contains("\n")) {
            String[] sameStrings = s.split("\n");
            result = "";
            for (int i = 0; i < sameStrings.length; i++) {
                if (!TextUtils.isEmpty(sameStrings[i])) {
                    result += "\n" + sameStrings[i];
                }
            }
            if (!TextUtils.isEmpty(result)) {
                s = result.substring(1, result.length());
            } else {
                s = result;
            }
        }
        return s;
    }

    /**
     * 设置标题跳转到所属文件夹
     */
    private void setTextWithFolderLink(String text, TextView textView, final PrefixItem.PrefixFolder prefixFolder) {
        // Null or empty text becomes "". If the folder name is not found in the text, the method
        // returns without touching the view, which keeps the text it was given earlier.
        if (StringUtils3.isEmpty(text)) {
            text = "";
        }
        try {
            if (prefixFolder != null && !StringUtils3.isBlank(prefixFolder.folderName)) {
                int startIndex = text.indexOf(prefixFolder.folderName);
                if (startIndex < 0) {
                    return;
                }
                SpannableString spanStr = new SpannableString(text);
                // The span covers exactly the folder name's characters. A tap opens that folder
                // through GroupUtils with the circle id, the folder id cast to int and the
                // listener's class item.
                spanStr.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        GroupUtils.openTopicInFolder(context, prefixFolder.circleId, (int) prefixFolder.folderId, prefixFolder.folderName, listener.getGroupClassItem());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#0099FF"));
                    }
                }, startIndex, startIndex + prefixFolder.folderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the
                // folder name would only be coloured.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                // The span is applied to spanStr, which is set with its span kept.
                textView.setText(spanStr);
            } else {
                textView.setText(text);
            }
        } catch (Exception e) {
            // An exception while building the span is printed, and the view keeps whatever text it
            // had.
            e.printStackTrace();
        }
    }

    /**
     * 计算话题的类型
     */
    private int computeTopicType(Topic topic) {
        // Type 1 needs a title and content with no attachments and no content images. Type 2 needs
        // at least one attachment or content image. Everything else is 0, including title only and
        // content only, and null lists count as empty.
        int topicType = 0;
        //topicType 类型
        //1有标题和内容,没有附件和图片
        //2有附件或图片
        //0其他
        if (topic != null) {
            List<Attachment> attachments = topic.getAttachment() == null ? new ArrayList<>() : topic.getAttachment();
            List<TopicImage> contentImgs = topic.getContent_imgs() == null ? new ArrayList<>() : topic.getContent_imgs();
            if (TextUtils.isEmpty(topic.getTitle()) || !TextUtils.isEmpty(topic.getContent()) || !attachments.isEmpty() || !contentImgs.isEmpty()) {
                if (!TextUtils.isEmpty(topic.getTitle()) && !TextUtils.isEmpty(topic.getContent()) && attachments.isEmpty() && contentImgs.isEmpty()) {
                    topicType = 1;
                } else if (!attachments.isEmpty() || !contentImgs.isEmpty()) {
                    topicType = 2;
                }
            }
        }
        return topicType;
    }

    private void bindLastReply(TopicViewHolder holder, final Topic topic) {
        final LastReply lastReply = topic.getLastReply();

        // The reply block is shown only for a reply whose uid is not 0.
        if (lastReply == null || lastReply.getUid() == 0) {
            holder.replyLayout.setVisibility(View.GONE);
        } else {
            // The name falls back to the nick when empty, then to "" when both are null, and ends
            // with a full-width colon; for example, an empty name with nick "abc" gives "abc：".
            String name = lastReply.getName();
            if (StringUtils3.isEmpty(name)) {
                name = lastReply.getNick();
            }
            if (name == null) {
                name = "";
            }
            name = name + "：";
            holder.replierName.setText(name);
            holder.replierName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onUserClick(lastReply.getPuid() + "");
                }

            });

            String text = lastReply.getContent() == null ? "" : lastReply.getContent();
            // SmileUtils turns the text into a span; the plain text is used instead when that span
            // is null or blank.
            Spannable span = SmileUtils.getSmiledText(context, text, true);
            if (span != null && !StringUtils3.isBlank(span + "")) {
                holder.replyText.setText(span);
            } else {
                holder.replyText.setText(text);
            }

            // Stores the holder as the tag of the root and of the reply text, the same tag getView
            // reads back for recycled rows.
            holder.rootView.setTag(holder);
            holder.replyText.setTag(holder);
            // Tapping the reply text and tapping the surrounding layout are reported through
            // different callbacks.
            holder.replyText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onLastReplyClick(topic, false);
                }
            });
            holder.replyLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onReplyLayoutClick(topic);
                }
            });
            holder.replyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Content images are shown together with type-29 attachments. With no content images, type-29
     * attachments are shown alone, and the image area is hidden when neither exists. null is
     * passed for whichever group is empty.
     */
    private void bindImagesAndAttachments(TopicViewHolder holder, Topic topic) {
        List<TopicImage> contentImgs = topic.getContent_imgs();
        List<Attachment> otherAttachments = topic.getAttachment();
        int foundOtherCount = findFirstNonImageIndex(otherAttachments);
        ArrayList<Attachment> imgAttachments = filterImageAttachments(otherAttachments);
        if (contentImgs != null && !contentImgs.isEmpty()) {
            holder.imageContainer.setVisibility(View.VISIBLE);
            holder.imagesLayout.setVisibility(View.VISIBLE);

            int imagesSize = contentImgs.size();

            if (imgAttachments == null || imgAttachments.isEmpty()) {
                holder.imagesLayout.setItems(contentImgs, null);
            } else {
                holder.imagesLayout.setItems(contentImgs, imgAttachments);
            }
        } else {
            if (otherAttachments == null || otherAttachments.isEmpty()) {
                holder.imageContainer.setVisibility(View.GONE);
                holder.imagesLayout.setVisibility(View.GONE);
            } else {
                if (imgAttachments == null || imgAttachments.isEmpty()) {
                    holder.imageContainer.setVisibility(View.GONE);
                    holder.imagesLayout.setVisibility(View.GONE);
                } else {
                    holder.imagesLayout.setItems(null, imgAttachments);
                    holder.imageContainer.setVisibility(View.VISIBLE);
                    holder.imagesLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Keeps type-29 attachments in their original order. Returns null for null or empty input, and
     * an empty list when nothing matches.
     */
    private ArrayList<Attachment> filterImageAttachments(List<Attachment> otherAttachments) {
        if (otherAttachments != null && !otherAttachments.isEmpty()) {
            ArrayList<Attachment> imgAttachments = new ArrayList<>();
            for (int i = 0; i < otherAttachments.size(); i++) {
                Attachment attachment = otherAttachments.get(i);
                if (attachment.getAttachmentType() == 29) {
                    imgAttachments.add(attachment);
                }
            }
            return imgAttachments;
        }
        return null;
    }

    /**
     * Field container kept in each row's tag and used only by this BaseAdapter. Every id must
     * exist in the inflated layout, because a missing view is null and the binders would throw.
     */
    public static class TopicViewHolder extends RecyclerView.ViewHolder {
        public  View            rootView;
        public  CircleImageView avatar;
        public  TextView        authorName;
        public  StatisUserDataView flowerView;
        public  Button          attentionButton;
        public  TextView        unitName;
        public  View            titleContainer;
        public  TextView        titleText;
        public  TextView        titleTag;
        public  TextView        folderDesc;
        public  View            textContainer;
        public  TextView        contentText;
        public  TextView        contentTag;
        public  View            imageContainer;
        public  DynamicItemImageAndVideoLayout imagesLayout;
        public  AttachmentViewLayout attachmentLayout;
        public  View            replyLayout;
        public  TextView        replierName;
        public  TextView        replyText;
        public  TextView        publishTime;
        public  TextView        shareButton;
        public  TextView        praiseButton;
        public  TextView        replyButton;
        public  View            contentCover;
        public  View            attachmentCover;
        public  ImageView       unreadTag;
        public  FrameLayout     praiseLayout;
        public  FrameLayout     shareLayout;
        public  FrameLayout     replyLayout2;
        public  View            divider;
        public  View            bottomDivider;
        public  View            viewCover;
        public CheckBox selectCheckBox;
        public View viewDivider;
        public View tabsView;
        public TagFlowLayout tagsLayout;
        public TextView deleteReason;
        public View countView;

        public TopicViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatar = (CircleImageView) itemView.findViewById(com.elnoren.mobile.R.id.iv_avatar);
            authorName = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_author);
            flowerView = (StatisUserDataView) itemView.findViewById(com.elnoren.mobile.R.id.flower);
            attentionButton = (Button) itemView.findViewById(com.elnoren.mobile.R.id.btn_attention);
            unitName = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_unit);
            titleContainer = itemView.findViewById(com.elnoren.ocr.R.id.title);
            titleText = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_title);
            titleTag = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_title_tag);
            folderDesc = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_usersTopicFolderDes);
            textContainer = itemView.findViewById(com.elnoren.ocr.R.id.text);
            contentText = (TextView) itemView.findViewById(R.id.tv_text);
            contentTag = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_text_tag);
            imageContainer = itemView.findViewById(com.elnoren.ocr.R.id.image);
            imagesLayout = (DynamicItemImageAndVideoLayout) itemView.findViewById(com.elnoren.mobile.R.id.vg_images);
            attachmentLayout = (AttachmentViewLayout) itemView.findViewById(com.elnoren.mobile.R.id.attachment);
            replyLayout = itemView.findViewById(com.elnoren.mobile.R.id.reply);
            replierName = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_replier);
            replyText = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_reply_text);
            publishTime = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_publish_time);
            shareButton = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.btn_share);
            praiseButton = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.btn_praise);
            replyButton = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.btn_reply);
            contentCover = itemView.findViewById(com.elnoren.mobile.R.id.content_cover);
            attachmentCover = itemView.findViewById(com.elnoren.mobile.R.id.attachment_cover);
            unreadTag = (ImageView) itemView.findViewById(com.elnoren.mobile.R.id.ivUnreadTag);
            praiseLayout = (FrameLayout) itemView.findViewById(com.elnoren.mobile.R.id.flPraise);
            shareLayout = (FrameLayout) itemView.findViewById(com.elnoren.mobile.R.id.flShare);
            replyLayout2 = (FrameLayout) itemView.findViewById(com.elnoren.mobile.R.id.flReply);
            divider = itemView.findViewById(com.elnoren.mobile.R.id.dliver);
            bottomDivider = itemView.findViewById(com.elnoren.mobile.R.id.bottom_dliver);
            viewDivider = itemView.findViewById(com.elnoren.mobile.R.id.view_deliver);
            viewCover = itemView.findViewById(com.elnoren.mobile.R.id.view_cover);
            selectCheckBox = (CheckBox) itemView.findViewById(com.elnoren.mobile.R.id.cb_selector);
            tabsView = itemView.findViewById(com.elnoren.mobile.R.id.ll_tabs_view);
            tagsLayout = (TagFlowLayout) itemView.findViewById(com.elnoren.mobile.R.id.id_flowlayout_tags);
            deleteReason = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_delete_reason);
            countView = itemView.findViewById(com.elnoren.mobile.R.id.count);
        }
    }

    /**
     * Detaching the old listener first stops the setChecked calls below from reporting the bind
     * through onCheckChanged, which in a recycled row would name the previous topic.
     */
    private void bindCheckBox(CheckBox checkBox, final Topic fromUser) {
        checkBox.setOnCheckedChangeListener(null);
        if (isChoiceMode() ) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        // When the topic is not already checked, the box is cleared; binding a row does not
        // change the selection state kept by the listener.
        if (fromUser != null ? listener.isTopicChecked(fromUser) : false) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        // An enabled box gets the member checkbox drawable and reports changes to the listener. A
        // disabled box gets the other drawable and no listener.
        if (checkBox.isEnabled()) {
            checkBox.setButtonDrawable(R.drawable.checkbox_group_member);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                    if (listener != null) {
                        listener.onCheckChanged(fromUser, isChecked);
                    }
                }
            });
        } else {
            checkBox.setButtonDrawable(com.elnoren.mobile.R.drawable.checkbox_unnable);
        }
    }
}
