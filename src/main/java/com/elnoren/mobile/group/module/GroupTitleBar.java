/*
 * Builds a title bar from an inflated layout that holds a title text and a radio group with a
 * friend tab and a groups tab. The friend tab also drives a note-group dropdown. showGroupPopup
 * opens a NoteGroupPopup under it, and a pick there flows through setSelFriendGroup into
 * selNoteGroup, the tab label and the registered NoteGroupListener. A click on whichever tab is
 * not recorded in checkedButton posts a GroupSelectEvent on the default EventBus, carrying the
 * clicked view id and the current selNoteGroup. showTitle swaps the tabs for a plain title.
 */
package com.elnoren.mobile.group.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.core.module.group.support.GroupSelectEvent;
import app.core.module.group.support.NoteGroupPopup;
import app.common.util.tools.DensityUtil;
import app.swipeback.PopupManager;
import app.swipeback.view.ViewUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class GroupTitleBar extends LinearLayout implements View.OnClickListener {

    public TextView titleView;
    public RadioGroup radioGroup;
    public RadioButton friendButton;
    public RadioButton groupsButton;
    /**
     * Tab the bar treats as current, so onClick ignores clicks on it. It stays null until
     * selectGroupsTab or selectFriendTab runs, and until then every tab click posts an event.
     */
    public Button checkedButton;

    /**
     * Current group. setSelFriendGroup ignores null and initViews seeds a default, so this is
     * never null after construction.
     */
    public NoteGroup selNoteGroup;
    public List<NoteGroup> noteGroups;
    public NoteGroupPopup groupPopup;
    public NoteGroupListener noteGroupListener;

    public GroupTitleBar(Context context) {
        super(context);
        initViews();
    }

    public GroupTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_group_title_bar, this);
        titleView = (TextView) ViewUtils.findView(this, R.id.tvTitle);
        radioGroup = (RadioGroup) ViewUtils.findView(this, R.id.rgContainer);
        friendButton = (RadioButton) ViewUtils.findView(this, R.id.rbtnFriend);
        groupsButton = (RadioButton) ViewUtils.findView(this, R.id.rbtnGroups);

        friendButton.setOnClickListener(this);
        groupsButton.setOnClickListener(this);

        // Default selection built from id 4 and a string resource. Its id is what
        // createPopupWindow receives the first time the popup opens.
        selNoteGroup = new NoteGroup(4,
                getResources().getString(R.string.pcenter_notes_all_all));
    }

    public void selectGroupsTab() {
        radioGroup.check(R.id.rbtnGroups);
        checkedButton = groupsButton;
        // Clears any arrow drawable from the friend tab. selectFriendTab does the same.
        friendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public void selectFriendTab() {
        radioGroup.check(R.id.rbtnFriend);
        checkedButton = friendButton;
        friendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public void showGroupPopup() {
        // The popup object is created once and reused. Its select listener and its window are set
        // up again on every call.
        if (groupPopup == null) {
            groupPopup = new NoteGroupPopup(getContext());
        }

        groupPopup.setOnGroupSelectListener(new NoteGroupPopup.OnGroupSelectListener() {
            @Override
            public void onSelected(NoteGroup group) {
                // A pick equal to the current group is dropped here. setSelFriendGroup repeats the
                // same check.
                if (selNoteGroup.equals(group)) {
                    return;
                }

                setSelFriendGroup(group);
            }
        });
        PopupWindow mPopupWindow = groupPopup.createPopupWindow(getContext(), selNoteGroup.getId());
        // However the window closes, the friend tab's arrow flips back to the down icon.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                friendButton.setCompoundDrawablesWithIntrinsicBounds(0,
                        0, R.drawable.white_ic_down, 0);

            }
        });
        // Anchored under the friend tab and shifted 20 dp to the left, converted to pixels for the
        // screen density.
        mPopupWindow.showAsDropDown(friendButton, -DensityUtil.dipToPx(getContext(), 20.0F), 0);
        PopupManager.getInstance().add(mPopupWindow);

        // The arrow turns up only after the window is shown, and the dismiss listener above turns
        // it back.
        friendButton.setCompoundDrawablesWithIntrinsicBounds(0,
                0, R.drawable.white_ic_up, 0);
    }

    public NoteGroup getSelNoteGroup() {
        return selNoteGroup;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The enter and exit instrumentation calls must pair on both paths, so exit is called
        // before the early return.
        if (v == checkedButton) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        } else {
            EventBus.getDefault().post(new GroupSelectEvent(v.getId(), selNoteGroup));
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setNoteGroupListener(NoteGroupListener noteGroupListener) {
        this.noteGroupListener = noteGroupListener;
    }

    public void setSelFriendGroup(NoteGroup group) {
        if (group == null) return;

        if (group.equals(selNoteGroup)) {
            return;
        }

        selNoteGroup = group;

        // Group id 8 shows a fixed string resource instead of the group's own name.
        if (8 == group.getId())
            friendButton.setText(R.string.pcenter_notes_all_particular);
        else
            friendButton.setText(group.getName());

        // Fires only on a real change and after the label is updated. With no listener set, the
        // change is silent.
        if (noteGroupListener != null)
            noteGroupListener.onGroupSelected(group);
    }


    /**
     * Hides the whole radio group (GONE frees its space) and shows the plain title in its place.
     * Nothing in this class shows the tabs again.
     */
    public void showTitle(String title) {
        radioGroup.setVisibility(GONE);
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
    }

    public interface NoteGroupListener {
        void onGroupSelected(NoteGroup group);
    }
}
