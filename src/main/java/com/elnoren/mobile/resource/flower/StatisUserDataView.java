package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.model.Account;

/**
 * Shows how many flowers a user got: a flower icon and the count, smaller in compact mode.
 */
public class StatisUserDataView extends RelativeLayout {

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_TOPIC_COMMENT = 1;

    public ImageView iconView;
    public TextView countView;
    public boolean compact;
    public int flowerCount;
    public int type = TYPE_DEFAULT;
    public Account account;

    public StatisUserDataView(Context context) {
        this(context, null);
    }

    public StatisUserDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.statis_user_data_flower);
        content.addView(iconView);
        countView = new TextView(context);
        countView.setTextColor(0xFFFF8A3D);
        content.addView(countView);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        applySize();
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
        applySize();
    }

    private void applySize() {
        float density = getResources().getDisplayMetrics().density;
        int icon = (int) ((compact ? 14 : 18) * density);
        iconView.setLayoutParams(new LinearLayout.LayoutParams(icon, icon));
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, compact ? 12 : 14);
        countView.setPadding((int) (4 * density), 0, 0, 0);
    }

    /**
     * Shows the count of flowers of the account; returns 1 when there is one to show, else 0.
     */
    public int setFlowerData(int count, Account account) {
        return setFlowerData(count, account, TYPE_DEFAULT);
    }

    public int setFlowerData(int count, Account account, int type) {
        this.flowerCount = count;
        this.account = account;
        this.type = type;
        countView.setText(String.valueOf(count));
        return count > 0 ? 1 : 0;
    }

    /**
     * Shows the page views of the user's flower data; returns 1 when there is one to show, else 0.
     */
    public int bindData(UserFlowerData data, Account account) {
        return setFlowerData(data == null ? 0 : data.getPv(), account);
    }

    public int setFlowerData(UserFlowerData data, Account account) {
        return bindData(data, account);
    }

    public int setFlowerData(UserFlowerData data, Account account, int type) {
        return setFlowerData(data == null ? 0 : data.getPv(), account, type);
    }

    public int getFlowerCount() {
        return flowerCount;
    }

    public Account getAccount() {
        return account;
    }
}
