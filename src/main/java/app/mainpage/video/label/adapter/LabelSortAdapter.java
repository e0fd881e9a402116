/*
 * Lists video labels as draggable rows so the user can reorder them. Touching a row's sort icon
 * hands that holder to the inherited drag listener, which starts a drag. swapItems then swaps two
 * entries in the adapter's own list, animates the move and tells the listener the drag stopped.
 * getLabelUuids reads the current order back as a comma-joined string, so it reflects every swap
 * made so far.
 */
package app.mainpage.video.label.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoLabel;

import app.home.recommend.drag.DragAdapter;
import app.home.recommend.drag.DraggableViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LabelSortAdapter extends DragAdapter {

    public Context context;

    public List<VideoLabel> labels = new ArrayList<>();

    public LabelSortAdapter(Context context) {
        this.context = context;
    }

    public List<VideoLabel> getLabels() {
        return labels;
    }

    /**
     * Joins the uuids in list order, so labels a, b, c give "a,b,c". The trailing comma added
     * after the last entry is cut off, and an empty list gives "".
     */
    public String getLabelUuids() {
        if(labels==null||labels.isEmpty()){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for(VideoLabel label:labels){
            sb.append(label.getUuid()).append(",");
        }
        String st = sb.toString();
        if(st.length()>0&&st.endsWith(",")){
            st = st.substring(0,st.length()-1);
        }
        return st;
    }

    @Override
    public int getItemCount() {
        return labels == null ? 0 : labels.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LabelSortHolder) {
            LabelSortHolder h = (LabelSortHolder) holder;
            VideoLabel label = labels.get(position);
            h.titleView.setText(label.getTitle());
            h.sortIconView.setImageResource(R.drawable.ic_sort_36dp);
            // Only ACTION_DOWN starts selection. Returning false leaves the touch unconsumed, so
            // other handlers still receive the event.
            h.sortIconView.setOnTouchListener((view, motionEvent) -> {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && listener!=null) {
                    listener.onItemSelected(h);
                }
                return false;
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LabelSortHolder(LayoutInflater.from(context).inflate(R.layout.item_main_video_channel_sort, parent, false));
    }

    @Override
    public boolean swapItems(int fromPosition, int toPosition) {
        // fromPosition is only checked for negatives, while toPosition must lie inside the list.
        if (fromPosition < 0 || toPosition < 0 || toPosition >= labels.size()) {
            return false;
        }
        Collections.swap(labels, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // onStopDrag fires after every successful swap, not just once at the end of a gesture.
        if(listener!=null){
            listener.onStopDrag();
        }
        return true;
    }

    /**
     * Copies into the adapter's own list, so later swaps do not reorder the caller's list.
     */
    public void setLabels(List<VideoLabel> labels) {
        this.labels.clear();
        if (labels != null) {
            this.labels.addAll(labels);
        }
        notifyDataSetChanged();
    }


    public static class LabelSortHolder extends DraggableViewHolder {

        public TextView titleView;
        public ImageView sortIconView;

        public LabelSortHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_name);
            sortIconView = itemView.findViewById(R.id.iv_sort);
        }

    }

}
