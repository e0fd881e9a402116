package app.course.select;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.NoticeFilter;

import java.util.List;

/**
 * 通知文件夹的过滤规则列表，每项可移除
 */
public class NoticeFilterAdapter extends RecyclerView.Adapter<NoticeFilterAdapter.FilterHolder> {

    public Context context;
    public List<NoticeFilter> filters;
    public FilterRemoveListener removeListener;

    public NoticeFilterAdapter(Context context, List<NoticeFilter> filters) {
        this.context = context;
        this.filters = filters;
    }

    public void setRemoveListener(FilterRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_notice_filter, parent, false);
        return new FilterHolder(view);
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, int position) {
        final NoticeFilter filter = filters.get(position);
        holder.nameView.setText(filter.getName());
        holder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (removeListener != null) {
                    removeListener.onRemove(filter);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters == null ? 0 : filters.size();
    }

    public static class FilterHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView removeView;

        public FilterHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_filter_name);
            removeView = itemView.findViewById(R.id.iv_filter_remove);
        }
    }

    public interface FilterRemoveListener {
        void onRemove(NoticeFilter filter);
    }
}
