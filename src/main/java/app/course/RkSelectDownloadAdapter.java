/*
 * Lists a course's chapters for choosing downloads, showing each chapter's index, title and
 * teacher, and either a checkbox or a status label chosen from its stored download and unzip
 * status. Ticking a box writes the choice into the chapter entity and notifies the
 * SelectionListener, so the caller can read the selection back from the same list. Tapping a row
 * that shows the downloaded label looks the chapter up again through ChapterDbHelper and opens it
 * with LiveLauncher.startLocalReplay.
 */
package app.course;

import android.database.DatabaseUtils;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rklive.Rk46LocalParams;
import com.elnoren.mobile.rklive.RkChapterEntity;
import com.elnoren.study.account.AccountManager;
import com.liulishuo.okdownload.StatusUtil;

import app.util2.Logger2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RkSelectDownloadAdapter extends RecyclerView.Adapter<RkSelectDownloadAdapter.SelectViewHolder>{

    /**
     * Held by reference; the checkboxes write isSelected into these entities, which is where the
     * selection is kept, and a null list shows no rows.
     */
    private List<RkChapterEntity> chapters;
    /**
     * May stay null; changes are then still stored in the entities, but no one is told.
     */
    private SelectionListener listener;

    public RkSelectDownloadAdapter(List<RkChapterEntity> chapters) {
        this.chapters = chapters;
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }

    @NonNull
    @Override
    public SelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rk_select_download, null);
        SelectViewHolder holder = new SelectViewHolder(itemView);
        return holder;
    }

    @Override
    public int getItemCount() {
        return chapters == null ? 0 : chapters.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SelectViewHolder holder, int position) {
        RkChapterEntity chapter = chapters.get(position);
        holder.chapterIndex.setText(String.valueOf(chapter.getChapterIndex()));
        holder.chapterTitle.setText(chapter.getChapterName());
        try {
            // The teacher field holds a JSON object with a "teacherName" string; on a parse error
            // or a missing key the error is logged and the name is not set in this bind.
            JSONObject teacherName = new JSONObject(chapter.getTeacher());
            holder.teacherName.setText(teacherName.getString("teacherName"));
        } catch (JSONException e) {
            Logger2.error("rk", Log.getStackTraceString(e));
        }
        // The old listener is cleared before setChecked because on a recycled holder it still
        // belongs to the previous chapter, and setChecked would otherwise fire it and copy this
        // chapter's state into that one.
        holder.select.setOnCheckedChangeListener(null);
        holder.select.setChecked(chapter.isSelected());
        holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                chapter.setSelected(isChecked);
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });
        // Statuses are compared with ordinals of okdownload's StatusUtil.Status, so the stored
        // download status must hold those ordinals. Branch order matters: pending comes first,
        // then completed and unzipped, then running, idle, or completed but not unzipped, which
        // all show as downloading.
        if (chapter.getDownloadStatus() == StatusUtil.Status.PENDING.ordinal()) {
            holder.select.setVisibility(View.GONE);
            holder.hasDownloaded.setVisibility(View.GONE);
            holder.isDownloading.setVisibility(View.GONE);
            holder.isDownloadPending.setVisibility(View.VISIBLE);
            holder.chapterIndex.setBackgroundResource(R.drawable.bg_cc_chapter);
        } else if (chapter.getDownloadStatus() == StatusUtil.Status.COMPLETED.ordinal() && chapter.getUnzipStatus() == 1) {
            holder.select.setVisibility(View.GONE);
            holder.hasDownloaded.setVisibility(View.VISIBLE);
            holder.isDownloading.setVisibility(View.GONE);
            holder.isDownloadPending.setVisibility(View.GONE);
            // Only finished, unzipped chapters get the second index background.
            holder.chapterIndex.setBackgroundResource(R.drawable.bg_cc_chapter2);
        } else if (chapter.getDownloadStatus() == StatusUtil.Status.RUNNING.ordinal() ||
                chapter.getDownloadStatus() == StatusUtil.Status.IDLE.ordinal() ||
                chapter.getDownloadStatus() == StatusUtil.Status.COMPLETED.ordinal()) {
            holder.select.setVisibility(View.GONE);
            holder.hasDownloaded.setVisibility(View.GONE);
            holder.isDownloading.setVisibility(View.VISIBLE);
            holder.isDownloadPending.setVisibility(View.GONE);
            holder.chapterIndex.setBackgroundResource(R.drawable.bg_cc_chapter);
        } else {
            // Any other status value shows only the checkbox, the one state in which the chapter
            // can be picked.
            holder.select.setVisibility(View.VISIBLE);
            holder.hasDownloaded.setVisibility(View.GONE);
            holder.isDownloading.setVisibility(View.GONE);
            holder.isDownloadPending.setVisibility(View.GONE);
            holder.chapterIndex.setBackgroundResource(R.drawable.bg_cc_chapter);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The downloaded label is visible only in the state set by this bind, so only
                // finished, unzipped rows react to a tap.
                if (holder.hasDownloaded.getVisibility() == View.VISIBLE) {
                    // Taps within 2000 ms of the last one are ignored, so repeated taps do not
                    // open the replay several times.
                    if (CommonUtils.isFastClick(2000L)) {
                        return;
                    }
                    ChapterDbHelper chapterDbHelper = ChapterDbHelper.getInstance(holder.rootView.getContext());
                    // The chapter is queried again for the current account with the same
                    // download_status=2 and unzip_status=1 condition that
                    // LiveLauncher.launchRkReplay uses; if no row matches, the tap does nothing.
                    String selection = "puid=" + DatabaseUtils.sqlEscapeString(
                            String.valueOf(AccountManager.getInstance().getCurrentAccount().getPuid())) +
                            " and course_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(chapter.getCourseId())) +
                            " and id=" + DatabaseUtils.sqlEscapeString(String.valueOf(chapter.getId())) +
                            " and download_status=2" +
                            " and unzip_status=1";
                    List<RkChapterEntity> chapters = chapterDbHelper.query(selection);
                    if (chapters != null && chapters.size() > 0) {
                        RkChapterEntity chapterEntity = chapters.get(0);
                        Rk46LocalParams localParams = new Rk46LocalParams();
                        // Ids are turned into strings with + "", and the sub room id comes from
                        // the stored row.
                        localParams.setCourseId(chapterEntity.getCourseId() + "");
                        localParams.setChapterId(chapterEntity.getId() + "");
                        localParams.setFilePath(chapterEntity.getFilePath());
                        localParams.setCourseName(chapterEntity.getCourseName());
                        localParams.setSubRoomId(chapterEntity.getSubRoomId());
                        LiveLauncher.startLocalReplay(holder.rootView.getContext(), localParams);
                    }
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public static class SelectViewHolder extends RecyclerView.ViewHolder {

        private TextView chapterIndex;
        private TextView chapterTitle;
        private TextView teacherName;
        private CheckBox select;
        private TextView hasDownloaded;
        private TextView isDownloading;
        private TextView isDownloadPending;
        private View rootView;

        public SelectViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            chapterIndex = itemView.findViewById(R.id.chapter_index);
            chapterTitle = itemView.findViewById(R.id.chapter_title);
            teacherName = itemView.findViewById(R.id.teacher_name);
            select = itemView.findViewById(R.id.select);
            hasDownloaded = itemView.findViewById(R.id.has_downloaded);
            isDownloading = itemView.findViewById(R.id.is_downloading);
            isDownloadPending = itemView.findViewById(R.id.is_download_pending);
        }
    }
}
