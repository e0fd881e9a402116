/*
 * A list row for a person group, inflated from a layout that holds a container, a checkbox, name
 * and count texts, sort and arrow icons, and delete and rename actions. onFinishInflate caches
 * these child views, so the setters that touch them work only after inflation. The bound group is
 * stored for callers and read back with getPersonInfo. The two delete-button setters hide or
 * reveal the row's trailing actions by giving itemContainer a negative right margin.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util2.DensityUtils;

import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;

public class PersonGroupItemView extends LinearLayout {

    public CheckBox selectBox;
    public LinearLayout itemContainer;
    public TextView countView;
    public TextView nameView;
    public ImageView sortIcon;
    public ImageView arrowIcon;
    public TextView deleteView;
    public TextView renameView;
    public Context context;
    public PersonGroup personGroup;

    public PersonGroupItemView(Context context) {
        this(context, null);
    }

    public PersonGroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PersonGroup getPersonInfo() {
        return personGroup;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        itemContainer = (LinearLayout) this.findViewById(R.id.itemContainer);
        selectBox = (CheckBox) findViewById(R.id.cb_selected);
        nameView = (TextView) findViewById(R.id.tv_name);
        countView = (TextView) findViewById(R.id.tvCount);
        deleteView = (TextView) findViewById(R.id.tvDelete);
        renameView = (TextView) findViewById(R.id.tvRename);
        sortIcon = (ImageView) findViewById(R.id.iv_sort);
        arrowIcon = (ImageView) findViewById(R.id.ivRightArrow);
    }

    public void setPersonInfo(PersonGroup pg) {
        this.personGroup = pg;
    }

    /**
     * Always hides the delete label. With show true the right margin becomes minus 80dp, so
     * itemContainer reaches 80dp past the row's right edge; with show false the margin is zero.
     */
    public void setShowAttentionDelButton(boolean show) {
        deleteView.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) this.itemContainer.getLayoutParams();
        layoutParams.rightMargin = -(show ? DensityUtils.dp2px(getContext(), 80) : 0);
        itemContainer.setLayoutParams(layoutParams);
    }

    public void setShowDelButton(boolean show) {
        ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) this.itemContainer.getLayoutParams();
        this.deleteView.setVisibility(show ? View.VISIBLE : View.GONE);
        // A visible delete label gives a margin of minus 120dp. A hidden one gives zero, since
        // dp2px of 0 is 0.
        layoutParams.rightMargin = -DensityUtils.dp2px(getContext(), show ? 120 : 0);
        itemContainer.setLayoutParams(layoutParams);
    }
}
