package app.main.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.RewardListUserBean;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;

import app.contacts.load.ChatCallback;
import app.util2.CommonUtils2;

import java.util.List;

/**
 * Rows of the users who rewarded a topic: avatar and name, and for other users a friend button
 * that adds them, or, when they are friends already, opens the friend check.
 */
public class RewardUserAdapter extends ArrayAdapter<RewardListUserBean> {

    public interface OnUserActionListener {
        void onAddFriend(RewardListUserBean user);

        void onValidateFriend(RewardListUserBean user);

        void onUserClick(RewardListUserBean user);
    }

    public Context context;
    public List<RewardListUserBean> users;
    public List<UserFlower> flowers;
    /** Id of the topic's creator. */
    public String createId;
    public ChatCallback chatCallback;
    public OnUserActionListener listener;

    public RewardUserAdapter(Context context, List<RewardListUserBean> users, List<UserFlower> flowers, String createId) {
        super(context, R.layout.item_praise_user, users);
        this.context = context;
        this.users = users;
        this.flowers = flowers;
        this.createId = createId;
    }

    public void setChatCallback(ChatCallback chatCallback) {
        this.chatCallback = chatCallback;
    }

    public void setOnUserActionListener(OnUserActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_praise_user, parent, false);
        }
        final RewardListUserBean user = getItem(position);
        ImageView avatarView = itemView.findViewById(R.id.ivAvatar);
        TextView nameView = itemView.findViewById(R.id.tvName);
        TextView friendButton = itemView.findViewById(R.id.tvAddFriend);
        CommonUtils2.loadImage(context, user.getPhoto(), avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
        nameView.setText(user.getName());

        String uid = String.valueOf(user.getUid());
        if (uid.equals(AccountManager.getInstance().getCurrentAccount().getUid())) {
            // No friend button on the current user's own row.
            friendButton.setVisibility(View.GONE);
            friendButton.setOnClickListener(null);
        } else {
            final boolean isFriend = chatCallback != null && chatCallback.isFriend(uid, user.getPuid());
            friendButton.setText(isFriend ? R.string.remove_friend_attention : R.string.add_friend_attention);
            friendButton.setVisibility(View.VISIBLE);
            friendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    if (isFriend) {
                        listener.onValidateFriend(user);
                    } else {
                        listener.onAddFriend(user);
                    }
                }
            });
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClick(user);
                }
            }
        });
        return itemView;
    }
}
