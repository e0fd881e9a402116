/*
 * Stacks two receiver-chip panels vertically, each followed by a one-pixel divider, and
 * coordinates them; the left panel is type 0 and the right panel is type 1, matching the
 * receiverType argument of moveReceiver and getDropPoint. A finished drag is resolved by building
 * screen rectangles for both panels and their chips, then either reordering one panel's selection
 * or moving the receiver to the other panel. configure wires clicks, input popups and item events
 * so that focus, keyboard scrolling and selection changes reach the single ReceiverListener.
 * keyboardOffset is updated by a keyboard listener and read later to decide how far the host must
 * scroll.
 */
package com.elnoren.mobile.notify.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;

import app.contacts.ContactManager;
import app.list.KeyboardUtils;
import app.core.base.util.DisplayUtils;
import app.async.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class ViewNoticeReceiver extends LinearLayout {

    public WordWrapViewReceiver    leftReceiverView;
    public WordWrapViewReceiver    rightReceiverView;

    public ReceiverListener        receiverListener;

    public final Context           context;

    public View                    leftDivider;
    public View                    rightDivider;

    /**
     * Last keyboard height reported by the keyboard listener; the click handlers subtract it from
     * the screen height to find the lowest position where the input is still visible.
     */
    public int                     keyboardOffset;

    /**
     * Pixel values of 15dp and 6dp; sideMargin is also added to chip x coordinates, because chips
     * report positions relative to their panel, and the panel is inset by this margin.
     */
    public int                     sideMargin, itemMargin;

    public ViewNoticeReceiver(Context context) {
        this(context, null);
    }

    public ViewNoticeReceiver(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewNoticeReceiver(Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        // initViews uses its parameter because the context field is only assigned on the next
        // line.
        initViews(context);
        this.context = context;
    }

    /**
     * Builds both panels with shared layout params and registers the keyboard listener; the
     * context must be an Activity, since it is cast for that registration and any other Context
     * throws ClassCastException.
     */
    private void initViews(Context context) {
        sideMargin = DisplayUtils.dpToPx(context, 15);
        itemMargin = DisplayUtils.dpToPx(context, 6);
        leftReceiverView = new WordWrapViewReceiver(context);
        rightReceiverView = new WordWrapViewReceiver(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = params.leftMargin = sideMargin;
        params.bottomMargin = params.topMargin = itemMargin;

        leftDivider = new View(context);
        leftDivider.setBackgroundColor(Color.parseColor("#99ccff"));

        rightDivider = new View(context);
        rightDivider.setBackgroundColor(Color.parseColor("#99ccff"));

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        lineParams.leftMargin = lineParams.rightMargin = sideMargin;

        // Child order is left panel, left divider, right panel, right divider; configure hides
        // rightDivider together with the right panel.
        addView(leftReceiverView, params);
        addView(leftDivider, lineParams);
        addView(rightReceiverView, params);
        addView(rightDivider, lineParams);

        // Marks the right panel as type 1; the left panel is not given a type here, and type 0 in
        // this class always means the left panel.
        rightReceiverView.setType(1);

        // 记录键盘弹出后的高度，用来调整组件的坐标
        KeyboardUtils.addKeyboardListener((Activity) context, (activity, isShowKeyboard, keyboardHeight) -> {
            keyboardOffset = keyboardHeight;
            return false;
        });
    }

    /**
     * Resolves a drag of the chip at receiverIndex in panel receiverType (0 left, otherwise right)
     * that ended at screen point (x, y). Chip child indexes start at 1, so child i+1 shows
     * selected receiver i and the data index is receiverIndex - 1. A drop on a chip of the same
     * panel reorders; a drop anywhere on the other panel moves the receiver there, before the hit
     * chip or at the end; any other drop changes nothing but the restored visibility.
     */
    public void moveReceiver(int x, int y, int receiverType, int receiverIndex) {

        // Panel bounds take x from the panel's left and right within this layout and y from its
        // on-screen top, and drops are tested against these rectangles.
        Rect leftRect = new Rect(
                leftReceiverView.getLeft(), // 左上角x坐标
                (getScreenY(leftReceiverView)), // 左上角y坐标
                leftReceiverView.getRight(), //右下角x坐标
                (getScreenY(leftReceiverView) + leftReceiverView.getHeight()) // 右下角y坐标
        );
        Rect rightRect = new Rect(
                rightReceiverView.getLeft(), // 左上角x坐标
                (getScreenY(rightReceiverView)), // 左上角y坐标
                rightReceiverView.getRight(), //右下角x坐标
                (getScreenY(rightReceiverView) + rightReceiverView.getHeight())  // 右下角y坐标
        );

        // One rectangle per selected receiver, sized from the selection list, so the panel needs
        // at least that many children after child 0.
        Rect[] leftRectArray = new Rect[leftReceiverView.selPersonInfo.getSelDataInfo().size()];
        for (int i = 0; i < leftRectArray.length; i++) {
            View child = leftReceiverView.getChildAt(i + 1);
            leftRectArray[i] = new Rect(
                    child.getLeft() + sideMargin, // 左上角x坐标
                    (getScreenY(child)), // 左上角y坐标
                    child.getRight() + sideMargin, // 右下角x坐标
                    (getScreenY(child) + child.getHeight()) // 右下角y坐标
            );
        }

        Rect[] rightRectArray = new Rect[rightReceiverView.selPersonInfo.getSelDataInfo().size()];
        for (int i = 0; i < rightRectArray.length; i++) {
            View child = rightReceiverView.getChildAt(i + 1);
            rightRectArray[i] = new Rect(
                    child.getLeft() + sideMargin, // 左上角x坐标
                    (getScreenY(child)), // 左上角y坐标
                    child.getRight() + sideMargin, // 右下角x坐标
                    (getScreenY(child) + child.getHeight()) // 右下角y坐标
            );
        }

        // Both flags and both hit indexes are computed before branching: the source panel's own
        // flag selects a reorder, and the other panel's flag selects a move.
        boolean isLeftDropped = leftRect.contains(x, y);
        boolean isRightDropped = rightRect.contains(x, y);

        int leftTargetIndex = findHitIndex(leftRectArray, x, y);
        int rightTargetIndex = findHitIndex(rightRectArray, x, y);

        if (receiverType == 0) {
            leftReceiverView.inputView.setVisibility(View.VISIBLE);
            // The input and the dragged chip are made visible again, whatever the drop result.
            leftReceiverView.getChildAt(receiverIndex).setVisibility(View.VISIBLE);
            ArrayList<SelReceiverInfo> leftSelectedReceivers = leftReceiverView.selPersonInfo.getSelDataInfo();

            if (isLeftDropped) {
                // A drop on the panel but outside every chip gives index -1 and leaves the order
                // unchanged.
                if (leftTargetIndex != -1) {
                    // Example: with receivers [A, B, C], dragging child 1 (A) onto chip 2 removes
                    // A, leaving [B, C]; 2 is not below size 2, so A is appended, giving [B, C,
                    // A]. Dragging child 3 (C) onto chip 0 gives [C, A, B].
                    SelReceiverInfo receiver = leftSelectedReceivers.remove(receiverIndex - 1);
                    if (leftTargetIndex < leftSelectedReceivers.size()) {
                        leftSelectedReceivers.add(leftTargetIndex, receiver);
                    } else {
                        leftSelectedReceivers.add(receiver);
                    }
                    leftReceiverView.refresh();
                }
            } else if (isRightDropped) {
                SelReceiverInfo receiver = leftSelectedReceivers.get(receiverIndex - 1);
                Parcelable receiverObj = receiver.getObj();
                // The source panel loses the receiver before the duplicate check, so a drop on a
                // panel that already holds it only removes it from the source.
                leftReceiverView.selPersonInfo.removeItem(receiverObj);
                leftReceiverView.refresh();
                if (containsReceiver(receiver, rightReceiverView.selPersonInfo)) {
                    return;
                }
                if (rightTargetIndex != -1) {
                    // The ordered list is updated and addItem is called with the object, so the
                    // target panel gets the receiver through both paths.
                    rightReceiverView.selPersonInfo.getSelDataInfo().add(rightTargetIndex, receiver);
                    rightReceiverView.selPersonInfo.addItem(receiverObj);
                } else {
                    rightReceiverView.selPersonInfo.getSelDataInfo().add(receiver);
                    rightReceiverView.selPersonInfo.addItem(receiverObj);
                }
                rightReceiverView.refresh();
            }
        } else {
            // Mirror of the left branch with the panels swapped.
            rightReceiverView.inputView.setVisibility(View.VISIBLE);
            rightReceiverView.getChildAt(receiverIndex).setVisibility(View.VISIBLE);
            ArrayList<SelReceiverInfo> rightSelectedReceivers = rightReceiverView.selPersonInfo.getSelDataInfo();

            if (isRightDropped) {
                if (rightTargetIndex != -1) {
                    SelReceiverInfo receiver = rightSelectedReceivers.remove(receiverIndex - 1);
                    if (rightTargetIndex < rightSelectedReceivers.size()) {
                        rightSelectedReceivers.add(rightTargetIndex, receiver);
                    } else {
                        rightSelectedReceivers.add(receiver);
                    }
                    rightReceiverView.refresh();
                }
            } else if (isLeftDropped) {
                SelReceiverInfo receiver = rightSelectedReceivers.get(receiverIndex - 1);
                Parcelable receiverObj = receiver.getObj();
                rightReceiverView.selPersonInfo.removeItem(receiverObj);
                rightReceiverView.refresh();
                if (containsReceiver(receiver, leftReceiverView.selPersonInfo)) {
                    return;
                }
                if (leftTargetIndex != -1) {
                    leftReceiverView.selPersonInfo.getSelDataInfo().add(leftTargetIndex, receiver);
                    leftReceiverView.selPersonInfo.addItem(receiverObj);
                } else {
                    leftReceiverView.selPersonInfo.getSelDataInfo().add(receiver);
                    leftReceiverView.selPersonInfo.addItem(receiverObj);
                }
                leftReceiverView.refresh();
            }
        }
    }

    /**
     * Looks for the receiver's object in the typed list of selectedReceivers that matches its
     * runtime class, comparing with equals; an object of any other class is reported as absent.
     */
    private boolean containsReceiver(SelReceiverInfo receiverInfo, SelPersonInfo selectedReceivers) {
        Object target = receiverInfo.getObj();
        if (target instanceof ContactPersonInfo) {
            for (ContactPersonInfo item : selectedReceivers.list_person) {
                if (item.equals(target)) {
                    return true;
                }
            }
        } else if (target instanceof Clazz) {
            for (Clazz item : selectedReceivers.list_clazz) {
                if (item.equals(target)) {
                    return true;
                }
            }
        } else if (target instanceof AttChatGroup) {
            for (AttChatGroup item : selectedReceivers.list_chat_group) {
                if (item.equals(target)) {
                    return true;
                }
            }
        } else if (target instanceof Group) {
            for (Group item : selectedReceivers.list_group) {
                if (item.equals(target)) {
                    return true;
                }
            }
        } else if (target instanceof ContactsDepartmentInfo) {
            for (ContactsDepartmentInfo item : selectedReceivers.list_dept) {
                if (item.equals(target)) {
                    return true;
                }
            }
        } else if (target instanceof CommonReceiver) {
            for (CommonReceiver item : selectedReceivers.list_common) {
                if (item.equals(target)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the first rectangle that contains the point, after truncating the coordinates to
     * int, or -1 for a null array or no hit.
     */
    private int findHitIndex(Rect[] rects, float moveX, float moveY) {
        if (rects == null) {
            return -1;
        }
        for (int i = 0; i < rects.length; i++) {
            if (rects[i].contains((int) moveX, (int) moveY)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Centre of the child at index in the chosen panel (index 1 or more for a receiver chip), with
     * y moved up by the status bar height and a fixed 48dp. Example: a chip top at 500 on screen,
     * a status bar of 60, 48dp as 144 and a chip height of 100 give y = 500 - 60 - 144 + 50 = 346;
     * x is sideMargin plus the chip's left plus half its width.
     */
    public Point getDropPoint(int receiverType, int index) {
        Point point = new Point();
        if (receiverType == 0) {
            View child = leftReceiverView.getChildAt(index);
            point.x = child.getLeft() + sideMargin + child.getWidth() / 2;
            point.y = getScreenY(child)
                    - DisplayUtils.getStatusBarHeight(getContext())
                    - DisplayUtils.dpToPx(getContext(), 48) + child.getHeight() / 2;
        } else {
            View child = rightReceiverView.getChildAt(index);
            point.x = child.getLeft() + sideMargin + child.getWidth() / 2;
            point.y = getScreenY(child)
                    - DisplayUtils.getStatusBarHeight(getContext())
                    - DisplayUtils.dpToPx(getContext(), 48) + child.getHeight() / 2;
        }

        return point;
    }

    /**
     * Top edge of the view in screen pixels.
     */
    private int getScreenY(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return xy[1];
    }

    /**
     * Sets both panel labels, applies the edit flags, then installs the listeners, several of
     * which capture isReadOnly. isSelectable only disables dragging; isReadOnly hides both add
     * buttons and disables clicks, receiver changes and dragging on both panels.
     */
    public void configure(boolean isSelectable, boolean isReadOnly, boolean hideRight) {

        leftReceiverView.setTextStr(R.string.pcenter_message_Tosomeone_d);
        rightReceiverView.setTextStr(R.string.pcenter_message_Duplicate);

        if (isSelectable) {
            leftReceiverView.setAllowDrag(false);
            rightReceiverView.setAllowDrag(false);
        }

        if (isReadOnly) {
            leftReceiverView.addButton.setVisibility(GONE);
            leftReceiverView.setClickable(false);
            leftReceiverView.setCanChangeReceiver(false);
            leftReceiverView.setAllowDrag(false);

            rightReceiverView.addButton.setVisibility(GONE);
            rightReceiverView.setClickable(false);
            rightReceiverView.setCanChangeReceiver(false);
            rightReceiverView.setAllowDrag(false);

            // hideRight only takes effect in read-only mode.
            if (hideRight) {
                rightReceiverView.setVisibility(GONE);
                rightDivider.setVisibility(GONE);
            }
        } else {
            // When the panels are editable, only the left panel keeps its add button.
            rightReceiverView.addButton.setVisibility(GONE);
        }


        // A tap focuses and expands this panel and collapses the other. After 100 ms the input
        // gets focus and the keyboard unless the view is read-only; after 200 ms the input
        // position is checked, by which time the keyboard listener may have updated
        // keyboardOffset.
        leftReceiverView.setOnClickListener( v -> {
            rightReceiverView.setFocus(false);
            leftReceiverView.setFocus(true);
            rightReceiverView.setExpanded(false);
            leftReceiverView.setExpanded(true);
            postDelayed(() -> {
                if (!isReadOnly) {
                    focusLeftInput();
                }
            }, 100);

            postDelayed( () -> {
                int location[] = new int[2];
                leftReceiverView.inputView.getLocationOnScreen(location);
                // Example: a screen of 2000, a keyboard of 800 and 48dp as 144 give upLimit 1056,
                // so an input at 1200 reports +144. An input above bottomMargin reports the
                // negative shortfall, and a position between the two reports nothing.
                int upLimit = DisplayUtils.getScreenHeight(context) - keyboardOffset - DisplayUtils.dpToPx(context, 48);
                int bottomMargin = DisplayUtils.getStatusBarHeight(context) + DisplayUtils.dpToPx(context, 48) + leftReceiverView.inputView.getMeasuredHeight();
                if (location[1] > upLimit) {
                    if (receiverListener != null) {
                        receiverListener.onOffsetChanged(location[1] - upLimit);
                    }
                } else if (location[1] < bottomMargin) {
                    if (receiverListener != null) {
                        receiverListener.onOffsetChanged( location[1] - bottomMargin);
                    }
                }
            }, 200);
        });

        // Same behaviour for the right panel.
        rightReceiverView.setOnClickListener(v -> {
            leftReceiverView.setFocus(false);
            rightReceiverView.setFocus(true);
            leftReceiverView.setExpanded(false);
            rightReceiverView.setExpanded(true);
            postDelayed(() -> {
                if (!isReadOnly) {
                    focusRightInput();
                }
            }, 100);

            postDelayed( () -> {
                int location[] = new int[2];
                rightReceiverView.inputView.getLocationOnScreen(location);
                int upLimit = DisplayUtils.getScreenHeight(context) - keyboardOffset - DisplayUtils.dpToPx(context, 48);
                int bottomMargin = DisplayUtils.getStatusBarHeight(context) + DisplayUtils.dpToPx(context, 48) + rightReceiverView.inputView.getMeasuredHeight();
                if (location[1] > upLimit) {
                    if (receiverListener != null) {
                        receiverListener.onOffsetChanged(location[1] - upLimit);
                    }
                } else if (location[1] < bottomMargin) {
                    if (receiverListener != null) {
                        receiverListener.onOffsetChanged( location[1] - bottomMargin);
                    }
                }
            }, 200);
        });

        // When the input's popup appears, the host is asked to move by the input's screen y minus
        // the status bar and 73dp, plus half the input height; the range checks used on tap are
        // not applied.
        leftReceiverView.inputView.setOnPopStateChangeListener(visible -> {
            if (visible) {
                int location[] = new int[2];
                leftReceiverView.inputView.getLocationOnScreen(location);
                int bottomHeight = leftReceiverView.inputView.getMeasuredHeight();
                int newTop = location[1] - DisplayUtils.getStatusBarHeight(context) - DisplayUtils.dpToPx(context, 73) + bottomHeight / 2;
                if (receiverListener != null) {
                    receiverListener.onOffsetChanged(newTop);
                }
            }
        });
        rightReceiverView.inputView.setOnPopStateChangeListener(visible -> {
            if (visible) {
                int location[] = new int[2];
                rightReceiverView.inputView.getLocationOnScreen(location);
                int bottomHeight = rightReceiverView.inputView.getMeasuredHeight();
                int newTop = location[1] - DisplayUtils.getStatusBarHeight(context) - DisplayUtils.dpToPx(context, 73) + bottomHeight / 2;
                if (receiverListener != null) {
                    receiverListener.onOffsetChanged(newTop);
                }
            }
        });

        // Panel events are forwarded: a removed person or class goes to the matching listener
        // callback, onChanged goes to onClearAll, and an add click reports which panel asked, true
        // for left.
        leftReceiverView.setItemListener(new WordWrapViewReceiver.SelectionListener() {
            @Override
            public void onPersonRemoved(ContactPersonInfo personInfo) {
                if (receiverListener != null) {
                    receiverListener.onPersonSelected(personInfo);
                }
            }

            @Override
            public void onAddClicked() {
                if (receiverListener != null) {
                    receiverListener.onFocusChanged(true);
                }
            }

            @Override
            public void onClazzRemoved(Clazz clazz) {
                if (receiverListener != null) {
                    receiverListener.onClazzSelected(clazz);
                }
            }

            @Override
            public void onChanged() {
                if (receiverListener != null) {
                    receiverListener.onClearAll();
                }
            }
        });

        // Same forwarding; onFocusChanged(false) identifies the right panel.
        rightReceiverView.setItemListener(new WordWrapViewReceiver.SelectionListener() {
            @Override
            public void onPersonRemoved(ContactPersonInfo personInfo) {
                if (receiverListener != null) {
                    receiverListener.onPersonSelected(personInfo);
                }
            }

            @Override
            public void onAddClicked() {
                if (receiverListener != null) {
                    receiverListener.onFocusChanged(false);
                }
            }

            @Override
            public void onClazzRemoved(Clazz clazz) {
                if (receiverListener != null) {
                    receiverListener.onClazzSelected(clazz);
                }
            }

            @Override
            public void onChanged() {
                if (receiverListener != null) {
                    receiverListener.onClearAll();
                }
            }
        });

    }

    /**
     * Collapses both panels and leaves their focus state unchanged.
     */
    public void resetFocus() {
        leftReceiverView.setExpanded(false);
        rightReceiverView.setExpanded(false);
    }

    /**
     * Moves the cursor to the end of the text, shows the keyboard, and starts a contact data load
     * with a null callback, so no result is observed here.
     */
    private void focusLeftInput() {
        leftReceiverView.inputView.requestFocus();
        leftReceiverView.inputView.setSelection(leftReceiverView.inputView.getText().length());
        KeyboardUtils.showKeyboard(leftReceiverView.inputView);
        ContactManager.getInstance(context).loadContactData((AsyncCallback) null);
    }

    private void focusRightInput() {
        rightReceiverView.inputView.requestFocus();
        rightReceiverView.inputView.setSelection(rightReceiverView.inputView.getText().length());
        KeyboardUtils.showKeyboard(rightReceiverView.inputView);
        ContactManager.getInstance(context).loadContactData((AsyncCallback) null);
    }

    /**
     * Replaces the selection object of one panel and redraws it; moveReceiver later edits that
     * same object in place.
     */
    public void setPersonInfo(boolean isLeft, SelPersonInfo personInfo) {
        if (isLeft) {
            leftReceiverView.setSelPersonInfo(personInfo);
            leftReceiverView.refresh();
        } else {
            rightReceiverView.setSelPersonInfo(personInfo);
            rightReceiverView.refresh();
        }
    }

    public void setSummaryData(List<NoticePersonnelInfo> leftPersonnel,
            List<NoticePersonnelInfo> rightPersonnel) {
        leftReceiverView.setSummeryData(leftPersonnel);
        rightReceiverView.setSummeryData(rightPersonnel);
    }

    public void setReceiverListener(ReceiverListener receiverListener) {
        this.receiverListener = receiverListener;
    }

    /**
     * Host callbacks; every call site checks for a null listener, so events before
     * setReceiverListener are dropped.
     */
    public interface ReceiverListener {
        void onPersonSelected(ContactPersonInfo personInfo);
        void onClazzSelected(Clazz clazz);
        void onFocusChanged(boolean isLeft);
        void onOffsetChanged(int offset);
        void onClearAll();
    }
}
