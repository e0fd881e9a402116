/*
 * Shows a set of chosen receivers as chips that wrap into rows. The children keep a fixed order: a
 * leading label, one ItemReceiver chip per entry of selPersonInfo, then a "more" hint, a
 * completion input, a clear chip and an add button. The completion list, the backspace key and the
 * chip handlers each edit selPersonInfo and then call refresh, which rebuilds the chips and
 * decides which trailing views show. onMeasure breaks visible children into rows and stores their
 * heights, and onLayout reads those heights to place each child, so the two must wrap children the
 * same way. setExpanded can cut the chips down to five rows through updateCollapse before
 * refreshing.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.mobile.notify.ui.ContactsCompletionAdapter;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.common.util.tools.DensityUtil;
import app.base2.util.StringUtils2;
import app.util2.StringUtils3;
import app.notice.model.BitmapSizeParams;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * A ViewGroup that places its children left to right and wraps them into rows; it also handles
 * clicks on the completion input's suggestion list.
 */
@NBSInstrumented
public class WordWrapViewReceiver extends ViewGroup implements AdapterView.OnItemClickListener {
    /**
     * Values for layoutMode; onMeasure and onLayout only size and place children when layoutMode
     * is VALUE_NONE.
     */
    public static final int VALUE_NONE              = 0;
    public static final int VALUE_SINGLE              = 1;

    /**
     * Padding set on every child before it is measured, in both onMeasure and updateCollapse, so
     * chip sizes include it.
     */
    public int itemPaddingH = 0;
    public int itemPaddingV = 0;
    /**
     * The x position each row starts from; a wrapped child ends at startOffset plus its own width,
     * with no spacing before it.
     */
    public int startOffset = 0;
    /**
     * The gap between neighbours in a row and also between rows.
     */
    public int spacing = 0;
    public int layoutMode = VALUE_NONE;
    /**
     * Filled by onMeasure with one height per row and read by onLayout to find each row's bottom,
     * so layout relies on a measure pass that saw the same children and width.
     */
    public List<Integer> rowHeights = new ArrayList<>();

    /**
     * Callbacks from the chip handlers: onChanged ends every refresh, the two removal calls come
     * from a chip's delete action and from the clear chip, and onAddClicked comes from the add
     * button.
     */
    public interface SelectionListener {
        void onChanged();

        void onPersonRemoved(ContactPersonInfo person);

        void onClazzRemoved(Clazz clazz);

        void onAddClicked();
    }

    /**
     * One of the four trailing children, with moreView, clearView and addButton; all are created
     * once in initViews and refresh only shows or hides them.
     */
    public ContactsCompletionInputView inputView;
    public TextView nameView;
    public View addButton;
    public View clearView;
    public View moreView;
    public SelectionListener itemListener;
    /**
     * Set by updateCollapse and cleared by setExpanded(true); while it is true, children after
     * collapseIndex are neither measured nor laid out, and refresh hides the input, clear and add
     * views.
     */
    public boolean collapsed;
    public boolean canChangeReceiver = true;
    public boolean allowDrag = true;

    /**
     * Only takes effect at the next refresh; setFocus on its own changes no view.
     */
    public boolean focused;

    public void setAllowDrag(boolean allowDrag) {
        this.allowDrag = allowDrag;
    }

    public void setCanChangeReceiver(boolean canChangeReceiver) {
        this.canChangeReceiver = canChangeReceiver;
        // Turning editing off hides the input and stops focus and clicks; passing true later
        // restores neither, it only lets the chip click handler and the checks in refresh pass
        // again.
        if (!canChangeReceiver) {
            inputView.setVisibility(View.GONE);
            setFocusable(false);
            setClickable(false);
        }

    }

    public List<NoticePersonnelInfo> summeryData;

    /**
     * Sent along with the drag snapshot in the event that longClickListener posts.
     */
    public int receiverType = 0;

