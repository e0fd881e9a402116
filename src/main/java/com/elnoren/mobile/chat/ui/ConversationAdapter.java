/*
 * Backs a chat list whose positions are the conversation list followed by an extra list of search
 * records, notices and search labels. getItemViewType sorts each position into one of five
 * ItemType ordinals, and getView inflates or recycles a row layout per type. Recycled rows keep
 * their holder in the view tag, and the holder rebinds every field, visibility and listener on
 * each pass. The three holders read adapter state such as oldLayout, searchKeyword, context and
 * the listeners. They also lay out swipe buttons by giving a container a negative right margin
 * equal to the buttons' total width. Clicks go to the listener interfaces the caller installs
 * through the setters.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.bean.EmMessage;
import com.elnoren.mobile.chat.bean.MessageSearchResult;
import com.elnoren.mobile.chat.bean.SearchResultLabel;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import app.contacts.ContactManager2;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.load.ChatCallback;
import app.mine.info.ProfileIntents;
import app.cache.store.Logger2;
import app.attachment.videoupload.AtMeChatGroupStore;
import app.attachment.videoupload.ChatManager;
import app.attachment.videoupload.ClazzRepository;
import app.attachment.videoupload.ConversationManager;
import app.attachment.videoupload.ReadStateStore;
import chat.model.ConversationWrapper;
import chat.model.GroupWrapper;
import app.chat.popup.ConversationItemView;
import app.image3.TimeFormatter2;
import app.image3.TextHighlighter;
import app.main.mobile.theme.ActivityResumeRegistry;
import app.common.util.tools.DensityUtil;
import app.swipeback.view.ViewUtils;
import app.image3.ImageUrlUtils;
import app.util2.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holders are non-static inner classes, so they read this adapter's fields directly. A field
 * changed after binding takes effect for a row only when that row is bound again, for example
 * after notifyDataSetChanged.
 */
public class ConversationAdapter extends BaseAdapter {
    public static final String TAG = "ConversationAdapter";
    /**
     * Fills the first conversations.size() positions. The constructor keeps the caller's list
     * reference, so additions or removals made by the caller are what the list shows after the
     * next notifyDataSetChanged. It must be non-null before the list asks for a count.
     */
    public List<ConversationInfo> conversations;
    public Context context;
    public ContactManager2 nameResolver;
    public ConversationManager infoProvider;
    public ClazzRepository folderProvider;
    public ConversationItemView swipeHelper;
    /**
     * Chooses the row layout and several content rules for conversation rows. The layout is picked
     * only when a row is first inflated, so rows recycled after a change keep the layout they were
     * built with.
     */
    public boolean oldLayout = false;
    public ConversationActionListener conversationListener;
    public SearchResultListener searchResultListener;
    public List<FriendFlowerData> flowerDataList;
    /**
     * Fills the positions after the conversations. Every element must be a MessageSearchResult, a
     * NoticeInfo or a SearchResultLabel, because getItemViewType casts anything else to
     * SearchResultLabel. The empty default lets getCount work before setExtraItems is called.
     */
    public List<Parcelable> extraItems = new ArrayList<>();
    
    //更多搜索
    public String searchKeyword;
    /**
     * 官网通知消息
     */
    public NoticeActionListener noticeListener;
    public ChatCallback chatListener;

    /**
     * The ordinals are the view-type ids that ListView uses to match recycled views.
     * getViewTypeCount returns the number of constants, so new constants must be appended, and the
     * order must stay fixed while an adapter is attached.
     */
    public enum ItemType {
        CONVERSATION,
        TAG,
        RECORD,
        NOTICE,
        EXPAND
    }

    /**
     * This adapter calls onRecall when the swipe helper dismisses a row, and onAvatarClick, onPin,
     * onMove, onDelete, onFolderClick and onExpandClick from row views. Each call checks for a
     * null listener at click time, so a listener set after rows were bound is still reached.
     */
    public interface ConversationActionListener {
        void onDelete(ConversationInfo conversation);

        void onRecall(ConversationInfo conversation);

        void onPin(ConversationInfo conversation);

        /**
         * Not called by this adapter: rows open through the list's own item click.
         */
        default void onConversationClick(ConversationInfo conversation) {
        }

        void onAvatarClick(ConversationInfo conversation);

        void onStick(ConversationInfo conversation);

        void onUnstick(ConversationInfo conversation);

        void onMove(ConversationInfo conversation);

        void onMarkRead(ConversationInfo conversation);

        void onExpandClick(Parcelable clickObj);

        void onConversationChanged(ConversationInfo conversation, boolean isTop);

        void onFolderClick(ConversationFolder folder);
    }

    /**
     * RecordViewHolder calls these from its three swipe buttons. The top button always reports
     * onStick, whether its label reads pin or unpin, so the receiver must work out the current
     * state itself.
     */
    public interface SearchResultListener {
        void onMove(MessageSearchResult messageSearchResult);

        void onStick(MessageSearchResult messageSearchResult);

        void onDelete(MessageSearchResult messageSearchResult);
    }

    /**
     * NoticeViewHolder calls these, and every click is first dropped when
     * CommonUtils.isFastClick() returns true. The stick button picks onUnstick when getTop() is 1
     * and onStick otherwise.
     */
    public interface NoticeActionListener {
        void onRead(NoticeInfo noticeInfo);

        void onUnstick(NoticeInfo noticeInfo);

        void onMove(NoticeInfo noticeInfo);

        void onRecall(NoticeInfo noticeInfo);

        void onDelete(NoticeInfo noticeInfo);

        void onStick(NoticeInfo noticeInfo);
    }

    /**
     * Leaves conversations, context and the helper singletons null. A caller using this form must
     * set conversations and context before the list is attached, since getCount and the holders
     * dereference them.
     */
    public ConversationAdapter() {
    }

    /**
     * Fetches the name, conversation and folder singletons once for the context, so every holder
     * shares the same instances.
     */
    public ConversationAdapter(Context context, List<ConversationInfo> conversations) {
        this.conversations = conversations;
        this.context = context;
        this.nameResolver = ContactManager2.getInstance(context);
        this.infoProvider = ConversationManager.getInstance(context);
        this.folderProvider = ClazzRepository.getInstance(context);
        // swipeHelper is the touch listener attached to the unread badge in bindClickListeners.
        // When it dismisses a row, the base onDismiss runs first and the listener is then told
        // through onRecall.
        this.swipeHelper = new ConversationItemView(this.context) {
            @Override
            public void onDismiss(ConversationInfo conversationInfo) {
                super.onDismiss(conversationInfo);
                if (conversationListener != null) {
                    conversationListener.onRecall(conversationInfo);
                }
            }
        };
    }

    public void setConversationListener(ConversationActionListener listener) {
        this.conversationListener = listener;
    }

    public void setSearchResultListener(SearchResultListener searchResultListener) {
        this.searchResultListener = searchResultListener;
    }

    public void setNoticeListener(NoticeActionListener listener) {
        this.noticeListener = listener;
    }

    public void setOldLayout(boolean isOldLayout) {
        this.oldLayout = isOldLayout;
    }

    public void setSearchKeyword(String keyword) {
        searchKeyword = keyword;
    }

    public void setChatListener(ChatCallback callback) {
        this.chatListener = callback;
    }

    public void setExtraItems(List<Parcelable> extraItems) {
        this.extraItems = extraItems;
    }

    public void setFlowerDataList(List<FriendFlowerData> friendFlowerDataList){
        this.flowerDataList = friendFlowerDataList;
    }

    /**
     * Types 1 and 17 count as private chats. Only these get an avatar click handler in
     * ConversationViewHolder.bind.
     */
    public boolean isPrivateChat(ConversationInfo conversationInfo) {
        return conversationInfo.getType() == 1 || conversationInfo.getType() == 17;
    }

    /**
     * These static accessors return the adapter's fields for code that holds an adapter reference.
     * NoticeViewHolder reads its listener through getNoticeListener on every click.
     */
    public static boolean isOldLayout(ConversationAdapter adapter) {
        return adapter.oldLayout;
    }

    public static ConversationManager getInfoProvider(ConversationAdapter adapter) {
        return adapter.infoProvider;
    }

    public static ClazzRepository getFolderProvider(ConversationAdapter adapter) {
        return adapter.folderProvider;
    }

    public static ConversationItemView getSwipeHelper(ConversationAdapter adapter) {
        return adapter.swipeHelper;
    }

    public static SearchResultListener getSearchResultListener(ConversationAdapter adapter) {
        return adapter.searchResultListener;
    }

    public static String getSearchKeyword(ConversationAdapter adapter) {
        return adapter.searchKeyword;
    }

    public static NoticeActionListener getNoticeListener(ConversationAdapter adapter) {
        return adapter.noticeListener;
    }


    /**
     * Adds the two segments. For example, 3 conversations and 2 extras give 5 rows.
     */
    @Override
    public int getCount() {
        return conversations.size() + extraItems.size();
    }

    /**
     * Maps positions past the conversation list into extraItems. With 3 conversations, position 4
     * becomes extraItems.get(1).
     */
    @Override
    public Object getItem(int position) {
        return position < conversations.size() ? conversations.get(position) : extraItems.get(position - conversations.size());
    }

