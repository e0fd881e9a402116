/*
 * Shows hot-group Resource rows in a RecyclerView, letting HotTopicViewHolder draw them and wiring
 * five click targets per row to a HotTopicClickListener. Each bind attaches fresh lambdas that
 * capture that row's Resource, replacing the ones left from the holder's previous row. The
 * listener field is read when a click happens, not at bind time, so setListener also takes effect
 * for rows already on screen.
 */
package app.mainpage.active.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

import app.mainpage.active.holder.HotTopicViewHolder;

import java.util.List;

public class HotTopicAdapter extends RecyclerView.Adapter<HotTopicViewHolder> {

    public List<Resource> resources;
    public HotTopicClickListener listener;

    public HotTopicAdapter(List<Resource> resources) {
        this.resources = resources;
    }

    @NonNull
    @Override
    public HotTopicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_page_hot_topic, parent, false);
        return new HotTopicViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HotTopicViewHolder holder, int position) {
        Resource resource = resources.get(position);
        // The position is passed so the holder can hide the divider on the first row.
        holder.bind(resource, position);
        // 点击群组
        holder.groupContainer.setOnClickListener(v -> {
            if (listener != null) {
                listener.onGroupClick(resource);
            }
        });
        // 点击话题
        holder.topicContainer.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTopicClick(resource);
            }
        });
        // 评论按钮
        holder.btn2Layout.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCommentClick(resource);
            }
        });
        // 赞按钮
        holder.btn3Layout.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPraiseClick(resource);
            }
        });
        // 加入群组按钮
        holder.joinIcon.setOnClickListener(v -> {
            // The holder disables joinIcon for groups already joined, and a disabled view does not
            // fire its click listener, so taps on it do not reach onJoinClick.
            if (listener != null) {
                listener.onJoinClick(resource);
            }
        });
    }

    @Override
    public int getItemCount() {
        return resources == null ? 0 : resources.size();
    }

    public void setListener(HotTopicClickListener listener) {
        this.listener = listener;
    }

    /**
     * Every callback receives the whole Resource of the tapped row; which part was tapped is told
     * only by the method called.
     */
    public interface HotTopicClickListener {
        void onGroupClick(Resource resource);
        void onJoinClick(Resource resource);
        void onCommentClick(Resource resource);
        void onTopicClick(Resource resource);
        void onPraiseClick(Resource resource);
    }
}
