/*
 * A fragment that shows a rich-text formatting panel with text style, alignment, indent, list,
 * checkbox, six colours, four font sizes, and undo and redo buttons. onCreateView inflates the
 * layout and calls initView. initView binds each button, fills the colour and font index lists,
 * applies the current state through updateSelection, and then wires click handlers. Each handler
 * forwards a string resource id to the Callback. updateSelection reads the editing status from
 * PlainEditJsBridge to mark the matching buttons as selected, and resizes the rows using the
 * spacing that setPanelWidth derives. refreshState reruns that update on resume, when the fragment
 * is shown again and when the width changes, but only once the fragment is added and a status
 * exists.
 */
package note.editor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.libhtmleditor.R;
import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.swipeback.AppContext;
import app.live.PlainEditJsBridge;
import app.chat.message.OperationItem;
import app.util2.DensityUtils;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class FontSelectFragment extends BaseFragment {
    /**
     * Built by createItems in onActivityCreated, so it is null until the activity has been
     * created.
     */
    public List<OperationItem> items;
    public ImageView checkboxView;
    public ConstraintLayout container;
    public TextView textColorLabel;
    /**
     * Receives every tap; while it is null, each click handler only runs its instrumentation enter
     * and exit calls and reports nothing.
     */
    public Callback listener;
    /**
     * Stored by setPanelWidth from its width argument, and written by updateSelection as the
     * container's layout height in pixels; it stays 0 until setPanelWidth is called.
     */
    public int panelHeight;
    /**
     * Extra pixels added to every row height, and (divided by three) to margins; setPanelWidth can
     * make it negative when the width is below 213 dp, because the subtraction is not clamped.
     */
    public int spacing = 0;
    public NBSTraceUnit traceUnit;


    /**
     * The position in this list is the text colour number from the editing status: index 0 is
     * black, then red, yellow, green, purple and gray, as set in initView, so reordering it
     * changes which button a given number lights up.
     */
    public List<ImageView> colorViews = new ArrayList<>();
    /**
     * The position is the font size number from the editing status: font1 at 0 through font4 at 3.
     */
    public List<ImageView> fontViews = new ArrayList<>();
    public ImageView highlightView;
    public ImageView strikeThroughView;
    public ImageView redView;
    public ImageView yellowView;
    public ImageView greenView;
    public ImageView purpleView;
    public ImageView grayView;
    public ImageView blackView;
    public ImageView font1View;
    public ImageView font2View;
    public ImageView font3View;
    public ImageView font4View;
    public ImageView undoView;
    public ImageView redoView;
    public ImageView boldView;
    public ImageView underlineView;
    public ImageView italicView;
    public ImageView toLeftView;
    public ImageView middleView;
    public ImageView toRightView;
    public ImageView lineToRightView;
    public ImageView lineToLeftView;
    public ImageView noOrderView;

    /**
     * Resizes the view's parent row, not the view itself, to the dp height converted to pixels
     * plus spacing, by writing into the parent's existing layout params object; a detached view
     * with no parent is left as is.
     */
    private void setParentHeight(View childView, int height) {
        ViewGroup parent = (ViewGroup) childView.getParent();
        if (parent != null) {
            ViewGroup.MarginLayoutParams clp = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
            // For example, if dp2px gives 120 for 40 dp and spacing is 90, the row becomes 210 px;
            // with spacing -9 it shrinks to 111 px.
            clp.height = DensityUtils.dp2px(getActivity(), height) + spacing;
        }
    }

    /**
     * Each handler identifies its tool by a string resource id; the style, alignment, indent,
     * checkbox and list taps reuse the ids that createItems pairs with icons, so a Callback can
     * switch on those ids rather than on view ids.
     */
    private void bindClickListeners(View view) {
        // 加粗
        view.findViewById(R.id.rl_bold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Taps made before setListener is called, or after it is given null, are dropped
                // here.
                if (listener != null) {
                    listener.onOperationClick(R.string.note_richtext_bold);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 下划线
        view.findViewById(R.id.rl_underline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onOperationClick(R.string.note_richtext_underline);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 斜体
        view.findViewById(R.id.rl_italic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onOperationClick(R.string.note_richtext_italic);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 中划线
        view.findViewById(R.id.rl_line_middleline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onOperationClick(R.string.note_richtext_line_middleline);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 高亮
        view.findViewById(R.id.rl_highlighte).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onOperationClick(R.string.note_richtext_highlight);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 待选
        view.findViewById(R.id.rl_checkbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onOperationClick(R.string.note_richtext_checkbox);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 居左
        view.findViewById(R.id.rl_toleft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onOperationClick(R.string.note_richtext_toleft);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 居中
        view.findViewById(R.id.rl_middle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onOperationClick(R.string.note_richtext_middle);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 居右
        view.findViewById(R.id.rl_toright).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onOperationClick(R.string.note_richtext_toright);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 右缩进
        view.findViewById(R.id.rl_line_toright).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onOperationClick(R.string.note_richtext_line_toright);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 左缩进
        view.findViewById(R.id.rl_line_toleft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onOperationClick(R.string.note_richtext_line_toleft);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 红
        view.findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
            // The rl1 to rl6 containers send red, yellow, green, purple, gray and black; the ids
            // are fixed per container, so the tap does not depend on the colorViews order, where
            // black comes first.
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onOperationClick(R.string.note_richtext_red);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 黄
        view.findViewById(R.id.rl2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onOperationClick(R.string.note_richtext_yellow);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 绿
        view.findViewById(R.id.rl3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onOperationClick(R.string.note_richtext_green);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 紫
        view.findViewById(R.id.rl4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onOperationClick(R.string.note_richtext_purple);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 灰
        view.findViewById(R.id.rl5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onOperationClick(R.string.note_richtext_gray);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 黑
        view.findViewById(R.id.rl6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onOperationClick(R.string.note_richtext_black);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // font1
        view.findViewById(R.id.rl_font1).setOnClickListener(new View.OnClickListener() {
            // The four font containers send their own ids in order a1 to a4, matching font1View to
            // font4View at indices 0 to 3 of fontViews.
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onOperationClick(R.string.note_richtext_font_a1);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // font2
        view.findViewById(R.id.rl_font2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onOperationClick(R.string.note_richtext_font_a2);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // font3
        view.findViewById(R.id.rl_font3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onOperationClick(R.string.note_richtext_font_a3);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // font4
        view.findViewById(R.id.rl_font4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onOperationClick(R.string.note_richtext_font_a4);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // undo
        view.findViewById(R.id.rl_undo).setOnClickListener(new View.OnClickListener() {
            // Undo and redo taps are forwarded even when the status reports nothing to undo or
            // redo; that flag only drives the selected look in updateSelection.
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onOperationClick(R.string.note_richtext_undo);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // redo
        view.findViewById(R.id.rl_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onOperationClick(R.string.note_richtext_redo);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // no order
        view.findViewById(R.id.rl_no_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onOperationClick(R.string.note_richtext_no_order);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Sets the container height and the title margin first, and these apply even when no editing
     * status exists; the selected states and row sizes below are only touched when a status is
     * present. It is called from initView and from refreshState, and every view field it uses must
     * already be bound.
     */
    private void updateSelection() {
        ViewGroup.MarginLayoutParams rootParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        rootParams.height = panelHeight;
        // 计算间距
        int spacingOffset = spacing / 3;

        // 重设文字颜色标题位置
        ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) textColorLabel.getLayoutParams();
        titleParams.topMargin = DensityUtils.dp2px(getContext(), 18) + spacingOffset;


        // Without a status, the early return leaves the selected states and row heights from the
        // last run unchanged.
        if (PlainEditJsBridge.getInstance(getContext()).getEditingStatus() == null) {
            return;
        }
        // 重设状态
        EditingItemStatus itemStatus = PlainEditJsBridge.getInstance(getContext()).getEditingStatus();
        // The number indexes colorViews. A negative value falls back to 0, which selects black. A
        // value of 6 or more matches no index, so no colour is selected.
        int selectedColor = itemStatus.getTextcolor();
        if (selectedColor < 0) {
            selectedColor = 0;
        }

        // Exactly one colour button is selected when the number is between 0 and 5, and all of
        // them are cleared otherwise.
        for (int i = 0; i < colorViews.size(); i++) {
            ImageView view = colorViews.get(i);
            if (i == selectedColor) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }

            // Colour rows get margins rather than a height: 10 dp plus spacingOffset on both top
            // and bottom, so with 30 dp and an offset of 30 px each side grows by 30 px.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                ViewGroup.MarginLayoutParams clp = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
                clp.topMargin = DensityUtils.dp2px(getContext(), 10) + spacingOffset;
                clp.bottomMargin = DensityUtils.dp2px(getContext(), 10) + spacingOffset;
            }
        }

        // Unlike the colour number, this is not clamped, so a negative value or one above 3 leaves
        // all four font buttons unselected.
        int selectedFont = itemStatus.getFontsize();
        for (int i = 0; i < fontViews.size(); i++) {
            ImageView view = fontViews.get(i);
            if (i == selectedFont) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }

            // The font rows are taller than the style rows, at 51 dp plus spacing against 40 dp
            // plus spacing.
            setParentHeight(view, 51);
        }

        // Here the selected state shows availability: redo looks selected only while the status
        // reports a step to redo, and undo works the same way just below.
        redoView.setSelected(itemStatus.isHasRedo());
        setParentHeight(redoView, 51);

        undoView.setSelected(itemStatus.isHasUndo());
        setParentHeight(undoView, 51);

        boldView.setSelected(itemStatus.isBold());
        setParentHeight(boldView, 40);

        underlineView.setSelected(itemStatus.isUnderline());
        setParentHeight(underlineView, 40);

        italicView.setSelected(itemStatus.isItalic());
        setParentHeight(italicView, 40);

        strikeThroughView.setSelected(itemStatus.isStrikeThrough());
        setParentHeight(strikeThroughView, 40);

        highlightView.setSelected(itemStatus.isHighlight());
        setParentHeight(highlightView, 40);

        // The checkbox, indent and list buttons get sizing only; nothing in the status sets their
        // selected state.
        setParentHeight(checkboxView, 40);

        // Justify type 0, 1 and 2 select left, middle and right respectively; any other value
        // leaves all three unselected.
        toLeftView.setSelected(itemStatus.getJustifyType() == 0);
        setParentHeight(toLeftView, 40);

        middleView.setSelected(itemStatus.getJustifyType() == 1);
        setParentHeight(middleView, 40);

        toRightView.setSelected(itemStatus.getJustifyType() == 2);
        setParentHeight(toRightView, 40);

        setParentHeight(lineToLeftView, 40);
        setParentHeight(lineToRightView, 40);
        setParentHeight(noOrderView, 40);
    }

    /**
     * Looks up every button and assigns its icon, builds the index lists, then applies the status
     * and binds the handlers. The lookups and lists must come before updateSelection, which
     * dereferences these fields and would throw a NullPointerException on any that is still unset.
     */
    private void initView(View view) {
        textColorLabel = (TextView) view.findViewById(R.id.tv_label_text_color);
        container = (ConstraintLayout) view.findViewById(R.id.ll_container);

        // 加粗
        boldView = ((ImageView) view.findViewById(R.id.bold));
        boldView.setImageResource(R.drawable.note_richtext_bold);

        // 下划线
        underlineView = ((ImageView) view.findViewById(R.id.underline));
        underlineView.setImageResource(R.drawable.note_richtext_underline);

        // 斜体
        italicView = ((ImageView) view.findViewById(R.id.italic));
        italicView.setImageResource(R.drawable.note_richtext_italic);

        // 待选
        checkboxView = ((ImageView) view.findViewById(R.id.checkbox));
        checkboxView.setImageResource(R.drawable.note_checkbox_select);

        // 中划线
        strikeThroughView = ((ImageView) view.findViewById(R.id.line_middleline));
        strikeThroughView.setImageResource(R.drawable.note_richtext_line_middleline);

        // 高亮
        highlightView = ((ImageView) view.findViewById(R.id.highlighte));
        highlightView.setImageResource(R.drawable.note_richtext_highlighte);

        // 居左
        toLeftView = ((ImageView) view.findViewById(R.id.toleft));
        toLeftView.setImageResource(R.drawable.note_richtext_toleft);

        // 居中
        middleView = ((ImageView) view.findViewById(R.id.middle));
        middleView.setImageResource(R.drawable.note_richtext_middle);

        // 居右
        toRightView = ((ImageView) view.findViewById(R.id.toright));
        toRightView.setImageResource(R.drawable.note_richtext_toright);

        // 右缩进
        lineToRightView = ((ImageView) view.findViewById(R.id.line_toright));
        lineToRightView.setImageResource(R.drawable.note_richtext_line_toright);

        // 左缩进
        lineToLeftView = ((ImageView) view.findViewById(R.id.line_toleft));
        lineToLeftView.setImageResource(R.drawable.note_richtext_line_toleft);

        // 无序列表
        noOrderView = ((ImageView) view.findViewById(R.id.no_order));

        // 红
        redView = ((ImageView) view.findViewById(R.id.iv1));
        redView.setImageResource(R.drawable.note_richtext_red);

        // 黄
        yellowView = ((ImageView) view.findViewById(R.id.iv2));
        yellowView.setImageResource(R.drawable.note_richtext_yellow);

        // 绿
        greenView = ((ImageView) view.findViewById(R.id.iv3));
        greenView.setImageResource(R.drawable.note_richtext_green);

        // 紫
        purpleView = ((ImageView) view.findViewById(R.id.iv4));
        purpleView.setImageResource(R.drawable.note_richtext_purple);

        // 灰
        grayView = ((ImageView) view.findViewById(R.id.iv5));
        grayView.setImageResource(R.drawable.note_richtext_gray);

        // 黑
        blackView = ((ImageView) view.findViewById(R.id.iv6));
        blackView.setImageResource(R.drawable.note_richtext_black);

        // font1
        font1View = ((ImageView) view.findViewById(R.id.font1));
        font1View.setImageResource(R.drawable.note_richtext_font_a1);

        // font2
        font2View = ((ImageView) view.findViewById(R.id.font2));
        font2View.setImageResource(R.drawable.note_richtext_font_a2);

        // font3
        font3View = ((ImageView) view.findViewById(R.id.font3));
        font3View.setImageResource(R.drawable.note_richtext_font_a3);

        // font4
        font4View = ((ImageView) view.findViewById(R.id.font4));
        font4View.setImageResource(R.drawable.note_richtext_font_a4);

        // undo
        undoView = ((ImageView) view.findViewById(R.id.undo));
        undoView.setImageResource(R.drawable.note_richtext_undo);

        // redo
        redoView = ((ImageView) view.findViewById(R.id.redo));
        redoView.setImageResource(R.drawable.note_richtext_redo);

        // Clearing is needed because the fragment and its lists outlive its view; if onCreateView
        // runs again without it, indices 0 to 5 would keep pointing at the old layout's detached
        // views.
        colorViews.clear();
        colorViews.add(blackView);
        colorViews.add(redView);
        colorViews.add(yellowView);
        colorViews.add(greenView);
        colorViews.add(purpleView);
        colorViews.add(grayView);

        fontViews.clear();
        fontViews.add(font1View);
        fontViews.add(font2View);
        fontViews.add(font3View);
        fontViews.add(font4View);


        // Uses whatever panelHeight and spacing setPanelWidth stored earlier; if it has not been
        // called, the container height is set to 0 and spacing adds nothing.
        updateSelection();

        bindClickListeners(view);
    }


    /**
     * Returns a new list of twelve operations, each pairing a string id that the click handlers
     * also send with its icon; colours, fonts, undo and redo have no entry.
     */
    public List<OperationItem> createItems() {
        List<OperationItem> items = new ArrayList<>();
        items.add(new OperationItem(R.string.note_richtext_bold, R.drawable.note_richtext_bold));
        items.add(new OperationItem(R.string.note_richtext_underline, R.drawable.note_richtext_underline));
        items.add(new OperationItem(R.string.note_richtext_italic, R.drawable.note_richtext_italic));
        items.add(new OperationItem(R.string.note_richtext_line_middleline, R.drawable.note_richtext_line_middleline));
        items.add(new OperationItem(R.string.note_richtext_highlight, R.drawable.note_richtext_highlighte));
        items.add(new OperationItem(R.string.note_richtext_checkbox, R.drawable.note_checkbox_select));
        items.add(new OperationItem(R.string.note_richtext_toleft, R.drawable.note_richtext_toleft));
        items.add(new OperationItem(R.string.note_richtext_middle, R.drawable.note_richtext_middle));
        items.add(new OperationItem(R.string.note_richtext_toright, R.drawable.note_richtext_toright));
        items.add(new OperationItem(R.string.note_richtext_line_toright, R.drawable.note_richtext_line_toright));
        items.add(new OperationItem(R.string.note_richtext_line_toleft, R.drawable.note_richtext_line_toleft));
        items.add(new OperationItem(R.string.note_richtext_no_order, R.drawable.note_richtext_no_order));
        return items;
    }

    /**
     * Before the fragment is added it may have no context or inflated views, so nothing is
     * updated; setPanelWidth values stored then are applied later by initView.
     */
    public void refreshState() {
        if (!isAdded()) {
            return;
        }

        // Because of this check, a missing status here also leaves the container height and title
        // margin untouched, unlike the direct call from initView.
        if (PlainEditJsBridge.getInstance(getContext()).getEditingStatus() == null) {
            return;
        }

        updateSelection();
    }


    /**
     * The operation list is rebuilt each time the activity is created, replacing any earlier list.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        items = createItems();
    }

    /**
     * The layout is inflated without a parent, and the instrumentation begin and end calls bracket
     * the inflation and initView with the same fixed name strings.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(FontSelectFragment.class.getName(),
                "com.elnoren.libhtmleditor.ui.EditorFontSelectFragment", container);
        View view = inflater.inflate(R.layout.fra_operation_font, null);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(FontSelectFragment.class.getName(),
                "com.elnoren.libhtmleditor.ui.EditorFontSelectFragment");
        return view;
    }

    /**
     * When the fragment is shown again, the editing status may have changed while it was hidden,
     * so the buttons are refreshed; hiding it does nothing extra.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshState();
        }
    }

    /**
     * The refresh runs after super.onResume and between the instrumentation's resume begin and end
     * calls.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(FontSelectFragment.class.getName(),
                "com.elnoren.libhtmleditor.ui.EditorFontSelectFragment");
        super.onResume();
        refreshState();
        NBSFragmentSession.fragmentSessionResumeEnd(FontSelectFragment.class.getName(),
                "com.elnoren.libhtmleditor.ui.EditorFontSelectFragment");
    }

    /**
     * Stores the width as panelHeight, then spreads the room left after 213 dp over four parts.
     * For example, with a width of 1000 px and dp2px(213) returning 639, spacing = 361 / 4 = 90.
     * That gives a spacingOffset of 30, and 40 dp rows of 120 px grow to 210 px. A width of 600
     * gives -39 / 4 = -9.
     */
    public void setPanelWidth(int width) {
        this.panelHeight = width;

        spacing = (width - DensityUtils.dp2px(AppContext.getContext(), 213)) / 4;

        // Applies the new sizes right away if the fragment is added and a status exists; otherwise
        // they wait for initView or the next refresh.
        refreshState();
    }

    /**
     * Replaces any earlier listener; passing null silences all taps.
     */
    public void setListener(Callback listener) {
        this.listener = listener;
    }

    /**
     * Tracing starts before super.onCreate and the create-end marker follows it, so the
     * instrumentation brackets the base class's work.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(FontSelectFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(FontSelectFragment.class.getName());
    }

    /**
     * The pause is reported before super.onPause runs.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(FontSelectFragment.class.getName(), this);
        super.onPause();
    }

    /**
     * The start is reported before super.onStart, and the matching end call after it, with the
     * same fixed name strings used in onCreateView.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(FontSelectFragment.class.getName(),
                        "com.elnoren.libhtmleditor.ui.EditorFontSelectFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(FontSelectFragment.class.getName(),
                "com.elnoren.libhtmleditor.ui.EditorFontSelectFragment");
    }

    /**
     * The visibility hint is reported to the instrumentation before the base class records it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, FontSelectFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Receives the formatting button taps, as the string id of the tool.
     */
    public interface Callback {
        /**
         * The id is one of the note_richtext string resources sent by the click handlers; it is
         * called from within the click listener, so it runs on the UI thread.
         */
        void onOperationClick(int titleResId);
    }
}
