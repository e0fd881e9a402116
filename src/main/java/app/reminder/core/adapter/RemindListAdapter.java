package app.reminder.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.activity.RemindBoxActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of reminds (content and happen time) for the remind box, its group edit (with check boxes)
 * and its search. In the box each row opens a menu layout (done / delete) from its more button.
 */
public class RemindListAdapter extends BaseAdapter {
    private Context context;
    private List<RemindBean> reminds;
    private List<Boolean> checkedStates;
    private int happenFlag;
    private int menuPosition = -1;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public RemindListAdapter(Context context, List<RemindBean> reminds) {
        this.context = context;
        this.reminds = reminds;
    }

    public void setReminds(List<RemindBean> reminds) {
        this.reminds = reminds;
    }

    public void setHappenFlag(int happenFlag) {
        this.happenFlag = happenFlag;
    }

    public void setCheckedStates(List<Boolean> checkedStates) {
        this.checkedStates = checkedStates;
    }

    /**
     * Hides the open menu layout, if any.
     */
    public void hideMenu() {
        if (menuPosition != -1) {
            menuPosition = -1;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return reminds == null ? 0 : reminds.size();
    }

    @Override
    public RemindBean getItem(int position) {
        return reminds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_remind_list, parent, false);
        }
        RemindBean remind = reminds.get(position);
        ((TextView) convertView.findViewById(R.id.remind_item_content)).setText(remind.getRemindContent());
        ((TextView) convertView.findViewById(R.id.remind_item_time)).setText(format.format(new Date(remind.getHappenTime())));
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.group_edit_item_cb);
        boolean checkable = checkedStates != null && position < checkedStates.size();
        checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
        checkBox.setChecked(checkable && checkedStates.get(position));
        View more = convertView.findViewById(R.id.remind_item_more);
        View menu = convertView.findViewById(R.id.remind_item_menu);
        View done = convertView.findViewById(R.id.remind_item_done);
        boolean inBox = context instanceof RemindBoxActivity;
        more.setVisibility(inBox ? View.VISIBLE : View.GONE);
        menu.setVisibility(inBox && menuPosition == position ? View.VISIBLE : View.GONE);
        // Only pending reminds (tab 0) can be marked done.
        done.setVisibility(happenFlag == 0 ? View.VISIBLE : View.GONE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPosition = menuPosition == position ? -1 : position;
                notifyDataSetChanged();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPosition = -1;
                ((RemindBoxActivity) context).markRemindDone(position);
            }
        });
        convertView.findViewById(R.id.remind_item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPosition = -1;
                ((RemindBoxActivity) context).confirmDelete(position);
            }
        });
        return convertView;
    }
}
