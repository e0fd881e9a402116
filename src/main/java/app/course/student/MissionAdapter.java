/*
 * Binds a list of StudentMission items to list rows that show a name, an optional introduction, a
 * picture and a start time. getView inflates student_mission_item only when no recycled row is
 * given, and keeps the row's child views in a MissionViewHolder stored as the view tag. Each call
 * then rebinds every field of the row from the mission at that position.
 */
package app.course.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.elnoren.fanya.common.model.StudentMission;
import com.elnoren.mobile.R;

import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.util.List;

public class MissionAdapter extends BaseAdapter {
    /**
     * The constructor stores the caller's list by reference, and getCount, getItem and getView
     * read it directly, so changes to it appear after notifyDataSetChanged.
     */
    public List<StudentMission> missions;
    public Context context;

    public MissionAdapter(List<StudentMission> missions, Context context) {
        this.missions = missions;
        this.context = context;
    }

    @Override
    public int getCount() {
        return missions.size();
    }

    @Override
    public Object getItem(int itemIndex) {
        return missions.get(itemIndex);
    }

    @Override
    public long getItemId(int itemIndex) {
        // The id is the row position, so an item's id changes when items before it are added or
        // removed.
        return itemIndex;
    }

    @Override
    public View getView(int itemIndex, View convertView, ViewGroup parent) {
        MissionViewHolder holder;
        View view;
        // With no recycled row a new one is inflated and its holder is cached as the tag; a
        // recycled row reuses that holder and skips the findViewById lookups.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.student_mission_item, null);
            holder = new MissionViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (MissionViewHolder) convertView.getTag();
        }
        StudentMission mission = missions.get(itemIndex);
        String activityName = mission.getNameOne();
        String introduction = mission.getNameTwo();
        holder.nameText.setText(activityName);
        holder.contentText.setText(introduction);
        // Rows are recycled, so contentText is set back to visible whenever an introduction is
        // present.
        if (StringUtils3.isEmpty(introduction)) {
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
        }
        CommonUtils2.loadImage(context, mission.getPicUrl(), holder.picture);
        // The raw start time is formatted by DateUtils.getDateTime before it is shown.
        String time = DateUtils.getDateTime(mission.getStartTime());
        holder.timeText.setText(time);
        return view;
    }

    /**
     * Holds the four child views of one row, looked up once when the row is inflated.
     */
    public static class MissionViewHolder {
        public TextView contentText;
        public TextView nameText;
        public ImageView picture;
        public TextView timeText;

        public MissionViewHolder(View view) {
            this.contentText = view.findViewById(R.id.tv_mission_content);
            this.nameText = view.findViewById(R.id.tv_mission_name);
            this.picture = view.findViewById(R.id.iv_mission);
            this.timeText = view.findViewById(R.id.mission_time);
        }
    }
}
