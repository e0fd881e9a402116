/*
 * Feeds a list of FilterItemBean entries to an AdapterView, drawing each as a single text cell
 * whose background and text color follow the item's filter type and checked state. updateItems
 * refills the backing list and triggers a redraw, and getView reuses recycled rows through the
 * FilterViewHolder kept in each row's tag.
 */
package app.classtask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.FilterItemBean;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends BaseAdapter {

    public Context context;
    /**
     * Backing list read by getCount, getItem and getView; updateItems clears and refills it in
     * place.
     */
    public List<FilterItemBean> items = new ArrayList<>();

    public FilterAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null or empty input returns early, keeping the old items and skipping the redraw. With
     * isCourse true only the first three entries are kept, so the input needs at least three; with
     * two, items.get(2) throws IndexOutOfBoundsException after the list has already been cleared.
     */
    public void updateItems(boolean isCourse, List<FilterItemBean> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        this.items.clear();
        if (!isCourse) {
            this.items.addAll(items);
        } else {
            this.items.add(items.get(0));
            this.items.add(items.get(1));
            this.items.add(items.get(2));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the slot, not the item, across updateItems
        // calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterViewHolder holder;
        // A row is inflated only when no recycled view is offered; the holder is stored in the tag
        // so later calls skip findViewById.
        if (convertView == null) {
            holder = new FilterViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.filter_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (FilterViewHolder) convertView.getTag();
        }
        FilterItemBean item = items.get(position);
        holder.nameView.setText(item.getName());
        // Filter type 4 always gets the blue border and blue text whatever its checked flag; every
        // other type switches between the checked and normal backgrounds and colors.
        if (item.getFilterType() == 4) {
            holder.nameView.setBackgroundResource(com.gartetor.R.drawable.blue_border_corner_0099ff_circle_4);
            holder.nameView.setTextColor(context.getResources().getColor(com.gartetor.R.color.blue_0099ff));
        } else {
            if (item.isChecked()) {
                holder.nameView.setBackgroundResource(com.gartetor.R.drawable.filter_item_checked);
                holder.nameView.setTextColor(context.getResources().getColor(com.gartetor.R.color.blue_0099ff));
            } else {
                holder.nameView.setBackgroundResource(com.gartetor.R.drawable.filter_item_normal);
                holder.nameView.setTextColor(context.getResources().getColor(com.gartetor.R.color.color_333333));
            }
        }
        return convertView;
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public static class FilterViewHolder {
        public TextView nameView;
    }
}
