package group.topic.detail;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.fanya.MissionListData;

import app.media.image.ImageLoader2;

import java.util.List;

/**
 * The missions of a group, one header per mission group and one row per mission. Each row slides
 * (SlideExpandableListView) to show its buttons: on tab 0 start / edit / move / delete, on the other
 * tabs end / delete; the buttons are handed to the MissionItemListener.
 */
public class MissionAdapter extends BaseExpandableListAdapter {

    public List<MissionListData> missionData;
    public Context context;
    public int status;
    public MissionItemListener missionItemListener;

    public MissionAdapter(List<MissionListData> missionData, Context context, int status) {
        this.missionData = missionData;
        this.context = context;
        this.status = status;
    }

    public void setMissionItemListener(MissionItemListener missionItemListener) {
        this.missionItemListener = missionItemListener;
    }

    @Override
    public int getGroupCount() {
        return missionData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Attachment> missions = missionData.get(groupPosition).getMissionList();
        return missions == null ? 0 : missions.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The group row stands for its MissionGroup, as GroupMissionFragment.findMissionPosition expects.
        return missionData.get(groupPosition).getMissionGroup();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return missionData.get(groupPosition).getMissionList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_mission_group, parent, false);
        }
        MissionGroup group = missionData.get(groupPosition).getMissionGroup();
        if (group != null) {
            ((TextView) convertView.findViewById(R.id.tv_mission_group)).setText(group.getName());
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Rows are not reused: their scroll offset and buttons belong to the mission they show.
        final Attachment attachment = (Attachment) getChild(groupPosition, childPosition);
        final MissionGroup missionGroup = missionData.get(groupPosition).getMissionGroup();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        View content = LayoutInflater.from(context).inflate(R.layout.item_course_mission, row, false);
        row.addView(content, new LinearLayout.LayoutParams(parent.getWidth() > 0 ? parent.getWidth()
                : context.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);

        AttChatCourse course = attachment.getAtt_chat_course();
        TextView nameView = (TextView) content.findViewById(R.id.tv_mission_name);
        TextView infoView = (TextView) content.findViewById(R.id.tv_mission_info);
        ImageView iconView = (ImageView) content.findViewById(R.id.iv_mission_icon);
        content.findViewById(R.id.v_mission_unread).setVisibility(View.GONE);
        content.findViewById(R.id.v_mission_divider).setVisibility(isLastChild ? View.GONE : View.VISIBLE);
        if (course != null) {
            nameView.setText(course.getTitle());
            infoView.setText(course.getTimeLongch());
            ImageLoader2.load(context, course.getLogo(), iconView, R.drawable.ic_course_task_resource);
        }
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (missionItemListener != null) {
                    missionItemListener.onAttachmentDetailOpen(groupPosition, childPosition, attachment);
                }
            }
        });

        addButton(buttons, status == 0 ? "开始" : "结束", Color.parseColor("#0099FF"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                missionItemListener.confirmSubmitAttachment(attachment);
            }
        });
        if (status == 0) {
            addButton(buttons, "编辑", Color.parseColor("#FFAA00"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    missionItemListener.onEditRequested(attachment);
                }
            });
            addButton(buttons, "移动", Color.parseColor("#999999"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    missionItemListener.onAddAttachmentToGroup(missionGroup, attachment);
                }
            });
        }
        addButton(buttons, "删除", Color.parseColor("#FF3B30"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                missionItemListener.confirmDeleteAttachment(groupPosition, childPosition, attachment);
            }
        });
        // The buttons get a fixed width: the content row already takes the whole list width.
        row.addView(buttons, new LinearLayout.LayoutParams(buttons.getChildCount() * buttonWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        return row;
    }

    private void addButton(LinearLayout buttons, String text, int color, final View.OnClickListener l) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(color);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (missionItemListener != null) {
                    l.onClick(v);
                }
            }
        });
        buttons.addView(button, new LinearLayout.LayoutParams(buttonWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private int buttonWidth() {
        return (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public interface MissionItemListener {
        void confirmSubmitAttachment(Attachment attachment);

        void confirmDeleteAttachment(int groupPosition, int childPosition, Attachment attachment);

        void onAttachmentDetailOpen(int groupPosition, int childPosition, Attachment attachment);

        void onAddAttachmentToGroup(MissionGroup missionGroup, Attachment attachment);

        boolean onEditRequested(Attachment attachment);

        void onAttachmentOpen(Attachment attachment);

        void onAttachmentSelectionChanged(Attachment attachment);
    }
}
