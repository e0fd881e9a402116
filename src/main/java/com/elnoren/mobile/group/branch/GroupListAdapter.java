package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic4Newest;

import java.util.ArrayList;
import java.util.List;

import app.media.image.ImageLoader2;

/**
 * Rows of a group list: the user's groups and group folders, then, when there are any, a
 * "recommended" header with groups to join, then the dynamic (topic) cards of the groups.
 * <p>
 * A group row slides left (SwipeListView) to show its actions: pin, edit or move, and delete a
 * folder or quit a group; a recommended group has a join button. In the list editor
 * (setSelectable) rows show a check box instead, folders can be entered and rows dragged.
 */
public class GroupListAdapter extends BaseAdapter {

    public static final int VIEW_TYPE_GROUP = 0;
    public static final int VIEW_TYPE_RECOMMEND_HEADER = 1;
    public static final int VIEW_TYPE_RECOMMEND = 2;
    public static final int VIEW_TYPE_DYNAMIC = 3;

    /**
     * The actions of a group row. The group list screen and the home groups tab name them
     * differently; each name reaches the other through the defaults.
     */
    public interface GroupActionListener {
        default void onJoin(Group group) {
        }

        default void onQuit(Group group) {
        }

        default void onSelect(Group group) {
        }

        default void onEditFolder(Group group) {
        }

        default void onMove(Group group) {
        }

        default void onDelete(Group group) {
        }

        default void onToggleTop(Group group) {
        }

        default void onUpdate(Group group) {
        }

        default void onRemark(Group group) {
        }

        default void onJoinGroup(Group group) {
            onJoin(group);
        }

        default void onQuitGroup(Group group) {
            onQuit(group);
        }

        default void onPinGroup(Group group) {
            onToggleTop(group);
        }

        default void onUnpinGroup(Group group) {
            onToggleTop(group);
        }

        default void onManageGroup(Group group) {
            onSelect(group);
        }

        default void onMoveGroup(Group group) {
            onMove(group);
        }

        default void onDeleteFolder(Group group) {
            onDelete(group);
        }
    }

    /**
     * Asked when the recommendation rows come into view.
     */
    public interface GroupEnterListener {
        boolean isRecommendRequested();

        void loadRecommend();
    }

    /**
     * The actions of a dynamic (topic) card.
     */
    public interface TopicActionCallbacks {
        void onMoreClick(DynamicDataInfo info, View popupAnchor);

        boolean isRefreshing();

        void onCircleClick(DynamicDataInfo info);

        void onCircleNameClick(DynamicDataInfo info);

        void onUserClick(DynamicDataInfo info);

        void onReadersClick(DynamicDataInfo info);

        void onPraiseClick(DynamicDataInfo info);

        int getGroupCount();

        void onReplyClick(DynamicDataInfo info);

        void onForwardClick(DynamicDataInfo info);

        void onRefreshClick();
    }

    public interface SelectionListener {
        boolean isSelected(Group group);

        void onSelectChanged(Group group, boolean selected);
    }

    public interface FolderListener {
        void openFolder(Group group);

        boolean canOpenFolder(Group group);

        boolean hasSubFolder(Group group);
    }

    public interface PathListener {
        boolean isPathEnabled(Group group);
    }

    public Context context;
    public List<Group> groups;
    public List<Group> recommendGroups;
    public List<DynamicDataInfo> dynamicList;
    public int fromType;

    public GroupActionListener actionListener;
    public GroupEnterListener loadListener;
    public TopicActionCallbacks topicActionCallbacks;
    public SelectionListener selectionListener;
    public FolderListener folderListener;
    public PathListener pathListener;
    public Object attachmentManager;

    public int listStyle;
    public int headerOffset;
    public boolean topHeaderEnabled;
    public boolean showUnreadCount = true;
    public boolean showLastMessage = true;
    public boolean folderSelectable;
    public boolean selectable;
    public boolean draggable;

    public GroupListAdapter(Context context, List<Group> groups) {
        this(context, groups, null, null, 0);
    }

    public GroupListAdapter(Context context, List<Group> groups, List<Group> recommendGroups, List<DynamicDataInfo> dynamicList, int fromType) {
        this.context = context;
        this.groups = groups != null ? groups : new ArrayList<Group>();
        this.recommendGroups = recommendGroups != null ? recommendGroups : new ArrayList<Group>();
        this.dynamicList = dynamicList != null ? dynamicList : new ArrayList<DynamicDataInfo>();
        this.fromType = fromType;
    }

