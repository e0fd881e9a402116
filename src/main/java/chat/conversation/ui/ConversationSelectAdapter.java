package chat.conversation.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.ConversationAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 会话选择界面的Adapter
 */
public class ConversationSelectAdapter extends ConversationAdapter {


    public ArrayList<ConversationInfo> checkedConversations;
    public ConversationClickListener checkListener;

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean selectable = true;
    public boolean selectModel;

    public void setSelectModel(boolean selectModel) {
        this.selectModel = selectModel;
    }

    public ConversationSelectAdapter(Context context, List<ConversationInfo> conversations) {
        super(context, conversations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ConversationInfo conversation = (ConversationInfo) getItem(position);
        conversation.setUnReadCount(0);
        View view = super.getView(position, convertView, parent);

        ConversationViewHolder holder = (ConversationViewHolder) view.getTag();
        holder.layoutActionButtons(0, false, false);
        if (selectable
                && conversation.getType() != 21) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkArea.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkArea.setVisibility(View.GONE);
        }
        holder.timeText.setVisibility(View.GONE);
        String hint = "";
        CharSequence name = holder.nameText.getText();
        if (conversation.getType() == 2) {
            holder.contentText.setVisibility(View.GONE);
            hint = this.context.getString(R.string.message_chat_tag);
        } else if (conversation.getType() == 11) {
            hint = this.context.getString(R.string.message_course_tag);
            if (!TextUtils.isEmpty(conversation.getContent())) {
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setText(conversation.getContent());
            } else {
                holder.contentText.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(hint)) {
            if (name instanceof Appendable) {
                Appendable appendable = (Appendable) name;
                try {
                    appendable.append(hint);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                name = name.toString() + hint;
            }
            holder.nameText.setText(name);
        }
        if (isChecked(conversation)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        if (null != conversationListener) {
            holder.checkArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    conversationListener.onConversationClick(conversation);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (checkListener != null) {
                    checkListener.onConversationChecked(conversation);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return view;
    }

    private boolean isChecked(ConversationInfo conversationInfo) {
        if (checkedConversations == null) {
            return false;
        }
        for (ConversationInfo chat : checkedConversations) {
            if (conversationInfo.getId().equals(chat.getId())) {
                return true;
            }
        }
        return false;
    }

    public void setCheckedConversations(ArrayList<ConversationInfo> checkedConversations) {
        this.checkedConversations = checkedConversations;
    }

    @Override
    public boolean isPrivateChat(ConversationInfo conversationInfo) {
        return (conversationInfo.getType() == 1
                || conversationInfo.getType() == 17
                || conversationInfo.getType() == 16
                || conversationInfo.getType() == 27
                || conversationInfo.getType() == 28
                || conversationInfo.getType() == 29
                || conversationInfo.getType() == 8);
    }

    public void setConversationListener(ConversationClickListener conversationListener) {
        this.checkListener = conversationListener;
    }

    public interface ConversationClickListener {

        void onConversationChecked(ConversationInfo conversationInfo);

    }

}