    /**
     * Ids are just positions, so they move when items are inserted or removed above a row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Always 5, one per ItemType, which keeps every ordinal returned by getItemViewType in range.
     */
    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    /**
     * Conversation positions map by getType(): 30 or 301 to EXPAND, 31 to TAG, and any other type
     * to CONVERSATION. Extra positions map by class: MessageSearchResult to RECORD and NoticeInfo
     * to NOTICE. Anything else is cast to SearchResultLabel, where an empty label gives EXPAND and
     * a non-empty one gives TAG. For example, a label "Groups" becomes a TAG row and a label ""
     * becomes an expand row.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (position < conversations.size()) {
            ConversationInfo conversationInfo = (ConversationInfo) item;
            return (conversationInfo.getType() == 30 || conversationInfo.getType() == 301) ? ItemType.EXPAND.ordinal() :
                    conversationInfo.getType() == 31 ? ItemType.TAG.ordinal() : ItemType.CONVERSATION.ordinal();
        } else {
            if (item instanceof MessageSearchResult) {
                return ItemType.RECORD.ordinal();
            } else if (item instanceof NoticeInfo) {
                return ItemType.NOTICE.ordinal();
            } else {
                SearchResultLabel label=(SearchResultLabel)item;
                return TextUtils.isEmpty(label.getLabel()) ? ItemType.EXPAND.ordinal() : ItemType.TAG.ordinal();
            }
        }
    }

    /**
     * Each branch inflates only when convertView is null. Otherwise it relies on ListView passing
     * back a view that getItemViewType gave the same type, so the tag can be cast to the matching
     * holder. Inflating with attachToRoot false lets the parent's layout params apply without
     * adding the view twice.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int itemType = getItemViewType(position);
        if (itemType == ItemType.CONVERSATION.ordinal()) {
            ConversationViewHolder holder;
            View itemView;
            if (convertView == null) {
                // The layout is decided only here, at first inflation. ConversationViewHolder
                // works with either one, and null-checks the views that only one of them may hold.
                itemView = inflater.inflate(oldLayout ? R.layout.conversation_list_item : R.layout.conversation_list_item_new, parent, false);
                holder = new ConversationViewHolder(itemView);
                itemView.setTag(holder);
                convertView = itemView;
            } else {
                holder = (ConversationViewHolder) convertView.getTag();
            }
            holder.bind((ConversationInfo) getItem(position));
        } else if (itemType == ItemType.EXPAND.ordinal()) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_message_search_expand, parent, false);
            }
            // A new listener is set on every bind because it captures the final position. A
            // recycled expand row then reports the item it now shows, not the one it was built
            // for.
            View expandView = convertView.findViewById(R.id.tv_expand);
            expandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (conversationListener != null) {
                        conversationListener.onExpandClick((Parcelable) getItem(position));
                    }
                }
            });
        } else if (itemType == ItemType.TAG.ordinal()) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_notice_history_tag, parent, false);
            }
            // TAG rows come from either a type-31 ConversationInfo (its title) or a
            // SearchResultLabel (its label). They share one layout and the same text view.
            if (getItem(position) instanceof ConversationInfo) {
                ConversationInfo conversationInfo = (ConversationInfo) getItem(position);
                TextView textView = convertView.findViewById(R.id.tv_tag);
                textView.setText(conversationInfo.getTitle());
            } else if (getItem(position) instanceof SearchResultLabel) {
                SearchResultLabel searchResultLabel = (SearchResultLabel) getItem(position);
                TextView textView = convertView.findViewById(R.id.tv_tag);
                textView.setText(searchResultLabel.getLabel());
            } else {
                // Any other item only logs and leaves the recycled view's old text in place.
                Logger2.getLogger().e("未处理的类型" + getItem(position));
            }
        } else if (itemType == ItemType.RECORD.ordinal()) {
            RecordViewHolder holder;
            View itemView;
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.message_record_list_item, parent, false);
                holder = new RecordViewHolder(itemView);
                itemView.setTag(holder);
                convertView = itemView;
            } else {
                holder = (RecordViewHolder) convertView.getTag();
            }
            holder.bind((MessageSearchResult) getItem(position));
        } else if (itemType == ItemType.NOTICE.ordinal()) {
            NoticeViewHolder holder;
            View itemView;
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.item_notice_message_search, parent, false);
                holder = new NoticeViewHolder(itemView);
                itemView.setTag(holder);
                convertView = itemView;
            } else {
                holder = (NoticeViewHolder) convertView.getTag();
            }
            holder.bind((NoticeInfo) getItem(position));
        }
        return convertView;
    }

    /**
     * Only delegates to BaseAdapter, which tells the observers to rebind the visible rows.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    /**
     * Finds a conversation row's views once, then rebinds them fully in bind. Every visibility,
     * text, padding and listener is set again on each pass, because a recycled row still carries
     * the state of the conversation it showed before.
     */
    public class ConversationViewHolder {
        public CheckBox checkBox;
        public View checkArea;
        public final View frontView;
        public View imageArea;
        public View rightArea;
        public GroupAvatar avatar;
        public ImageView avatar2;
        public TextView nameText;
        public TextView timeText;
        public TextView contentText;
        public TextView fromText;
        public TextView searchFromText;
        public TextView unreadCountText;
        public TextView tipText;
        public TextView topText;
        public TextView topTagText;
        public TextView deleteText;
        public TextView addFriendText;
        public TextView attentionText;
        public TextView attentionMeText;
        public TextView unreadTag;
        public View topTagLayout;
        public TextView editText;
        public final View spinnerView;
        public ImageView silenceIcon;
        public View itemContainer;
        public StatisUserDataView userFlowerView;
        public LinearLayout attentionLayout;
        public ImageView courseTag;
        public ImageView sortIcon;

        /**
         * Views are found once per inflated row and reused on every rebind.
         */
        public ConversationViewHolder(View itemView) {
            itemContainer = ViewUtils.findView(itemView, R.id.itemContainer);
            checkBox = (CheckBox) ViewUtils.findView(itemView, R.id.cb_selected);
            imageArea = ViewUtils.findView(itemView, R.id.fl_imageView);
            avatar = (GroupAvatar) ViewUtils.findView(itemView, R.id.iv_icon);
            avatar2 = (ImageView) ViewUtils.findView(itemView, R.id.iv_icon2);
            nameText = (TextView) ViewUtils.findView(itemView, R.id.tvName);
            timeText = (TextView) ViewUtils.findView(itemView, R.id.tvTime);
            contentText = (TextView) ViewUtils.findView(itemView, R.id.tvContent);
            topText = (TextView) ViewUtils.findView(itemView, R.id.tvTop);
            editText = (TextView) ViewUtils.findView(itemView, R.id.tvEdit);
            deleteText = (TextView) ViewUtils.findView(itemView, R.id.tvDelete);
            unreadCountText = (TextView) ViewUtils.findView(itemView, R.id.tv_unread_count);
            topTagText = (TextView) ViewUtils.findView(itemView, R.id.tvTopTag);
            rightArea = ViewUtils.findView(itemView, R.id.vRight);
            fromText = (TextView) ViewUtils.findView(itemView, R.id.tvFrom);
            searchFromText = (TextView) ViewUtils.findView(itemView, R.id.tv_searchfrom);
            tipText = (TextView) ViewUtils.findView(itemView, R.id.tvTip);
            courseTag = (ImageView) ViewUtils.findView(itemView, R.id.iv_course_tag);
            unreadTag = (TextView) ViewUtils.findView(itemView, R.id.tv_unread_tag);
            checkArea = ViewUtils.findView(itemView, R.id.vCheckArea);
            frontView = ViewUtils.findView(itemView, R.id.viewFront);
            spinnerView = ViewUtils.findView(itemView, R.id.spinner);
            silenceIcon = (ImageView) ViewUtils.findView(itemView, R.id.ivSilence);
            topTagLayout = ViewUtils.findView(itemView, R.id.llTopTag);
            attentionText = (TextView) ViewUtils.findView(itemView, R.id.tv_attention);
            userFlowerView = itemView.findViewById(R.id.userFlower);
            addFriendText = itemView.findViewById(R.id.tvAddFriend);
            attentionLayout = itemView.findViewById(R.id.linearl_attention);
            attentionMeText = itemView.findViewById(R.id.tvAttentionMe);
            sortIcon = itemView.findViewById(R.id.iv_sort);

            // Hides the sort label once, at creation. Nothing else in this adapter shows it again,
            // so recycled rows keep it hidden.
            ViewUtils.findView(itemView, R.id.tvSort).setVisibility(View.GONE);
        }

