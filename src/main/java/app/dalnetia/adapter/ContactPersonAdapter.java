/*
 * Shows contact persons in a RecyclerView, one row per ContactPersonInfo, with an avatar, a name
 * and an optional role tag. The constructor's personType picks the row layout, and bindContact
 * fills each row from the contact's picture, name and manager value. The adapter keeps the
 * caller's list by reference, so after changing it the caller must call the adapter's notify
 * methods.
 */
package app.dalnetia.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.R;
import com.makeramen.roundedimageview.RoundedImageView;

import app.contacts.ContactManager2;
import app.util2.CommonUtils2;

import java.util.List;

public class ContactPersonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<ContactPersonInfo> contacts;
    public ContactManager2 personCache;
    public ContactPersonListener listener;
    /**
     * A value of 1 selects the cloud share row layout. Any other value keeps the default share row
     * layout.
     */
    public int personType;

    public ContactPersonAdapter(Context context, List<ContactPersonInfo> contacts, int personType) {
        this.context = context;
        this.contacts = contacts;
        this.personType = personType;
        this.personCache = ContactManager2.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContactPersonInfo contact = contacts.get(position);
        if (holder instanceof ContactPersonViewHolder) {
            bindContact((ContactPersonViewHolder) holder, contact, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The default layout is inflated first and then replaced when personType is 1. Both
        // layouts must contain ivLogo, tvName and tag, because the holder looks up all three.
        View view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_rv_share_person, parent, false);
        if (personType == 1) {
            view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_rv_cloud_share_person, parent, false);
        }
        return new ContactPersonViewHolder(view);
    }

    private void bindContact(ContactPersonViewHolder holder, ContactPersonInfo contact, int position) {
        CommonUtils2.loadImage(context, contact.getPic(), holder.avatar, R.drawable.icon_user_head_portrait, R.drawable.icon_user_head_portrait);
        holder.nameView.setText(contact.getName());
        // Manager value 2 shows the creator tag and 1 shows the management tag, and every other
        // value hides the tag. The hiding branch matters because rows are recycled and would
        // otherwise keep a tag from an earlier contact.
        if (contact.getManager() == 2) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setBackgroundResource(com.elnoren.mobile.R.drawable.bg_circular_bead_ff0099ff56);
            holder.tagView.setText(context.getResources().getString(com.elnoren.mobile.R.string.cloud_creator));
        } else if (contact.getManager() == 1) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setBackgroundResource(com.elnoren.mobile.R.drawable.bg_circular_bead_fffe9900);
            holder.tagView.setText(context.getResources().getString(com.elnoren.mobile.R.string.cloud_management));
        } else {
            holder.tagView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the three views once per row, so binding does not search the view tree again.
     */
    public class ContactPersonViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView avatar;
        public TextView nameView;
        public TextView tagView;
        public ContactPersonViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(com.elnoren.mobile.R.id.ivLogo);
            nameView = itemView.findViewById(com.elnoren.mobile.R.id.tvName);
            tagView = itemView.findViewById(com.elnoren.mobile.R.id.tag);
        }
    }


    public void setListener(ContactPersonListener listener) {
        this.listener = listener;
    }

    public interface ContactPersonListener {
        void onContactSelected(ContactPersonInfo contact);
        void onContactRemoved(ContactPersonInfo contact);
        UserFlower getContactFlower(ContactPersonInfo contact);
    }
}
