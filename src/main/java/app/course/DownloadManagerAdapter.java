/*
 * Shows one row per chapter download, with course type, names, a size readout and a progress bar,
 * plus a button that starts or stops that chapter's download. onBindViewHolder fills the row from
 * an RkChapterEntity and installs a touch listener on the button. On release the listener flips
 * the entity's isStartDownload flag between 0 and 1 and swaps the icon through setDownloadIcon. It
 * then either hands the chapter to RkDownloadService through startDownloadService or posts a
 * NamedToggle on the default EventBus. The pressed flag is a single field shared by all rows, and
 * isPressed reads it while a press is in progress.
 */
package app.course;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rklive.RkChapterEntity;
import com.elnoren.mobile.rklive.RkDownloadService;
import com.elnoren.study.account.AccountManager;

import app.course.bean.NamedToggle;
import app.util2.Logger2;
import app.util2.ToastUtils2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManagerAdapter extends RecyclerView.Adapter<DownloadManagerAdapter.DownloadViewHolder> {

    /**
     * Held by reference, and the touch handler changes the entities in it directly; a null list
     * shows no rows.
     */
    private List<RkChapterEntity> chapters;
    /**
     * True between ACTION_DOWN and the matching ACTION_UP or ACTION_CANCEL on any row's button,
     * since one field serves all rows.
     */
    private boolean pressed;
    private Context context;
    /**
     * One decimal place with at least one integer digit, so 0.5 MB shows as "0.5" and 12 MB as
     * "12.0".
     */
    private final DecimalFormat sizeFormat = new DecimalFormat("#0.0");

    public DownloadManagerAdapter(Context context, List<RkChapterEntity> chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    @NonNull
    @Override
    public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rk_download_manager, null);
        return new DownloadViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return chapters == null ? 0 : chapters.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadViewHolder holder, int position) {
        RkChapterEntity chapter = chapters.get(position);
        try {
            // The classify field holds a JSON object whose "cname" string is the course type; if
            // it is not valid JSON or lacks "cname", the error is logged and the course type text
            // is not set in this bind.
            JSONObject classifyString = new JSONObject(chapter.getClassify());
            holder.courseType.setText(classifyString.getString("cname"));
        } catch (JSONException e) {
            Logger2.error("rk", Log.getStackTraceString(e));
        }
        holder.courseName.setText(chapter.getCourseName());
        holder.chapterName.setText(chapter.getChapterName());
        // Sizes are stored in bytes and divided twice by 1024 in double to get megabytes, so
        // fractions are kept: 5,767,168 bytes gives 5.5 and shows as "5.5M".
        double current = (double) chapter.getCurrentSize() / 1024 / 1024;
        String currentStr = sizeFormat.format(current) + "M";
        double total = (double) chapter.getTotalSize() / 1024 / 1024;
        String totalStr = sizeFormat.format(total) + "M";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(currentStr + "/" + totalStr);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_cc_publisher));
        // Only the downloaded part, from 0 to the length of currentStr, gets the colour: with
        // "5.5M/10.0M" the span covers "5.5M" and leaves "/10.0M" in the default colour.
        spannableStringBuilder.setSpan(foregroundColorSpan,0, currentStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        holder.hasDownloadSpace.setText(spannableStringBuilder);
        // The bar's range is in bytes, so a progress of 5,767,168 against a max of 10,485,760
        // draws it at 55 percent.
        holder.downloadProgress.setMax((int) chapter.getTotalSize());
        holder.downloadProgress.setProgress((int) chapter.getCurrentSize());
        // A value of 1 means the download is running and shows the downloading icon; any other
        // value shows the plain download icon.
        if (chapter.isStartDownload() == 1) {
            setDownloadIcon(holder, R.drawable.rk_downloading);
        } else {
            setDownloadIcon(holder, R.drawable.rk_download);
        }
        // A disabled button never reaches its touch listener, because Android only dispatches to
        // an OnTouchListener on enabled views.
        holder.downloadBtn.setEnabled(chapter.isEnable());
        holder.downloadBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every action consumes the whole gesture, so the toggle
                // happens once, on ACTION_UP, and no click listener on the button runs.
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        pressed = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // The flag is flipped before the icon and service steps so both read the
                        // new state: 0 becomes 1 and starts the service, and 1 becomes 0 and posts
                        // a NamedToggle carrying the chapter tag.
                        chapter.setStartDownload(chapter.isStartDownload() == 1 ? 0 : 1);

                        if (chapter.isStartDownload() == 1) {
                            setDownloadIcon(holder, R.drawable.rk_downloading);
                        } else {
                            setDownloadIcon(holder, R.drawable.rk_download);
                        }

                        if (chapter.isStartDownload() == 1) {
                            startDownloadService(chapter);
                        } else {
                            EventBus.getDefault().post(new NamedToggle(chapter.getTag()));
                        }

                        pressed = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        pressed = false;
                        break;
                }
                return true;
            }
        });
    }

    public boolean isPressed() {
        return pressed;
    }

    private void startDownloadService(RkChapterEntity chapter) {
        // Without a download URL a toast is shown and no service is started.
        if (TextUtils.isEmpty(chapter.getDownloadUrl())) {
            ToastUtils2.showToast(context, R.string.cc_no_download_url);
            return;
        }
        Intent intent = new Intent(context, RkDownloadService.class);
        intent.putExtra("time_stamp", chapter.getTimeStamp());
        // Both values are quoted through sqlEscapeString, so the selection reads like puid='123'
        // and id='45' and picks the current account's row for this course.
        String selection = "puid=" + DatabaseUtils.sqlEscapeString(
                String.valueOf(AccountManager.getInstance().getCurrentAccount().getPuid())) +
                " and id=" + DatabaseUtils.sqlEscapeString(String.valueOf(chapter.getCourseId()));
        List<?> courseList = CourseDbHelper.getInstance(context).query(selection);
        // The first matching course row is passed as a Parcelable under "course_info".
        intent.putExtra("course_info", (Parcelable) courseList.get(0));
        // The service is given lists and maps even for one chapter; both maps are keyed by the
        // chapter tag, one holding the download URL and the other the sub room id.
        ArrayList<RkChapterEntity> chapterEntityList = new ArrayList<>(1);
        chapterEntityList.add(chapter);
        intent.putParcelableArrayListExtra("chapter_info", chapterEntityList);
        Map<String, String> downloadInfo = new HashMap<>(1);
        downloadInfo.put(chapter.getTag(), chapter.getDownloadUrl());
        intent.putExtra("download_info", (HashMap<String, String>) downloadInfo);
        intent.putExtra("share_info", chapter.getShare());
        Map<String, String> subRoom = new HashMap<>(1);
        subRoom.put(chapter.getTag(), chapter.getSubRoomId());
        intent.putExtra("password_info", (HashMap<String, String>) subRoom);
        context.startService(intent);
    }

    private void setDownloadIcon(DownloadViewHolder holder, int resId) {
        Drawable downloadIcon = context.getResources().getDrawable(resId);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size here; without bounds the icon would not show at a usable size.
        downloadIcon.setBounds(0, 0, downloadIcon.getMinimumWidth(), downloadIcon.getMinimumHeight());
        holder.downloadBtn.setCompoundDrawables(downloadIcon, null, null, null);
    }

    /**
     * Looks up the row's views once, at creation, so each bind only sets their contents.
     */
    public static class DownloadViewHolder extends RecyclerView.ViewHolder {

        private TextView courseType;
        private TextView courseName;
        private TextView chapterName;
        private TextView hasDownloadSpace;
        private SeekBar downloadProgress;
        private TextView downloadBtn;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            courseType = itemView.findViewById(R.id.course_type);
            courseName = itemView.findViewById(R.id.course_name);
            chapterName = itemView.findViewById(R.id.chapter_name);
            hasDownloadSpace = itemView.findViewById(R.id.has_download_space);
            downloadProgress = itemView.findViewById(R.id.download_progress);
            downloadBtn = itemView.findViewById(R.id.download_btn);
        }
    }
}
