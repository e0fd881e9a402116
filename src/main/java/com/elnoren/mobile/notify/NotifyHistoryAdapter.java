/*
 * Backs a list that mixes String section headers with NotifyHistory entries, and getItemViewType
 * picks one of two row layouts from each item's runtime class. For an entry row, getView first
 * fills in the entry's target object from its stored JSON, then binds the icon, the name and
 * action buttons, and a type label, all keyed on the same getTargetType codes 1 to 8.
 * fillTargetInfo must run before bindIcon, because bindIcon reads the group, contact or chat group
 * straight from the history. Parsed objects are stored back on the history, so later binds of the
 * same entry reuse them instead of parsing again. Taps on the stick and delete buttons go to the
 * OnHistoryActionListener given to the constructor.
 */
package com.elnoren.mobile.notify;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.google.gson.reflect.TypeToken;

import app.imaging.GsonProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NotifyHistoryAdapter extends BaseAdapter {

    public enum ItemType {
        TYPE_TAG,
        TYPE_ITEM
    }

    public Context context;
    public LayoutInflater inflater;
    /**
     * Raw list whose elements are expected to be either String headers or NotifyHistory entries;
     * other classes get view type -1 and are not bound.
     */
    public List items;
    public OnHistoryActionListener listener;

    /**
     * Caches the entry-row child views on the row's tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public ViewGroup iconLayout;
        public ImageView noteIcon;
        public GroupAvatar groupAvatar;
        public TextView historyText;
        public TextView tagText;
        public TextView stickText;
        public TextView deleteText;
    }

    public NotifyHistoryAdapter(Context mContext, List data, OnHistoryActionListener listener){
        context = mContext;
        items = data;
        inflater = LayoutInflater.from(mContext);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id changes whenever items are inserted or removed
        // above it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two ordinals ItemType can return: TYPE_TAG is 0 and TYPE_ITEM is 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        if (object instanceof String) {
            return ItemType.TYPE_TAG.ordinal();
        } else if (object instanceof NotifyHistory) {
            return ItemType.TYPE_ITEM.ordinal();
        }
        // For items that are neither String nor NotifyHistory, getView matches neither branch and
        // returns convertView unchanged.
        return -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == ItemType.TYPE_TAG.ordinal()) {
            // Header rows inflate a new view on every call and ignore convertView, so no holder is
            // needed for them.
            convertView = inflater.inflate(R.layout.item_notice_history_tag, parent, false);
            String tag = (String) getItem(position);
            ((TextView)(convertView.findViewById(R.id.tv_tag))).setText(tag);
        } else if (itemViewType == ItemType.TYPE_ITEM.ordinal()) {
            ViewHolder holder;
            // Entry rows reuse a recycled view and its ViewHolder when one is passed in; the
            // ListView only hands back views of the same type.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_notify_history, parent, false);
                holder = new ViewHolder();
                holder.noteIcon = (ImageView) convertView.findViewById(R.id.ivNote);
                holder.iconLayout = (ViewGroup) convertView.findViewById(R.id.flIcon);
                holder.groupAvatar = (GroupAvatar) convertView.findViewById(R.id.ivGroup);
                holder.historyText = (TextView) convertView.findViewById(R.id.tvHistory);
                holder.tagText = (TextView) convertView.findViewById(R.id.tvTag);
                holder.stickText = (TextView) convertView.findViewById(R.id.tvStick);
                holder.deleteText = (TextView) convertView.findViewById(R.id.tvDelete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final NotifyHistory history = (NotifyHistory) getItem(position);
            // Parses the target object before any binding, since bindIcon uses getGroup,
            // getContactPersonInfo and getAttChatGroup without parsing them itself.
            fillTargetInfo(history);
            bindIcon(holder, history);
            bindActions(holder, history);
            bindTag(holder, history);
        }
        return convertView;
    }

    /**
     * Sets the small label from the target type code. Codes outside 1 to 8 leave the recycled
     * label's earlier text and color.
     */
    private void bindTag(ViewHolder holder, NotifyHistory history) {
        int type = history.getTargetType();
        if (type == 1) {
            holder.tagText.setTextColor(Color.parseColor("#999999"));
            holder.tagText.setText("小组");
        } else if (type == 2) {
            ContactsDepartmentInfo department = history.getContactsDepartmentInfo();
            if (department == null) {
                // Falls back to parsing the stored JSON when no department object is cached. After
                // fillTargetInfo has run this is normally already set.
                department = GsonProvider.getGson().fromJson(history.getJson(), ContactsDepartmentInfo.class);
            }
            holder.tagText.setTextColor(Color.parseColor("#999999"));
            // A department whose getOpen() is 2 gets a distinct label; a null or other value uses
            // the string resource.
            if (department != null && department.getOpen() == 2) {
                holder.tagText.setText("职能部门");
            } else {
                holder.tagText.setText(context.getString(R.string.pcenter_contents_Department));
            }
        } else if (type == 3) {
            holder.tagText.setTextColor(Color.parseColor("#999999"));
            holder.tagText.setText(R.string.forward_personal);
        } else if (type == 4) {
            holder.tagText.setTextColor(Color.parseColor("#999999"));
            holder.tagText.setText("班级");
        } else if (type == 5) {
            holder.tagText.setTextColor(Color.parseColor("#999999"));
            holder.tagText.setText("群聊");
        } else if (type == 6) {
            // Only the mixed type, code 6, uses white text; every other type uses the gray color.
            holder.tagText.setTextColor(Color.parseColor("#FFFFFF"));
            holder.tagText.setText("混合");
        } else if (type == 7) {
            holder.tagText.setTextColor(Color.parseColor("#999999"));
            holder.tagText.setText("单位");
        } else if (type == 8) {
            holder.tagText.setTextColor(Color.parseColor("#999999"));
            holder.tagText.setText("部门");
        }
    }

    private void bindActions(ViewHolder holder, final NotifyHistory history) {
        holder.historyText.setText(history.getName());
        // A useType of 1 marks the entry as already pinned as common, so the button offers to
        // remove it; any other value offers to add it.
        holder.stickText.setText(history.getUseType() == 1 ? "取消常用" : "添加常用");
        // New listeners are set on every bind, so a recycled row's buttons always report the
        // history currently shown.
        holder.stickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the taps do nothing.
                if (listener != null) {
                    listener.onStickClick(history);
                }
            }
        });
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(history);
                }
            }
        });
    }

    private void bindIcon(ViewHolder holder, NotifyHistory history) {
        int type = history.getTargetType();

        // Resets visibility first because a recycled row may still hold the state of a different
        // type. The default shows the avatar and hides the note icon.
        holder.iconLayout.setVisibility(View.VISIBLE);
        holder.noteIcon.setVisibility(View.GONE);
        holder.groupAvatar.setVisibility(View.VISIBLE);
        if (type == 1) {
            Group g = history.getGroup();

            // Shows the logo's small image when the group has a logo, and otherwise the group's
            // photo list.
            if (g.getLogo_img() == null) {
                holder.groupAvatar.setImage(g.getPhotoList());
            } else {
                holder.groupAvatar.setImage(g.getLogo_img().getLitimg());
            }
            holder.groupAvatar.setVisibility(View.VISIBLE);
        } else if (type == 2 || type == 7 || type == 8) {
            //若是单位或者部门用此图标
            holder.iconLayout.setVisibility(View.VISIBLE);
            holder.noteIcon.setVisibility(View.VISIBLE);
            holder.noteIcon.setImageResource(R.drawable.icon_notice_group);
            holder.groupAvatar.setVisibility(View.GONE);

        } else if (type == 3) {
            ContactPersonInfo contactPersonInfo = history.getContactPersonInfo();
            if (contactPersonInfo != null) {
                String pic = contactPersonInfo.getPic();
                holder.groupAvatar.setImage(pic);
            }

        } else if (type == 4) {
            holder.iconLayout.setVisibility(View.VISIBLE);
            holder.noteIcon.setVisibility(View.VISIBLE);
            holder.noteIcon.setImageResource(R.drawable.icon_notice_group);
            holder.groupAvatar.setVisibility(View.GONE);
        } else if (type == 5) {
            // 若为群聊
            AttChatGroup cg = history.getAttChatGroup();
            if (cg != null) {
                if (cg.getListPic() != null)
                    holder.groupAvatar.setImage(cg.getListPic());
                holder.groupAvatar.setVisibility(View.VISIBLE);
            }
        } else if (type == 6) {
            holder.noteIcon.setVisibility(View.VISIBLE);
            holder.noteIcon.setImageResource(R.drawable.icon_notice_group);
            holder.groupAvatar.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the type-specific target object on the history by parsing getJson() with the shared
     * Gson when it is not already set. The setter runs even when the object already existed,
     * storing the same reference back.
     */
    private void fillTargetInfo(NotifyHistory history) {
        int type = history.getTargetType();
        if (type == 1) {
            Group g = history.getGroup();
            if (g == null) {
                g = GsonProvider.getGson().fromJson(history.getJson(), Group.class);
            }
            history.setGroup(g);
        } else if (type == 2) {
            ContactsDepartmentInfo contactsDepartmentInfo = history.getContactsDepartmentInfo();
            if (contactsDepartmentInfo == null) {
                contactsDepartmentInfo = GsonProvider.getGson().fromJson(history.getJson(),
                        ContactsDepartmentInfo.class);
            }
            history.setContactsDepartmentInfo(contactsDepartmentInfo);
        } else if (type == 3) {
            ContactPersonInfo contactPersonInfo = history.getContactPersonInfo();
            if (contactPersonInfo == null) {
                contactPersonInfo = GsonProvider.getGson().fromJson(history.
                        getJson(), ContactPersonInfo.class);
            }
            history.setContactPersonInfo(contactPersonInfo);
        } else if (type == 4) {
            Clazz clazz = history.getClazz();
            if (clazz == null) {
                clazz = GsonProvider.getGson().fromJson(history.
                        getJson(), Clazz.class);
            }
            history.setClazz(clazz);
        } else if (type == 5) {
            AttChatGroup chatGroup = history.getAttChatGroup();
            if (chatGroup == null) {
                chatGroup = GsonProvider.getGson().fromJson(history.
                        getJson(), AttChatGroup.class);
            }
            history.setAttChatGroup(chatGroup);

        } else if (type == 6 && history.getListReceverGroup() == null) {
            // A TypeToken keeps the generic element type, so Gson builds NotifyHistory elements
            // rather than untyped maps.
            Type listType = new TypeToken<ArrayList<NotifyHistory>>() {
            }.getType();
            history.setListReceverGroup((List) GsonProvider.getGson().fromJson(history.
                    getJson(), listType));
        }
    }

    /**
     * Callbacks for the two per-row buttons. Each receives the NotifyHistory bound to that row.
     */
    public interface OnHistoryActionListener {
        void onStickClick(NotifyHistory history);
        void onDeleteClick(NotifyHistory history);
    }
}
