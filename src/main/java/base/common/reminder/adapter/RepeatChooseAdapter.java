package base.common.reminder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.reminder.R;

/**
 * 提醒重复方式列表：不重复、每天、每周、每两周、每月、每年，选中行显示勾选图标
 */
public class RepeatChooseAdapter extends BaseAdapter {

    public static final int[] REPEAT_NAMES = {
            R.string.remind_never,
            R.string.remind_everyday,
            R.string.remind_one_week,
            R.string.remind_two_weeks,
            R.string.remind_one_mounth,
            R.string.remind_one_year
    };

    public Context context;

    public RepeatChooseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return REPEAT_NAMES.length;
    }

    @Override
    public String getItem(int position) {
        return context.getString(REPEAT_NAMES[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_repeat_choose, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_repeat_name);
        nameView.setText(getItem(position));
        // The check mark is shown by the screen when a row is tapped.
        convertView.findViewById(R.id.iv_repeat_choosed).setVisibility(View.GONE);
        return convertView;
    }
}
