/*
 * Feeds a RecyclerView of contacts with an optional trailing invite cell. setMembers stores the
 * list, and getDataCount and getItem then make every position past the list's end bind as the
 * invite cell. onBindItemViewHolder shows an owner label on the member whose puid matches the
 * logged-in account. Taps go to the ContactClickListener with the position and the member, or with
 * null for the invite cell.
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
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import app.popup2.BaseRecyclerAdapter;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.swipeback.view.ViewUtils2;

import java.util.List;

/**
 * Every row uses one view type and one layout, so members and the invite cell differ only in how
 * they are bound.
 */
public class ContactMemberAdapter2 extends BaseRecyclerAdapter {

    public List<ContactPersonInfo> members;
    public Context context;
    public boolean showAddButton;
    public ContactClickListener clickListener;

    public ContactMemberAdapter2(Context context){
        this.context=context;
    }

    /**
     * Replaces the list and the invite flag together, then redraws every row, because both values
     * change the row count.
     */
    public void setMembers(List<ContactPersonInfo> members,boolean showAddButton){
        this.members=members;
        this.showAddButton=showAddButton;
        notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        // A null list still yields one cell, which getItem turns into the invite cell. For
        // example, 3 members with showAddButton give 4 cells, and position 3 is the invite cell;
        // without the flag they give 3 cells.
        return members==null?1:(showAddButton?members.size()+1:members.size());
    }

    public ContactPersonInfo getItem(int position){
        // Returns null for any position at or past the list size, and the binder treats null as
        // the invite cell.
        return members!=null&&position<members.size()?members.get(position):null;
    }

    @Override
    public int getDataViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(context).inflate(R.layout.item_group_member_add,parent,false);
        return new ContactViewHolder(itemView);
    }

    @Override
    public void onBindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ContactViewHolder itemViewHolder=(ContactViewHolder)holder;
        // Rows are recycled, so the role label and scale type are reset first; otherwise an owner
        // label or CENTER_INSIDE from an earlier row would carry over.
        itemViewHolder.roleText.setVisibility(View.GONE);
        itemViewHolder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final ContactPersonInfo item=getItem(position);
        if(item!=null){
            CommonUtils2.loadImage(context,item.getPic(),itemViewHolder
                    .avatar,com.gartetor.R.drawable.icon_user_head_portrait);

            // The owner label appears only when the member's puid equals the current account's
            // puid, compared through StringUtils3.isEqual.
            if(StringUtils3.isEqual(item.getPuid(), AccountManager.getInstance().getAccount().getPuid())){
                itemViewHolder.roleText.setText(context.getString(R.string.topiclist_code_Owner));
                itemViewHolder.roleText.setBackgroundResource(R.drawable
                        .radius_0099ff_bl_br_3dp);
                itemViewHolder.roleText.setVisibility(View.VISIBLE);
            }

            ViewUtils2.setText((View) itemViewHolder.nameText,item.getName());
        }else{
            // The invite cell shows a fixed add icon with CENTER_INSIDE, so the icon is scaled to
            // fit inside the avatar without being cropped.
            itemViewHolder.avatar.setImageResource(com.gartetor.R.drawable.ic_group_manager_add_member);
            itemViewHolder.avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ViewUtils2.setText((View) itemViewHolder.nameText,"邀请");
        }

        // The listener is read at tap time, so setClickListener also works after rows are bound;
        // the position and item are the ones captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!=null){
                    clickListener.onItemClick(v,position,item);
                }
            }
        });
    }

    public void setClickListener(ContactClickListener clickListener){
        this.clickListener=clickListener;
    }

    /**
     * Caches the lookups from item_group_member_add so each bind avoids calling findViewById
     * again.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout itemContainer;
        public TextView nameText;
        public TextView roleText;
        public RoundedImageView avatar;

        public ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            itemContainer=(LinearLayout)itemView.findViewById(R.id.itemContainer);
            nameText=(TextView)itemView.findViewById(R.id.tv_name);
            nameText=(TextView)itemView.findViewById(R.id.tv_name);
            roleText=(TextView)itemView.findViewById(R.id.tv_role);
            avatar=(RoundedImageView)itemView.findViewById(R.id.ivAvatar);
        }
    }

    public interface ContactClickListener{
        void onItemClick(View v,int position, ContactPersonInfo contactPersonInfo);
    }

}
