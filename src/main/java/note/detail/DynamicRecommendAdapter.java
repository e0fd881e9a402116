/*
 * Shows a list of DynamicRecommend entries in a RecyclerView, with one
 * ShareDynamicRecommendItemView per row. The caller supplies the data through setRecommendations
 * and a shared join listener through setJoinGroupListener, and onBindViewHolder passes both into
 * each row view as it is bound.
 */
package note.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;

import java.util.ArrayList;
import java.util.List;

public class DynamicRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * Starts empty, so getItemCount returns 0 before any data is set. setRecommendations stores
     * the caller's list reference, so later changes to that list appear on the next bind.
     */
    public List<DynamicRecommend> recommendations = new ArrayList<>();
    public ShareDynamicRecommendItemView.OnJoinGroupListener joinGroupListener;
    public DynamicRecommendAdapter(Context context) {
        this.context = context;
    }

    public void setRecommendations(List<DynamicRecommend> recommendations) {
        this.recommendations = recommendations;
    }

    @Override
    public int getItemCount() {
        return recommendations.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DynamicRecommend dynamicRecommend = recommendations.get(position);
        // The cast holds because onCreateViewHolder builds every item view as a
        // ShareDynamicRecommendItemView.
        ShareDynamicRecommendItemView shareDynamicRecommendItemView = (ShareDynamicRecommendItemView) holder.itemView;
        shareDynamicRecommendItemView.setDynamicRecommendInfo(dynamicRecommend);
        // The listener is set again on every bind, so a recycled row takes whatever listener the
        // adapter holds at that moment.
        shareDynamicRecommendItemView.setJoinGroupListener(joinGroupListener);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ShareDynamicRecommendItemView shareDynamicRecommendItemView = new ShareDynamicRecommendItemView(context);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(shareDynamicRecommendItemView) {
        };
        return viewHolder;
    }

    public void setJoinGroupListener(ShareDynamicRecommendItemView.OnJoinGroupListener joinGroupListener) {
        this.joinGroupListener = joinGroupListener;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so it follows the position rather than the item at that
        // position.
        return position;
    }
}
