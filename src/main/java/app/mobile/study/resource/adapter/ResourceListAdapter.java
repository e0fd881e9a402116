package app.mobile.study.resource.adapter;

import android.content.Context;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.CourseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The course list's rows, filled with setData, which copies them: a list that its owner changes
 * later doesn't change the rows under the RecyclerView. Each row's view type is its position, so
 * a swipe menu creator that gets the view type can look its row's resource up.
 */
public class ResourceListAdapter extends CourseListAdapter {

    public ResourceListAdapter(Context context) {
        super(context, new ArrayList<>());
    }

    public void setData(List<Resource> data) {
        resources = data == null ? new ArrayList<>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
