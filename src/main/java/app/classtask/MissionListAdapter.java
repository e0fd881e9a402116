package app.classtask;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.fanya.MissionListData;

import group.topic.detail.MissionAdapter;

import java.util.List;

/**
 * The missions of a class, one header per mission group and one row per mission, drawn as
 * {@link MissionAdapter} draws a group's missions. A tap on a row or its icon opens the mission; the
 * row's buttons (start or end, edit, move, delete) are handed to the MissionActionListener.
 */
public class MissionListAdapter extends MissionAdapter {

    public MissionActionListener missionActionListener;

    public MissionListAdapter(List<MissionListData> missionData, Context context, int status) {
        super(missionData, context, status);
    }

    public void setMissionActionListener(final MissionActionListener listener) {
        this.missionActionListener = listener;
        setMissionItemListener(new MissionItemListener() {
            @Override
            public void confirmSubmitAttachment(Attachment attachment) {
                listener.onToggleRequest(attachment);
            }

            @Override
            public void confirmDeleteAttachment(int groupPosition, int childPosition, Attachment attachment) {
                listener.onDeleteRequest(groupPosition, childPosition, attachment);
            }

            @Override
            public void onAttachmentDetailOpen(int groupPosition, int childPosition, Attachment attachment) {
                listener.onAttachmentClick(attachment);
            }

            @Override
            public void onAddAttachmentToGroup(MissionGroup missionGroup, Attachment attachment) {
                listener.onAddMission(missionGroup, attachment);
            }

            @Override
            public boolean onEditRequested(Attachment attachment) {
                int[] position = positionOf(attachment);
                listener.onEditMission(position[0], position[1], attachment);
                return true;
            }

            @Override
            public void onAttachmentOpen(Attachment attachment) {
                listener.onAttachmentClick(attachment);
            }

            @Override
            public void onAttachmentSelectionChanged(Attachment attachment) {
                listener.onAttachmentSelected(attachment);
            }
        });
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewGroup row = (ViewGroup) super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        final Attachment attachment = (Attachment) getChild(groupPosition, childPosition);
        // The row's content (its first child) opens the mission.
        row.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (missionActionListener != null) {
                    missionActionListener.onAttachmentClick(attachment);
                }
            }
        });
        return row;
    }

    /**
     * The group and child index of attachment in the list, or 0, 0 when it is not there.
     */
    private int[] positionOf(Attachment attachment) {
        for (int i = 0; i < missionData.size(); i++) {
            List<Attachment> missions = missionData.get(i).getMissionList();
            if (missions != null && missions.indexOf(attachment) >= 0) {
                return new int[]{i, missions.indexOf(attachment)};
            }
        }
        return new int[]{0, 0};
    }

    public interface MissionActionListener {
        void onAttachmentSelected(Attachment attachment);

        void onDeleteRequest(int groupIndex, int missionIndex, Attachment attachment);

        void onEditMission(int groupIndex, int position, Attachment attachment);

        void onAddMission(MissionGroup parent, Attachment attachment);

        void onAttachmentClick(Attachment attachment);

        boolean onAttachmentLongClick(Attachment attachment);

        void onToggleRequest(Attachment attachment);
    }
}