    public void setActionListener(GroupActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setGroupActionListener(GroupActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setLoadListener(GroupEnterListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setTopicActionCallbacks(TopicActionCallbacks topicActionCallbacks) {
        this.topicActionCallbacks = topicActionCallbacks;
    }

    public void setAttachmentManager(Object attachmentManager) {
        this.attachmentManager = attachmentManager;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setFolderListener(FolderListener folderListener) {
        this.folderListener = folderListener;
    }

    public void setPathListener(PathListener pathListener) {
        this.pathListener = pathListener;
    }

    /**
     * 1 is the editor's style: no slide actions, no unread badges.
     */
    public void setListStyle(int listStyle) {
        this.listStyle = listStyle;
    }

    /**
     * Number of list header rows above the adapter's rows.
     */
    public void setHeaderOffset(int headerOffset) {
        this.headerOffset = headerOffset;
    }

    public int getHeaderOffset() {
        return headerOffset;
    }

    public void setTopHeaderEnabled(boolean topHeaderEnabled) {
        this.topHeaderEnabled = topHeaderEnabled;
    }

    public void setShowUnreadCount(boolean showUnreadCount) {
        this.showUnreadCount = showUnreadCount;
    }

    public void setShowLastMessage(boolean showLastMessage) {
        this.showLastMessage = showLastMessage;
    }

    public void setFolderSelectable(boolean folderSelectable) {
        this.folderSelectable = folderSelectable;
    }

    public boolean isFolderSelectable() {
        return folderSelectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    private int recommendRows() {
        return recommendGroups.isEmpty() ? 0 : recommendGroups.size() + 1;
    }

    @Override
    public int getCount() {
        return groups.size() + recommendRows() + dynamicList.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < groups.size()) {
            return groups.get(position);
        }
        position -= groups.size();
        int recommendRows = recommendRows();
        if (position < recommendRows) {
            return position == 0 ? null : recommendGroups.get(position - 1);
        }
        return dynamicList.get(position - recommendRows);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < groups.size()) {
            return VIEW_TYPE_GROUP;
        }
        position -= groups.size();
        int recommendRows = recommendRows();
        if (position < recommendRows) {
            return position == 0 ? VIEW_TYPE_RECOMMEND_HEADER : VIEW_TYPE_RECOMMEND;
        }
        return VIEW_TYPE_DYNAMIC;
    }

    /**
     * The row's unread message count for a joined group, else 0; the groups tab's double tap
     * jumps to the next row above 0.
     */
    public int getGroupType(int position) {
        if (position < 0 || position >= groups.size()) {
            return 0;
        }
        Group group = groups.get(position);
        return group.getIsFolder() == 1 ? 0 : group.getGroupUnReadMsgCount();
    }

    @Override
    public boolean isEnabled(int position) {
        int type = getItemViewType(position);
        if (type == VIEW_TYPE_RECOMMEND_HEADER) {
            return false;
        }
        if (type == VIEW_TYPE_GROUP && pathListener != null) {
            return pathListener.isPathEnabled(groups.get(position));
        }
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == VIEW_TYPE_RECOMMEND_HEADER) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_group_list_header, parent, false);
            }
            if (loadListener != null && !loadListener.isRecommendRequested()) {
                loadListener.loadRecommend();
            }
            return convertView;
        }
        if (type == VIEW_TYPE_DYNAMIC) {
            return getDynamicView((DynamicDataInfo) getItem(position), convertView, parent);
        }
        return getGroupView((Group) getItem(position), type == VIEW_TYPE_RECOMMEND, convertView, parent);
    }

    private View getGroupView(final Group group, final boolean recommend, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_list_row, parent, false);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        final boolean folder = group.getIsFolder() == 1;
        holder.nameView.setText(group.getName());
        if (folder) {
            holder.iconView.setImageResource(R.drawable.groups9_ic_folder);
        } else {
            String logo = group.getLogo_img() != null ? group.getLogo_img().getLitimg() : group.getLogo();
            ImageLoader2.loadImage(context, logo, holder.iconView, R.drawable.bg_img_default_att_header);
        }
        if (folder) {
            int count = group.getList() != null ? group.getList().size() : 0;
            holder.infoView.setText(context.getString(R.string.groups9_folder_count, count));
        } else {
            holder.infoView.setText(context.getString(R.string.groups9_member_count, group.getMem_count()));
        }
        // 编辑列表时只显示名称
        holder.infoView.setVisibility(showLastMessage ? View.VISIBLE : View.GONE);
        int unread = group.getGroupUnReadMsgCount();
        if (showUnreadCount && listStyle != 1 && !recommend && unread > 0) {
            holder.unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
            holder.unreadView.setVisibility(View.VISIBLE);
        } else {
            holder.unreadView.setVisibility(View.GONE);
        }
        holder.topView.setVisibility(!recommend && group.getTop() == 1 ? View.VISIBLE : View.GONE);

        // 推荐的圈子显示加入按钮
        if (recommend) {
            holder.joinButton.setVisibility(View.VISIBLE);
            holder.joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onJoinGroup(group);
                    }
                }
            });
        } else {
            holder.joinButton.setVisibility(View.GONE);
        }

        // 编辑模式：勾选、进入文件夹、拖动
        boolean checkable = selectable && (!folder || folderSelectable);
        holder.checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
        if (checkable) {
            holder.checkBox.setChecked(selectionListener != null && selectionListener.isSelected(group));
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionListener != null) {
                        selectionListener.onSelectChanged(group, ((CheckBox) v).isChecked());
                    }
                }
            });
        }
        boolean enterable = folder && folderListener != null && folderListener.canOpenFolder(group);
        holder.enterView.setVisibility(enterable ? View.VISIBLE : View.GONE);
        if (enterable) {
            holder.enterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    folderListener.openFolder(group);
                }
            });
        }
        holder.dragView.setVisibility(draggable ? View.VISIBLE : View.GONE);

        // 左滑操作
        boolean swipeActions = listStyle != 1 && !recommend && !selectable;
        holder.actionsView.setVisibility(swipeActions ? View.VISIBLE : View.GONE);
        if (swipeActions) {
            holder.topAction.setText(group.getTop() == 1 ? R.string.groups9_unpin : R.string.groups9_pin);
            holder.topAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener == null) {
                        return;
                    }
                    if (group.getTop() == 1) {
                        actionListener.onUnpinGroup(group);
                    } else {
                        actionListener.onPinGroup(group);
                    }
                }
            });
            holder.moveAction.setText(folder ? R.string.groups9_edit : R.string.groups9_move);
            holder.moveAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener == null) {
                        return;
                    }
                    if (folder) {
                        actionListener.onEditFolder(group);
                    } else {
                        actionListener.onMoveGroup(group);
                    }
                }
            });
            holder.deleteAction.setText(folder ? R.string.groups9_delete : R.string.groups9_quit);
            holder.deleteAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener == null) {
                        return;
                    }
                    if (folder) {
                        actionListener.onDeleteFolder(group);
                    } else {
                        actionListener.onQuitGroup(group);
                    }
                }
            });
        }
        return convertView;
    }

    private View getDynamicView(final DynamicDataInfo info, View convertView, ViewGroup parent) {
        DynamicViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_list_dynamic, parent, false);
            holder = new DynamicViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DynamicViewHolder) convertView.getTag();
        }
        Topic4Newest topic = info.getTopic();
        holder.circleView.setText(topic != null ? topic.getCircleName() : "");
        holder.circleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicActionCallbacks != null) {
                    topicActionCallbacks.onCircleNameClick(info);
                }
            }
        });
        holder.praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicActionCallbacks != null) {
                    topicActionCallbacks.onPraiseClick(info);
                }
            }
        });
        holder.replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicActionCallbacks != null) {
                    topicActionCallbacks.onReplyClick(info);
                }
            }
        });
        holder.forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicActionCallbacks != null) {
                    topicActionCallbacks.onForwardClick(info);
                }
            }
        });
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicActionCallbacks != null) {
                    topicActionCallbacks.onMoreClick(info, v);
                }
            }
        });
        return convertView;
    }

    public static class GroupViewHolder {
        public View actionsView;
        public TextView topAction, moveAction, deleteAction;
        public CheckBox checkBox;
        public ImageView iconView, enterView, dragView;
        public TextView nameView, infoView, unreadView, topView, joinButton;

        public GroupViewHolder(View root) {
            actionsView = root.findViewById(R.id.ll_group_actions);
            topAction = (TextView) root.findViewById(R.id.tv_action_top);
            moveAction = (TextView) root.findViewById(R.id.tv_action_move);
            deleteAction = (TextView) root.findViewById(R.id.tv_action_delete);
            checkBox = (CheckBox) root.findViewById(R.id.cb_selector);
            iconView = (ImageView) root.findViewById(R.id.iv_group_icon);
            nameView = (TextView) root.findViewById(R.id.tv_name);
            infoView = (TextView) root.findViewById(R.id.tv_group_info);
            unreadView = (TextView) root.findViewById(R.id.tv_unread);
            topView = (TextView) root.findViewById(R.id.tv_top);
            joinButton = (TextView) root.findViewById(R.id.tv_join);
            enterView = (ImageView) root.findViewById(R.id.iv_enter_folder);
            dragView = (ImageView) root.findViewById(R.id.iv_drag);
        }
    }

    public static class DynamicViewHolder {
        public TextView circleView, praiseView, replyView, forwardView;
        public View moreView;

        public DynamicViewHolder(View root) {
            circleView = (TextView) root.findViewById(R.id.tv_circle_name);
            praiseView = (TextView) root.findViewById(R.id.tv_praise);
            replyView = (TextView) root.findViewById(R.id.tv_reply);
            forwardView = (TextView) root.findViewById(R.id.tv_forward);
            moreView = root.findViewById(R.id.iv_more);
        }
    }
}
