package app.mobile.feature.flower.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.resource.flower.RatioData;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.model.Account;

import app.flower.cache.FlowerManager;

/**
 * Shows a user's flower: the account name and one row per petal (count name, value and share).
 */
public class FlowerDialog extends Dialog {

    private final LinearLayout contentView;
    private final TextView titleView;
    private String uid;
    private int mode = StatisUserDataView.TYPE_DEFAULT;

    public FlowerDialog(Context context) {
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

    public void bind(String uid, UserFlowerData data, Account account) {
        this.uid = uid;
        titleView.setText(account.getName());
        // Rows of an earlier bind are dropped; the title stays the first child.
        contentView.removeViews(1, contentView.getChildCount() - 1);
        for (RatioData ratio : FlowerManager.getInstance().getRatios(getContext(), data)) {
            TextView row = new TextView(getContext());
            row.setText(ratio.getName() + "  " + ratio.getValue() + "  " + Math.round(ratio.getRatio() * 100) + "%");
            contentView.addView(row);
        }
    }

    /**
     * The resource type is kept as the dialog's mode before binding.
     */
    public void bindWithMode(String uid, UserFlowerData data, Account account, int resourceType) {
        this.mode = resourceType;
        bind(uid, data, account);
    }
}
