package d.g.reader;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

import app.common.util.tools.DensityUtil;
import lib.common.reader.util.PageModeUtils;

/**
 * The page modes of the reader settings window, one 45 dp row each; the selected row is drawn in
 * the highlight colour, the others in the text colour of the read mode (1 is night).
 */
public class PageModeAdapter extends BaseAdapter {

    private final Context context;
    private final List<PageModeItem> items = new ArrayList<>();
    private int selectedPosition;
    private int nightMode;

    public PageModeAdapter(Context context) {
        this.context = context;
        items.add(new PageModeItem(context.getString(R.string.reader_page_mode_horizontal),
                PageModeUtils.PAGE_MODE_HORIZONTAL));
        items.add(new PageModeItem(context.getString(R.string.reader_page_mode_vertical),
                PageModeUtils.PAGE_MODE_VERTICAL));
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setNightMode(int nightMode) {
        this.nightMode = nightMode;
    }

    public PageModeItem getPageModeItem(int position) {
        return items.get(position);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView
                : newRow(context);
        textView.setText(items.get(position).getTitle());
        textView.setTextColor(rowColor(context, position == selectedPosition, nightMode));
        return textView;
    }

    static TextView newRow(Context context) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(context, 45.0F)));
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    static int rowColor(Context context, boolean selected, int nightMode) {
        if (selected) {
            return context.getResources().getColor(R.color.read_set_selected_color);
        }
        return context.getResources().getColor(nightMode == 1 ? R.color.night_mode_text_color
                : R.color.read_set_text_color);
    }
}
