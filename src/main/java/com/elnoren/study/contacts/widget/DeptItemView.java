package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;

/**
 * 部门列表项, 显示部门名和人数
 * A department row: its front shows the name, the member count, a check box and a "more"
 * arrow; behind it lie the delete, quit and edit actions that a swipe of the list reveals.
 * Views are bound in onFinishInflate, so this view is inflated from item_contacts_dept.
 */
public class DeptItemView extends FrameLayout {

    public int currentUid;
    public View contentView;
    public TextView titleView;
    public TextView nameView;
    public TextView countView;
    public TextView tagView;
    public TextView moreView;
    public TextView inviteView;
    public CheckBox checkBox;
    public CheckBox selectBox;
    public View dividerView;
    public View line;
    public View searchLine;
    public LinearLayout operationLayout;
    public TextView deleteView;
    public TextView quitView;
    public TextView editView;
    public LinearLayout attentionLayout;
    public TextView attentionView;
    public TextView attentionMeView;

    public ContactsDepartmentInfo departmentInfo;
    public PersonItemView.PersonItemListener personItemListener;
    public DeptItemChatGroupView.OnOpenChatGroupListener openChatGroupListener;
    public int contactMark;
    public int groupLevel;
    public boolean hasSearch;
    public boolean showExtra = true;
    public boolean enterable = true;

    public DeptItemView(Context context) {
        super(context);
    }

    public DeptItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        contentView = findViewById(R.id.itemContainer);
        titleView = (TextView) findViewById(R.id.tvTitle);
        nameView = (TextView) findViewById(R.id.tv_name);
        countView = (TextView) findViewById(R.id.tvCount);
        tagView = (TextView) findViewById(R.id.tv_tag);
        moreView = (TextView) findViewById(R.id.tv_more);
        inviteView = (TextView) findViewById(R.id.tv_invite);
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        selectBox = checkBox;
        dividerView = findViewById(R.id.v_divider);
        line = findViewById(R.id.line);
        searchLine = findViewById(R.id.search_line);
        operationLayout = (LinearLayout) findViewById(R.id.ll_operation);
        deleteView = (TextView) findViewById(R.id.tvDelete);
        quitView = (TextView) findViewById(R.id.tv_quit);
        editView = (TextView) findViewById(R.id.tv_edit);
        attentionLayout = (LinearLayout) findViewById(R.id.ll_attention);
        attentionView = (TextView) findViewById(R.id.tv_attention);
        attentionMeView = (TextView) findViewById(R.id.tv_attention_me);
        // A uid that is not numeric leaves currentUid at 0.
        try {
            currentUid = Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getUid());
        } catch (Exception e) {
        }
        checkBox.setVisibility(View.GONE);
        searchLine.setVisibility(View.GONE);
    }

    public ContactsDepartmentInfo getDepartmentInfo() {
        return departmentInfo;
    }

    /**
     * Shows the department's name, and its member count when it is not negative.
     */
    public void setDepartmentInfo(ContactsDepartmentInfo departmentInfo) {
        this.departmentInfo = departmentInfo;
        nameView.setText(departmentInfo.getName());
        if (departmentInfo.getUsercount() >= 0 && showExtra) {
            countView.setText("(" + departmentInfo.getUsercount() + ")");
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setText("");
            countView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the department; in multi-select mode the check box is shown.
     */
    public void bindData(ContactsDepartmentInfo departmentInfo, boolean multiSelect) {
        setDepartmentInfo(departmentInfo);
        setSelect(multiSelect);
        setHasSearch(hasSearch);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    /**
     * Shows or hides the check box of multi-select mode.
     */
    public void setSelect(boolean select) {
        checkBox.setVisibility(select ? View.VISIBLE : View.GONE);
    }

    /**
     * Which actions lie behind the row: delete, quit (or leave) and edit.
     */
    public void setOperations(boolean canDelete, boolean canQuit, boolean canEdit) {
        deleteView.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        quitView.setVisibility(canQuit ? View.VISIBLE : View.GONE);
        editView.setVisibility(canEdit ? View.VISIBLE : View.GONE);
    }

    /**
     * The actions of a team (group of the unit): invite members, edit and delete; level is the
     * team level the row stands for.
     */
    public void setGroupOperations(boolean canInvite, boolean canEdit, boolean canDelete, int level) {
        this.groupLevel = level;
        inviteView.setVisibility(canInvite ? View.VISIBLE : View.GONE);
        editView.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        if (canDelete) {
            deleteView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides the member count, the "more" arrow and the divider.
     */
    public void setIndicatorsVisible(boolean showCount, boolean showMore, boolean showDivider) {
        countView.setVisibility(showCount ? View.VISIBLE : View.GONE);
        moreView.setVisibility(showMore ? View.VISIBLE : View.GONE);
        dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }

    public void setOptions(boolean showCount, boolean showMore, boolean showDivider) {
        setIndicatorsVisible(showCount, showMore, showDivider);
    }

    public void setDisplayOptions(boolean showCount, boolean showMore, boolean showDivider) {
        setIndicatorsVisible(showCount, showMore, showDivider);
    }

    public void initState(boolean showCount, boolean showMore, boolean showDivider) {
        setIndicatorsVisible(showCount, showMore, showDivider);
    }

    /**
     * A row that can't be entered hides its arrow and ignores clicks on its front.
     */
    public void setEnterable(boolean enterable) {
        this.enterable = enterable;
        moreView.setVisibility(enterable ? View.VISIBLE : View.GONE);
        contentView.setEnabled(enterable);
    }

    public void setHasSearch(boolean hasSearch) {
        this.hasSearch = hasSearch;
        searchLine.setVisibility(hasSearch ? View.VISIBLE : View.GONE);
    }

    public void setShowExtra(boolean showExtra) {
        this.showExtra = showExtra;
        countView.setVisibility(showExtra ? View.VISIBLE : View.GONE);
    }

    public void setContactMark(int contactMark) {
        this.contactMark = contactMark;
    }

    public void setPersonItemListener(PersonItemView.PersonItemListener personItemListener) {
        this.personItemListener = personItemListener;
    }

    public void setOnOpenChatGroupListener(DeptItemChatGroupView.OnOpenChatGroupListener listener) {
        this.openChatGroupListener = listener;
    }
}
