package group.topic.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.ui.GroupMemberView;

import java.util.List;

/**
 * The group info page's member grid: each row holds up to four members; an empty slot is the
 * "add" placeholder that opens the invite panel. In edit mode a member the user may delete is
 * deleted by tapping it.
 */
public class MemberAdapter extends BaseAdapter {

    public static final int ACTION_DELETE = 1;

    public interface MemberActionListener {
        void onMemberAction(String uid, int position, int action);

        void onInviteToggle();
    }

    private final Context context;
    private final List<GroupMember[]> rows;
    private MemberActionListener actionListener;
    private int manageFlags;
    private int deleteFlags;
    private boolean editMode;

    public MemberAdapter(Context context, List<GroupMember[]> rows) {
        this.context = context;
        this.rows = rows;
    }

    public void setActionListener(MemberActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setManageFlags(int manageFlags) {
        this.manageFlags = manageFlags;
    }

    /**
     * 1 when the user may delete members.
     */
    public void setDeleteFlags(int deleteFlags) {
        this.deleteFlags = deleteFlags;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public GroupMember[] getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GroupMemberView view = convertView instanceof GroupMemberView ? (GroupMemberView) convertView : new GroupMemberView(context);
        GroupMember[] row = getItem(position);
        view.setMembers(row);
        view.setOnViewdClickListener(new GroupMemberView.OnViewClickListener() {
            @Override
            public void onMemberClick() {
                if (actionListener != null) {
                    actionListener.onInviteToggle();
                }
            }
        });
        if (editMode && deleteFlags == 1) {
            for (int i = 0; i < row.length; i++) {
                final GroupMember member = row[i];
                if (member == null) {
                    continue;
                }
                final int index = position * 4 + i;
                view.avatars[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onMemberAction(member.getUid(), index, ACTION_DELETE);
                        }
                    }
                });
            }
        }
        return view;
    }
}
