/*
 * Shows every selected entry (people, departments, classes, groups and chat groups) as one flat
 * list of icon rows, each with a delete control. loadItems appends the five lists from
 * SelPersonInfo to items in that order and then drops repeats by equals. notifyDataSetChanged
 * refreshes the selection, clears items and loads again, while removeItem takes out a single entry
 * and redraws without reloading. The remove listener is told which entry's delete area was tapped.
 */
package app.contacts.person;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import common.imageloader.ImageLoadOptions;
import common.imageloader.ImageLoader2;
import app.util2.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

public class SelectedItemAdapter extends BaseAdapter {
    public Context context;
    /**
     * Holds entries of five types, hence typed as Parcelable, and getView tells them apart with
     * instanceof.
     */
    public ArrayList<Parcelable> items = new ArrayList<>();
    public ImageLoader2 imageLoader = ImageLoader2.getInstance();
    public ImageLoadOptions avatarSize;
    public SelPersonInfo selPersonInfo;
    public int selectionMode;
    public RemoveListener listener;

    public SelectedItemAdapter(Context context, SelPersonInfo selPersonInfo) {
        this.context = context;
        this.selPersonInfo = selPersonInfo;
        int width = context.getResources().getInteger(R.integer.avatar_width);
        int height = context.getResources().getInteger(R.integer.avatar_height);
        avatarSize = new ImageLoadOptions(width, height);
        if (selPersonInfo != null) {
            selPersonInfo.updateData(true);
            // items starts empty, so this first load fills it. Later loads go through
            // notifyDataSetChanged, which clears items first because loadItems only appends.
            loadItems();
        }
    }

    private void loadItems() {
        if (selPersonInfo != null) {
            ArrayList<ContactPersonInfo> personList = selPersonInfo.list_person;
            ArrayList<ContactsDepartmentInfo> depList = selPersonInfo.list_dept;
            ArrayList<Clazz> clazzList = selPersonInfo.list_clazz;
            ArrayList<Group> groupList = selPersonInfo.list_group;
            ArrayList<AttChatGroup> chatGroupList = selPersonInfo.list_chat_group;

            // Null or empty lists are skipped. The rest are appended people first and chat groups
            // last, which is the row order shown.
            if (personList != null && !personList.isEmpty()) {
                items.addAll(personList);
            }
            if (depList != null && !depList.isEmpty()) {
                items.addAll(depList);
            }
            if (clazzList != null && !clazzList.isEmpty()) {
                items.addAll(clazzList);
            }
            if (groupList != null && !groupList.isEmpty()) {
                items.addAll(groupList);
            }
            if (chatGroupList != null && !chatGroupList.isEmpty()) {
                items.addAll(chatGroupList);
            }
            // The five lists may share entries, so repeats are removed after all of them are
            // appended.
            removeDuplicates(items);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the live list, not a copy; edits made through it show on the next redraw and are
     * lost on the next notifyDataSetChanged.
     */
    public ArrayList<Parcelable> getItems() {
        return items;
    }

    @Override
    public Parcelable getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sel_search_person, null);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        final Parcelable item = getItem(position);

        // Only people carry a picture path; every other type picks a drawable by its type.
        if (item instanceof ContactPersonInfo) {
            ContactPersonInfo person = (ContactPersonInfo) item;
            CommonUtils2.loadImage(context, person.getPic(), holder.avatar, R.drawable.icon_user_head_portrait);
        } else if (item instanceof ContactsDepartmentInfo) {
            ContactsDepartmentInfo info = (ContactsDepartmentInfo) item;
            // A department whose custom value is 1 uses the team icon; any other value uses the
            // department icon.
            if (info.getCustom() == 1){
                CommonUtils2.loadImage(context, "", holder.avatar, R.drawable.icon_team);
            }else {
                CommonUtils2.loadImage(context, "", holder.avatar, R.drawable.icon_depa);
            }
        } else if (item instanceof Clazz) {
            Clazz item1 = (Clazz) item;
            CommonUtils2.loadImage(context, "", holder.avatar, R.drawable.icon_user_head_portrait);
        } else if (item instanceof Group) {
            Group item1 = (Group) item;
            CommonUtils2.loadImage(context, "", holder.avatar, R.drawable.icon_group);
        } else if (item instanceof AttChatGroup) {
            AttChatGroup item1 = (AttChatGroup) item;
            CommonUtils2.loadImage(context, "", holder.avatar, R.drawable.icon_attchatgroup);
        }
        // The delete area may be absent from the layout, and with no listener set a tap does
        // nothing.
        if (holder.deleteLayout != null) {
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onRemove(item);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        return convertView;
    }

    public static class ItemViewHolder {
        public CircleImageView tagIcon;
        public CircleImageView avatar;
        public LinearLayout deleteLayout;
        public View itemView;

        public ItemViewHolder(View itemView) {
            this.itemView = itemView;
            avatar = (CircleImageView) itemView.findViewById(R.id.ivAvatar);
            tagIcon = (CircleImageView) itemView.findViewById(R.id.ivTag);
            deleteLayout = (LinearLayout)itemView.findViewById(R.id.ivDelete);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Refreshes, then rebuilds items from the current selection.
        selPersonInfo.updateData(true);
        items.clear();
        loadItems();
        super.notifyDataSetChanged();
    }

    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Keeps the first occurrence of each element by equals, in order: [A, B, A, C, B] becomes [A,
     * B, C]. contains scans temp every time, so the work grows with the square of the size. The
     * list is refilled in place, so callers holding it see the result.
     */
    public static void removeDuplicates(List<Parcelable> list) {
        List<Parcelable> temp = new ArrayList<>(list.size());
        for (Parcelable element : list) {
            if (!temp.contains(element)) {
                temp.add(element);
            }
        }
        list.clear();
        list.addAll(temp);
    }

    public void removeItem(Object object) {
        try {
            // remove(Object) takes out only the first equal entry.
            items.remove(object);
        } catch (Exception e) {
        }
        // Calls the base notify rather than the override, because the override reloads from
        // selPersonInfo and would bring the removed entry back unless the selection changed too.
        super.notifyDataSetChanged();
    }

    public void setListener(RemoveListener listener) {
        this.listener = listener;
    }

    public interface RemoveListener {
        /**
         * Receives the Parcelable entry of the row whose delete area was tapped.
         */
        void onRemove(Object object);
    }
}
