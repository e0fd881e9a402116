/*
 * Shows the chosen members (people, departments and groups) as list rows, each with a delete
 * control that reports the row's member to a MemberRemoveListener. getView reuses rows through a
 * MemberViewHolder kept in the view tag. It then checks the member's type ordinal and calls one of
 * three bind methods to fill the shared row layout. Because one layout serves all three kinds,
 * each bind method sets the visibility of every view it toggles, so a recycled row never shows
 * leftovers from another kind.
 */
package app.contacts.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.study.contacts.ChooseMember;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import common.imageloader.ImageLoader2;
import app.util2.CommonUtils2;

import java.util.List;

/**
 * Backed by ArrayAdapter's own storage of the list passed in, so getItem and getCount read that
 * list, and later changes to it show only after notifyDataSetChanged.
 */
public class ChooseMemberAdapter extends ArrayAdapter<ChooseMember> {

    public Context context;
    public ImageLoader2 imageLoader = ImageLoader2.getInstance();
    public MemberRemoveListener listener;
    public LayoutInflater inflater;

    public ChooseMemberAdapter(Context context, List<ChooseMember> memberList) {
        // The same layout id is inflated by getView, which replaces ArrayAdapter's own row
        // creation.
        super(context, R.layout.item_choose_member, memberList);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder;
        if (convertView == null) {
            // Passing parent with false takes the list's layout params without attaching the row;
            // the list attaches it itself.
            convertView = inflater.inflate(R.layout.item_choose_member, parent, false);

            holder = new MemberViewHolder();
            holder.avatarLayout = (RelativeLayout) convertView.findViewById(R.id.rlAvatar);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            holder.groupAvatar = (GroupAvatar) convertView.findViewById(R.id.ivGroupAvatar);
            holder.emailIcon = (ImageView) convertView.findViewById(R.id.ivEmail);
            holder.phoneIcon = (ImageView) convertView.findViewById(R.id.ivPhone);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
            holder.tagText = (TextView) convertView.findViewById(R.id.tvTag);
            holder.deleteText = (TextView) convertView.findViewById(R.id.tvDelete);
            // The holder is kept in the tag so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }
        final ChooseMember member = getItem(position);
        // Types are compared with enum ordinals, so getMemberType must return the ordinal of
        // PERSONAL, DEPARTMENT or GROUP. Any other value skips binding, and the recycled row keeps
        // whatever the previous member left in it.
        if (member.getMemberType() == ChooseMember.MEMBER_TYPE.PERSONAL.ordinal()) {
            bindPersonal(holder, member);
        } else if (member.getMemberType() == ChooseMember.MEMBER_TYPE.DEPARTMENT.ordinal()) {
            bindDepartment(holder, member);
        } else if (member.getMemberType() == ChooseMember.MEMBER_TYPE.GROUP.ordinal()) {
            bindGroup(holder, member);
        }

        // A new listener is attached on every bind so the captured member is the one now shown.
        // The listener field is called without a check, so setListener must run before any delete
        // tap.
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                listener.onRemove(member);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return convertView;
    }

    public void setListener(MemberRemoveListener listener) {
        this.listener = listener;
    }

    /**
     * Department rows show no image: the whole avatar area and both contact icons are hidden, and
     * the tag shows the department label after the name.
     */
    private void bindDepartment(MemberViewHolder holder, ChooseMember member) {
        holder.avatarLayout.setVisibility(View.GONE);
        holder.groupAvatar.setVisibility(View.GONE);
        holder.avatar.setVisibility(View.GONE);
        holder.phoneIcon.setVisibility(View.GONE);
        holder.emailIcon.setVisibility(View.GONE);
        holder.nameText.setText(member.getDepartment().getName());
        holder.tagText.setText("（部门）");
        holder.tagText.setVisibility(View.VISIBLE);
    }

    private void bindPersonal(MemberViewHolder holder, ChooseMember member) {
        ContactPersonInfo person = member.getPersonal();
        holder.avatarLayout.setVisibility(View.VISIBLE);
        holder.groupAvatar.setVisibility(View.GONE);
        holder.tagText.setVisibility(View.GONE);
        // Type 2 shows the phone number in place of the name, with the phone icon. Type 3 shows
        // the email with the email icon. Any other type shows the portrait and the name.
        if (person.getType() == 2) {
            //手机号
            holder.avatar.setVisibility(View.GONE);
            holder.emailIcon.setVisibility(View.GONE);
            holder.phoneIcon.setVisibility(View.VISIBLE);
            holder.nameText.setText(person.getPhone());
        } else if (person.getType() == 3) {
            //邮箱
            holder.avatar.setVisibility(View.GONE);
            holder.phoneIcon.setVisibility(View.GONE);
            holder.emailIcon.setVisibility(View.VISIBLE);
            holder.nameText.setText(person.getEmail());
        } else {
            holder.emailIcon.setVisibility(View.GONE);
            holder.phoneIcon.setVisibility(View.GONE);

            CommonUtils2.loadImage(context, person.getPic(), holder.avatar, R.drawable.icon_user_head_portrait);
            holder.avatar.setVisibility(View.VISIBLE);
            holder.nameText.setText(person.getName());
        }
    }

    private void bindGroup(MemberViewHolder holder, ChooseMember member) {
        Group group = member.getGroup();
        holder.avatarLayout.setVisibility(View.VISIBLE);
        holder.avatar.setVisibility(View.GONE);
        holder.phoneIcon.setVisibility(View.GONE);
        holder.emailIcon.setVisibility(View.GONE);
        // A group with a logo shows the logo's small image; otherwise the group avatar is given
        // the group's photo list.
        if (group.getLogo_img() != null) {
            holder.groupAvatar.setImage(group.getLogo_img().getLitimg());
        } else {
            holder.groupAvatar.setImage(group.getPhotoList());
        }
        holder.groupAvatar.setVisibility(View.VISIBLE);

        holder.nameText.setText(group.getName());
        holder.tagText.setText("（小组）");
        holder.tagText.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the ChooseMember bound to the row whose delete text was tapped.
     */
    public interface MemberRemoveListener {
        void onRemove(ChooseMember member);
    }

    /**
     * Filled once when a row is inflated and reused for every later member shown in that row.
     */
    public static class MemberViewHolder {
        public RelativeLayout avatarLayout;
        public CircleImageView avatar;
        public GroupAvatar groupAvatar;
        public ImageView emailIcon;
        public ImageView phoneIcon;
        public TextView nameText;
        public TextView tagText;
        public TextView deleteText;

    }
}
