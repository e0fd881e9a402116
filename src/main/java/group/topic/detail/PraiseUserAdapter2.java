/*
 * Shows users from a PraiseUser list as rows with an avatar, a display name and a formatted time,
 * and forwards row clicks to a PraiseActionListener. getView reuses rows through a
 * PraiseViewHolder kept in the view tag. It first resets the follow button and the flower view, so
 * a recycled row keeps nothing from its earlier user. Names prefer a remark from ContactManager2
 * keyed by user id and fall back to the user's own name. Helper methods style a follow or unfollow
 * button, look up a UserFlower by puid and turn a PraiseUser into an Account.
 */
package group.topic.detail;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.widget.CircleImageView;

import app.contacts.ContactManager2;
import app.contacts.load.ChatCallback;
import app.common.file.PathUtils;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PraiseUserAdapter2 extends ArrayAdapter<PraiseUser> {

    /**
     * Row callbacks: the two attention methods are fired by the follow button, and onUserClick by
     * a tap on the whole row.
     */
    public interface PraiseActionListener {
        void removeAttention(PraiseUser user);

        void addAttention(PraiseUser user);

        void onUserClick(PraiseUser user);
    }

    public class PraiseViewHolder {
        public CircleImageView avatar;
        public TextView nameView;
        public TextView unitView;
        public TextView addFriendButton;
        public StatisUserDataView flowerView;
        public TextView schoolView;
        public TextView timeView;
        public TextView attentionMeView;
    }

    public Context context;
    public List<PraiseUser> praiseUsers;
    public ContactManager2 nameFormatter;
    /**
     * Used both for the ArrayAdapter superclass and for inflating rows, so the two always agree.
     */
    public static int layoutId = R.layout.item_praise_user;
    /**
     * Searched by findFlowerByPuid, so it must be non-null whenever that runs.
     */
    public List<UserFlower> userFlowers;
    /**
     * Checked at click time rather than bind time, so it can be set after rows are bound.
     */
    public PraiseActionListener listener;

    public PraiseUserAdapter2(Context context, List<PraiseUser> praiseUsers, List<UserFlower> userFlowers) {
        super(context, layoutId, praiseUsers);
        this.context = context;
        this.praiseUsers = praiseUsers;
        this.userFlowers = userFlowers;
        this.nameFormatter = ContactManager2.getInstance(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PraiseViewHolder holder;
        final PraiseUser user;

        View itemView = convertView;
        // A null convertView means a new row: the child views are looked up once and kept in the
        // tag for later reuse.
        if (itemView == null) {
            holder = new PraiseViewHolder();
            itemView = LayoutInflater.from(context).inflate(layoutId, null);
            holder.avatar = itemView.findViewById(R.id.ivAvatar);
            holder.nameView = itemView.findViewById(R.id.tvName);
            holder.unitView = itemView.findViewById(R.id.tvUnit);
            holder.addFriendButton = itemView.findViewById(R.id.tvAddFriend);
            holder.flowerView = itemView.findViewById(R.id.suView);
            holder.schoolView = itemView.findViewById(R.id.tvSchool);
            holder.timeView = itemView.findViewById(com.gartetor.R.id.tvTime);
            holder.attentionMeView = itemView.findViewById(R.id.tvAttentionMe);
            itemView.setTag(holder);
        } else {
            holder = (PraiseViewHolder) itemView.getTag();
        }

        // Reset on every bind, because a recycled row may carry a button and listener set for an
        // earlier user.
        holder.addFriendButton.setVisibility(View.GONE);
        holder.addFriendButton.setOnClickListener(null);

        holder.flowerView.setVisibility(View.GONE);

        user = getItem(position);
        loadAvatar(holder.avatar, user.getUphoto());

        // The uid is turned into a string for the lookup; without a formatter the raw user name is
        // shown.
        String name = nameFormatter != null ? nameFormatter.getRemarkByUidOr("" + user.getUid(), user.getUname()) : user.getUname();
        holder.nameView.setText(name);

        bindExtraInfo(user, holder);
        // A fresh listener is set on each bind so the click reports this position's user, not the
        // user the row first showed.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onUserClick(user);
                }
            }
        });
        return itemView;
    }

    public ChatCallback contentListener;

    public void setContentListener(ChatCallback contentListener) {
        this.contentListener = contentListener;
    }

    private void bindExtraInfo(PraiseUser user, PraiseViewHolder holder) {
        holder.schoolView.setVisibility(View.VISIBLE);
        holder.timeView.setVisibility(View.VISIBLE);

        if (!StringUtils3.isBlank(user.getSchoolName())) {
            holder.schoolView.setVisibility(View.GONE);
        } else {
            holder.schoolView.setVisibility(View.GONE);
        }

        // An insert time of zero means none is known, so the time view is hidden instead of
        // showing the epoch.
        if (user.getInsertTime() != 0) {
            holder.timeView.setText(formatTime(user.getInsertTime()));
        } else {
            holder.timeView.setVisibility(View.GONE);
        }
    }

    /**
     * Both years come from the device's default time zone. A time in the current year omits the
     * year ("MM-dd HH:mm"), and any other year keeps it ("yyyy-MM-dd HH:mm").
     */
    private String formatTime(long time) {
        String currentYear = new SimpleDateFormat("yyyy").format(new Date()).toString();
        String yearOfReceipt = new SimpleDateFormat("yyyy").format(new Date(time)).toString();

        if (currentYear.equals(yearOfReceipt)) {
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)).toString();
        } else {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)).toString();
        }
    }

    //头像
    private void loadAvatar(CircleImageView view, String imageUrl) {
        // An empty URL shows the placeholder drawable and returns early, so a recycled row does not
        // keep the image it had before.
        if (StringUtils3.isEmpty(imageUrl)) {
            view.setImageResource(com.gartetor.R.drawable.icon_user_head_portrait);
            return;
        }
        // When a file for this URL already exists at its local path, the file URI is loaded
        // instead of the remote URL.
        String localPath = PathUtils.getLocalPath(imageUrl);
        if (!StringUtils3.isEmpty(localPath) && new File(localPath).exists()) {
            imageUrl = Uri.fromFile(new File(localPath)).toString();
        }
        CommonUtils2.loadImage(context, imageUrl, view, com.gartetor.R.drawable.icon_user_head_portrait);
    }

    /**
     * A linear scan that returns the first flower whose puid equals the argument, or null. puid
     * must be non-null because equals is called on it.
     */
    private UserFlower findFlowerByPuid(String puid) {
        for (int i = 0; i < userFlowers.size(); i++) {
            if (puid.equals(userFlowers.get(i).getPuid())) {
                return userFlowers.get(i);
            }
        }
        return null;
    }

    /**
     * Only the name and the uid, as a string, are copied into the new Account; a null user gives
     * null.
     */
    private Account toAccount(PraiseUser user) {
        if (user == null) {
            return null;
        }
        Account account = new Account();
        account.setName(user.getUname());
        account.setUid("" + user.getUid());
        return account;
    }

    /**
     * For the current account nothing is touched, so the button keeps whatever state it already
     * had. Otherwise, attention true styles a gray unfollow button and false a blue follow button.
     * A tap calls the matching listener method, using the flag captured at bind time. An
     * attentionMe value of 1 shows attentionMeView; any other value hides it.
     */
    private void bindAttentionButton(final PraiseUser user, final boolean attention,
                                     final PraiseViewHolder holder, int attentionMe) {
        //排出自己，没有关注按钮.
        if (!String.valueOf(user.getUid()).equals(AccountManager.getInstance().getCurrentAccount().getUid())) {
            int name;
            int bg;
            int color;
            if (attention) {
                name = R.string.remove_friend_attention;
                bg = R.drawable.gray_btn_border_top5_left7;
                color = com.gartetor.R.color.account_gray;
            } else {
                name = R.string.add_friend_attention;
                bg = R.drawable.blue_btn_border_top5_left7;
                color = com.gartetor.R.color.user_change_btn;
            }
            holder.addFriendButton.setText(name);
            holder.addFriendButton.setTextColor(context.getResources().getColor(color));
            holder.addFriendButton.setBackgroundResource(bg);
            holder.addFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    if (attention) {
                        listener.removeAttention(user);
                    } else {
                        listener.addAttention(user);
                    }
                }
            });
            holder.addFriendButton.setVisibility(View.VISIBLE);
            if (attentionMe == 1) {
                holder.attentionMeView.setVisibility(View.VISIBLE);
            } else {
                holder.attentionMeView.setVisibility(View.GONE);
            }
        }
    }

    public void setListener(PraiseActionListener listener) {
        this.listener = listener;
    }

}
