package d.g.reader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The screen close modes of the reader settings window: rows 0 to 3 are the modes 0 to 3, row 4
 * keeps the screen on (stored as 100). Rows look like those of PageModeAdapter.
 */
public class ScreenCloseModeAdapter extends BaseAdapter {

    private final Context context;
    private final String[] titles;
    private int selectedPosition;
    private int nightMode;

    public ScreenCloseModeAdapter(Context context) {
        this.context = context;
        this.titles = context.getResources().getStringArray(R.array.reader_screen_close_modes);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setNightMode(int nightMode) {
        this.nightMode = nightMode;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView
                : PageModeAdapter.newRow(context);
        textView.setText(titles[position]);
        textView.setTextColor(PageModeAdapter.rowColor(context, position == selectedPosition, nightMode));
        return textView;
    }
}
