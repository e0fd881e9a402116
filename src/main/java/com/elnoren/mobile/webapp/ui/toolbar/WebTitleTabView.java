/*
 * Renders a row of up to four radio-button tabs whose titles, count and selection come from a
 * pluggable TabAdapter. At construction the view inflates its layout and hides every button.
 * Calling refreshTabs after setAdapter reveals one button per adapter item and checks the
 * adapter's chosen one. Check changes from the group restyle the buttons, and clicks write the
 * tapped position back into the adapter, so the adapter is the shared state both directions keep
 * in step.
 */
package com.elnoren.mobile.webapp.ui.toolbar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Description:
 * <p>
 * Tab模式的标题
 */
@NBSInstrumented
public class WebTitleTabView extends FrameLayout implements
        RadioGroup.OnCheckedChangeListener,
        View.OnClickListener {

    /**
     * Filled by initViews from the inflated layout; bindListeners relies on these being non-null,
     * so it must run after inflation.
     */
    public RadioGroup radioGroup;
    public RadioButton tab01Button;
    public RadioButton tab02Button;
    public RadioButton tab03Button;
    public RadioButton tab04Button;

    /**
     * May be null: refreshTabs and onClick then skip all work, and onCheckedChanged treats the
     * count as zero.
     */
    public TabAdapter adapter;

    public WebTitleTabView(@NonNull Context context) {
        this(context, null);
    }

    public WebTitleTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebTitleTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        radioGroup.setOnCheckedChangeListener(this);
        tab01Button.setOnClickListener(this);
        tab02Button.setOnClickListener(this);
        tab03Button.setOnClickListener(this);
        tab04Button.setOnClickListener(this);
    }

    private void initViews() {
        // Inflating with a null root means layout attributes on the XML root are not applied;
        // addView then gives the view FrameLayout's default parameters.
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.view_web_toolbar_title_tab, null);

        radioGroup = view.findViewById(R.id.rgTabs);
        tab01Button = view.findViewById(R.id.rb_tab01);
        tab02Button = view.findViewById(R.id.rb_tab02);
        tab03Button = view.findViewById(R.id.rb_tab03);
        tab04Button = view.findViewById(R.id.rb_tab04);

        // All tabs start hidden, so only the ones later reported by the adapter through
        // refreshTabs become visible.
        tab01Button.setVisibility(GONE);
        tab02Button.setVisibility(GONE);
        tab03Button.setVisibility(GONE);
        tab04Button.setVisibility(GONE);

        addView(view);
    }

    /**
     * 刷新Tab
     */
    public void refreshTabs() {
        // Needs setAdapter first; with no adapter nothing changes. Positions past the fourth are
        // ignored, and buttons beyond the count keep whatever visibility they already had.
        // Example: count 2 with checked index 1 shows the first two buttons and checks the second.
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (i == 0) {
                    tab01Button.setVisibility(VISIBLE);
                    tab01Button.setText(adapter.getTitle(i));
                    // Checking a button here can raise the group's check-change callback, which
                    // then applies backgrounds and colors.
                    tab01Button.setChecked(i == adapter.getCheckedIndex());
                } else if (i == 1) {
                    tab02Button.setVisibility(VISIBLE);
                    tab02Button.setText(adapter.getTitle(i));
                    tab02Button.setChecked(i == adapter.getCheckedIndex());
                } else if (i == 2) {
                    tab03Button.setVisibility(VISIBLE);
                    tab03Button.setText(adapter.getTitle(i));
                    tab03Button.setChecked(i == adapter.getCheckedIndex());
                } else if (i == 3) {
                    tab04Button.setVisibility(VISIBLE);
                    tab04Button.setText(adapter.getTitle(i));
                    tab04Button.setChecked(i == adapter.getCheckedIndex());
                }
            }
        }
    }

    /**
     * Backgrounds follow the current adapter count: one tab gets a solid border, two get left and
     * right, and three or four get left, middles and right, with a count of three also giving the
     * hidden fourth button a middle background. Any other count leaves backgrounds untouched. Text
     * colors depend only on the checked id: that button turns white and the rest normal blue,
     * while an unmatched id, such as -1 when the group is cleared, changes no color.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        final int count = adapter == null ? 0 : adapter.getCount();
        if (count == 1) {
            tab01Button.setBackgroundResource(R.drawable.blue_border_solid);
        } else if (count == 2) {
            tab01Button.setBackgroundResource(R.drawable.blue_selector_left);
            tab02Button.setBackgroundResource(R.drawable.blue_selector_right);
        } else if (count == 3) {
            tab01Button.setBackgroundResource(R.drawable.blue_selector_left);
            tab02Button.setBackgroundResource(R.drawable.blue_selector_middle);
            tab03Button.setBackgroundResource(R.drawable.blue_selector_right);
            tab04Button.setBackgroundResource(R.drawable.blue_selector_middle);
        } else if (count == 4) {
            tab01Button.setBackgroundResource(R.drawable.blue_selector_left);
            tab02Button.setBackgroundResource(R.drawable.blue_selector_middle);
            tab03Button.setBackgroundResource(R.drawable.blue_selector_middle);
            tab04Button.setBackgroundResource(R.drawable.blue_selector_right);
        }

        if (checkedId == R.id.rb_tab01) {
            tab01Button.setTextColor(getResources().getColor(R.color.white));
            tab02Button.setTextColor(getResources().getColor(R.color.normal_blue));
            tab03Button.setTextColor(getResources().getColor(R.color.normal_blue));
            tab04Button.setTextColor(getResources().getColor(R.color.normal_blue));
        } else if (checkedId == R.id.rb_tab02) {
            tab01Button.setTextColor(getResources().getColor(R.color.normal_blue));
            tab02Button.setTextColor(getResources().getColor(R.color.white));
            tab03Button.setTextColor(getResources().getColor(R.color.normal_blue));
            tab04Button.setTextColor(getResources().getColor(R.color.normal_blue));
        } else if (checkedId == R.id.rb_tab03) {
            tab01Button.setTextColor(getResources().getColor(R.color.normal_blue));
            tab02Button.setTextColor(getResources().getColor(R.color.normal_blue));
            tab03Button.setTextColor(getResources().getColor(R.color.white));
            tab04Button.setTextColor(getResources().getColor(R.color.normal_blue));
        } else if (checkedId == R.id.rb_tab04) {
            tab01Button.setTextColor(getResources().getColor(R.color.normal_blue));
            tab02Button.setTextColor(getResources().getColor(R.color.normal_blue));
            tab03Button.setTextColor(getResources().getColor(R.color.normal_blue));
            tab04Button.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Maps the tapped button's id to positions 0 to 3 and stores it in the adapter so a later
     * refreshTabs re-checks the same tab; the radio button itself shows the check. The
     * instrumentation enter and exit calls bracket the handling.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (adapter != null) {
            if (v.getId() == R.id.rb_tab01) {
                adapter.setCheckedIndex(0);
            } else if (v.getId() == R.id.rb_tab02) {
                adapter.setCheckedIndex(1);
            } else if (v.getId() == R.id.rb_tab03) {
                adapter.setCheckedIndex(2);
            } else if (v.getId() == R.id.rb_tab04) {
                adapter.setCheckedIndex(3);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Only stores the reference; call refreshTabs afterwards to show the tabs.
     */
    public void setAdapter(TabAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Supplies tab data; the checked index is a zero-based position matching the button order.
     */
    public static abstract class TabAdapter {
        public abstract int getCount();

        public abstract int getCheckedIndex();

        public abstract void setCheckedIndex(int index);

        public abstract String getTitle(int index);
    }
}
