/*
 * Shows the chosen people as avatar rows with a delete control that reports the person to a
 * RemoveListener. The list is read from a SelPersonInfo after refreshing it, then reduced to one
 * entry per puid and sorted by puid. This happens in the constructor when a SelPersonInfo is
 * given, and again on every notifyDataSetChanged call.
 */
package app.contacts.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import common.imageloader.ImageLoadOptions;
import common.imageloader.ImageLoader2;
import app.util2.CommonUtils2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SearchPersonAdapter extends BaseAdapter {
    public Context context;
    public List<ContactPersonInfo> members;
    public ImageLoader2 imageLoader = ImageLoader2.getInstance();
    public ImageLoadOptions avatarSize;
    public SelPersonInfo selPersonInfo;
    public RemoveListener listener;

    public SearchPersonAdapter(Context context, SelPersonInfo selPersonInfo) {
        this.context = context;
        this.selPersonInfo = selPersonInfo;
        int width = context.getResources().getInteger(R.integer.avatar_width);
        int height = context.getResources().getInteger(R.integer.avatar_height);
        avatarSize = new ImageLoadOptions(width, height);
        // members is set only when a SelPersonInfo is given.
        if (selPersonInfo != null) {
            selPersonInfo.updateData(true);
            loadMembers();
        }
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public ContactPersonInfo getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchViewHolder holder;
        if (convertView == null) {
            // Shares its row layout with SelectedItemAdapter; only the avatar and the delete area
            // are bound here.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sel_search_person, null);
            holder = new SearchViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SearchViewHolder) convertView.getTag();
        }

        final ContactPersonInfo person = getItem(position);

        // The check fails only for a null entry, which then keeps the recycled row's previous
        // image.
        if (person instanceof ContactPersonInfo) {
            CommonUtils2.loadImage(context, person.getPic(), holder.avatar, R.drawable.icon_user_head_portrait);
        }
        if (holder.deleteLayout != null) {
            // A fresh listener on each bind captures the person now in the row.
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onItemRemoved(person);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        return convertView;
    }

    public static class SearchViewHolder {
        public CircleImageView tagIcon;
        public CircleImageView avatar;
        public LinearLayout deleteLayout;
        public View itemView;

        public SearchViewHolder(View itemView) {
            this.itemView = itemView;
            avatar = (CircleImageView) itemView.findViewById(R.id.ivAvatar);
            tagIcon = (CircleImageView) itemView.findViewById(R.id.ivTag);
            deleteLayout = (LinearLayout)itemView.findViewById(R.id.ivDelete);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Refreshes the selection and rebuilds the de-duplicated list before the base class
        // redraws.
        selPersonInfo.updateData(true);
        loadMembers();
        super.notifyDataSetChanged();
    }

    private void loadMembers() {
        List<ContactPersonInfo> allMembers = selPersonInfo.getPersonList(11);
        //去重
        members = removeDuplicates(allMembers);
    }

    private List<ContactPersonInfo> removeDuplicates(List<ContactPersonInfo> allMembers) {
        // The TreeSet treats people with equal puid as one and orders them by puid. addAll keeps
        // the first of each duplicate because add ignores an equal element: puids b, a, b give [a,
        // b], with the first b kept.
        Set<ContactPersonInfo> s = new TreeSet<>(new Comparator<ContactPersonInfo>() {
            @Override
            public int compare(ContactPersonInfo o1, ContactPersonInfo o2) {
                return o1.getPuid().compareTo(o2.getPuid());
            }
        });
        s.addAll(allMembers);
        // Copied into an ArrayList so getItem can index it.
        return new ArrayList<ContactPersonInfo>(s);
    }

    public void setListener(RemoveListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the ContactPersonInfo of the tapped row.
     */
    public interface RemoveListener {
        void onItemRemoved(Object object);
    }
}
