/*
 * Adapts a list of contacts into recycled list rows, choosing each row's layout from the contact's
 * numeric type: a phone row, an email row, a department row, or a name-with-avatar row. getView
 * builds a ViewHolder once per inflated row and keeps it in the row's tag. Later binds reuse those
 * views. Each bind attaches a delete click handler that captures that row's contact. The handler
 * forwards the contact to whatever listener setListener last stored.
 */
package group.topic.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.R;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import common.imageloader.ImageLoadOptions;
import common.imageloader.ImageLoader2;
import app.util2.CommonUtils2;

import java.util.ArrayList;

@SuppressWarnings("all")
public class ContactMemberAdapter extends BaseAdapter {

    public ImageLoader2 mImageLoader = ImageLoader2.getInstance();
    /**
     * Avatar width and height, read from integer resources in the constructor.
     */
    public ImageLoadOptions mAvatarSize;

    public Context mContext;
    /**
     * Holds the caller's list by reference, so changes the caller makes to it appear after
     * notifyDataSetChanged.
     */
    public ArrayList<ContactPersonInfo> mContacts;

    /**
     * Views looked up once when a row is inflated, then reused on every later bind of that
     * recycled row.
     */
    public class ViewHolder {
        public CircleImageView avatarView;
        public TextView nameView;
        public ImageView phoneIcon;
        public TextView deleteView;
    }

    public ContactMemberAdapter(Context context, ArrayList<ContactPersonInfo> contacts) {
        this.mContext = context;
        this.mContacts = contacts;

        int width = context.getResources().getInteger(R.integer.avatar_width);
        int height = context.getResources().getInteger(R.integer.avatar_height);
        mAvatarSize = new ImageLoadOptions(width, height);

    }

    @Override
    public int getCount() {
        return mContacts.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mContacts.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The row id comes from the contact's own id rather than its position, so it follows the
        // contact wherever it sits in the list.
        return Long.valueOf(mContacts.get(arg0).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle: inflate a new one and cache its
        // views in a holder stored as the tag; otherwise the tag already holds that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(com.elnoren.mobile.R.layout.item_member, null);
            holder = new ViewHolder();
            holder.avatarView = (CircleImageView) convertView.findViewById(com.elnoren.mobile.R.id.iv_member);
            holder.nameView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_member);
            holder.phoneIcon = (ImageView) convertView.findViewById(com.elnoren.mobile.R.id.iv_phone_email);
            holder.deleteView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvDelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ContactPersonInfo contact = mContacts.get(position);
        // A null entry skips all binding, so the row keeps the texts and visibilities it last
        // showed; the delete handler below is still attached and would pass null.
        if (contact != null) {

            ImageView avatarView = holder.avatarView;
            // Type 2 is a phone row: a contact named "A" with phone "123" shows as "A  123", with
            // two spaces, and a phone icon. Every branch sets the visibility of both the avatar
            // and the icon, because a recycled row may still carry another type's settings.
            if (contact.getType() == 2) {
                avatarView.setVisibility(View.GONE);
                holder.nameView.setText(contact.getName() + "  " + (contact.getPhone()));
                holder.phoneIcon.setImageResource(R.drawable.btn_tel);
                holder.phoneIcon.setVisibility(View.VISIBLE);
            } else if (contact.getType() == 3) {
                avatarView.setVisibility(View.GONE);
                holder.nameView.setText(contact.getName() + "  " + (contact.getEmail()));
                holder.phoneIcon.setImageResource(com.elnoren.mobile.R.drawable.btn_email);
                holder.phoneIcon.setVisibility(View.VISIBLE);
            } else if (contact.getType() == 1) {
                avatarView.setVisibility(View.GONE);
                holder.phoneIcon.setVisibility(View.GONE);
                holder.nameView.setText(contact.getName() + "（部门）");
            } else {
                holder.phoneIcon.setVisibility(View.GONE);
                holder.nameView.setText(contact.getName());
                avatarView.setVisibility(View.VISIBLE);

                String pic = contact.getPic();
                CommonUtils2.loadImage(mContext, pic, avatarView, R.drawable.icon_user_head_portrait);
            }

        }

        // The row layout may lack a delete view. A new handler is set on every bind so that a
        // recycled row deletes the contact it now shows, not the one it was inflated for.
        if(holder.deleteView != null){
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The listener is read when the click happens, so a listener set after binding
                    // still receives the click; with none set, the click does nothing.
                    if(listener != null){
                        listener.onDelete(contact);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        return convertView;
    }

    public void setListener(OnMemberDeleteListener listener) {
        this.listener = listener;
    }

    public OnMemberDeleteListener listener;

    /**
     * Callback that receives the contact whose delete view was tapped.
     */
    public interface OnMemberDeleteListener {
        void onDelete(ContactPersonInfo info);
    }
}
