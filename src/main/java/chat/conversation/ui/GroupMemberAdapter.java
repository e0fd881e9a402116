/*
 * Adapts a list of group members to rows that are either section headers or member entries.
 * getView reuses each row through a MemberViewHolder, clears it with resetHolder, then binds it.
 * memberType 1 to 4 draw a header and return early; other rows show the name, a role tag from
 * getManager, and a checkbox. The checkbox state comes from two caller-supplied lists,
 * pendingMembers and selectedMembers, matched by puid. bindActionButtons wires the add-friend and
 * attention controls to memberListener, passing true for an add and false when a relation already
 * exists.
 */
package chat.conversation.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.flower.ViewMoocPetal;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.widget.ViewGropChatSwipeListItem;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.contacts.load.ChatCallback;
import app.datalist.ListRequestCodes;
import app.mine.info.ProfileIntents;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends ArrayAdapter<ContactPersonInfo> {
    public Context context;
    public LayoutInflater layoutInflater;
    public int displayMode = 0;
    /**
     * Compared with ListRequestCodes.requestCode20 in getView; that value hides every checkbox
     * whatever showCheckbox says.
     */
    public int userRole = 0;
    /**
     * Makes manager value 1 show the teacher tag instead of the admin tag.
     */
    public boolean teacher;
    /**
     * The setter keeps the caller's list itself, so edits the caller makes show up the next time
     * rows are drawn.
     */
    public ArrayList<ContactPersonInfo> selectedMembers = new ArrayList<>();//已选中的成员
    public boolean showCheckbox = true; //默认为显示
    public ChatCallback contactSource;
    /**
     * Checked before selectedMembers in getView, so a member in both gets the pending drawable.
     */
    public ArrayList<ContactPersonInfo> pendingMembers = new ArrayList<>();//预选中的成员

    public MemberActionListener memberListener;

    /**
     * The root view of this layout must be a ViewGropChatSwipeListItem, because getView casts each
     * row to it.
     */
    public static int itemLayoutId = R.layout.item_gropchat_cource_member;

    /**
     * flag is true from the add-friend branch of bindActionButtons and false when the relation is
     * already 2 or 3.
     */
    public interface MemberActionListener {
        void onMemberAction(ContactPersonInfo person, boolean flag);
    }

    /**
     * Kept in the row's tag so a recycled row skips the findViewById lookups.
     */
    public static class MemberViewHolder {
        public LinearLayout itemContainer;
        public RelativeLayout categoryLayout;
        public TextView categoryText;
        public RelativeLayout memberLayout;
        public CircleImageView avatar;
        public TextView nameText;
        public TextView tagText;
        public TextView addFriendButton;
        public LinearLayout attentionLayout;
        public TextView attentionMeText;
        public LinearLayout operationPanel;
        public TextView rightButton;
        public TextView rightButton2;
        public ViewMoocPetal statisDataView;
        public StatisUserDataView userFlowerView;
        public CheckBox selectCheckBox;
    }

    /**
     * Both constructors hand memberList to ArrayAdapter, which serves getItem; here teacher stays
     * false.
     */
    public GroupMemberAdapter(Context context, List<ContactPersonInfo> memberList) {
        super(context, itemLayoutId, memberList);
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public GroupMemberAdapter(Context context, List<ContactPersonInfo> memberList, boolean teacher) {
        super(context, itemLayoutId, memberList);
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.teacher = teacher;
    }

    //设置已选择的成员
    public void setSelectedMembers(ArrayList<ContactPersonInfo> selectedMembers) {
        this.selectedMembers = selectedMembers;
    }

    public void setPendingMembers(ArrayList<ContactPersonInfo> pendingMembers) {
        this.pendingMembers = pendingMembers;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public void setContactSource(ChatCallback contactSource) {
        this.contactSource = contactSource;
    }

    public void setMemberListener(MemberActionListener memberListener) {
        this.memberListener = memberListener;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent; each lookup below is stored once in the holder.
            convertView = layoutInflater.inflate(itemLayoutId, null);
            holder = new MemberViewHolder();
            holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.itemContainer);
            holder.categoryLayout = (RelativeLayout) convertView.findViewById(R.id.rlCategory);
            holder.categoryText = (TextView) convertView.findViewById(R.id.tvCategory);
            holder.memberLayout = (RelativeLayout) convertView.findViewById(R.id.rlMember);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvMemberName);
            holder.tagText = (TextView) convertView.findViewById(R.id.tvMemberTag);
            holder.addFriendButton = (TextView) convertView.findViewById(R.id.tvAddFriend);
            holder.attentionLayout = (LinearLayout) convertView.findViewById(R.id.linearl_attention);
            holder.attentionMeText = (TextView) convertView.findViewById(R.id.tvAttentionMe);
            holder.operationPanel = (LinearLayout) convertView.findViewById(R.id.rlOperationPanel);
            holder.rightButton = (TextView) convertView.findViewById(R.id.btnRight);
            holder.rightButton2 = (TextView) convertView.findViewById(R.id.btnRight2);
            holder.statisDataView = (ViewMoocPetal) convertView.findViewById(R.id.statisDataView);
            holder.userFlowerView = (StatisUserDataView) convertView.findViewById(R.id.userFlower);
            holder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.cb_selected);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }
        // Decided before the header branches return, so header rows get the same checkbox
        // visibility as member rows.
        if (userRole == ListRequestCodes.requestCode20) {
            holder.selectCheckBox.setVisibility(View.GONE);
        } else {
            if (showCheckbox) {
                holder.selectCheckBox.setVisibility(View.VISIBLE);
            } else {
                holder.selectCheckBox.setVisibility(View.GONE);
            }

        }
        // Rows are recycled, so the person is set again on every call before binding.
        ViewGropChatSwipeListItem swipeListItem = (ViewGropChatSwipeListItem) convertView;
        final ContactPersonInfo contact = getItem(position);
        swipeListItem.setPersonInfo(contact);
        // Clears what a previous contact bound to this recycled row, such as tag, listeners and
        // visibility, before the new contact is drawn.
        resetHolder(holder);
        loadAvatar(holder.avatar, contact.getPic());
        // memberType 1 to 4 mark header rows: only the category text is shown and the method
        // returns before the member layout, tag or checkbox state is touched. Example: memberType
        // 3 shows the newest-first member header while memberLayout stays hidden from resetHolder.
        if (contact.getMemberType() == 1) {
            holder.categoryText.setText("创建者、管理员");
            holder.categoryLayout.setVisibility(View.VISIBLE);
            return convertView;
        } else if (contact.getMemberType() == 2){
            holder.categoryText.setText("管理员");
            holder.categoryLayout.setVisibility(View.VISIBLE);
            return convertView;
        } else if (contact.getMemberType() == 3) {
            holder.categoryText.setText("成员（按最新加入排序）");
            holder.categoryLayout.setVisibility(View.VISIBLE);
            return convertView;
        } else if (contact.getMemberType() == 4) {
            holder.categoryText.setText(context.getString(R.string.pcenter_wechat_Owner));
            holder.categoryLayout.setVisibility(View.VISIBLE);
            return convertView;
        } else {
            holder.nameText.setText(contact.getShowName(context));
            // Manager values 5, 1 and 3 give the owner, teacher or admin, and customer-service
            // tags; any other value leaves the tag hidden by resetHolder. For 3 the avatar is also
            // replaced by a fixed image after loadAvatar.
            if (contact.getManager() == 5) {
                holder.tagText.setText(context.getString(R.string.pcenter_wechat_Owner));
                holder.tagText.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
                holder.tagText.setVisibility(View.VISIBLE);
            } else if (contact.getManager() == 1) {
                holder.tagText.setText(teacher ? "教师" : "管理员");
                holder.tagText.setBackgroundResource(R.drawable.bg_circular_bead_ffecab2e);
                holder.tagText.setVisibility(View.VISIBLE);
            } else if (contact.getManager() == 3) {
                holder.tagText.setText(context.getString(R.string.pcenter_wechat_customer_service));
                holder.tagText.setBackgroundResource(R.drawable.bg_validate_wechat);
                holder.tagText.setVisibility(View.VISIBLE);
                holder.avatar.setImageResource(R.drawable.ic_chat_customer_service_header);
            }
            holder.memberLayout.setVisibility(View.VISIBLE);
        }

        // With checkboxes turned off, the attention area and the flower view are hidden as well.
        if (!showCheckbox) {
            holder.attentionLayout.setVisibility(View.GONE);
            hideStatisView(holder, contact, false);
        }

        // Flag 1 searches pendingMembers; a pending member only gets its own drawable here and its
        // checked state is not set. Flag 0 below searches selectedMembers.
        if (isMemberOf(contact.getPuid(), 1)) {
            swipeListItem.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_mr_checked);
        } else {
            //检查是否已经被选中了
            if (isMemberOf(contact.getPuid(), 0)) {
                swipeListItem.checkBox.setChecked(true);
                swipeListItem.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_checked);
            } else {
                swipeListItem.checkBox.setChecked(false);
                swipeListItem.checkBox.setButtonDrawable(com.gartetor.R.drawable.state_unchecked);
            }
        }
        return convertView;
    }

    /**
     * 是否已经选中了某个成员
     */
    public boolean isMemberOf(String puid, int flag) {
        if (flag == 0) {
            if (!TextUtils.isEmpty(puid) && selectedMembers != null) {
                for (ContactPersonInfo memberInfo : selectedMembers) {
                    if (puid.equals(memberInfo.getPuid()))
                        return true;
                }
            }
        } else {
            //预选中的成员
            if (!TextUtils.isEmpty(puid) && pendingMembers != null) {
                for (ContactPersonInfo memberInfo : pendingMembers) {
                    if (puid.equals(memberInfo.getPuid()))
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Matches by uid rather than puid; TextUtils.equals also counts two null uids as equal.
     */
    private boolean isSelected(ContactPersonInfo contact) {
        if (selectedMembers != null) {
            for (ContactPersonInfo existMember : selectedMembers) {
                if (TextUtils.equals(existMember.getUid(), contact.getUid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Relation 2 or 3 means already added: gray button with added text, and clicks report false to
     * memberListener. Any other value shows a blue add-friend button whose clicks report true.
     * Relation 1 also shows the attention-me text. Example: relation 1 gives a blue add button
     * plus that text.
     */
    public void bindActionButtons(MemberViewHolder holder, final ContactPersonInfo contact, int relation) {
        if (relation == 2 || relation == 3) {
            if (relation == 2) {
                holder.addFriendButton.setText(context.getString(com.gartetor.R.string.pcenter_message_addfirend_Added));
            } else {
                holder.addFriendButton.setText(com.gartetor.R.string.persioninfo_added_friend);
            }
            holder.addFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    // Only this already-added branch drops fast repeat clicks; the early return
                    // still calls the exit hook so every enter hook is paired.
                    if (CommonUtils.isFastClick()) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    if (memberListener != null) {
                        memberListener.onMemberAction(contact, false);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.attentionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    if (CommonUtils.isFastClick()) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    if (memberListener != null) {
                        memberListener.onMemberAction(contact, false);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.addFriendButton.setBackgroundResource(com.gartetor.R.drawable.gray_btn_border_5);
            holder.addFriendButton.setTextColor(context.getResources().getColor(com.gartetor.R.color.account_gray));
        } else {
            holder.addFriendButton.setText(context.getString(com.gartetor.R.string.pcenter_message_addfirend_addFriend));
            holder.addFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    if (memberListener != null) {
                        memberListener.onMemberAction(contact, true);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.attentionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    if (memberListener != null) {
                        memberListener.onMemberAction(contact, true);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.addFriendButton.setBackgroundResource(com.gartetor.R.drawable.blue_btn_border_5);
            holder.addFriendButton.setTextColor(context.getResources().getColor(R.color.normal_blue));
        }

        if (relation == 1) {
            holder.attentionMeText.setVisibility(View.VISIBLE);
        } else {
            holder.attentionMeText.setVisibility(View.GONE);
        }
        // Shown in every branch, even where getView hid it because showCheckbox was off.
        holder.attentionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides only the flower view; contact and isMe do not change the result.
     */
    private void hideStatisView(MemberViewHolder holder, ContactPersonInfo contact, boolean isMe) {
        holder.userFlowerView.setVisibility(View.GONE);
    }

    /**
     * Header and member layouts are both hidden here, so getView must turn on exactly one of them.
     */
    private void resetHolder(MemberViewHolder holder) {
        holder.categoryLayout.setVisibility(View.GONE);
        holder.memberLayout.setVisibility(View.GONE);
        holder.avatar.setImageResource(com.gartetor.R.drawable.icon_user_head_portrait);
        holder.tagText.setText("");
        holder.tagText.setVisibility(View.GONE);
        holder.addFriendButton.setOnClickListener(null);
        holder.rightButton.setOnClickListener(null);
        holder.rightButton.setVisibility(View.GONE);
        holder.rightButton2.setOnClickListener(null);
        holder.rightButton2.setVisibility(View.GONE);
        holder.statisDataView.setVisibility(View.GONE);
    }

    private void loadAvatar(CircleImageView avatar, String pic) {
        // An empty pic keeps the default avatar that resetHolder set.
        if (StringUtils3.isEmpty(pic)) {
            return;
        }
        CommonUtils2.loadImage(context, pic, avatar, com.gartetor.R.drawable.icon_user_head_portrait);
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    public void openPersonInfo(String puid) {
        Intent intent = ProfileIntents.createProfileIntentForIds(getContext(), null, puid);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as the application context.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
