/*
 * Feeds a RecyclerView grid of group members with an optional trailing invite cell. setMembers
 * stores the list and refreshes, and getDataCount and getItem make any position past the list's
 * end bind as the invite cell. onBindItemViewHolder picks a role label from each member's manager
 * value: 5 shows the owner label, 1 shows the admin label, and other values show none. Taps reach
 * the GroupMemberClickListener with the position and the member, or null for the invite cell.
 */
package group.topic.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupMember;
import com.makeramen.roundedimageview.RoundedImageView;

import app.popup2.BaseRecyclerAdapter;
import app.util2.CommonUtils2;
import app.swipeback.view.ViewUtils2;

import java.util.List;

public class GroupMemberAdapter3 extends BaseRecyclerAdapter {

    public List<GroupMember> members;
    public Context context;
    /**
     * Stored through setSelectedPosition; nothing in the binding code here reads it.
     */
    public int selectedPosition;
    public boolean showAddButton;
    public GroupMemberClickListener clickListener;

    public GroupMemberAdapter3(Context context){
        this.context=context;
    }

    /**
     * Sets the list and the invite flag together and redraws all rows, since both decide the row
     * count.
     */
    public void setMembers(List<GroupMember> members,boolean showAddButton){
        this.members=members;
        this.showAddButton=showAddButton;
        notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        // With a null list one cell remains and binds as the invite cell. For example, 5 members
        // and showAddButton give 6 cells with the invite cell at position 5.
        return members==null?1:(showAddButton?members.size()+1:members.size());
    }

    public GroupMember getItem(int position){
        // Null for positions beyond the list, which marks the invite cell during binding.
        return members!=null&&position<members.size()?members.get(position):null;
    }

    public void setSelectedPosition(int position){
        this.selectedPosition=position;
    }

    @Override
    public int getDataViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(context).inflate(R.layout.item_group_member_grid,parent,false);
        return new GroupMemberViewHolder(itemView);
    }

    @Override
    public void onBindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        GroupMemberViewHolder itemViewHolder=(GroupMemberViewHolder)holder;
        // Recycled rows may still show a role label or CENTER_INSIDE from their last bind, so both
        // are reset before the new member is applied.
        itemViewHolder.roleText.setVisibility(View.GONE);
        itemViewHolder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final GroupMember item=getItem(position);
        if(item!=null){
            CommonUtils2.loadImage(context,item.getPic(),itemViewHolder
                    .avatar,com.gartetor.R.drawable.icon_user_head_portrait);

            // Manager value 5 gets the owner label on the 0099ff background and value 1 gets the
            // admin label on the ff9500 background; any other value leaves the label hidden from
            // the reset above.
            if(item.getManager()==5){
                itemViewHolder.roleText.setText(context.getString(R.string.topiclist_code_Owner));
                itemViewHolder.roleText.setBackgroundResource(R.drawable
                        .radius_0099ff_bl_br_3dp);
                itemViewHolder.roleText.setVisibility(View.VISIBLE);
            }else if(item.getManager()==1){
                itemViewHolder.roleText.setText(context.getString(R.string.topiclist_code_Admin));
                itemViewHolder.roleText.setBackgroundResource(R.drawable
                        .radius_ff9500_bl_br_3dp);
                itemViewHolder.roleText.setVisibility(View.VISIBLE);
            }
            ViewUtils2.setText((View) itemViewHolder.nameText,item.getName());
        }else{
            // Invite cell: the add-member icon is drawn with CENTER_INSIDE so the whole icon fits
            // inside the avatar.
            itemViewHolder.avatar.setImageResource(com.gartetor.R.drawable.ic_group_manager_add_member);
            itemViewHolder.avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ViewUtils2.setText((View) itemViewHolder.nameText,"邀请");
        }

        // The listener is looked up at tap time, so a listener set after binding still receives
        // taps; item is null for the invite cell.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!=null){
                    clickListener.onItemClick(v,position,item);
                }
            }
        });
    }

    public void setClickListener(GroupMemberClickListener clickListener){
        this.clickListener=clickListener;
    }

    /**
     * Holds the views of item_group_member_grid so that binding does not repeat findViewById.
     */
    public class GroupMemberViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout itemContainer;
        public TextView nameText;
        public TextView roleText;
        public RoundedImageView avatar;

        public GroupMemberViewHolder(@NonNull View itemView) {
            super(itemView);
            itemContainer=(LinearLayout)itemView.findViewById(R.id.itemContainer);
            nameText=(TextView)itemView.findViewById(R.id.tv_name);
            nameText=(TextView)itemView.findViewById(R.id.tv_name);
            roleText=(TextView)itemView.findViewById(R.id.tv_role);
            avatar=(RoundedImageView)itemView.findViewById(R.id.ivAvatar);
        }
    }

    public interface GroupMemberClickListener{
        void onItemClick(View v,int position,GroupMember groupMember);
    }

}
