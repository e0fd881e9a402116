package group.topic.detail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupMessage;
import com.elnoren.mobile.resource.flower.UserFlower;

import java.util.List;

/**
 * Rows of the group request messages. A pending message (isCheck 0) shows agree and reject
 * buttons, which hand action 1 or -1 to the ActionListener; a handled one shows its state.
 */
public class GroupMessageAdapter extends BaseAdapter {

    public static final int ACTION_AGREE = 1;
    public static final int ACTION_REJECT = -1;

    public interface ActionListener {
        void onAgree(GroupMessage message, int action);

        void onReject(GroupMessage message, int action);
    }

    public Activity activity;
    public List<GroupMessage> messages;
    public List<UserFlower> flowers;
    public ActionListener actionListener;

    public GroupMessageAdapter(Activity activity, List<GroupMessage> messages, List<UserFlower> flowers) {
        this.activity = activity;
        this.messages = messages;
        this.flowers = flowers;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_group_message, parent, false);
            holder = new ViewHolder();
            holder.contentView = (TextView) convertView.findViewById(R.id.tvMessageContent);
            holder.groupView = (TextView) convertView.findViewById(R.id.tvMessageGroup);
            holder.stateView = (TextView) convertView.findViewById(R.id.tvMessageState);
            holder.agreeButton = (Button) convertView.findViewById(R.id.btnMessageAgree);
            holder.rejectButton = (Button) convertView.findViewById(R.id.btnMessageReject);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GroupMessage message = messages.get(position);
        holder.contentView.setText(message.getContent());
        holder.groupView.setText(message.getCircleName());
        if (message.getIsCheck() == 0) { //待审核
            holder.stateView.setVisibility(View.GONE);
            holder.agreeButton.setVisibility(View.VISIBLE);
            holder.rejectButton.setVisibility(View.VISIBLE);
        } else {
            holder.stateView.setVisibility(View.VISIBLE);
            holder.stateView.setText(message.getIsCheck() == 1 ? R.string.group_message_passed
                    : R.string.group_message_rejected);
            holder.agreeButton.setVisibility(View.GONE);
            holder.rejectButton.setVisibility(View.GONE);
        }
        holder.agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onAgree(message, ACTION_AGREE);
                }
            }
        });
        holder.rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onReject(message, ACTION_REJECT);
                }
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public TextView contentView;
        public TextView groupView;
        public TextView stateView;
        public Button agreeButton;
        public Button rejectButton;
    }
}
