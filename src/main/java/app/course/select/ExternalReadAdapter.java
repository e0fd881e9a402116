/*
 * Feeds a list of ExternalReadDetailsInfo records into item_externalread rows, one row per record,
 * showing its IP, IP location and insert time. Rows are recycled through the ViewHolder kept in
 * each view's tag. formatTime shortens the time when it falls in the current year.
 */
package app.course.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.ExternalReadDetailsInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ExternalReadAdapter extends BaseAdapter {

    public Context context;
    /**
     * Stays null until setItems is called, and getCount then reports 0, so getView is never asked
     * for a row. setItems does not notify the list, so callers must call notifyDataSetChanged
     * afterwards.
     */
    public List<ExternalReadDetailsInfo> items;

    public ExternalReadAdapter(Context context) {
        this.context = context;
    }
    public void setItems(List<ExternalReadDetailsInfo> items){

        this.items = items;
    }
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A row is inflated only when there is no recycled view. Its ViewHolder is stored in the
        // tag, so recycled rows skip the findViewById lookups.
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_externalread, null);

            holder = new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        ExternalReadDetailsInfo detailsInfo = (ExternalReadDetailsInfo) getItem(i);
        // Concatenating with an empty string turns the IP value into text before it is set.
        holder.coordinateText.setText("" + detailsInfo.getIp());
        holder.addressText.setText(detailsInfo.getIpLocation());
        holder.timeText.setText(formatTime(detailsInfo.getInsertTime()));


        return view;
    }

    /**
     * Takes milliseconds since the epoch and compares the formatted year of now with that of time.
     * A timestamp from the current year yields MM-dd HH:mm, and any other year yields yyyy-MM-dd
     * HH:mm. Every formatter uses the default locale and time zone.
     */
    public String formatTime(long time) {
        SimpleDateFormat formatterYear = new SimpleDateFormat("yyyy");
        String nowDate = formatterYear.format(new Date()).toString();
        String startDate = formatterYear.format(new Date(time)).toString();
        if (nowDate.equals(startDate)) {
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
            return formatter.format(new Date(time)).toString();
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return formatter.format(new Date(time)).toString();
        }
    }


    public static class ViewHolder {
        public TextView coordinateText;
        public TextView addressText;
        public TextView timeText;
        public ViewHolder(View view) {
            coordinateText = (TextView) view.findViewById(R.id.tv_coordinate);
            addressText = (TextView) view.findViewById(R.id.tv_address);
            timeText = (TextView) view.findViewById(com.gartetor.R.id.tv_time);

        }
    }
}
