package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;

import app.util2.CommonUtils2;

/**
 * 好友/搜索结果列表项
 * A person row of search and follow lists: avatar, name, unit and department, an optional
 * check box for picking, and an action button (follow or add) with a secondary button.
 * Views are bound in onFinishInflate, so this view is inflated from
 * activity_myfriends_item_forsearch.
 */
public class FriendItemView extends LinearLayout {

    public View topDivider;
    public View clickArea;
    public LinearLayout contentLayout;
    public ImageView iconView;
    public TextView nameView;
    public TextView unitView;
    public TextView infoView;
    public TextView extraView;
    public TextView tagView;
    public TextView timeView;
    public TextView tvTime;
    public View badgeView;
    public CheckBox checkBox;
    public TextView actionButton;
    public TextView secondaryButton;

    public ContactPersonInfo person;
    public boolean showExtra = true;
    public boolean customizedChoose;
    public boolean choiceMode;
    public boolean selectable = true;

    public FriendItemView(Context context) {
        super(context);
    }

    public FriendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        topDivider = findViewById(R.id.v_top_divider);
        clickArea = findViewById(R.id.itemContainer);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        iconView = (ImageView) findViewById(R.id.ivPhoto);
        nameView = (TextView) findViewById(R.id.tv_name);
        unitView = (TextView) findViewById(R.id.tv_unit);
        infoView = (TextView) findViewById(R.id.tv_desc);
        extraView = (TextView) findViewById(R.id.tv_extra);
        tagView = (TextView) findViewById(R.id.tv_tag);
        timeView = (TextView) findViewById(R.id.tvTime);
        tvTime = timeView;
        badgeView = findViewById(R.id.v_badge);
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        // The row handles taps and drives the check box itself.
        checkBox.setClickable(false);
        actionButton = (TextView) findViewById(R.id.btn_action);
        secondaryButton = (TextView) findViewById(R.id.btn_action2);
    }

    /**
     * Shows the person: avatar, name, unit and department. With showCheck the check box is shown
     * when the row is selectable.
     */
    public void bindInfo(ContactPersonInfo person, boolean showCheck) {
        this.person = person;
        nameView.setText(person.getName());
        String unit = person.getDept();
        if (TextUtils.isEmpty(unit)) {
            unitView.setVisibility(View.GONE);
        } else {
            unitView.setVisibility(View.VISIBLE);
            unitView.setText(unit);
        }
        extraView.setVisibility(showExtra ? View.VISIBLE : View.GONE);
        checkBox.setVisibility(showCheck && selectable ? View.VISIBLE : View.GONE);
        if (TextUtils.isEmpty(person.getPic())) {
            iconView.setImageResource(R.drawable.icon_user_head_portrait);
        } else {
            CommonUtils2.loadImage(getContext(), person.getPic(), iconView, R.drawable.icon_user_head_portrait);
        }
    }

    public ContactPersonInfo getPerson() {
        return person;
    }

    public void setShowExtra(boolean showExtra) {
        this.showExtra = showExtra;
        extraView.setVisibility(showExtra ? View.VISIBLE : View.GONE);
    }

    public void setCustomizedChoose(boolean customizedChoose) {
        this.customizedChoose = customizedChoose;
    }

    /**
     * In choice mode the check box replaces the action buttons.
     */
    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
        checkBox.setVisibility(choiceMode ? View.VISIBLE : View.GONE);
        if (choiceMode) {
            actionButton.setVisibility(View.GONE);
            secondaryButton.setVisibility(View.GONE);
        }
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        checkBox.setEnabled(selectable);
    }
}
