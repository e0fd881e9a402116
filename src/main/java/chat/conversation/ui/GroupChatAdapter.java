/*
 * Adapts a list of ConversationInfo group chats for a ListView. Each row has an avatar, a
 * keyword-highlighted title, a top tag, an optional class name and a trailing dissolve or leave
 * button, plus a checkbox in edit mode. Only getView reads the adapter's settable fields
 * (editable, role, keyword, conversations and both listeners), so a change shows on a row's next
 * bind. In edit mode, GroupChatCheckListener supplies each row's lock state and receives checkbox
 * taps, while the conversations list holds the selected items that isSelected matches by id.
 */
package chat.conversation.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.ConversationAdapter;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.study.contacts.widget.GropChatItemView;

import app.attachment.videoupload.ConversationManager;
import app.attachment.videoupload.ChatManager;
import app.datalist.ListRequestCodes;
import app.image3.TextHighlighter;
import app.util2.DensityUtils;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class GroupChatAdapter extends BaseAdapter {
    public List<ConversationInfo> data;
    public Context context;
    public boolean editable = false;
    public int role;
    public ConversationAdapter.ConversationActionListener clickListener;
    /**
     * Selected conversations, matched against rows by id in isSelected; setConversations swaps in
     * the caller's list by reference.
     */
    public ArrayList<ConversationInfo> conversations = new ArrayList<>();
    public GroupChatCheckListener checkListener;
    public String keyword;

    public GroupChatAdapter(Context context, List<ConversationInfo> datalist) {
        data = datalist;
        this.context = context;
    }

    public void setConversations(ArrayList<ConversationInfo> conversations) {
        this.conversations = conversations;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_chat, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The root of item_group_chat is cast to GropChatItemView, so that layout's root has to be
        // of that type.
        final GropChatItemView itemView = (GropChatItemView) convertView;
        final ConversationInfo conversation = (ConversationInfo) getItem(position);
        // Conversations of type 11 take their avatar from a drawable resource; all others load
        // their list picture.
        if (conversation.getType() == 11) {
            holder.getAvatar(holder).setImageResource(conversation.getImageResourse());
        } else {
            holder.getAvatar(holder).setImage(conversation.getListPic());
        }
        itemView.setPersonInfo(conversation);
        // The title is highlighted against the keyword field, which stays null until setKeyword is
        // called.
        holder.getName(holder).setText(TextHighlighter.highlight(conversation.getTitle(), keyword));
        // The top tag shows only for a positive getTop value.
        if (conversation.getTop() > 0) {
            holder.getTopTag(holder).setVisibility(View.VISIBLE);
        } else {
            holder.getTopTag(holder).setVisibility(View.GONE);
        }
        // Groups the user owns get "解散" (dissolve) and others "退出" (leave); both labels trigger
        // the same onMove callback.
        if (conversation.isMyGroup()) {
            holder.getDelete(holder).setText("解散");
        } else {
            holder.getDelete(holder).setText("退出");
        }
        // A fresh listener is attached on each bind, capturing this row's conversation so a
        // recycled view acts on the item it now shows.
        holder.getDelete(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onMove(conversation);
                }
            }
        });
        // Always shown here, which also shifts the container's right margin as setDeleteVisible
        // describes.
        holder.setDeleteVisible(true);
        if (editable) {
            holder.getCheckBox(holder).setVisibility(View.VISIBLE);
            itemView.setEditable(false);
            // The lock check takes precedence over selection; a locked row only gets the locked
            // drawable, and its checked flag is left as the recycled view had it.
            if (checkListener.isLocked(conversation)) {
                holder.getCheckBox(holder).setButtonDrawable(com.gartetor.R.drawable.group_member_mr_checked);
                holder.getCheckBox(holder).setOnClickListener(null);
            } else if (isSelected(conversation)) {
                holder.getCheckBox(holder).setChecked(true);
                holder.getCheckBox(holder).setButtonDrawable(com.gartetor.R.drawable.group_member_checked);
            } else {
                holder.getCheckBox(holder).setChecked(false);
                holder.getCheckBox(holder).setButtonDrawable(com.gartetor.R.drawable.state_unchecked);
            }

            // Taps are only forwarded with the row view; the adapter never edits conversations, so
            // isSelected reflects a tap only after the caller updates that list.
            holder.getCheckBox(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkListener != null) {
                        checkListener.onItemChecked(conversation, itemView);
                    }
                }
            });
        } else {
            holder.getCheckBox(holder).setVisibility(View.GONE);
        }
        // In edit mode the right text is hidden unless role equals requestCode28; in every other
        // case it is shown with empty text.
        if (editable && role != ListRequestCodes.requestCode28) {
            holder.getRight(holder).setVisibility(View.GONE);
        } else {
            holder.getRight(holder).setVisibility(View.VISIBLE);
            holder.getRight(holder).setText("");
        }
        ChatCourseInfo chatCourseInfo = conversation.getChatCourseInfo();
        if (chatCourseInfo != null) {
            // The class name appears only when course info exists, ConversationManager reports the
            // chat as a course group and the name is non-empty.
            if (ConversationManager.isCourseGroup(ChatManager.getChat(conversation.getId())) && !StringUtils3.isEmpty(chatCourseInfo.getClazzName())) {
                holder.getContent(holder).setVisibility(View.VISIBLE);
                holder.getContent(holder).setText(chatCourseInfo.getClazzName());
            } else {
                holder.getContent(holder).setVisibility(View.GONE);
            }
        } else {
            holder.getContent(holder).setVisibility(View.GONE);
        }
        return convertView;
    }

    public class ViewHolder {
        public View container;
        public GroupAvatar avatar;
        public TextView name;
        public CheckBox checkBox;
        public View topTag;
        public TextView delete;
        public TextView content;
        public TextView right;

        public ViewHolder(View view) {
            container = view.findViewById(R.id.itemContainer);
            checkBox = view.findViewById(R.id.cb_selected);
            avatar = view.findViewById(R.id.iv_icon);
            name = view.findViewById(R.id.tvName);
            content = view.findViewById(com.gartetor.R.id.tvContent);
            right = view.findViewById(R.id.tvRight);
            delete = view.findViewById(R.id.tvDelete);
            topTag = view.findViewById(R.id.tvTopTag);
        }

        /**
         * These getters return the passed holder's field rather than this instance's; getView
         * always passes the same holder.
         */
        public GroupAvatar getAvatar(ViewHolder holder) {
            return holder.avatar;
        }

        public TextView getName(ViewHolder holder) {
            return holder.name;
        }

        public View getTopTag(ViewHolder holder) {
            return holder.topTag;
        }

        public TextView getDelete(ViewHolder holder) {
            return holder.delete;
        }

        public CheckBox getCheckBox(ViewHolder holder) {
            return holder.checkBox;
        }

        public TextView getRight(ViewHolder holder) {
            return holder.right;
        }

        public TextView getContent(ViewHolder holder) {
            return holder.content;
        }

        /**
         * Visible uses 50 dp and hidden uses 0, and the margin is the negated pixel value minus 1.
         * At density 2 a visible button gives -101 px and a hidden one gives -1 px.
         */
        public void setDeleteVisible(boolean visible) {
            int margin = 0;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            if (visible) {
                margin = 50;
                delete.setVisibility(View.VISIBLE);
            } else {
                delete.setVisibility(View.GONE);
            }
            params.rightMargin = -DensityUtils.dp2px(container.getContext(), margin) - 1;
            container.setLayoutParams(params);
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setClickListener(ConversationAdapter.ConversationActionListener clickListener) {
        this.clickListener = clickListener;
    }

    private boolean isSelected(ConversationInfo conversation) {
        if (conversations != null) {
            for (ConversationInfo conversationInfo : conversations) {
                // Ids are compared as text: the selected item's id is turned into a string with ""
                // + and checked with equals against the row's id.
                if (("" + conversationInfo.getId()).equals(conversation.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setCheckListener(GroupChatCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * isLocked is queried on every edit-mode bind, and onItemChecked receives each checkbox tap.
     */
    public interface GroupChatCheckListener {
        void onItemChecked(ConversationInfo conversationInfo, GropChatItemView itemView);

        boolean isLocked(ConversationInfo conversationInfo);
    }
}
