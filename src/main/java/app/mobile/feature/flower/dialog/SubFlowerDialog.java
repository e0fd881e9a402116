package app.mobile.feature.flower.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.flower.SubFlowerData;

/**
 * Shows the petal counts of a subscription: its title, then one row each for subscriptions,
 * praises, topics and reads.
 */
public class SubFlowerDialog extends Dialog {

    private final LinearLayout contentView;
    private final TextView titleView;

    public SubFlowerDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentView.addView(titleView);
        setContentView(contentView);
    }

    public void bind(String title, SubFlowerData data) {
        titleView.setText(title);
        // Rows of an earlier bind are dropped; the title stays the first child.
        contentView.removeViews(1, contentView.getChildCount() - 1);
        addRow(R.string.sub_flower_sub_count, data.getSubCount());
        addRow(R.string.sub_flower_praise_count, data.getPraiseCount());
        addRow(R.string.sub_flower_topic_count, data.getTopicCount());
        addRow(R.string.sub_flower_read_count, data.getReadCount());
    }

    private void addRow(int nameRes, int value) {
        TextView row = new TextView(getContext());
        row.setText(getContext().getString(nameRes) + "  " + value);
        contentView.addView(row);
    }
}
