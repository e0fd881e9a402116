/*
 * Binds a list of group members to rows that are either section headers or member entries, and
 * member entries can have a swipe-out panel of management buttons. getView recycles rows through a
 * ViewHolder kept as the view tag and clears every reused view in resetViewHolder before filling
 * either a header or a member row. For member rows, bindManagerButtons picks the buttons to show
 * from the shared GroupAuth permissions, the editable flag and the member's manager value. Button
 * clicks go to the OperationListener given to setDataListener, and hideOperationPanel keeps the
 * panel off screen with a negative right margin.
 */
package group.topic.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.ViewSwipeListItem;

import app.contacts.ContactManager2;
import app.contacts.load.ChatCallback;
import common.imageloader.ImageLoader2;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 群成员适配器
 */
public class GroupMemberAdapter2 extends ArrayAdapter<GroupMember> {

    /**
     * Static layout id used both by the ArrayAdapter constructor and by inflate in getView, so the
     * layout must contain every view id that getView looks up.
     */
    public static int itemLayout = R.layout.item_group_member;
    public ImageLoader2 flowManager;
    public ContactManager2 contactManager;
    public LayoutInflater inflater;
    /**
     * Permissions read by bindManagerButtons; the constructor and setGroupAuth both replace a null
     * argument with a default GroupAuth.
     */
    public GroupAuth groupAuth;
    public Context context;
    public ChatCallback dataListener;
    /**
     * Receives the row button clicks; it stays null until setDataListener is called.
     */
    public OperationListener operationListener;
    /**
     * When false, bindManagerButtons returns before showing any button and turns off swiping for
     * the row.
     */
    public boolean editable;//是否允许对成员进行管理操作

    /**
     * The list is handed to ArrayAdapter, so getItem in getView reads from it; editable starts as
     * true.
     */
    public GroupMemberAdapter2(Context context, List<GroupMember> data, GroupAuth groupAuth) {
        super(context, itemLayout, data);
        this.flowManager = ImageLoader2.getInstance();
        editable = true;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.groupAuth = groupAuth;
        if (this.groupAuth == null) {
            this.groupAuth = new GroupAuth();
        }
        contactManager = ContactManager2.getInstance(context);
    }

    /**
     * Measures the operation panel with UNSPECIFIED specs to get its natural width, then sets that
     * width as a negative right margin on the row container so the panel sits just past the right
     * edge. For example, a panel measuring 180 px gives rightMargin -180. It is called again after
     * the buttons' visibility changes, because buttons set to GONE add no width to the
     * measurement.
     */
    private void hideOperationPanel(ViewHolder holder) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.operationPanel.measure(w, h);
        int width = holder.operationPanel.getMeasuredWidth();
        // The cast requires the container's layout params to be MarginLayoutParams; any other type
        // throws ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemContainer.getLayoutParams();
        params.rightMargin = -width;
        holder.itemContainer.setLayoutParams(params);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its views are looked up once and cached in the holder; a
        // recycled row gets its holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            holder = new ViewHolder();

            holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.itemContainer);
            holder.categoryLayout = (RelativeLayout) convertView.findViewById(R.id.rlCategory);
            holder.categoryText = (TextView) convertView.findViewById(R.id.tvCategory);
            holder.topicCountText = (TextView) convertView.findViewById(R.id.tvTopicCount);

            holder.memberLayout = (RelativeLayout) convertView.findViewById(R.id.rlMember);
            holder.avatarImage = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvMemberName);
            holder.tagText = (TextView) convertView.findViewById(R.id.tvMemberTag);
            holder.unitText = (TextView) convertView.findViewById(R.id.tvUnit);
            holder.addFriendButton = (TextView) convertView.findViewById(R.id.tvAddFriend);
            holder.operationPanel = (LinearLayout) convertView.findViewById(R.id.rlOperationPanel);
            holder.modifyNameButton = (TextView) convertView.findViewById(R.id.btnRight_1);
            holder.appointButton = (TextView) convertView.findViewById(R.id.btnRight);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.btnRight2);
            holder.statisDataView = (StatisUserDataView) convertView.findViewById(R.id.statisDataView);
            holder.joinTimeText = (TextView) convertView.findViewById(R.id.tvJoinTime);
            holder.attentionText = (TextView) convertView.findViewById(R.id.tvAttentionMe);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final GroupMember member = this.getItem(position);
        // Recycled rows keep the visibility, text and listeners of the member they showed before,
        // so everything is cleared before the new member is bound.
        resetViewHolder(holder);
        CommonUtils2.loadImage(context,member.getPic(),holder.avatarImage,com.gartetor.R.drawable.icon_user_head_portrait);
        // memberType 1 is drawn as a header showing only the name; the early return leaves
        // memberLayout hidden by the reset and turns swiping off.
        if (member.getMemberType() == 1) {
            holder.categoryText.setText(member.getName());
            holder.categoryLayout.setVisibility(View.VISIBLE);
            setItemSlideable(convertView, false);
            return convertView;
        } else if (member.getMemberType() == 2) {
            // The header text joins name and topic count with a comma. Name "A" with count "3"
            // gives "A,3", an empty name with count "3" gives "3", and an empty count keeps the
            // name as it is.
            String showText = member.getName();
            if (StringUtils3.isEmpty(showText)) {
                if (!StringUtils3.isEmpty(member.getTopicCount())) {
                    showText = member.getTopicCount();
                }
            } else {
                if (!StringUtils3.isEmpty(member.getTopicCount())) {
                    showText = showText + "," + member.getTopicCount();
                }
            }
            holder.categoryText.setText(showText);
            holder.topicCountText.setVisibility(View.GONE);
            holder.categoryLayout.setVisibility(View.VISIBLE);
            setItemSlideable(convertView, false);
            return convertView;
        } else {
            // A remark name stored for this uid by the contact manager wins over the member's own
            // name; an empty remark falls back to getName.
            if (contactManager != null) {
                String remarkName = contactManager.getRemarkByUid(member.getUid());
                if (!StringUtils3.isEmpty(remarkName)) {
                    holder.nameText.setText(remarkName);
                } else {
                    holder.nameText.setText(member.getName());
                }
            } else {
                holder.nameText.setText(member.getName());
            }
            if (StringUtils3.isEmpty(member.getSchoolname())) {
                holder.unitText.setVisibility(View.GONE);
            } else {
                holder.unitText.setVisibility(View.GONE);
            }

            holder.joinTimeText.setText(formatJoinTime(member.getJoinTime()));
            // A manager value of 5 shows the topiclist_code_Owner label and 1 shows
            // topiclist_code_Admin, each on its own background. Any other value keeps the tag
            // hidden by the reset.
            if (member.getManager() == 5) {
                holder.tagText.setText(context.getString(R.string.topiclist_code_Owner));
                holder.tagText.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
                holder.tagText.setVisibility(View.VISIBLE);
            } else if (member.getManager() == 1) {
                holder.tagText.setText(context.getString(R.string.topiclist_code_Admin));
                holder.tagText.setBackgroundResource(R.drawable.bg_circular_bead_ffecab2e);
                holder.tagText.setVisibility(View.VISIBLE);
            }

            // Runs only for member rows; it turns on swiping when it shows at least one operation
            // button.
            bindManagerButtons(holder, convertView, member);
        }
        hideStatisData(holder, member);
        // Only member rows reach this point, so memberLayout is shown only for them.
        holder.memberLayout.setVisibility(View.VISIBLE);
        return convertView;
    }

    /**
     * 绑定加好友按钮和监听器
     */

    private void bindFriendButton(ViewHolder holder, final GroupMember member, int isAttention) {
        if (StringUtils3.isEqual(member.getUid(), AccountManager.getInstance().getCurrentAccount().getUid())) {
            holder.addFriendButton.setVisibility(View.GONE);
            return;
        }
        //不管如何保证attention文字不可见
        holder.attentionText.setVisibility(View.GONE);
        int relationship = contactManager.getRelationshipByUid(member.getUid());
        if (relationship != 0) {
            if (relationship == 1) {
                holder.addFriendButton.setText(context.getString(com.gartetor.R.string.pcenter_message_addfirend_Added));
            } else {
                holder.addFriendButton.setText(context.getString(com.gartetor.R.string.persioninfo_added_friend));
            }
            holder.addFriendButton.setTextColor(context.getResources().getColor(R.color.color_cccccc));
            holder.addFriendButton.setBackgroundResource(R.drawable.gray_btn_border_top5);

            holder.addFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operationListener.onAddedFriendClick(member);
                }
            });
        } else {
            holder.addFriendButton.setText(context.getString(com.gartetor.R.string.pcenter_message_addfirend_addFriend));
            holder.addFriendButton.setTextColor(context.getResources().getColor(com.gartetor.R.color.user_change_btn));
            holder.addFriendButton.setBackgroundResource(R.drawable.blue_btn_border_top5);
            holder.addFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operationListener.onAddFriendClick(member);
                }
            });
        }
        holder.addFriendButton.setVisibility(View.VISIBLE);

        if (isAttention == 1) {
            holder.attentionText.setVisibility(View.VISIBLE);
        } else {
            holder.attentionText.setVisibility(View.GONE);
        }
    }

    /**
     * The current account's own row, or any row while editable is false, gets no buttons and
     * cannot swipe. In that case the method returns before hideOperationPanel, which
     * resetViewHolder has already called.
     */
    private void bindManagerButtons(ViewHolder holder, final View itemView, final GroupMember member) {
        if (StringUtils3.isEqual(member.getUid(), AccountManager.getInstance().getCurrentAccount().getUid()) || !editable) {
            setItemSlideable(itemView, false);
            return;
        }

        // With addManager permission, a member whose manager value is 0 gets an appoint button and
        // one whose value is 1 gets a dismiss button. Other values, such as 5, get neither.
        if (groupAuth.getAddManager() == 1) {
            if (member.getManager() == 0) {
                holder.appointButton.setText(context.getString(R.string.topiclist_code_Appoint));
                holder.appointButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        operationListener.onAppointClick(member);
                    }
                });
                holder.appointButton.setVisibility(View.VISIBLE);
                setItemSlideable(itemView, true);
            } else if (member.getManager() == 1) {
                holder.appointButton.setText(context.getString(R.string.topiclist_code_DismissAppoint));
                holder.appointButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (operationListener != null) {
                            operationListener.onDismissAppointClick(member);
                        }
                    }
                });
                holder.appointButton.setVisibility(View.VISIBLE);
                setItemSlideable(itemView, true);
            }
        }

        // Deleting needs delMem permission. Members with manager value 0 can always be deleted,
        // but those with value 1 only when addManager is also granted, and other values such as 5
        // never get a delete button.
        if (groupAuth.getDelMem() == 1 && (member.getManager() == 0 || (member.getManager() == 1 && groupAuth.getAddManager() == 1))) {
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operationListener != null) {
                        operationListener.onDeleteClick(member);
                    }
                }
            });
            holder.deleteButton.setVisibility(View.VISIBLE);
            setItemSlideable(itemView, true);
        }

        // The rename button appears only for members whose manager value is 1, and only when
        // modifyName permission is granted.
        if (groupAuth != null && groupAuth.getModifyName() == 1 && member.getManager() == 1) {
            holder.modifyNameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operationListener != null) {
                        operationListener.onModifyNameClick(member);
                    }
                }
            });
            setItemSlideable(itemView, true);
            holder.modifyNameButton.setVisibility(View.VISIBLE);
        }
        // Measures again now that button visibility is final, so the negative margin equals the
        // width of the visible buttons only.
        hideOperationPanel(holder);
    }

    /**
     * Has no effect unless the row view is a ViewSwipeListItem, so rows of any other type ignore
     * the call.
     */
    public void setItemSlideable(View itemView, boolean value) {
        if (ViewSwipeListItem.class.isInstance(itemView)) {
            ((ViewSwipeListItem) itemView).setSlideable(value);
        }
    }

    /**
     * Sets each conditional view back to hidden and removes the button listeners, so a recycled
     * row cannot show or run the previous member's buttons. The avatar goes back to the default
     * head portrait until loadImage replaces it.
     */
    private void resetViewHolder(ViewHolder holder) {
        holder.categoryLayout.setVisibility(View.GONE);
        holder.memberLayout.setVisibility(View.GONE);
        holder.avatarImage.setImageResource(com.gartetor.R.drawable.icon_user_head_portrait);
        holder.tagText.setText("");
        holder.tagText.setVisibility(View.GONE);

        holder.addFriendButton.setVisibility(View.GONE);
        holder.addFriendButton.setOnClickListener(null);

        holder.modifyNameButton.setOnClickListener(null);
        holder.modifyNameButton.setVisibility(View.GONE);

        holder.appointButton.setOnClickListener(null);
        holder.appointButton.setVisibility(View.GONE);

        holder.deleteButton.setOnClickListener(null);
        holder.deleteButton.setVisibility(View.GONE);

        hideOperationPanel(holder);

        holder.statisDataView.setVisibility(View.GONE);

        holder.topicCountText.setVisibility(View.GONE);
    }


    /**
     * Always hides the statistics view whatever member is given.
     */
    private void hideStatisData(ViewHolder holder, final GroupMember member) {
        holder.statisDataView.setVisibility(View.GONE);
    }


    /**
     * Stores the listener in operationListener; the dataListener field is set only by
     * setChatCallback.
     */
    public void setDataListener(OperationListener dataListener) {
        this.operationListener = dataListener;
    }

    /**
     * A null argument is replaced with a default GroupAuth, so permission reads in
     * bindManagerButtons need no null check. Rows pick up the change the next time they are bound.
     */
    public void setGroupAuth(GroupAuth groupAuth) {
        this.groupAuth = groupAuth;
        if (this.groupAuth == null) {
            this.groupAuth = new GroupAuth();
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * 加入群的时间显示格式
     * 1.如果不是今年，显示为 年-月-日 时:分；
     * 2.是今年，显示为 月-日 时:分。
     */
    private String formatJoinTime(long time) {
        // The time is read as milliseconds since the epoch. Its four-digit year, in the default
        // time zone, is compared as a string with the current year: if they match the result drops
        // the year (pattern MM-dd HH:mm), and otherwise it keeps it (pattern yyyy-MM-dd HH:mm). A
        // new formatter is created on every call.
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        Date currentTime = new Date();
        String currentYear = format.format(currentTime).toString();//  当前年份
        String joinYear = format.format(new Date(time)).toString();//  加入群年份
        if (currentYear.equals(joinYear)) {// 本年内，按照 月-日 时:分 显示
            SimpleDateFormat format2 = new SimpleDateFormat("MM-dd HH:mm");
            String date = format2.format(new Date(time)).toString();
            return date;
        } else {//  不是本年，按照 年-月-日 时:分 显示
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String date = format2.format(new Date(time)).toString();
            return date;
        }
    }

    /**
     * Caches the views of one row so that findViewById runs only when the row is inflated.
     */
    public static class ViewHolder {
        public LinearLayout itemContainer;
        public RelativeLayout categoryLayout;
        public TextView categoryText;
        public TextView topicCountText;

        public RelativeLayout memberLayout;
        public CircleImageView avatarImage;
        public TextView nameText;
        public TextView tagText;
        public TextView unitText;
        public TextView addFriendButton;
        public LinearLayout operationPanel;
        public TextView modifyNameButton;
        public TextView appointButton;
        public TextView deleteButton;
        public StatisUserDataView statisDataView;
        public TextView joinTimeText;
        public TextView attentionText;
    }

    /**
     * The row buttons call the on*Click methods, each with the GroupMember bound to that row.
     */
    public interface OperationListener {
        UserFlower getUserFlower(GroupMember member);

        void onRefresh();

        void onAddedFriendClick(GroupMember member);

        void onAddFriendClick(GroupMember member);

        void onDeleteClick(GroupMember member);

        void onAppointClick(GroupMember member);

        void onDismissAppointClick(GroupMember member);

        void onModifyNameClick(GroupMember member);
    }

    /**
     * Stores the callback in dataListener, which is separate from the operationListener set by
     * setDataListener.
     */
    public void setChatCallback(ChatCallback callback) {
        this.dataListener = callback;
    }
}
