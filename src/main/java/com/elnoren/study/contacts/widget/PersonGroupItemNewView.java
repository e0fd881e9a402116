package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;

/**
 * Swipe row for a PersonGroup in the group list: the first child holds the sort, rename and delete
 * actions behind the row, the last child (itemContainer) is the front that slides left to show them.
 * Child views are bound in onFinishInflate, so the view must come from item_person_group_new.
 */
public class PersonGroupItemNewView extends FrameLayout {

    public CheckBox checkBox;
    public LinearLayout itemContainer;
    public TextView nameView;
    public TextView countView;
    public ImageView arrowIcon;
    public View actionsView;
    public TextView sortView;
    public TextView renameView;
    public TextView deleteView;
    public PersonGroup personGroup;

    public PersonGroupItemNewView(Context context) {
        this(context, null);
    }

    public PersonGroupItemNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        actionsView = findViewById(R.id.ll_group_actions);
        sortView = (TextView) findViewById(R.id.tvSortGroup);
        renameView = (TextView) findViewById(R.id.tvRename);
        deleteView = (TextView) findViewById(R.id.tvDelete);
        itemContainer = (LinearLayout) findViewById(R.id.itemContainer);
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        nameView = (TextView) findViewById(R.id.tv_name);
        countView = (TextView) findViewById(R.id.tvCount);
        arrowIcon = (ImageView) findViewById(R.id.ivRightArrow);
    }

    public PersonGroup getPersonInfo() {
        return personGroup;
    }

    /**
     * Shows the group's name and member count, e.g. "同事" with "(5)".
     */
    public void setPersonInfo(PersonGroup group) {
        this.personGroup = group;
        nameView.setText(group.getName());
        countView.setText("(" + group.getCnt() + ")");
    }

    /**
     * In choice mode the row shows its check box instead of the arrow, and the swipe actions are
     * hidden so the row cannot be opened.
     */
    public void setChoiceMode(boolean choiceMode, boolean checked) {
        checkBox.setVisibility(choiceMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(choiceMode && checked);
        arrowIcon.setVisibility(choiceMode ? View.GONE : View.VISIBLE);
        actionsView.setVisibility(choiceMode ? View.GONE : View.VISIBLE);
    }
}
