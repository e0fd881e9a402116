package chat.conversation.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.ConversationAdapter;
import com.elnoren.mobile.group.ui.GroupAvatar;

import java.util.List;

/**
 * Conversation rows for batch editing: each row has a check box that reports to the action
 * listener (onMarkRead), and pinned rows show a drag handle to reorder them.
 */
public class ConversationCheckAdapter extends BaseAdapter {

    private Context context;
    private List<ConversationInfo> conversations;
    private List<ConversationInfo> selectedList;
    private boolean choiceMode;
    private ConversationAdapter.ConversationActionListener actionListener;

    public ConversationCheckAdapter(Context context, List<ConversationInfo> conversations) {
        this.context = context;
        this.conversations = conversations;
    }

    public void setSelectedList(List<ConversationInfo> selectedList) {
        this.selectedList = selectedList;
    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setActionListener(ConversationAdapter.ConversationActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getCount() {
        return conversations == null ? 0 : conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_conversation_check, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ConversationInfo conversation = conversations.get(position);
        // Type 11 rows take their avatar from a local drawable, as in the conversation list.
        if (conversation.getType() == 11) {
            holder.avatar.setImageResource(conversation.getImageResourse());
        } else if (conversation.getListPic() != null && !conversation.getListPic().isEmpty()) {
            holder.avatar.setImage(conversation.getListPic());
        } else {
            holder.avatar.setImage(conversation.getPic());
        }
        holder.name.setText(conversation.getTitle());
        if (choiceMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(isSelected(conversation));
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onMarkRead(conversation);
                    }
                }
            });
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // Only pinned conversations can be dragged into a new order.
        holder.dragHandle.setVisibility(conversation.getTop() >= 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private boolean isSelected(ConversationInfo conversation) {
        if (selectedList == null) {
            return false;
        }
        for (ConversationInfo info : selectedList) {
            if (info.getId() != null && info.getId().equals(conversation.getId())) {
                return true;
            }
        }
        return false;
    }

    static class ViewHolder {
        CheckBox checkBox;
        GroupAvatar avatar;
        TextView name;
        ImageView dragHandle;

        ViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.cb_selected);
            avatar = (GroupAvatar) view.findViewById(R.id.iv_icon);
            name = (TextView) view.findViewById(R.id.tvName);
            dragHandle = (ImageView) view.findViewById(R.id.iv_drag);
        }
    }
}