        /**
         * The call order matters. bindAvatar may overwrite the title and content that bindContent
         * then renders, and bindContent sets the content visibility that bindFromText reads in the
         * new layout. The attention, action-button, silence and flower visibilities must all be
         * final before adjustTitlePadding measures them. bindInBox comes last so that type 3
         * always ends with the inbox icon on the main avatar.
         */
        public void bind(final ConversationInfo conversationInfo) {
            bindTime(conversationInfo);
            bindAvatar(conversationInfo);
            if (TextUtils.isEmpty(conversationInfo.getTag())) {
                tipText.setVisibility(View.GONE);
            } else {
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(conversationInfo.getTag());
            }
            // Type 13 hides the avatar area and uses a fixed blue name color. Type 20 uses a
            // resource color and all other types black. applyTheme does not touch the name color,
            // so this choice stands.
            if (conversationInfo.getType() == 13) {
                imageArea.setVisibility(View.GONE);
                nameText.setTextColor(0xff0066cc);
            } else {
                imageArea.setVisibility(View.VISIBLE);
                if (conversationInfo.getType() == 20) {
                    nameText.setTextColor(context.getResources().getColor(R.color.normal_color_46708C));
                } else {
                    nameText.setTextColor(context.getResources().getColor(R.color.normal_black));
                }
            }
            bindContent(conversationInfo);
            // Only private chats get an avatar click, and only when a listener exists.
            // setClickable(false) keeps a listener left from an earlier binding of this view from
            // firing for other rows.
            if (conversationListener != null && isPrivateChat(conversationInfo)) {
                imageArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        conversationListener.onAvatarClick(conversationInfo);
                    }
                });
            } else {
                imageArea.setClickable(false);
            }
            // Reset here because bindUnreadCount only ever turns this dot on, never off.
            unreadTag.setVisibility(View.GONE);
            if (conversationInfo.isNoDisturbing()) {
                silenceIcon.setVisibility(View.VISIBLE);
            } else {
                silenceIcon.setVisibility(View.GONE);
            }
            bindUnreadCount(conversationInfo);
            hideAttention(conversationInfo);
            bindActionButtons(conversationInfo);
            bindFromText(conversationInfo);
            hideFlower(conversationInfo);
            bindClickListeners(conversationInfo);
            applyTheme();
            adjustTitlePadding();
            bindInBox(conversationInfo);
        }


        /**
         * Runs last in bind and re-applies the inbox icon for type 3. It also forces the main
         * avatar visible and the second one hidden, whatever ran before.
         */
        private void bindInBox(ConversationInfo conversationInfo) {
            if (conversationInfo != null && conversationInfo.getType() == 3) {
                avatar.setImageResource(R.drawable.icon_in_box);
                avatar.setVisibility(View.VISIBLE);
                avatar2.setVisibility(View.GONE);
            }
        }


        /**
         * Reserves room at the right of the name for the badges drawn over it. A visible flower
         * reserves a fixed 50dp. Otherwise the width starts at 1dp and adds 34 for attention, 36
         * for the top tag and 17 for the silence icon. For example, with the top tag and silence
         * icon visible the width is 1+36+17=54dp.
         */
        private void adjustTitlePadding(){
            if(userFlowerView.getVisibility() == View.VISIBLE){
                nameText.setPadding(0, 0, DensityUtils.dp2px(context, 50f), 0);
            } else { //正常情况没有小红花
                int width = 1;

                //关注图标占位
                if (attentionText.getVisibility() == View.VISIBLE) {
                    width += 34;
                }

                //"置顶"标签占位
                if (topTagText.getVisibility() == View.VISIBLE) {
                    width += 36;
                }

                //静音
                if (silenceIcon.getVisibility() == View.VISIBLE) {
                    width += 17;
                }


                // The name's right padding and the tag row's negative left margin use the same
                // value. The tags are pulled back over exactly the padding the name leaves free,
                // so they sit just right of the text.
                nameText.setPadding(0, 0, DensityUtils.dp2px(context, width), 0);

                //标签要在文字右侧，需要调整margin
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topTagLayout.getLayoutParams();
                layoutParams.leftMargin = -DensityUtils.dp2px(context, width);
            }
        }

        /**
         * Decides which swipe buttons exist, then hands the result to layoutActionButtons to set
         * visibilities and the hidden margin.
         */
        private void bindActionButtons(final ConversationInfo conversationInfo) {
            boolean deleteActionVisible;
            boolean editActionVisible;
            int topActionType = 0;
            int type = conversationInfo.getType();
            // && binds tighter than ||. The edit button appears for any type outside the listed
            // set, and for type 21 unless its id is "SYSTEM_MSG_FOLDER". Type 3 never gets it. For
            // example, type 5 qualifies, type 8 does not, and type 21 with any other id does.
            if ((type != 17 && type != 13 && type != 8 && type != 28 && type != 29 && type != 27 && type != 26
                    && type != 16 && type != 21
                    || type == 21 && !"SYSTEM_MSG_FOLDER".equals(conversationInfo.getId())) && type != 3) {
                // Type 21 relabels the edit button with the note_Edit text and stick color, and
                // always offers delete.
                if (type == 21) {
                    editText.setText(R.string.note_Edit);
                    editText.setBackgroundResource(R.color.color_commen_stick);
                    deleteActionVisible = true;
                } else {
                    // For the other qualifying types the edit button reads as move. Delete is
                    // offered only for types 1, 2 and 11, and only when the tag object is not a
                    // ConversationFolder whose id is "SYSTEM_MSG_FOLDER". For example, type 1 with
                    // no tag object shows edit and delete, and type 5 shows edit only.
                    Parcelable it = conversationInfo.getTagObj();
                    deleteActionVisible = it == null || !(it instanceof ConversationFolder)
                            || !"SYSTEM_MSG_FOLDER".equals(((ConversationFolder) it).getId());
                    if (type != 1 && type != 2 && type != 11) {
                        deleteActionVisible = false;
                    }
                    editText.setText(R.string.move_resource);
                    editText.setBackgroundResource(R.color.color_commen_move);
                }
                editActionVisible = true;
            } else {
                deleteActionVisible = false;
                editActionVisible = false;
            }
            // A getTop() of 0 or more marks the row as pinned and shows the top tag.
            if (conversationInfo.getTop() < 0) {
                topTagText.setVisibility(View.GONE);
            } else {
                topTagText.setText(context.getString(R.string.pcenter_replyme_Top));
                topTagText.setVisibility(View.VISIBLE);
            }
            // getTop() of -2 or below, or type 3 or 26, gives no top button. Otherwise -1 gives
            // the narrow pin button (kind 1) and 0 or more the wide unpin button (kind 2). For
            // example, top -1 with type 1 gives kind 1, edit and delete, for 56+56+56=168dp of
            // hidden buttons.
            if (conversationInfo.getTop() > -2 && type != 3 && type != 26) {
                if (conversationInfo.getTop() >= 0) {
                    topText.setText(context.getString(R.string.pcenter_replyme_Unpin));
                } else {
                    topText.setText(context.getString(R.string.pcenter_replyme_Top));
                }
                if (conversationInfo.getTop() < 0) {
                    topActionType = 1;
                } else {
                    topActionType = 2;
                }
            }
            layoutActionButtons(topActionType, editActionVisible, deleteActionVisible);
        }

        /**
         * In the old layout, the right area either shows a source label or is replaced by a search
         * hint for types 28, 29, 8, 27, 16 and 21. Types 1 and 2 whose tag object is a folder show
         * the folder name in blue, and a click on it reaches onFolderClick. In the new layout the
         * label never shows, but it stays INVISIBLE while content is visible so the row keeps the
         * same geometry.
         */
        private void bindFromText(ConversationInfo conversationInfo) {
            if (oldLayout) {
                fromText.setVisibility(View.VISIBLE);
                showRightArea();
                int type = conversationInfo.getType();
                fromText.setTextColor(0xffb3b3b3);
                // Resets the gray color and the clickability a recycled row may carry.
                // setOnClickListener makes the view clickable again only in the folder case.
                fromText.setClickable(false);
                if (type == 1 || type == 2) {
                    Parcelable it = conversationInfo.getTagObj();
                    if (it != null && it instanceof ConversationFolder) {
                        final ConversationFolder folder = (ConversationFolder) it;
                        fromText.setText(folder.getName());
                        fromText.setTextColor(0xff0099ff);
                        fromText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (conversationListener != null) {
                                    conversationListener.onFolderClick(folder);
                                }
                            }
                        });
                    } else {
                        fromText.setText(R.string.forward_messages);
                    }
                } else if (type == 28) {
                    showSearchHint(R.string.pcenter_notes_group_addmember_organization);
                } else if (type == 29) {
                    showSearchHint(R.string.pcenter_contents_hint_team);
                } else if (type == 8) { //通讯录
                    showSearchHint(R.string.pcenter_message_Contacts);
                } else if (type == 27) {
                    showSearchHint(R.string.pcenter_contents_contants);
                } else if (type == 16) {
                    showSearchHint(R.string.common_all_web);
                } else if (type == 21) {
                    showSearchHint(R.string.message_from_folder);
                } else {
                    fromText.setText("");
                }
            } else {
                // Reads contentText's visibility, so it depends on bindContent having run first in
                // bind.
                if (conversationInfo.getType() == 17) {
                    fromText.setVisibility(View.GONE);
                } else if (contentText.getVisibility() == View.VISIBLE) {
                    fromText.setVisibility(View.INVISIBLE);
                } else {
                    fromText.setVisibility(View.GONE);
                }
            }
        }

        /**
         * The right area and the search hint are shown in turn, never together. Both views are
         * null-checked so that a layout without them still binds.
         */
        private void showRightArea() {
            if (rightArea != null) {
                rightArea.setVisibility(View.VISIBLE);
            }
            if (searchFromText != null) {
                searchFromText.setVisibility(View.GONE);
            }
        }

        /**
         * Hides the right area and shows the given string resource in its place.
         */
        private void showSearchHint(int tipId) {
            if (rightArea != null) {
                rightArea.setVisibility(View.GONE);
            }
            if (searchFromText != null) {
                searchFromText.setText(tipId);
                searchFromText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Hides the flower view on every bind, so adjustTitlePadding then takes its reserved-width
         * branch.
         */
        private void hideFlower(ConversationInfo conversationInfo) {
            userFlowerView.setVisibility(View.GONE);
        }

        /**
         * Hides all three attention views on every bind. The attention width in adjustTitlePadding
         * is therefore not added for rows bound here.
         */
        private void hideAttention(ConversationInfo conversationInfo) {
            attentionLayout.setVisibility(View.GONE);
            attentionText.setVisibility(View.GONE);
            attentionMeText.setVisibility(View.GONE);
        }

        /**
         * Chooses between a numeric badge and the plain unread dot, using getShowNum(), the unread
         * count, the type and the do-not-disturb flag.
         */
        private void bindUnreadCount(final ConversationInfo conversationInfo) {
            int type = conversationInfo.getType();
            final int unreadCount = conversationInfo.getUnReadCount();
            // Hidden first so that every path below only ever needs to show a badge.
            unreadCountText.setVisibility(View.GONE);
            // A getShowNum() of -1 suppresses any badge for this row and only logs the id.
            if (conversationInfo.getShowNum() == -1) {
                Logger2.getLogger().getPrinter().i(TAG, "initUnReadCount 105 = " + conversationInfo.getId());
                return;
            }
            // With unread messages, type 21 always shows a number capped at "99+". Other types
            // show the dot when getShowNum() is not 1. With a value of 1 they show a number, but
            // only when do-not-disturb is off. A muted row gets no badge here, because bindContent
            // puts its count in front of the content instead.
            if (unreadCount > 0) {
                if (type == 21) {
                    unreadCountText.setVisibility(View.VISIBLE);
                    if (unreadCount > 99) {
                        unreadCountText.setText(new SpannableStringBuilder("99+"));
                    } else {
                        unreadCountText.setText(new SpannableStringBuilder(unreadCount + ""));
                    }
                } else {
                    if (conversationInfo.getShowNum() != 1) {//显示为未读
                        unreadTag.setVisibility(View.VISIBLE);
                    } else if (!conversationInfo.isNoDisturbing()) {//显示为具体未读数量
                        unreadCountText.setVisibility(View.VISIBLE);
                        // Types 1, 2 and 11 show the exact count, while others are capped. For
                        // example, 150 unread shows "150" on type 2 and "99+" on type 5.
                        if (unreadCount > 99 && type != 1 && type != 2 && type != 11) {
                            unreadCountText.setText(new SpannableStringBuilder("99+"));
                        } else {
                            unreadCountText.setText(new SpannableStringBuilder(unreadCount + ""));
                        }
                    }
                }
            } else {
                // With zero unread, type 21 shows the dot when its folder cache has redPointStatus
                // above 0. Types 2 and 3 show it when getShowNum() is not 1.
                if (type == 21) {
                    // For type 21 the tag object is cast to FolderCache, so type-21 rows with zero
                    // unread must carry a FolderCache or null there.
                    ConversationFolderManager.FolderCache cache = (ConversationFolderManager.FolderCache) conversationInfo.getTagObj();
                    if (cache != null && cache.redPointStatus > 0) {
                        unreadTag.setVisibility(View.VISIBLE);
                    }
                } else if (type == 2) {
                    if (conversationInfo.getShowNum() != 1) {//显示为未读
                        unreadTag.setVisibility(View.VISIBLE);
                    }
                } else if (type == 3 && conversationInfo.getShowNum() != 1) {//显示为未读
                    unreadTag.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * An empty formatted time hides the field instead of leaving the text a recycled row had.
         */
        private void bindTime(ConversationInfo conversationInfo) {
            String time = TimeFormatter2.formatRecentTime(conversationInfo.getLastMsgTime(), context);
            if(TextUtils.isEmpty(time)){
                timeText.setVisibility(View.GONE);
            }else{
                timeText.setText(time);
                timeText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Refreshes the content preview from infoProvider and then picks the avatar. On several
         * paths it writes the title, content, picture list or logo resource back into the
         * ConversationInfo, so the list's model objects change as rows are bound.
         */
        private void bindAvatar(final ConversationInfo conversationInfo) {
            ConversationWrapper conversation = conversationInfo.getEmConversation();
            // The new layout refreshes the content preview for every conversation. The old layout
            // does so only for types 1 and 2, and other types keep the content they already hold.
            if (!oldLayout) {
                if (infoProvider != null) {
                    conversationInfo.setContent(infoProvider.getConversationSpannable(conversation, new ArrayList<String>(), conversationInfo));
                }
            } else {
                if (conversationInfo != null && (conversationInfo.getType() == 2
                        || conversationInfo.getType() == 1)) {
                    if (infoProvider != null) {
                        conversationInfo.setContent(infoProvider.getConversationSpannable(conversation, new ArrayList<String>(), conversationInfo));
                    }
                }
            }
            avatar.setVisibility(View.VISIBLE);
            avatar2.setVisibility(View.GONE);
            // Type 21 swaps to the second avatar view with a fixed folder icon. Type 3 uses the
            // inbox icon, and types 12, 20, 33 and 18 load getPic() directly.
            if (conversationInfo.getType() == 21) {
                avatar.setVisibility(View.GONE);
                avatar2.setVisibility(View.VISIBLE);
                avatar2.setImageResource(R.drawable.ic_folder_private);
            } else if (conversationInfo.getType() == 3) {
                avatar.setImageResource(R.drawable.icon_in_box);
            } else if (conversationInfo.getType() == 12
                    || conversationInfo.getType() == 20
                    || conversationInfo.getType() == 33
                    || conversationInfo.getType() == 18) {
                avatar.setImage(conversationInfo.getPic());
            } else {
                // With no wrapped conversation, it asks the Hyphenate chat manager for one by the
                // row's id and wraps the result, if there is one.
                if (null == conversation) { //处理聊天会话为空问题
                    EMConversation emGroupConversation = EMClient.getInstance().chatManager().getConversation(conversationInfo.getId());
                    if (emGroupConversation != null) {
                        conversation = new ConversationWrapper(emGroupConversation);
                    }
                }
                if (conversation != null) {
                    if (conversation.isGroup()) {
                        // If no group info is found for the id, the method returns early and skips
                        // the title and image updates below.
                        GroupWrapper group = ChatManager.getGroupInfo(conversationInfo.getId());
                        if(group == null){
                            return;
                        }
                        // Type 11 finds course info by trying three sources in turn: the folder
                        // repository by group id, the info provider built from the group, and the
                        // conversation's ext-field JSON.
                        if (conversationInfo.getType() == 11) { //设置课程标签
                            boolean isSchoolGroup = ConversationManager.isClassGroup(group);
                            ChatCourseInfo chatCourseInfo = folderProvider.getCourseInfo(group.getGroupId());
                            if (chatCourseInfo == null) {
                                chatCourseInfo = infoProvider.buildCourseInfoFromGroup(group);
                                if (chatCourseInfo == null) {
                                    //从群本地信息获取ext字段
                                    ConversationInfo info = ConversationInfo.fromJsonStr(conversation.getExtField());
                                    if (info != null) {
                                        chatCourseInfo = info.getChatCourseInfo();
                                    }

                                }
                            }
                            // Class groups that are not invalid keep the group name as their
                            // title, and other groups take the course name. For teachers with a
                            // class name, the content preview is replaced by that class name.
                            if (chatCourseInfo != null) {
                                if (isSchoolGroup && !ChatManager.isInvalidGroup(group)) {//班级群
                                    conversationInfo.setTitle(group.getGroupName());
                                } else {//课程群
                                    conversationInfo.setTitle(chatCourseInfo.coursename);
                                }
                                if (chatCourseInfo.isTeacher() && !TextUtils.isEmpty(chatCourseInfo.getClazzName())) {
                                    conversationInfo.setContent(new SpannableString(chatCourseInfo.getClazzName()));
                                }

                            } else {
                                conversationInfo.setTitle(infoProvider.getGroupTitle(group));
                            }

                            // The class or course logo is also stored on the ConversationInfo
                            // through setImageResourse, so the stored resource matches what is
                            // drawn.
                            int logoRes = isSchoolGroup?R.drawable.icon_class_chat:R.drawable.resource_course_logo;
                            avatar.setImageResource(logoRes);
                            conversationInfo.setImageResourse(logoRes);
                        } else if (conversationInfo.getType() == 2) {
                            List<String> listPic = infoProvider.getGroupListPic(group, new ArrayList<String>());
                            avatar.setImage(listPic);
                            conversationInfo.setTitle(infoProvider.getGroupTitle(group));
                            conversationInfo.setListPic(listPic);
                        }
                    } else {
                        // One-to-one chats show the customer service icon for smart-service
                        // conversations, and otherwise the picture URL.
                        if (conversationInfo.isSmartService()) {
                            avatar.setImageResource(R.drawable.ic_chat_customer_service_header);
                            conversationInfo.setImageResourse(R.drawable.ic_chat_customer_service_header);
                        } else {
                            avatar.setImage(conversationInfo.getPic());
                            conversationInfo.setPic(conversationInfo.getPic());
                        }
                    }
                } else {
                    avatar.setImage(conversationInfo.getPic());
                    conversationInfo.setPic(conversationInfo.getPic());
                }
            }

        }

        /**
         * New listeners are created on every bind so that each captures the ConversationInfo the
         * row shows now. Each reads conversationListener at click time.
         */
        private void bindClickListeners(final ConversationInfo conversationInfo) {
            topText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (conversationListener != null) {
                        conversationListener.onPin(conversationInfo);
                    }
                }
            });
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (conversationListener != null) {
                        conversationListener.onMove(conversationInfo);
                    }
                }
            });
            deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (conversationListener != null) {
                        conversationListener.onDelete(conversationInfo);
                    }
                }
            });
            // The touch listener is cleared first, so a recycled badge never passes touches to
            // swipeHelper for a row type that should not have it.
            unreadCountText.setOnTouchListener(null);
            // Types 1, 2, 11, 21 and 3 attach swipeHelper as the badge's touch listener. The row's
            // info is stored in the badge's tag alongside it.
            if (conversationInfo.getType() == 1
                    || conversationInfo.getType() == 2
                    || conversationInfo.getType() == 11
                    || conversationInfo.getType() == 21
                    || conversationInfo.getType() == 3) {
                unreadCountText.setTag(conversationInfo);
                unreadCountText.setOnTouchListener(swipeHelper);
            }
        }

        /**
         * Sets the line limits and the highlighted title, then renders the content with at most
         * one kind of prefix. The choices are a group-public tag, an at-me or reply-me tag, or the
         * do-not-disturb and draft prefixes. Finally it adds an icon for messages still sending or
         * failed.
         */
        private void bindContent(ConversationInfo conversationInfo) {
            courseTag.setVisibility(View.GONE);
            // The old layout gives types 1 and 2 one line and other types two lines. The new
            // layout always uses one line, with an end ellipsis either way.
            if (oldLayout) {
                int type = conversationInfo.getType();
                if (type == 2 ||
                        type == 1) {
                    contentText.setMaxLines(1);
                    contentText.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    contentText.setMaxLines(2);
                    contentText.setEllipsize(TextUtils.TruncateAt.END);
                }
            } else {
                contentText.setMaxLines(1);
                contentText.setEllipsize(TextUtils.TruncateAt.END);
            }

            if (19 == conversationInfo.getType()) {
                String title = conversationInfo.getTitle();
                TextHighlighter.setHighlightedText(nameText, title);
            } else {
                TextHighlighter.setHighlightedText(nameText, conversationInfo.getTitle());
            }

            if (conversationInfo.getContent() != null && conversationInfo.getContent().length() > 0) {
                //智慧校班群内聊天是否有新消息提醒
                if (conversationInfo.getType() != 1 && ConversationManager.getInstance(context).isSmartGroup(conversationInfo.getId())) {
                    // For non-private smart groups the content shows with emoji spans. If the last
                    // message came from someone other than the current Hyphenate user, it is
                    // rebuilt with a red group-public prefix.
                    contentText.setText(TextHighlighter.formatContent(context, SmileUtils.getSmiledText(context, conversationInfo.getContent(), true)));
                    ConversationWrapper conversation = conversationInfo.getEmConversation();
                    if (conversation != null) {
                        EMMessage lastEMMessage = conversation.getLastEMMessage();
                        if (lastEMMessage != null) {
                            String from = lastEMMessage.getFrom();
                            if (!TextUtils.equals(EMClient.getInstance().getCurrentUser(), from)) {
                                SpannableStringBuilder spannableStringBuilder = buildHighlightedContent(context.getResources().getString(R.string.group_public_tag) + " ",
                                        context.getResources().getColor(R.color.red), conversationInfo.getContent());
                                contentText.setText(spannableStringBuilder);
                            }
                        }
                    }
                } else if (conversationInfo.getType() != 1 && (conversationInfo.isAtMe() || conversationInfo.isReplyMe())) {
                    // Chooses the at-me or reply-me prefix. When both stored times exist, they are
                    // parsed as longs and the later one wins: an at-me time of 200 against a reply
                    // time of 150 gives the at-me tag. Both values must be numeric strings, since
                    // Long.parseLong throws otherwise. Only an at-me time gives at-me, and every
                    // other case gives reply-me.
                    String replyTag;
                    String atMeTime = AtMeChatGroupStore.getInstance(context).getLastMember(conversationInfo.getId());
                    String replyMeTime = ReadStateStore.getInstance(context).getReplyTime(conversationInfo.getId());
                    if (!TextUtils.isEmpty(atMeTime) && !TextUtils.isEmpty(replyMeTime)) {
                        if (Long.parseLong(atMeTime) > Long.parseLong(replyMeTime)) {
                            replyTag = context.getResources().getString(R.string.at_me_tag) + " ";
                        } else {
                            replyTag = context.getResources().getString(R.string.reply_me_tag) + " ";
                        }
                    } else if (!TextUtils.isEmpty(atMeTime)) {
                        replyTag = context.getResources().getString(R.string.at_me_tag) + " ";
                    } else {
                        replyTag = context.getResources().getString(R.string.reply_me_tag) + " ";
                    }
                    // The prefix is red and the content follows with emoji spans and
                    // TextHighlighter formatting applied.
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(replyTag);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, replyTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Spannable smiledText = SmileUtils.getSmiledText(context, conversationInfo.getContent(), true);
                    spannableStringBuilder.append(TextHighlighter.formatContent(context, smiledText));
                    contentText.setText(spannableStringBuilder);
                } else {
                    Spannable smiledText = SmileUtils.getSmiledText(context, conversationInfo.getContent(), true);
                    CharSequence content = TextHighlighter.formatContent(context, smiledText);
                    // Muted rows with unread messages get a grey count prefix, because
                    // bindUnreadCount shows no badge for them.
                    if (conversationInfo.isNoDisturbing() && conversationInfo.getUnReadCount() > 0) {
                        String notReadTag = context.getResources().getString(R.string.n_not_read, conversationInfo.getUnReadCount()) + " ";
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(notReadTag);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(0xff999999), 0, notReadTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.append(content);
                        content = spannableStringBuilder;
                    }
                    // The draft prefix is added after the count prefix, so for a muted draft it
                    // ends up first. Its red span covers the first 4 characters, the length of the
                    // bracketed marker.
                    if (conversationInfo.isDraft()) {
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("[草稿]");
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.append(content);
                        content = spannableStringBuilder;
                    }
                    contentText.setText(content);
                }

                //消息发送状态显示
                if (conversationInfo.getMsgStatus() == EMMessage.Status.INPROGRESS.ordinal()) {
                    // getMsgStatus() is compared with the ordinals of Hyphenate's
                    // EMMessage.Status. The drawable is cleared in all other cases so that a
                    // recycled row does not keep a stale icon.
                    contentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_msg_sending, 0, 0, 0);
                } else if (conversationInfo.getMsgStatus() == EMMessage.Status.FAIL.ordinal()) {
                    contentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_msg_send_fail, 0, 0, 0);
                } else {
                    contentText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                contentText.setVisibility(View.VISIBLE);

            } else {
                // With no content at all, the line is hidden, and bindFromText then hides the
                // source label too in the new layout.
                contentText.setVisibility(View.GONE);
            }
        }

        /**
         * Draws the avatar only from what is already stored on the ConversationInfo. The order is:
         * type 21 uses the second view with its resource, then a positive resource, the picture
         * list, then the picture URL resized to 120 and written back. A negative resource hides
         * the avatar, and a zero resource falls back to a default by type.
         */
        private void bindIcon(ConversationInfo conversationInfo) {
            if (conversationInfo.getType() == 21) {
                avatar.setVisibility(View.GONE);
                avatar2.setVisibility(View.VISIBLE);
                avatar2.setImageResource(conversationInfo.getImageResourse());
            } else {
                avatar.setVisibility(View.VISIBLE);
                avatar2.setVisibility(View.GONE);
                if (conversationInfo.getImageResourse() > 0) {
                    avatar.setImageResource(conversationInfo.getImageResourse());
                } else {
                    if (conversationInfo.getListPic() != null) {
                        avatar.setImage(conversationInfo.getListPic());
                    } else {
                        if (!TextUtils.isEmpty(conversationInfo.getPic())) {
                            conversationInfo.setPic(ImageUrlUtils.getSizedUrl(conversationInfo.getPic(), 120));
                            avatar.setImage(conversationInfo.getPic());
                        } else {
                            if (conversationInfo.getImageResourse() < 0) {
                                avatar.setVisibility(View.GONE);
                            } else {
                                if (conversationInfo.getType() == 1
                                        || conversationInfo.getType() == 2) {
                                    avatar.setImageResource(R.drawable.ic_group_head_item);
                                } else {
                                    avatar.setImageResource(R.drawable.ic_default_group_avatar);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Resolves theme resources through ActivityResumeRegistry on every bind, so a theme change
         * shows once the rows are rebound. The base content color set here does not override the
         * ForegroundColorSpan prefixes set in bindContent.
         */
        public void applyTheme() {
            frontView.setBackgroundResource(ActivityResumeRegistry.resolveResource(context, R.drawable.selector_list_item));
            timeText.setTextColor(ActivityResumeRegistry.resolveColor(context, R.color.CommentTextColor2));
            contentText.setTextColor(ActivityResumeRegistry.resolveColor(context, R.color.CommentTextColor2));
            spinnerView.setBackgroundResource(ActivityResumeRegistry.resolveResource(context, R.color.DividerColor));
            tipText.setBackgroundResource(ActivityResumeRegistry.resolveResource(context, R.color.mineSeparatorColor));
            tipText.setTextColor(ActivityResumeRegistry.resolveColor(context, R.color.mineSeparatorTextColor));
        }

        /**
         * Colors only the prefix, from index 0 to its length, then appends the content with emoji
         * spans and TextHighlighter formatting.
         */
        private SpannableStringBuilder buildHighlightedContent(String highlightContent, @ColorInt int color, Spannable actualContent) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(highlightContent);
            ssb.setSpan(new ForegroundColorSpan(color),
                    0, highlightContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Spannable smiledText = SmileUtils.getSmiledText(context, actualContent, true);
            ssb.append(TextHighlighter.formatContent(context, smiledText));
            return ssb;
        }

        /**
         * The action buttons sit past the row's right edge, hidden by a negative right margin on
         * itemContainer equal to their total width plus 1px. A swipe reveals exactly that width.
         * Kind 1 is a 56dp pin button, kind 2 an 86dp unpin button and kind 0 none, and edit and
         * delete add 56dp each. For example, kind 2 with edit only gives 142dp, so rightMargin =
         * -dp2px(142) - 1.
         */
        public void layoutActionButtons(int topActionType, boolean editActionVisible, boolean deleteActionVisible) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
            int totalWidth = 0;
            if (topActionType == 1) { //置顶全屏布局
                topText.getLayoutParams().width = DensityUtils.dp2px(context, 56);
                topText.setVisibility(View.VISIBLE);
                totalWidth += 56;
            } else if (topActionType == 2) { //取消置顶全屏布局
                topText.getLayoutParams().width = DensityUtils.dp2px(context, 86);
                topText.setVisibility(View.VISIBLE);
                totalWidth += 86;
            } else {
                topText.setVisibility(View.GONE);
            }
            if (editActionVisible) {
                editText.setVisibility(View.VISIBLE);
                totalWidth += 56;
            } else {
                editText.setVisibility(View.GONE);
            }
            if (deleteActionVisible) {
                deleteText.setVisibility(View.VISIBLE);
                totalWidth += 56;
            } else {
                deleteText.setVisibility(View.GONE);
            }
            params.rightMargin = -DensityUtils.dp2px(
                    itemContainer.getContext(),
                    totalWidth) - 1;
            itemContainer.setLayoutParams(params);
        }
    }

    /**
     * Renders a message search result as one row, with a matched text or a count of matches. It
     * always offers move and delete buttons, and a pin button depending on the conversation's top
     * value.
     */
    public class RecordViewHolder {
        public GroupAvatar avatar;
        public TextView nameText;
        public TextView senderText;
        public TextView contentText;
        public TextView topText;
        public TextView deleteText;
        public TextView topTagText;
        public View itemContainer;
        public TextView editText;
        public View topTagLayout;

        public RecordViewHolder(View itemView) {
            itemContainer = ViewUtils.findView(itemView, R.id.itemContainer);
            avatar = (GroupAvatar) ViewUtils.findView(itemView, R.id.iv_icon);
            nameText = (TextView) ViewUtils.findView(itemView, R.id.tvName);
            senderText = (TextView) ViewUtils.findView(itemView, R.id.tvSender);
            contentText = (TextView) ViewUtils.findView(itemView, R.id.tvContent);
            topText = (TextView) ViewUtils.findView(itemView, R.id.tvTop);
            editText = (TextView) ViewUtils.findView(itemView, R.id.tvEdit);
            deleteText = (TextView) ViewUtils.findView(itemView, R.id.tvDelete);
            topTagLayout = ViewUtils.findView(itemView, R.id.llTopTag);
            topTagText = (TextView) ViewUtils.findView(itemView, R.id.tvTopTag);
        }

        /**
         * Chooses the avatar by getIconType(). Type 0 resizes the URL to 120 and stores it back on
         * the result, type 1 uses the picture list and type 2 a resource. Any other value leaves
         * the image a recycled row had.
         */
        public void bind(final MessageSearchResult messageSearchResult) {
            int iconType = messageSearchResult.getIconType();
            if (iconType == 0) {
                String realUrl = ImageUrlUtils.getSizedUrl(messageSearchResult.getPic(), 120);
                messageSearchResult.setPic(realUrl);
                avatar.setImage(realUrl);
            } else if (iconType == 1) {
                avatar.setImage(messageSearchResult.getListPic());
            } else if (iconType == 2) {
                avatar.setImageResource(messageSearchResult.getImageResource());
            }
            nameText.setText(messageSearchResult.getTitle());
            // More than one matched message shows a blue line with the match count and no sender.
            if (messageSearchResult.getListMsg().size() > 1) {
                senderText.setVisibility(View.GONE);
                contentText.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                contentText.setText(context.getString(R.string.message_tip_related_to, messageSearchResult.getListMsg().size()));
            } else {
                contentText.setTextColor(context.getResources().getColor(R.color.color_333333));
                int chatType = messageSearchResult.getConversationType();
                // A single match needs at least one message in getListMsg(), and its body must be
                // an EMTextMessageBody, because both are read without checks.
                EmMessage emMessage = messageSearchResult.getListMsg().get(0);
                String msg = ((EMTextMessageBody) emMessage.getEMMessage().getBody()).getMessage();
                ContactPersonInfo person = ContactPersonInfoDao.getInstance(context).findByUidOrCache(emMessage.getFrom());
                // Screen width minus 80dp is the room for the content line. For example, a 1080px
                // screen at density 3 gives 1080-240 = 840px.
                int maxWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 80);
                String myPuid = AccountManager.getInstance().getCurrentAccount().getUid();
                // The sender prefix is skipped for chat type 0 when the message came from someone
                // other than the current account. It is also skipped when the contact has no
                // display name.
                if (!(chatType == 0 && !TextUtils.equals(myPuid, emMessage.getFrom())) && person != null && !TextUtils.isEmpty(person.getShowName())) {
                    final TextView senderTagText = senderText;
                    senderTagText.setVisibility(View.VISIBLE);
                    senderTagText.setText(person.getShowName() + ":");
                    // Measures with unspecified bounds to learn the prefix's natural width before
                    // layout, so the content gets the rest. With a 120px prefix, the 840px above
                    // leaves 720px.
                    senderTagText.measure(0, 0);
                    highlightContent(msg, maxWidth - senderTagText.getMeasuredWidth());
                } else {
                    senderText.setVisibility(View.GONE);
                    highlightContent(msg, maxWidth);
                }
            }
            bindTopState(messageSearchResult);
            bindActions(messageSearchResult);
            adjustNamePadding();
        }

        /**
         * Reserves 1dp, or 37dp when the top tag shows, right of the name, and pulls the tag row
         * back by the same amount with a negative left margin.
         */
        private void adjustNamePadding() {
            int topPadding = 1;
            if (topTagText.getVisibility() == View.VISIBLE) {
                topPadding += 36;
            }
            nameText.setPadding(0, 0, DensityUtils.dp2px(context, topPadding), 0);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topTagLayout.getLayoutParams();
            params.leftMargin = -DensityUtils.dp2px(context, topPadding);
        }

        /**
         * getConversationInfo() must be non-null. The top tag shows only when getTop() is above 0.
         * A value of -1 gives the pin button (kind 1), 0 or more the unpin button (kind 2), and -2
         * or below no top button. Edit and delete are always passed as visible.
         */
        private void bindTopState(MessageSearchResult messageSearchResult) {
            ConversationInfo conversationInfo = messageSearchResult.getConversationInfo();
            boolean topActionVisible = false;
            int topActionType = 0;
            editText.setText(R.string.move_resource);
            editText.setBackgroundResource(R.color.color_commen_move);
            topTagText.setVisibility(conversationInfo.getTop() > 0 ? View.VISIBLE : View.GONE);
            if (conversationInfo.getTop() > -2) {
                if (conversationInfo.getTop() >= 0) {
                    topText.setText(context.getString(R.string.pcenter_replyme_Unpin));
                } else {
                    topText.setText(context.getString(R.string.pcenter_replyme_Top));
                }
                topActionVisible = true;
            }
            if (topActionVisible) {
                if (conversationInfo.getTop() < 0) {
                    topActionType = 1;
                } else {
                    topActionType = 2;
                }
            }
            layoutActionButtons(topActionType, true, true);
        }

        /**
         * Keeps the keyword visible in one line of text. It measures the message at 13sp, and if
         * the message is wider than maxWidth and the keyword starts past index 2, it tries a
         * shorter form: "..." plus the text from two characters before the keyword.
         */
        private void highlightContent(String msg, int maxWidth) {
            Paint textPaint = new Paint();
            float textSize = DensityUtils.sp2px(context, 13);
            textPaint.setTextSize(textSize);
            Rect rect = new Rect();
            textPaint.getTextBounds(msg, 0, msg.length(), rect);
            int contentWidth = rect.width();
            int keywordIndiex = msg.indexOf(searchKeyword);
            contentText.setEllipsize(TextUtils.TruncateAt.END);
            // Example: with the keyword at index 40, the shorter form is "..." plus
            // msg.substring(38). If that fits, the full message is shown with a start ellipsis so
            // its tail, including the keyword, stays in view. Otherwise the shorter form is shown
            // with an end ellipsis. A missing keyword gives an index of -1 and takes the plain
            // path.
            if (maxWidth < contentWidth && keywordIndiex > 2) {
                String shortMsg = "..." + msg.substring(keywordIndiex - 2);
                textPaint.getTextBounds(shortMsg, 0, shortMsg.length(), rect);
                contentWidth = rect.width();
                if (contentWidth < maxWidth) {
                    contentText.setEllipsize(TextUtils.TruncateAt.START);
                    SpannableStringBuilder spannableStringBuilder = TextHighlighter.highlight(msg, searchKeyword);
                    contentText.setText(spannableStringBuilder);
                } else {
                    SpannableStringBuilder spannableStringBuilder = TextHighlighter.highlight(shortMsg, searchKeyword);
                    contentText.setText(spannableStringBuilder);
                }
            } else {
                SpannableStringBuilder spannableStringBuilder = TextHighlighter.highlight(msg, searchKeyword);
                contentText.setText(spannableStringBuilder);
            }
        }

        /**
         * The three buttons call searchResultListener, read at click time. Top always maps to
         * onStick.
         */
        private void bindActions(final MessageSearchResult messageSearchResult) {
            topText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchResultListener != null) {
                        searchResultListener.onStick(messageSearchResult);
                    }
                }
            });
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchResultListener != null) {
                        searchResultListener.onMove(messageSearchResult);
                    }
                }
            });
            deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchResultListener != null) {
                        searchResultListener.onDelete(messageSearchResult);
                    }
                }
            });
        }

        /**
         * Uses the same sizing as ConversationViewHolder.layoutActionButtons: 56dp or 86dp for the
         * top button, 56dp each for edit and delete, and a negative right margin of the total plus
         * 1px.
         */
        public void layoutActionButtons(int topActionType, boolean edit, boolean delete) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
            int totalWidth = 0;
            if (topActionType == 1) {
                topText.getLayoutParams().width = DensityUtils.dp2px(context, 56);
                topText.setVisibility(View.VISIBLE);
                totalWidth += 56;
            } else if (topActionType == 2) {
                topText.getLayoutParams().width = DensityUtils.dp2px(context, 86);
                topText.setVisibility(View.VISIBLE);
                totalWidth += 86;
            } else {
                topText.setVisibility(View.GONE);
            }
            if (edit) {
                editText.setVisibility(View.VISIBLE);
                totalWidth += 56;
            } else {
                editText.setVisibility(View.GONE);
            }

            if (delete) {
                deleteText.setVisibility(View.VISIBLE);
                totalWidth += 56;
            } else {
                deleteText.setVisibility(View.GONE);
            }
            params.rightMargin = -DensityUtils.dp2px(
                    itemContainer.getContext(),
                    totalWidth) - 1;
            itemContainer.setLayoutParams(params);
        }
    }

    /**
     * Renders a notice row, either as a reward card or as a title with a sender or recipient line.
     * It adds search-mode content highlighting, an avatar and sign icon, and a set of swipe
     * buttons whose widths adjustActionMargin adds up.
     */
    public class NoticeViewHolder {
        public GroupAvatar avatar;
        public TextView nameText;
        public TextView timeText;
        public TextView contentText;
        public TextView unreadCountText;
        public TextView unreadText;
        public TextView topText;
        public View bodyView;
        public LinearLayout rewardLayout;
        public TextView rewardUserName;
        public TextView subjectName;
        public TextView rewardMoney;
        public TextView rewardTime;
        public LinearLayout itemContainer;
        public TextView stickText;
        public TextView recallText;
        public TextView moveText;
        public TextView deleteText;
        public TextView readText;
        public ImageView signIcon;
        public TextView searchContentText;
        public CheckBox checkBox;

        public NoticeViewHolder(View itemView) {
            itemContainer = itemView.findViewById(R.id.itemContainer);
            avatar = itemView.findViewById(R.id.iv_icon);
            nameText = itemView.findViewById(R.id.tvName);
            topText = itemView.findViewById(R.id.tv_top);
            timeText = itemView.findViewById(R.id.tvTime);
            contentText = itemView.findViewById(R.id.tvContent);
            searchContentText = itemView.findViewById(R.id.search_content);
            unreadText = itemView.findViewById(R.id.tvUnread);
            unreadCountText = itemView.findViewById(R.id.tv_unread_count);
            bodyView = itemView.findViewById(R.id.vNoticeBody);
            signIcon = itemView.findViewById(R.id.iv_sign);
            checkBox = itemView.findViewById(R.id.cb_selected);
            //reward
            rewardLayout = itemView.findViewById(R.id.vReward);
            // The reward fields are looked up inside rewardLayout, so they must be children of the
            // vReward view.
            rewardUserName = rewardLayout.findViewById(R.id.tvRewardUserName);
            subjectName = rewardLayout.findViewById(R.id.tvSubjectName);
            rewardMoney = rewardLayout.findViewById(R.id.tvRewardMoney);
            rewardTime = rewardLayout.findViewById(R.id.tvRewardTime);
            // The avatar style is applied once here, not on every bind.
            avatar.applyStyle(1);
            //操作项
            stickText = (TextView) itemView.findViewById(R.id.tvStick);
            recallText = (TextView) itemView.findViewById(R.id.tvRecall);
            moveText = (TextView) itemView.findViewById(R.id.tvMove);
            readText = (TextView) itemView.findViewById(R.id.tvRead);
            deleteText = (TextView) itemView.findViewById(R.id.tvDelete);
        }

        /**
         * Hides the checkbox and sets the unread badge, then renders either the reward card or the
         * title and sender/recipient block. After that it sets the search content, the avatar, the
         * top and sign icons, and the content width, in that order.
         */
        public void bind(final NoticeInfo noticeInfo) {
            checkBox.setVisibility(View.GONE);
            // A badge reading "1" shows when the notice is unread by either flag and getRedDot()
            // is 0. A non-zero red-dot value hides it.
            if (noticeInfo.getIsread() == 0 || noticeInfo.getReadStatus() == 1) {
                if (noticeInfo.getRedDot() == 0) {
                    unreadCountText.setVisibility(View.VISIBLE);
                    unreadCountText.setText("1");
                } else {
                    unreadCountText.setVisibility(View.GONE);
                }
            } else {
                unreadCountText.setVisibility(View.GONE);
            }
            // Source type 3 is rendered by bindReward, which hides the normal body, and the title
            // and sender logic below is skipped.
            if (noticeInfo.getSourceType() == 3) { //红包消息
                bindReward(noticeInfo);
            } else {
                rewardLayout.setVisibility(View.GONE);
                bodyView.setVisibility(View.VISIBLE);
                timeText.setText(TimeFormatter2.formatRelativeDateTime(noticeInfo.getInsertTime(), context));
                String title;
                // Blank titles use a fixed placeholder in search mode. Otherwise they fall back to
                // the trimmed content, then an image marker, then an attachment marker, then an
                // unnamed marker. Image strings equal to "[]" or "null", and an attachment of
                // "[]", count as empty.
                if (isBlank(noticeInfo.getTitle())) {
                    if (!TextUtils.isEmpty(searchKeyword)) {
                        title = "无标题";
                    } else {
                        if (!isBlank(noticeInfo.getContent())) {
                            title = noticeInfo.getContent().trim();
                        } else if ((noticeInfo.getImgs() != null && !noticeInfo.getImgs().isEmpty()) || (!TextUtils.isEmpty(noticeInfo.getImgStr())
                                && !"[]".equals(noticeInfo.getImgStr())
                                && !"null".equals(noticeInfo.getImgStr()))) {
                            title = "【图片】";
                        } else if (!TextUtils.isEmpty(noticeInfo.getAttachment())
                                && !"[]".equals(noticeInfo.getAttachment())) {
                            title = "【附件】";
                        } else {
                            title = "【未命名】";
                        }
                    }

                } else {
                    title = noticeInfo.getTitle().trim();
                }

                //高亮显示搜索标题关键字
                TextHighlighter.setHighlightedText(nameText, title);

                // Received notices (send tag 0) show the sender, taken from the contact remark for
                // the creator's puid with the creator name as fallback. Sent notices show the
                // recipients after a "to" prefix.
                if (noticeInfo.getSendTag() == 0) {
                    String from;
                    if (nameResolver != null) {
                        from = nameResolver.getRemarkByPuidOr("" + noticeInfo.getCreaterPuid(), noticeInfo.getCreaterName());
                    } else {
                        from = noticeInfo.getCreaterName();
                    }
                    // Names longer than 6 characters are cut to their first 5 plus "...", so
                    // "abcdefgh" becomes "abcde...". A 6-character name is kept whole.
                    if (from != null && from.length() > 6) {
                        from = from.substring(0, 5) + "...";
                    }

                    // Source types 10000 and 20000 hide both the sender and unread lines. Other
                    // sources show the sender and hide the unread line, whatever the status and
                    // read count.
                    if (noticeInfo.getStatus() == -1) {
                        if (noticeInfo.getSourceType() == 10000 || noticeInfo.getSourceType() == 20000) {
                            contentText.setVisibility(View.GONE);
                            unreadText.setVisibility(View.GONE);
                        } else {
                            if (noticeInfo.getCount_read() == 0) {
                                contentText.setVisibility(View.VISIBLE);
                                unreadText.setVisibility(View.GONE);
                                contentText.setText(from);
                            } else {
                                contentText.setVisibility(View.VISIBLE);
                                unreadText.setVisibility(View.GONE);
                                unreadText.setText("");
                                contentText.setText(from);
                            }
                        }
                    } else {
                        if (noticeInfo.getSourceType() == 10000 || noticeInfo.getSourceType() == 20000) {
                            contentText.setVisibility(View.GONE);
                            unreadText.setVisibility(View.GONE);
                        } else {
                            if (noticeInfo.getCount_read() == 0) {
                                contentText.setVisibility(View.VISIBLE);
                                unreadText.setVisibility(View.GONE);
                                unreadText.setText("");
                                contentText.setText(from);
                            } else {
                                contentText.setVisibility(View.VISIBLE);
                                unreadText.setVisibility(View.GONE);
                                unreadText.setText("");
                                contentText.setText(from);
                            }
                        }
                    }
                } else {
                    // This local String shadows the holder's nameText TextView until the end of
                    // the block. It takes getNames() when either receiver field is null, and
                    // getReceiverStr() otherwise.
                    String nameText;
                    if (noticeInfo.getReceiverArray() == null || noticeInfo.getReceiverStr() == null) {
                        nameText = noticeInfo.getNames();
                    } else {
                        nameText = noticeInfo.getReceiverStr();
                    }
                    if (noticeInfo.getStatus() == -1) {
                        contentText.setText(context.getString(R.string.pcenter_message_Tosomeone_d) + nameText);
                        unreadText.setVisibility(View.GONE);
                        unreadText.setText("");
                    } else {
                        contentText.setVisibility(View.VISIBLE);
                        unreadText.setVisibility(View.GONE);
                        unreadText.setText("");
                        contentText.setText(context.getString(R.string.pcenter_message_Tosomeone_d) + nameText);
                    }
                }
            }

            // Search mode shows a second line built from the content, or from an image or
            // attachment marker. With no such text the line is hidden. Outside search mode its
            // visibility is left as it was.
            if (!TextUtils.isEmpty(searchKeyword)) {
                //来自搜索
                String contentHeadStr = null;
                if (!isBlank(noticeInfo.getContent())) {
                    contentHeadStr = noticeInfo.getContent().trim();
                } else if ((noticeInfo.getImgs() != null && !noticeInfo.getImgs().isEmpty()) || (!TextUtils.isEmpty(noticeInfo.getImgStr())
                        && !"[]".equals(noticeInfo.getImgStr())
                        && !"null".equals(noticeInfo.getImgStr()))) {
                    contentHeadStr = "【图片】";
                } else if (!TextUtils.isEmpty(noticeInfo.getAttachment())
                        && !"[]".equals(noticeInfo.getAttachment())) {
                    contentHeadStr = "【附件】";
                }

                if (!TextUtils.isEmpty(contentHeadStr)) {
                    searchContentText.setVisibility(View.VISIBLE);

                    // Uses the same keyword-keeping shortening as
                    // RecordViewHolder.highlightContent, but at 14sp against the screen width
                    // minus 80dp, and through TextHighlighter.setHighlightedText. For example, a
                    // keyword at index 30 gives the candidate "..." plus the text from index 28.
                    int contentWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 80);
                    Paint textPaint = new Paint();
                    textPaint.setTextSize(DensityUtils.sp2px(context, 14));
                    Rect rect = new Rect();
                    textPaint.getTextBounds(contentHeadStr, 0, contentHeadStr.length(), rect);
                    int width = rect.width();
                    int index = contentHeadStr.indexOf(searchKeyword);

                    searchContentText.setEllipsize(TextUtils.TruncateAt.END);

                    if (contentWidth < width && index > 2) {
                        String shortStr = "..." + contentHeadStr.substring(index - 2);
                        textPaint.getTextBounds(shortStr, 0, shortStr.length(), rect);
                        width = rect.width();
                        if (width < contentWidth) {
                            searchContentText.setEllipsize(TextUtils.TruncateAt.START);
                            TextHighlighter.setHighlightedText(searchContentText, contentHeadStr);
                        } else {
                            TextHighlighter.setHighlightedText(searchContentText, shortStr);
                        }
                    } else {
                        TextHighlighter.setHighlightedText(searchContentText, contentHeadStr);
                    }
                } else {
                    searchContentText.setVisibility(View.GONE);
                }
            }

            //处理默认头像
            if (!TextUtils.isEmpty(noticeInfo.getUu_id())) {
                // Notices with a uu_id get a local icon, with source type 1000 using its own
                // drawable. They hide the unread line and badge, and show the "to" names, or hide
                // the content line when there are none. Notices without a uu_id load their logo
                // URL.
                if (noticeInfo.getSourceType() == 1000) {
                    avatar.setImageResource(R.drawable.znxh);
                } else {
                    avatar.setImageResource(R.drawable.tz);
                }
                unreadText.setVisibility(View.GONE);
                if (TextUtils.isEmpty(noticeInfo.getToNameStr())) {
                    contentText.setVisibility(View.GONE);
                } else {
                    contentText.setText(context.getString(R.string.pcenter_message_Tosomeone_d) + noticeInfo.getToNameStr());
                }
                unreadCountText.setVisibility(View.GONE);
            } else {
                avatar.setImage(noticeInfo.getLogo());
            }

            // An extend param whose getShowRead() is 1 hides the unread line.
            if (noticeInfo.getExtendParam() != null && noticeInfo.getExtendParam().getShowRead() == 1) {
                unreadText.setVisibility(View.GONE);
            }
            // Called before the top tag and sign icon are set. It only touches the swipe buttons
            // and the container margin.
            adjustActionMargin(noticeInfo);
            // 置顶
            if (noticeInfo.getTop() == 1) {
                // Only a getTop() of exactly 1 shows the top tag. adjustActionMargin treats any
                // value other than 0 as pinned for its button.
                topText.setVisibility(View.VISIBLE);
            } else {
                topText.setVisibility(View.GONE);
            }

            //草稿或者发送失败
            if (noticeInfo.getDraft_type() == 1) {
                // Drafts (draft type 1) always show the sign icon, with the sending background
                // when the send status is 1 and the failed background otherwise. Other notices
                // show it only when getIsProcess() is 1.
                signIcon.setVisibility(View.VISIBLE);
                if (noticeInfo.getSend_status() == 1) {
                    //发送中
                    signIcon.setBackgroundResource(R.drawable.ic_notice_sending);
                } else {
                    //发送失败或者待发送
                    signIcon.setBackgroundResource(R.drawable.ic_notice_send_failed);
                }
            } else {
                if (noticeInfo.getIsProcess() == 1) {
                    signIcon.setVisibility(View.VISIBLE);
                    signIcon.measure(0, 0);
                } else {
                    signIcon.setVisibility(View.GONE);
                }
            }
            // The content line gets the screen width minus 110dp, less the unread line's width
            // plus 15dp when that line is visible. For example, a 1080px screen at density 3 with
            // a 60px unread label gives 1080-330-(60+45) = 645px.
            int maxWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 110);
            boolean unreadVisible = unreadText.getVisibility() == View.VISIBLE;
            if(unreadVisible){
                unreadText.measure(0,0);//正常计算是没有宽度的，必须要手动计算
                maxWidth -= (unreadText.getMeasuredWidth() + DensityUtils.dp2px(context, 15));
            }
            contentText.setMaxWidth(maxWidth);
            bindActions(noticeInfo);
        }

        /**
         * Parses the notice content as JSON and reads the keys "name", "sepcialName", "money" and
         * "uid" exactly as spelled. optString yields "" for a missing key. A parse failure only
         * prints the trace, and the reward fields keep the text of the row's earlier binding.
         */
        private void bindReward(NoticeInfo noticeInfo) {
            bodyView.setVisibility(View.GONE);
            rewardLayout.setVisibility(View.VISIBLE);
            try {
                JSONObject rewardJson = new JSONObject(noticeInfo.getContent());
                rewardUserName.setText(rewardJson.optString("name"));
                subjectName.setText(rewardJson.optString("sepcialName"));
                rewardMoney.setText(rewardJson.optString("money"));
                rewardTime.setText(TimeFormatter2.formatRecentTime(noticeInfo.getInsertTime(), context));
                // The captured uid opens a profile through ProfileIntents, started with the
                // adapter's context.
                final String uid = rewardJson.optString("uid");
                rewardUserName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = ProfileIntents.createProfileIntentForIds(v.getContext(),
                                null,
                                uid);
                        context.startActivity(intent);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Each button first drops clicks for which CommonUtils.isFastClick() is true. It then
         * reads the notice listener through the static accessor at click time, so a listener
         * installed after binding is still used.
         */
        private void bindActions(final NoticeInfo noticeInfo) {
            stickText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    if (getNoticeListener(ConversationAdapter.this) != null) {
                        if (noticeInfo.getTop() == 1) {
                            getNoticeListener(ConversationAdapter.this).onUnstick(noticeInfo);
                        } else {
                            getNoticeListener(ConversationAdapter.this).onStick(noticeInfo);
                        }
                    }
                }
            });
            recallText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    if (getNoticeListener(ConversationAdapter.this) != null) {
                        getNoticeListener(ConversationAdapter.this).onRecall(noticeInfo);
                    }
                }
            });
            moveText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    if (getNoticeListener(ConversationAdapter.this) != null) {
                        getNoticeListener(ConversationAdapter.this).onMove(noticeInfo);
                    }
                }
            });
            readText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    if (getNoticeListener(ConversationAdapter.this) != null) {
                        getNoticeListener(ConversationAdapter.this).onRead(noticeInfo);
                    }
                }
            });
            deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    if (getNoticeListener(ConversationAdapter.this) != null) {
                        getNoticeListener(ConversationAdapter.this).onDelete(noticeInfo);
                    }
                }
            });
        }

        /**
         * Requires itemContainer's layout params to be LinearLayout.LayoutParams. Delete is always
         * shown and adds 56dp. Notices without a uu_id also get a stick button: 56dp when getTop()
         * is 0, else an 86dp unpin button.
         */
        private void adjustActionMargin(NoticeInfo noticeInfo) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemContainer.getLayoutParams();
            int totalWidth = 0;
            if (TextUtils.isEmpty(noticeInfo.getUu_id())) {
                stickText.setVisibility(View.VISIBLE);
                if (noticeInfo.getTop() == 0) {
                    stickText.setText(context.getString(R.string.grouplist_Top));
                    stickText.getLayoutParams().width = DensityUtil.dp2px(context, 56);
                    totalWidth += 56;
                } else {
                    stickText.setText(context.getString(R.string.grouplist_Unpin));
                    stickText.getLayoutParams().width = DensityUtil.dp2px(context, 86);
                    totalWidth += 86;
                }
                //发送的消息可以撤回
                if (noticeInfo.getSendTag() == 1 && noticeInfo.getStatus() != 1) {
                    // Recall appears for sent notices whose status is not 1, and move for notices
                    // that are not sent ones. Each adds 56dp.
                    recallText.setVisibility(View.VISIBLE);
                    totalWidth += 56;
                } else {
                    recallText.setVisibility(View.GONE);
                }
                if (noticeInfo.getSendTag() != 1) {
                    moveText.setVisibility(View.VISIBLE);
                    totalWidth += 56;
                } else {
                    moveText.setVisibility(View.GONE);
                }

                // The read button appears only for received notices with an isread of 1 and a read
                // status of 0, and adds 86dp.
                if (noticeInfo.getSendTag() == 0 && noticeInfo.getIsread() == 1 && noticeInfo.getReadStatus() == 0) {
                    readText.setVisibility(View.VISIBLE);
                    totalWidth += 86;
                    if (noticeInfo.getIsread() == 0) {
                        readText.setText("标记已读");
                    } else {
                        readText.setText("标记未读");
                    }
                }else {
                    readText.setVisibility(View.GONE);
                }

            } else {
                // Notices with a uu_id hide stick, recall and move. The read button's visibility
                // is not changed on this path.
                stickText.setVisibility(View.GONE);
                recallText.setVisibility(View.GONE);
                moveText.setVisibility(View.GONE);
            }
            deleteText.setVisibility(View.VISIBLE);
            totalWidth += 56;
            // Example: a received, pinned notice eligible for the read button gives 86+56+86+56 =
            // 284dp, so rightMargin = -dp2px(284) - 1. A sent, unpinned notice with status 0 gives
            // stick 56, recall 56 and delete 56, so 168dp.
            params.rightMargin = -DensityUtil.dp2px(
                    context,
                    totalWidth) - 1;
            itemContainer.setLayoutParams(params);
        }

        /**
         * True for null, for an empty string, or when the regex finds no non-whitespace character.
         * For example, "  \n" counts as blank and " a " does not. The pattern is compiled again on
         * each call.
         */
        private boolean isBlank(String text) {
            return text == null || text.length() == 0 || !Pattern.compile("\\S").matcher(text).find();
        }


    }
}