    public void setFocus(boolean focus) {
        this.focused = focus;
    }

    public int collapseIndex;

    // Finds the last child that still fits in five rows, leaving room for the "more" hint
    private void updateCollapse() {
        // Needs an earlier measure pass, because a zero getMeasuredWidth() makes every child
        // overflow. Each child is measured unconstrained and counted whether it is visible or not.
        collapsed = false;
        int rowCount = 1;
        int xPos = startOffset;
        int maxWidth = getMeasuredWidth();
        int childCount = getChildCount();
        // measure(0, 0) passes UNSPECIFIED specs, so the hint reports its natural width.
        moreView.measure(0, 0);
        int moreViewWidth = moreView.getMeasuredWidth();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.setPadding(itemPaddingH, itemPaddingV, itemPaddingH, itemPaddingV);
            child.measure(0, 0);
            int childWidth = child.getMeasuredWidth();
            int nextXPos = spacing + childWidth + xPos;
            // Example: with width 300, spacing 10 and xPos 250, a child 80 wide gives 340, so it
            // starts a new row. On the fifth row, with a hint 40 wide, 250+40+10 = 300 is not over
            // 300, so collapseIndex = i-1 keeps the previous child and the hint goes after it; a
            // wider hint makes it i-2, which drops that child too.
            if (nextXPos > maxWidth) {
                // Chips sit at indexes 1 to size, so size >= i means the child that overflows the
                // fifth row is a chip; an overflow at a trailing view does not collapse.
                if (rowCount == 5 && selPersonInfo != null && selPersonInfo.getSelDataInfo().size() >= i) {
                    if (xPos + moreViewWidth + spacing > maxWidth) {
                        collapseIndex = i - 2;
                    } else {
                        collapseIndex = i - 1;
                    }
                    collapsed = true;
                }
                xPos = startOffset + childWidth;
                rowCount++;
            } else {
                xPos = nextXPos;
            }
            // Past five rows nothing else can change, so the scan stops; if no overflow happened
            // on the fifth row, collapsed stays false.
            if (rowCount > 5) {
                return;
            }
        }
    }

    /**
     * Finds the first entry whose type matches and whose id field for that type equals id: type 1
     * compares puid, 2 circleId, 3 deptId, 4 clazzId and 6 chatId. That entry decides the answer,
     * with opt 1 meaning locked and any other opt meaning not. No match, any other type, or a list
     * that StringUtils2.isEmpty reports as empty gives false.
     */
    private boolean isLocked(String id, int type) {
        if (StringUtils2.isEmpty(summeryData)) {
            return false;
        }

        for (NoticePersonnelInfo info : summeryData) {
            if (info.getType() != type) {
                continue;
            }
            if (type == 1) {
                if (StringUtils3.isEqual(id, info.getPuid())) {
                    if (info.getOpt() == 1) {
                        return true;
                    }
                    return false;
                }
            } else if (type == 2) {
                if (StringUtils3.isEqual(id, info.getCircleId())) {
                    if (info.getOpt() == 1) {
                        return true;
                    }
                    return false;
                }
            } else if (type == 3) {
                if (StringUtils3.isEqual(id, info.getDeptId())) {
                    if (info.getOpt() == 1) {
                        return true;
                    }
                    return false;
                }
            } else if (type == 4) {
                if (StringUtils3.isEqual(id, info.getClazzId())) {
                    if (info.getOpt() == 1) {
                        return true;
                    }
                    return false;
                }
            } else if (type == 6) {
                if (StringUtils3.isEqual(id, info.getChatId())) {
                    if (info.getOpt() == 1) {
                        return true;
                    }
                    return false;
                }
            }


        }
        return false;
    }

    public SelPersonInfo selPersonInfo;

    public WordWrapViewReceiver(Context context) {
        this(context, null);
    }

    /**
     * The children are built here, so inputView and the other trailing views exist before any
     * setter runs.
     */
    public WordWrapViewReceiver(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void setSelPersonInfo(SelPersonInfo selPersonInfo) {
        this.selPersonInfo = selPersonInfo;
    }

    public void setSummeryData(List<NoticePersonnelInfo> summeryData) {
        this.summeryData = summeryData;
    }

    /**
     * Adds the label at index 0 and then moreView, inputView, clearView and addButton; refresh
     * inserts chips from index 1 and relies on these five being the only other children.
     */
    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_notice_receiver, this, false);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        // Tapping the label moves the input's caret to the start.
        nameView.setOnClickListener(v -> inputView.setSelection(0));

        addView(view);
        moreView = createHintView();
        moreView.setVisibility(View.GONE);
        addView(moreView);
        inputView = new ContactsCompletionInputView(getContext());
        inputView.setOnItemClickListener(this);
        inputView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Backspace with the caret at the start removes the last selected entry and
                // rebuilds the chips; if that entry is locked, the key is consumed and the entry
                // stays. selPersonInfo must be set before the input receives keys.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (inputView.getSelectionEnd() == 0) {
                        ArrayList<SelReceiverInfo> listObj = selPersonInfo.getSelDataInfo();
                        if (listObj.size() > 0) {
                            Parcelable obj = listObj.get(listObj.size() - 1).getObj();
                            if (isLocked(obj)) {
                                return true;
                            }
                            selPersonInfo.removeItem(obj);
                            refresh();
                            inputView.requestFocus();
                        }
                    }
                }
                // Returning false after a removal still lets the input process the key itself.
                return false;
            }
        });
        ViewGroup.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(inputView, lp);

        clearView = createClearButton();
        clearView.setVisibility(View.GONE);
        addView(clearView);

        addButton = LayoutInflater.from(context).inflate(R.layout.item_notice_receiver_add, this, false);
        addButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Without a listener the tap does nothing and does not take focus either.
                if (itemListener != null) {
                    itemListener.onAddClicked();
                    requestFocus();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        addButton.setVisibility(View.GONE);
        addView(addButton);
    }

    /**
     * Only contacts and common receivers can be locked, through opt 1; every other type, and null,
     * counts as unlocked.
     */
    private boolean isLocked(Parcelable obj) {
        if (obj instanceof ContactPersonInfo) {
            if (((ContactPersonInfo) obj).getOpt() == 1) {
                return true;
            }
        } else if (obj instanceof CommonReceiver) {
            if (((CommonReceiver) obj).getOpt() == 1) {
                return true;
            }
        }

        return false;
    }

    public void setTextStr(int resId) {
        nameView.setText(resId);
    }

    public void setItemListener(SelectionListener listener) {
        this.itemListener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rows are rebuilt on every pass; a child that pushes xPos past the given width stores the
        // running row height and starts a new row.
        rowHeights.clear();
        int xPos = startOffset;
        int rowHeight = 0;

        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int childCount = getChildCount();
        if (layoutMode == VALUE_NONE) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    // While collapsed, stopping at the first visible child after collapseIndex
                    // leaves the later chips and trailing views out of the height.
                    if (collapsed && i > collapseIndex) {
                        break;
                    }
                    child.setPadding(itemPaddingH, itemPaddingV, itemPaddingH, itemPaddingV);
                    child.measure(0, 0);
                    int childWidth = child.getMeasuredWidth();
                    int childHeight = child.getMeasuredHeight();
                    xPos += spacing + childWidth;

                    // Example: width 300, spacing 10, startOffset 0, xPos 250 and a child 80 wide
                    // make 340, so the row height so far is stored and xPos restarts at 80.
                    if (xPos > specWidth) {
                        xPos = startOffset + childWidth;
                        rowHeights.add(rowHeight);
                        rowHeight = 0;
                    }
                    rowHeight = childHeight > rowHeight ? childHeight : rowHeight;
                }
            }
            // Stores the last, unfinished row, so in this mode at least one row is always
            // recorded.
            rowHeights.add(rowHeight);
        }

        // Width is the spec size whatever the spec mode. Height adds spacing after each row and
        // then takes one away: rows 40 and 50 with spacing 8 give 48+58-8 = 98.
        int width = specWidth;
        int height = 0;
        for (int th : rowHeights) {
            height += th + spacing;
        }

        setMeasuredDimension(width, height - spacing);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Walks the visible children again, counting rows the same way, so each child's bottom
        // comes from the stored rowHeights; each child is placed with its right edge at xPos.
        int childCount = getChildCount();
        int rowCount = 1;
        int width = r - l;
        int xPos = startOffset;

        if (layoutMode == VALUE_NONE) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    // The first visible child after collapseIndex is not placed. The hint goes
                    // after the last kept chip on the current row, centred in that row, and layout
                    // stops there.
                    if (collapsed && i > collapseIndex) {
                        int moreViewWidth = moreView.getMeasuredWidth();
                        int moreViewHeight = moreView.getMeasuredHeight();
                        xPos += moreViewWidth + spacing;
                        int yPos = 0;
                        for (int j = 0; j < rowCount; j++) {
                            yPos += rowHeights.get(j);
                            if (j < rowCount - 1) {
                                yPos += spacing;
                            }
                        }
                        int heightOffset = (rowHeights.get(rowCount - 1) - moreViewHeight) / 2;
                        moreView.layout(xPos - moreViewWidth, yPos - moreViewHeight - heightOffset, xPos, yPos - heightOffset);
                        break;
                    }
                    int childWidth = child.getMeasuredWidth();
                    int childHeight = child.getMeasuredHeight();
                    if (i == 0) {
                        xPos += childWidth;
                    } else {
                        xPos += spacing + childWidth;
                    }

                    if (xPos > width) {
                        xPos = startOffset + childWidth;
                        rowCount++;
                    }

                    // Example: rowHeights 40 and 50 with spacing 8 put row 2's bottom at 40+8+50 =
                    // 98; a child 30 high gets offset (50-30)/2 = 10 and spans 58 to 88, centred
                    // in its row.
                    int yPos = 0;
                    for (int j = 0; j < rowCount; j++) {
                        yPos += rowHeights.get(j);
                        if (j < rowCount - 1) {
                            yPos += spacing;
                        }
                    }
                    int heightOffset = (rowHeights.get(rowCount - 1) - childHeight) / 2;
                    // The add button sticks to the right edge of its row
                    if (child == addButton && xPos < width) {
                        xPos = width;
                    }
                    child.layout(xPos - childWidth, yPos - childHeight - heightOffset, xPos, yPos - heightOffset);
                }
            }
        }
    }

    public void setType(int type) {
        this.receiverType = type;
    }

    /**
     * Shared by every unlocked chip. With dragging off it returns false, so the long press is not
     * consumed. Otherwise it clears all chip selections, snapshots the chip, hides it and posts
     * the bitmap, receiverType and the chip's child index on the default EventBus.
     */
    public View.OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            NBSActionInstrumentation.onLongClickEventEnter(v, this);
            if (!allowDrag) {
                NBSActionInstrumentation.onLongClickEventExit();
                return false;
            }
            int size = selPersonInfo.getSelDataInfo().size();
            for (int i = 0; i < size; i++) {
                // Chips sit at children 1 to size, after the label at 0.
                View item = getChildAt(i + 1);
                if (item instanceof ItemReceiver) {
                    ((ItemReceiver) item).setSelected(false);
                }
            }
            Bitmap bitmap = createViewBitmap(v);
            // INVISIBLE rather than GONE keeps the chip's slot, so the rows do not shift while it
            // is hidden.
            v.setVisibility(View.INVISIBLE);
            int index = indexOfChild(v);
            BitmapSizeParams imageParams = new BitmapSizeParams(getContext(), bitmap, receiverType, index);
            EventBus.getDefault().post(imageParams);
            NBSActionInstrumentation.onLongClickEventExit();
            return true;
        }
    };

    /**
     * Builds one chip for a selected entry and labels it by the entry's type; an entry of none of
     * the listed types gets no text. Locked entries lose both the click and the long-click
     * handler, so they can be neither selected nor dragged.
     */
    private View createItemView(final Parcelable data) {
        final ItemReceiver item = new ItemReceiver(getContext());
        item.deleteView.setVisibility(View.GONE);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (!canChangeReceiver) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // Tapping a chip toggles its own selection and clears every other chip, so at most
                // one chip is selected at a time.
                int size = selPersonInfo.getSelDataInfo().size();
                for (int i = 0; i < size; i++) {
                    View view = getChildAt(i + 1);

                    if (view instanceof ItemReceiver) {
                        ItemReceiver itemRecr = (ItemReceiver) view;
                        if (itemRecr == item && !itemRecr.isSelected()) {
                            itemRecr.setSelected(true);
                        } else {
                            itemRecr.setSelected(false);
                        }
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        item.setOnLongClickListener(longClickListener);
        if (data instanceof Group) {
            Group group = (Group) data;
            item.nameView.setText(group.getName());
        } else if (data instanceof ContactPersonInfo) {
            ContactPersonInfo person = (ContactPersonInfo) data;
            item.nameView.setText(person.getShowName(getContext()));
        } else if (data instanceof ContactsDepartmentInfo) {
            ContactsDepartmentInfo dept = (ContactsDepartmentInfo) data;
            item.nameView.setText(dept.getName());
        } else if (data instanceof Clazz) {
            Clazz clazz = (Clazz) data;
            item.nameView.setText(clazz.name);
        } else if (data instanceof AttChatGroup) {
            AttChatGroup attclazz = (AttChatGroup) data;
            item.nameView.setText(attclazz.getGroupName());
        } else if (data instanceof CommonReceiver) {
            item.nameView.setText(((CommonReceiver) data).getName());
        }
        item.deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Removes this entry, tells the listener only for contacts and classes, and
                // rebuilds, which also drops this chip.
                selPersonInfo.removeItem(data);
                if (data instanceof ContactPersonInfo) {
                    ContactPersonInfo person = (ContactPersonInfo) data;
                    if (itemListener != null) {
                        itemListener.onPersonRemoved(person);
                    }
                } else if (data instanceof Clazz) {
                    Clazz clazz = (Clazz) data;
                    if (itemListener != null) {
                        itemListener.onClazzRemoved(clazz);
                    }
                }
                refresh();
                inputView.requestFocus();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        if (isLocked(data)) {
            item.setOnClickListener(null);
            item.setOnLongClickListener(null);
        }
        return item;
    }

    /**
     * setTextSize takes sp, so the hint is 14sp; its 5dp left padding is converted to pixels by
     * DensityUtil.
     */
    private View createHintView() {
        TextView tv = new TextView(getContext());
        tv.setTextColor(getContext().getResources().getColor(R.color.blue_0099ff));
        tv.setTextSize(14);
        tv.setText(getContext().getString(R.string.string_home_record_show));
        tv.setPadding(DensityUtil.dp2px(getContext(), 5), 0, 0, 0);
        return tv;
    }

    private View createClearButton() {
        final ItemReceiver item = new ItemReceiver(getContext());
        item.deleteView.setVisibility(View.GONE);
        item.nameView.setText("一键清除");
        item.nameView.setTextColor(getResources().getColor(R.color.blue_0099ff));
        item.nameView.setBackgroundResource(R.drawable.bg_receiver_item_clear);
        // The margin is set through RelativeLayout params, so nameView must sit in a
        // RelativeLayout or the cast throws.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item.nameView.getLayoutParams();
        params.leftMargin = DensityUtil.dp2px(getContext(), 9);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Listeners are told about every removed person or class before the unlocked
                // items are removed; locked items stay, and other item types are removed without
                // a callback.
                ArrayList<Parcelable> removed = new ArrayList<>();
                // Removing happens in a second loop so that this indexed scan reads the whole list
                // without being affected by removeItem.
                for (int j = 0; j < selPersonInfo.getSelDataInfo().size(); j++) {
                    Parcelable obj = selPersonInfo.getSelDataInfo().get(j).getObj();
                    if (isLocked(obj)) {
                        continue;
                    }
                    removed.add(obj);
                    if (obj instanceof ContactPersonInfo) {
                        ContactPersonInfo person = (ContactPersonInfo) obj;
                        if (itemListener != null) {
                            itemListener.onPersonRemoved(person);
                        }
                    } else if (obj instanceof Clazz) {
                        Clazz clazz = (Clazz) obj;
                        if (itemListener != null) {
                            itemListener.onClazzRemoved(clazz);
                        }
                    }
                }
                for (Parcelable obj : removed) {
                    selPersonInfo.removeItem(obj);
                }
                refresh();
                inputView.requestFocus();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return item;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        Object object = parent.getItemAtPosition(position);
        if (object instanceof ContactsCompletionAdapter.EmptyItem) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        selPersonInfo.addItem(object);
        refresh();
        inputView.requestFocus();
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Rebuilds every chip from selPersonInfo instead of patching them, so chip i+1 always matches
     * entry i. It only reads collapsed; updateCollapse runs from setExpanded.
     */
    public void refresh() {
        // Drop the item views between the name label and the four trailing views
        for (int i = getChildCount() - 5; i > 0; i--) {
            // With n chips there are n+5 children, so this removes indexes n down to 1; going
            // downward keeps the lower indexes valid.
            removeViewAt(i);
        }
        inputView.getText().clear();

        for (int i = 0; i < selPersonInfo.getSelDataInfo().size(); i++) {
            View child = createItemView(selPersonInfo.getSelDataInfo().get(i).getObj());
            addView(child, i + 1);
        }

        if (!collapsed) {
            moreView.setVisibility(View.GONE);
        } else {
            moreView.setVisibility(View.VISIBLE);
        }
        // The input, add button and clear chip show only when the view is expanded, editable and
        // focused; the clear chip also needs at least 10 entries, so 9 entries keep it hidden.
        if (collapsed || !canChangeReceiver || !focused) {
            inputView.setVisibility(View.GONE);
        } else {
            inputView.setVisibility(View.VISIBLE);
        }
        if (collapsed || !canChangeReceiver || !focused || selPersonInfo.getSelDataInfo().size() < 10) {
            clearView.setVisibility(View.GONE);
        } else {
            clearView.setVisibility(View.VISIBLE);
        }

        if (collapsed || !canChangeReceiver || !focused) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }
        // Triggers a new measure, which rebuilds rowHeights before onLayout reads them.
        requestLayout();
        if (itemListener != null) {
            itemListener.onChanged();
        }
    }

    /**
     * Does nothing until selPersonInfo is set. When collapsing, updateCollapse measures the
     * children as they are before refresh changes their visibility.
     */
    public void setExpanded(boolean expanded) {
        if (selPersonInfo == null) {
            return;
        }
        if (expanded) {
            collapsed = false;
        } else {
            updateCollapse();
        }
        refresh();
    }

    /**
     * Clears the pressed state so the snapshot shows the chip's normal look, builds a Bitmap from
     * the drawing cache while the cache is on, then turns the cache off. Returns null for a null
     * view.
     */
    public Bitmap createViewBitmap(View v) {
        if (v == null) {
            return null;
        }
        v.setPressed(false);
        v.setDrawingCacheEnabled(true);
        Bitmap viewBitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return viewBitmap;
    }
}
