/*
 * A vertical block that lists a user's units, capped at `unitLimit` entries. Each entry shows the
 * unit name and, when the unit allows it, one line per class built from up to three group names.
 * `showUnits` rebuilds the rows on every call, looking up each unit's classes in the map by its
 * fid as a string. When there are more units than the limit, a "more" view is shown, and tapping
 * it calls the registered listener. The whole view hides itself when there are no units.
 */
package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.model.UserGroupItem;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.core.base.util.DisplayUtils;
import app.util2.StringUtils3;

import java.util.List;
import java.util.Map;

@NBSInstrumented
public class UserUnitView extends LinearLayout implements View.OnClickListener {

    public LinearLayout unitContainer;
    public View moreView;
    public OnMoreClickListener listener;
    /**
     * Maximum rows shown, 3 by default. A value of zero or less turns the cap off.
     */
    public int unitLimit = 3;

    public UserUnitView(Context context) {
        this(context, null);
    }

    public UserUnitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserUnitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_user_unit, this);
        unitContainer = (LinearLayout) findViewById(R.id.ll_units);
        moreView = findViewById(R.id.rlMore);
        moreView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only taps on the "more" view are passed on, and only if a listener has been set.
        if (moreView == v) {
            if (listener != null) {
                listener.onMoreClick();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setListener(OnMoreClickListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect on the next `showUnits` call. Rows already shown are not trimmed.
     */
    public void setUnitLimit(int num) {
        unitLimit = num;
    }

    public interface OnMoreClickListener {
        void onMoreClick();
    }

    /**
     * Clears the old rows first, so repeated calls don't stack them. For example, with 5 units and
     * a limit of 3, only the first 3 are shown and "more" becomes visible.
     */
    public void showUnits(List<UserUnitItem> units, Map<String, List<UserUnitClass>> clsMap) {
        unitContainer.removeAllViews();
        if (units == null || units.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            if (unitLimit > 0 && units.size() > unitLimit) {
                moreView.setVisibility(VISIBLE);
                // `subList` is a view over the caller's list. It is only read here.
                units = units.subList(0, unitLimit);
            }
            for (int i = 0; i < units.size(); i++) {
                UserUnitItem userUnitItem = units.get(i);
                View item = LayoutInflater.from(getContext()).inflate(R.layout.item_view_userunit, null);

                TextView nameView = (TextView) item.findViewById(R.id.tvUnitName);
                LinearLayout classView = (LinearLayout)item.findViewById(R.id.ll_classes);
                nameView.setText(userUnitItem.getName());

                // Class rows are added only when `getShowCollegeClass()` is 0. The map key is the
                // fid in decimal, so fid 1234 looks up "1234".
                if (userUnitItem.getShowCollegeClass() == 0) {
                    String uKey = ""+userUnitItem.getFid();
                    addClassRows(classView, uKey, clsMap.get(uKey));
                }
                // The last row's divider is hidden, so no line is drawn below the final unit.
                if (i == units.size() - 1) {
                    item.findViewById(R.id.line).setVisibility(View.GONE);
                }
                unitContainer.addView(item);
            }

        }
    }

    private void addClassRows(LinearLayout classContainer, String unitId, List<UserUnitClass> clsList) {
        // A missing or empty class list adds nothing, leaving the unit with just its name.
        if (clsList == null || clsList.isEmpty()) return;

        for (UserUnitClass cls : clsList) {
            addClassRow(classContainer, cls);
        }
    }

    private void addClassRow(LinearLayout classContainer, UserUnitClass cls) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DisplayUtils.dpToPx(getContext(), 1);
        String early = cls.getGroup1Name() == null || StringUtils3.isEmpty(cls.getGroup1Name()) ? "" : cls.getGroup1Name() + "　　";
        String middle = cls.getGroup2Name() == null || StringUtils3.isEmpty(cls.getGroup2Name()) ? "" : cls.getGroup2Name() + "　　";
        String late = cls.getGroup3Name() == null || StringUtils3.isEmpty(cls.getGroup3Name()) ? "" : cls.getGroup3Name();
        String college = "";
        college = college + early + middle + late;
        addClassText(row, college);
        classContainer.addView(row, layoutParams);
    }

    /**
     * Adds grey 13sp text, capped at two lines with an ending ellipsis and 20dp of right padding.
     * An empty string still adds a view, and only null is skipped.
     */
    private void addClassText(LinearLayout classContainer, String classes) {
        if (classes == null) return;
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(13);
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setPadding(0, 0, DisplayUtils.dpToPx(getContext(), 20), 0);
        textView.setText(classes);
        classContainer.addView(textView);
    }

    /**
     * Returns the name of the first group whose id, as a string, equals `groupId`. Null entries
     * are skipped, and "" is returned when nothing matches.
     */
    private String findGroupName(String groupId, List<UserGroupItem> groups) {
        for (UserGroupItem group : groups) {
            if (group != null && TextUtils.equals(groupId, "" + group.getId())) {
                return group.getGroupname();
            }
        }
        return "";
    }
    /**
     * Shows or hides the block's title view.
     */
    public void setTitleVisible(boolean isTitleVisible){
        findViewById(R.id.tvTitle).setVisibility(isTitleVisible?View.VISIBLE:View.GONE);
    }
}
