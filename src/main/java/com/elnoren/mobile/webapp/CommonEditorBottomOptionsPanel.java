/*
 * Builds the bottom panel of a rich-text editor: a horizontal row of top buttons made from a
 * config, and a container that shows either a paged grid of tools or a formatting panel with
 * style, alignment, colour, size and undo/redo controls. Each tap ends as a callback on the single
 * OnOperateListener set with setOnItemOperateListener, and nothing is reported while that listener
 * is null. The content container's last child is treated as the open panel, so the two toggle
 * methods, hasOpenPanel and closePanel all read and change that stack. setOptions must run before
 * setPanelHeight or showToolPages, since the tool grid is built from that list; updateConfig
 * builds the top row. The formatting icons mirror the editing status held by the JsonEditJsBridge
 * instance and are redrawn by refreshFontStatus.
 */
package com.elnoren.mobile.webapp;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.swipeback.AppContext;
import app.common.util.tools.DensityUtil;
import app.swipeback.view.ViewUtils;
import app.live.JsonEditJsBridge;
import app.reader.ChapterPagerAdapter;
import app.core.work.tools.StudyLauncher;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.mobile.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the keyboard button and on every formatting control of the font panel, and
 * dispatches them by view id in onClick.
 */
public class CommonEditorBottomOptionsPanel extends LinearLayout implements View.OnClickListener {
    /**
     * Created on the constructing thread, so the delayed panel inserts posted by the toggle
     * methods run on that thread's looper.
     */
    public Handler mainHandler = new Handler();
    public LinearLayout topItemsLayout;
    public HorizontalScrollView topScrollView;
    public CirclePageIndicator pageIndicator;
    public ViewPager optionsPager;
    public View spareView;
    public View operatePanel;
    public View fontPanel;
    /**
     * Names of the built-in top-bar items. handleTopItemClick compares an item's name with these
     * to pick an action, and any other non-empty name does nothing there.
     */
    public static String operateTag = "PANEL_OPERATE";
    public static String audioTag = "PANEL_AUDIO";
    public static String cameraTag = "PANEL_CAMERA";
    public static String fontTag = "PANEL_A";
    public static String orderedListTag = "PANEL_OL";
    public RelativeLayout contentContainer;
    public boolean isEditable;
    public boolean isSimpleMode;
    /**
     * Stored by updateConfig and passed back unchanged to onRightConfigClicked.
     */
    public RightConfig rightConfig;
    public PannelTopConfig topConfig;
    /**
     * Filled only by buildTopItems after updateConfig clears it, so its order is the order of the
     * buttons on screen.
     */
    public List<PannelTopBntInfo> topButtonInfos = new ArrayList<>();
    /**
     * Set by reference in setOptions; showToolPages pages through it and findToolByName searches
     * it.
     */
    public List<BottomTool> toolOptions;
    public LinearLayout keyboardLayout;
    public ImageView keyboardIcon;
    public ImageView spareIcon;
    public ImageView secondSpareIcon;
    /**
     * Null until setOnItemOperateListener is called; every callback site checks it first.
     */
    public OnOperateListener operateListener;
    /**
     * Pixel height used for each panel added to the container, 220 dp at first. setPanelHeight
     * replaces it, and panels already in the container keep the height they were added with.
     */
    public int panelHeight = DensityUtil.dp2px(AppContext.getContext(), 220f);

    public CommonEditorBottomOptionsPanel(Context context) {
        super(context);
        initView(context);
    }

    public CommonEditorBottomOptionsPanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommonEditorBottomOptionsPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout into this view, wires the keyboard button, and builds both detached
     * panels once so that later toggles only add or remove them.
     */
    public void initView(final Context context) {
        // With a parent given, inflate attaches the layout to this panel and returns the panel
        // itself, so rootView is this view.
        View rootView = LayoutInflater.from(context).inflate(R.layout.pw_common_editor_panel, this);
        topItemsLayout = rootView.findViewById(R.id.ll_top);
        topScrollView = rootView.findViewById(R.id.horizonScrollView);
        contentContainer = rootView.findViewById(R.id.rlcontainer);
        keyboardLayout = rootView.findViewById(R.id.llkeyboard);
        keyboardIcon = rootView.findViewById(R.id.iv_keyboard_hidden);
        // Starts with the same image that setKeyboardImage(true) sets.
        keyboardIcon.setImageResource(R.drawable.note_open_keyboard);
        keyboardLayout.setOnClickListener(this);
        initOperatePanel(context);
        initFontPanel(context);
        // Taps on the panel that no child consumes close whatever is open, then report a toggle.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closePanel();
                if (operateListener != null) {
                    operateListener.onPanelToggled();
                }
            }
        });
    }

    /**
     * The operate panel is inflated with no parent; toggleOperatePanel adds it to the container
     * later.
     */
    private void initOperatePanel(Context context) {
        operatePanel = LayoutInflater.from(context).inflate(R.layout.fra_editor_operation, null);
        optionsPager = operatePanel.findViewById(R.id.viewPager);
        pageIndicator = operatePanel.findViewById(R.id.vIndicator);
    }

    /**
     * Resizes the tool pages and the formatting layout together. At a density of 1, a height of
     * 220 gives tool pages of 200 and margin = (220 - 213) / 4 = 1.
     */
    public void setPanelHeight(int height) {
        panelHeight = height;
        // 20 dp less than the panel goes to the tool pages; this does nothing unless setOptions
        // has already supplied tools.
        showToolPages(height - DensityUtil.dp2px(AppContext.getContext(), 20f));
        margin = (height - DensityUtil.dp2px(AppContext.getContext(), 213f)) / 4;
        // refreshFontStatus reads margin, so margin has to be set first, as it is here.
        refreshFontStatus();
    }

    /**
     * Rebuilds every pager page from toolOptions, up to eight tools per page. A height of 0 or
     * less keeps the grid layout's default spacing.
     */
    public void showToolPages(int height) {
        if (CommonUtils2.isActivityDestroyed(getContext())) {
            return;
        }
        // With no tools the pager keeps its old adapter, if it has one.
        if (toolOptions == null || toolOptions.isEmpty()) {
            return;
        }
        List<View> pageViews = new ArrayList<>();
        // Rounds up to whole pages of eight: 8 tools give 1 page, 9 give 2, 17 give 3.
        int pageCount = (toolOptions.size() - 1) / 8 + 1;
        int paddingOut = 0;
        int itemSpacing = 0;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Spreads the leftover height over two rows of 77 dp items with 7 dp outer padding. At a
        // density of 1 and a height of 200, itemSpacing = (200 - (77 + 14) * 2) / 6 = 3.
        if (height > 0) {
            int itemHeight = DensityUtil.dp2px(getContext(), 77f);
            paddingOut = DensityUtil.dp2px(getContext(), 7f);
            itemSpacing = (height - (itemHeight + paddingOut * 2) * 2) / 6;
        }
        for (int i = 0; i < pageCount; i++) {
            View subView = inflater.inflate(R.layout.fra_operation_sub, null);
            GridView gvOperation = (GridView) ViewUtils.findView(subView, R.id.gv_operation);
            // If the height leaves no room (spacing of 0 or less), the grid keeps its own spacing
            // and padding.
            if (itemSpacing > 0) {
                gvOperation.setVerticalSpacing(paddingOut * 2 + itemSpacing);
                // Continuing the example, the row gap is 14 + 3 = 17, the top padding is 3 * 2 + 7
                // = 13 and the bottom padding is 3 * 3 + 7 = 16; left and right are passed the
                // grid's current left and right positions.
                gvOperation.setPadding(gvOperation.getLeft(), itemSpacing * 2 + paddingOut, gvOperation.getRight(), itemSpacing * 3 + paddingOut);
            }
            final StudyLauncher adapter;
            // Page i gets tools i*8 up to but not including min(size, (i+1)*8). With 17 tools,
            // page 2 holds only the last tool, index 16.
            gvOperation.setAdapter(adapter = new StudyLauncher(getContext(), 1, toolOptions.subList(i * 8, Math.min(toolOptions.size(), (i + 1) * 8))));
            // Each page's listener holds its own adapter, so a grid position is looked up in that
            // page's sub-list, not in the whole list.
            gvOperation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BottomTool tool = (BottomTool) adapter.getItem(position);
                    if (operateListener != null) {
                        operateListener.onToolSelected(tool);
                    }
                }
            });
            pageViews.add(subView);
        }
        ChapterPagerAdapter vpAdapter = new ChapterPagerAdapter(pageViews);
        // Pages within ten of the current one stay built while the user swipes.
        optionsPager.setOffscreenPageLimit(10);
        optionsPager.setAdapter(vpAdapter);
        pageIndicator.setViewPager(optionsPager);
        // One page needs no indicator. INVISIBLE keeps its space in the layout.
        if (pageCount == 1) {
            pageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Any child in the container counts as an open panel, whichever panel it is.
     */
    public boolean hasOpenPanel() {
        return contentContainer.getChildCount() > 0;
    }

    /**
     * Stores the flags and configs, then rebuilds the top row from scratch. Clearing
     * topButtonInfos first matters because buildTopItems only appends to it.
     */
    public void updateConfig(boolean isEditable, RightConfig rightConfig, PannelTopConfig topConfig, boolean isSimpleMode) {
        this.isEditable = isEditable;
        this.isSimpleMode = isSimpleMode;
        this.rightConfig = rightConfig;
        this.topConfig = topConfig;
        topButtonInfos.clear();
        buildTopItems();
    }

    /**
     * Without a topConfig the list stays empty and the row ends up with no buttons.
     */
    private void buildTopItems() {
        topItemsLayout.removeAllViews();
        if (topConfig != null) {
            int showAudio = topConfig.getShowAudio();
            int showCamera = topConfig.getShowCamera();
            int showOl = topConfig.getShowOl();
            int showA = topConfig.getShowA();
            // The operate button always comes first. Then come audio, camera, font and ordered
            // list, each only when its flag is exactly 1, and then any extra entries the config
            // supplies, in that order.
            topButtonInfos.add(new PannelTopBntInfo(operateTag));
            if (showAudio == 1) {
                topButtonInfos.add(new PannelTopBntInfo(audioTag));
            }
            if (showCamera == 1) {
                topButtonInfos.add(new PannelTopBntInfo(cameraTag));
            }
            if (showA == 1) {
                topButtonInfos.add(new PannelTopBntInfo(fontTag));
            }
            if (showOl == 1) {
                topButtonInfos.add(new PannelTopBntInfo(orderedListTag));
            }
            if (topConfig.getTopBntInfos() != null && !topConfig.getTopBntInfos().isEmpty()) {
                topButtonInfos.addAll(topConfig.getTopBntInfos());
            }
        }
        // Sizes each button to a fifth of the screen width minus 72 dp. On a 1080 px screen at
        // density 3 that is (1080 - 216) / 5 = 172 px, so a sixth button reaches past that width.
        int itemWidth = ((DensityUtil.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), 72f)) / 5);
        if (topButtonInfos != null && !topButtonInfos.isEmpty()) {
            // Each listener keeps its own item view and info, so a click acts on the button that
            // was tapped.
            for (final PannelTopBntInfo info : topButtonInfos) {
                final PanelTopItem topItem = new PanelTopItem(getContext());
                topItem.setData(info);
                topItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleTopItemClick(topItem, info);
                    }
                });
                LayoutParams params = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
                topItemsLayout.addView(topItem, params);
            }
        }
    }

    /**
     * A non-empty name wins over the message type. A name matching no tag does nothing, and an
     * item with neither a name nor a message type is ignored.
     */
    private void handleTopItemClick(PanelTopItem topItem, PannelTopBntInfo bntInfo) {
        if (!TextUtils.isEmpty(bntInfo.getName())) {
            if (TextUtils.equals(bntInfo.getName(), operateTag)) {
                toggleOperatePanel();
            } else if (TextUtils.equals(bntInfo.getName(), audioTag)) {
                sendRecordTool();
            } else if (TextUtils.equals(bntInfo.getName(), cameraTag)) {
                sendCameraTool();
            } else if (TextUtils.equals(bntInfo.getName(), fontTag)) {
                // The font icon is marked selected before the toggle. If the toggle then closes
                // the font panel, closePanel clears the mark again through deselectFontItem.
                topItem.iconView.setSelected(true);
                toggleFontPanel();
            } else if (TextUtils.equals(bntInfo.getName(), orderedListTag)) {
                // Reports the icon's current selected state without flipping it;
                // updateOrderedListState is what sets that state.
                if (operateListener != null) {
                    operateListener.onOrderedListToggled(topItem.iconView.isSelected());
                }
            }
        } else if (!TextUtils.isEmpty(bntInfo.getMsgType())) {
            if (operateListener != null) {
                operateListener.onMessageSend(buildMessage(bntInfo.getMsgType()));
            }
        }
    }

    /**
     * Wraps one message type in a one-field JSON object. If put fails, the exception is printed
     * and the object's text is returned without that field.
     */
    private String buildMessage(String msgType) {
        JSONObject object = new JSONObject();
        try {
            object.put("msgType", msgType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Opens the operate panel, lays it over another panel, or closes it when it is already on top.
     */
    private void toggleOperatePanel() {
        // The operate panel is going to cover or replace the font panel, so the font button loses
        // its selected look in every branch.
        deselectFontItem();
        View curView = null;
        // The last child is the one drawn on top, and it is treated as the open panel.
        if (contentContainer.getChildCount() > 0) {
            curView = contentContainer.getChildAt(contentContainer.getChildCount() - 1);
        }
        // Empty container: the listener hears onPanelShown at once, and the panel is added 200 ms
        // later.
        if (curView == null) {
            if (operateListener != null) {
                operateListener.onPanelShown();
            }
            // A second tap inside the 200 ms window may post another add of the same view, so the
            // add is skipped when the view already has a parent.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (operatePanel.getParent() == null) {
                        contentContainer.addView(operatePanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight));
                    }
                }
            }, 200);
        } else {
            // When another view is on top, the operate panel is added above it. Only the font
            // panel is removed; any other view stays underneath until closePanel.
            if (!curView.equals(operatePanel)) {
                setKeyboardImage(true);
                contentContainer.addView(operatePanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight));
                if (curView.equals(fontPanel)) {
                    contentContainer.removeView(curView);
                }
            } else {
                // The operate panel was already on top, so the tap closes everything and reports
                // the toggle.
                closePanel();
                if (operateListener != null) {
                    operateListener.onPanelToggled();
                }
            }
        }
    }

    /**
     * Clears the selected look of the first top item named fontTag and stops there; with no such
     * item nothing changes.
     */
    private void deselectFontItem() {
        for (int i = 0; i < topItemsLayout.getChildCount(); i++) {
            View child = topItemsLayout.getChildAt(i);
            if (child instanceof PanelTopItem) {
                PanelTopItem topItem = (PanelTopItem) child;
                if (TextUtils.equals(fontTag, topItem.itemInfo.getName())) {
                    topItem.iconView.setSelected(false);
                    break;
                }
            }
        }
    }

    /**
     * Views of the formatting panel, found in initFontPanel and restyled by refreshFontStatus.
     */
    public ConstraintLayout fontContainer;
    public TextView textColorLabel;
    public ImageView boldIcon;
    public ImageView underlineIcon;
    public ImageView italicIcon;
    public ImageView strikeIcon;
    public ImageView highlightIcon;
    public ImageView checkboxIcon;
    public ImageView alignLeftIcon;
    public ImageView alignCenterIcon;
    public ImageView alignRightIcon;
    public ImageView lineRightIcon;
    public ImageView lineLeftIcon;
    public ImageView noOrderIcon;
    public ImageView redColorIcon;
    public ImageView yellowColorIcon;
    public ImageView greenColorIcon;
    public ImageView purpleColorIcon;
    public ImageView grayColorIcon;
    public ImageView blackColorIcon;
    /**
     * The position in this list is the text-colour index from the editing status: 0 black, 1 red,
     * 2 yellow, 3 green, 4 purple, 5 gray. This order differs from the on-screen iv1 to iv6 order.
     */
    public List<ImageView> textColorIcons = new ArrayList<>();

    public ImageView fontOneIcon;
    public ImageView fontTwoIcon;
    public ImageView fontThreeIcon;
    public ImageView fontFourIcon;
    /**
     * The position in this list is the font-size index from the editing status, 0 to 3.
     */
    public List<ImageView> fontSizeIcons = new ArrayList<>();

    public ImageView undoIcon;
    public ImageView redoIcon;
    /**
     * Extra space per control row, set by setPanelHeight and added to the heights and margins in
     * refreshFontStatus. It stays 0 until setPanelHeight runs, and it goes negative when the
     * height is under 213 dp.
     */
    public int margin = 0;

    /**
     * Inflates the formatting panel without a parent and sends every control's container clicks to
     * onClick. The icon views and lists kept here are what refreshFontStatus updates.
     */
    private void initFontPanel(Context context) {
        fontPanel = LayoutInflater.from(context).inflate(R.layout.fra_operation_font, null);
        RelativeLayout rlBold = fontPanel.findViewById(R.id.rl_bold);
        RelativeLayout rlUnderline = fontPanel.findViewById(R.id.rl_underline);
        RelativeLayout rlItalic = fontPanel.findViewById(R.id.rl_italic);
        RelativeLayout rlLineMiddleLine = fontPanel.findViewById(R.id.rl_line_middleline);
        RelativeLayout rlHighlight = fontPanel.findViewById(R.id.rl_highlighte);
        RelativeLayout rlCheckBox = fontPanel.findViewById(R.id.rl_checkbox);
        RelativeLayout rlToLeft = fontPanel.findViewById(R.id.rl_toleft);
        RelativeLayout rlMiddle = fontPanel.findViewById(R.id.rl_middle);
        RelativeLayout rlToRight = fontPanel.findViewById(R.id.rl_toright);
        RelativeLayout rlLineToRight = fontPanel.findViewById(R.id.rl_line_toright);
        RelativeLayout rlLineToLeft = fontPanel.findViewById(R.id.rl_line_toleft);
        RelativeLayout rlNoOrder = fontPanel.findViewById(R.id.rl_no_order);
        RelativeLayout rlFont1 = fontPanel.findViewById(R.id.rl_font1);
        RelativeLayout rlFont2 = fontPanel.findViewById(R.id.rl_font2);
        RelativeLayout rlFont3 = fontPanel.findViewById(R.id.rl_font3);
        RelativeLayout rlFont4 = fontPanel.findViewById(R.id.rl_font4);
        RelativeLayout rlUndo = fontPanel.findViewById(R.id.rl_undo);
        RelativeLayout rlRedo = fontPanel.findViewById(R.id.rl_redo);
        RelativeLayout rl1 = fontPanel.findViewById(R.id.rl1);
        RelativeLayout rl2 = fontPanel.findViewById(R.id.rl2);
        RelativeLayout rl3 = fontPanel.findViewById(R.id.rl3);
        RelativeLayout rl4 = fontPanel.findViewById(R.id.rl4);
        RelativeLayout rl5 = fontPanel.findViewById(R.id.rl5);
        RelativeLayout rl6 = fontPanel.findViewById(R.id.rl6);
        // Listeners sit on the RelativeLayout containers, so the ids that onClick receives are the
        // rl_ ids, not the icon ids.
        rlBold.setOnClickListener(this);
        rlUnderline.setOnClickListener(this);
        rlItalic.setOnClickListener(this);
        rlLineMiddleLine.setOnClickListener(this);
        rlHighlight.setOnClickListener(this);
        rlCheckBox.setOnClickListener(this);
        rlToLeft.setOnClickListener(this);
        rlMiddle.setOnClickListener(this);
        rlToRight.setOnClickListener(this);
        rlLineToRight.setOnClickListener(this);
        rlLineToLeft.setOnClickListener(this);
        rlNoOrder.setOnClickListener(this);
        rlFont1.setOnClickListener(this);
        rlFont2.setOnClickListener(this);
        rlFont3.setOnClickListener(this);
        rlFont4.setOnClickListener(this);
        rlUndo.setOnClickListener(this);
        rlRedo.setOnClickListener(this);
        rl1.setOnClickListener(this);
        rl2.setOnClickListener(this);
        rl3.setOnClickListener(this);
        rl4.setOnClickListener(this);
        rl5.setOnClickListener(this);
        rl6.setOnClickListener(this);
        fontContainer = fontPanel.findViewById(R.id.ll_container);
        textColorLabel = fontPanel.findViewById(R.id.tv_label_text_color);
        boldIcon = fontPanel.findViewById(R.id.bold);
        boldIcon.setImageResource(R.drawable.note_richtext_bold);
        underlineIcon = fontPanel.findViewById(R.id.underline);
        underlineIcon.setImageResource(R.drawable.note_richtext_underline);
        italicIcon = fontPanel.findViewById(R.id.italic);
        italicIcon.setImageResource(R.drawable.note_richtext_italic);
        checkboxIcon = fontPanel.findViewById(R.id.checkbox);
        checkboxIcon.setImageResource(R.drawable.note_checkbox_select);
        strikeIcon = fontPanel.findViewById(R.id.line_middleline);
        strikeIcon.setImageResource(R.drawable.note_richtext_line_middleline);
        highlightIcon = fontPanel.findViewById(R.id.highlighte);
        highlightIcon.setImageResource(R.drawable.note_richtext_highlighte);
        alignLeftIcon = fontPanel.findViewById(R.id.toleft);
        alignLeftIcon.setImageResource(R.drawable.note_richtext_toleft);
        alignCenterIcon = fontPanel.findViewById(R.id.middle);
        alignCenterIcon.setImageResource(R.drawable.note_richtext_middle);
        alignRightIcon = fontPanel.findViewById(R.id.toright);
        alignRightIcon.setImageResource(R.drawable.note_richtext_toright);
        lineRightIcon = fontPanel.findViewById(R.id.line_toright);
        lineRightIcon.setImageResource(R.drawable.note_richtext_line_toright);
        lineLeftIcon = fontPanel.findViewById(R.id.line_toleft);
        lineLeftIcon.setImageResource(R.drawable.note_richtext_line_toleft);
        noOrderIcon = fontPanel.findViewById(R.id.no_order);
        redColorIcon = fontPanel.findViewById(R.id.iv1);
        redColorIcon.setImageResource(R.drawable.note_richtext_red);
        yellowColorIcon = fontPanel.findViewById(R.id.iv2);
        yellowColorIcon.setImageResource(R.drawable.note_richtext_yellow);
        greenColorIcon = fontPanel.findViewById(R.id.iv3);
        greenColorIcon.setImageResource(R.drawable.note_richtext_green);
        purpleColorIcon = fontPanel.findViewById(R.id.iv4);
        purpleColorIcon.setImageResource(R.drawable.note_richtext_purple);
        grayColorIcon = fontPanel.findViewById(R.id.iv5);
        grayColorIcon.setImageResource(R.drawable.note_richtext_gray);
        blackColorIcon = fontPanel.findViewById(R.id.iv6);
        blackColorIcon.setImageResource(R.drawable.note_richtext_black);
        fontOneIcon = fontPanel.findViewById(R.id.font1);
        fontOneIcon.setImageResource(R.drawable.note_richtext_font_a1);
        fontTwoIcon = fontPanel.findViewById(R.id.font2);
        fontTwoIcon.setImageResource(R.drawable.note_richtext_font_a2);
        fontThreeIcon = fontPanel.findViewById(R.id.font3);
        fontThreeIcon.setImageResource(R.drawable.note_richtext_font_a3);
        fontFourIcon = fontPanel.findViewById(R.id.font4);
        fontFourIcon.setImageResource(R.drawable.note_richtext_font_a4);
        undoIcon = fontPanel.findViewById(R.id.undo);
        undoIcon.setImageResource(R.drawable.note_richtext_undo);
        redoIcon = fontPanel.findViewById(R.id.redo);
        redoIcon.setImageResource(R.drawable.note_richtext_redo);

        // Cleared before filling so that the index mapping holds even if this method runs again.
        textColorIcons.clear();
        textColorIcons.add(blackColorIcon);
        textColorIcons.add(redColorIcon);
        textColorIcons.add(yellowColorIcon);
        textColorIcons.add(greenColorIcon);
        textColorIcons.add(purpleColorIcon);
        textColorIcons.add(grayColorIcon);

        // Font sizes one to four map to indices 0 to 3.
        fontSizeIcons.clear();
        fontSizeIcons.add(fontOneIcon);
        fontSizeIcons.add(fontTwoIcon);
        fontSizeIcons.add(fontThreeIcon);
        fontSizeIcons.add(fontFourIcon);
    }

    /**
     * Opens, lays over or closes the font panel in the same way as toggleOperatePanel, and also
     * prepares the bridge's editing status before showing it.
     */
    private void toggleFontPanel() {
        View curView = null;
        if (contentContainer.getChildCount() > 0) {
            curView = contentContainer.getChildAt(contentContainer.getChildCount() - 1);
        }
        if (curView == null) {
            if (operateListener != null) {
                operateListener.onPanelShown();
            }
            // With no editing status yet, an empty original status is set if none exists and the
            // editing status is reset. refreshFontStatus then draws the icons only if the bridge
            // now reports a status.
            if (JsonEditJsBridge.getInstance(getContext()).getEditingStatus() == null) {
                if (JsonEditJsBridge.getInstance(getContext()).getOriginalStatus() == null) {
                    JsonEditJsBridge.getInstance(getContext()).setOriginalStatus(new EditingItemStatus());
                }
                JsonEditJsBridge.getInstance(getContext()).resetEditingStatus();
                refreshFontStatus();
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fontPanel.getParent() == null) {
                        contentContainer.addView(fontPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight));
                    }
                }
            }, 200);
        } else {
            // Another view is on top, so the font panel is added over it. Only the operate panel
            // is removed beneath it, and the keyboard image is set first.
            if (!curView.equals(fontPanel)) {
                // The same status preparation as in the empty-container branch, so the font panel
                // is not shown with stale or missing icon states.
                if (JsonEditJsBridge.getInstance(getContext()).getEditingStatus() == null) {
                    if (JsonEditJsBridge.getInstance(getContext()).getOriginalStatus() == null) {
                        JsonEditJsBridge.getInstance(getContext()).setOriginalStatus(new EditingItemStatus());
                    }
                    JsonEditJsBridge.getInstance(getContext()).resetEditingStatus();
                    refreshFontStatus();
                }
                setKeyboardImage(true);
                contentContainer.addView(fontPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight));
                if (curView.equals(operatePanel)) {
                    contentContainer.removeView(curView);
                }
            } else {
                // The font panel was already on top, so closing it also clears the font button
                // through closePanel.
                closePanel();
                if (operateListener != null) {
                    operateListener.onPanelToggled();
                }
            }
        }
    }

    /**
     * Prefers the configured tool whose name matches, so the listener gets its full data.
     * Otherwise it sends a bare tool with only the name set; with no listener nothing is built.
     */
    private void sendRecordTool() {
        if (operateListener != null) {
            BottomTool tool = findToolByName(ToolType.cx_record.name());
            if (tool == null) {
                tool = new BottomTool();
                tool.setName(ToolType.cx_record.name());
            }
            operateListener.onToolSelected(tool);
        }
    }

    private void sendCameraTool() {
        if (operateListener != null) {
            BottomTool tool = findToolByName(ToolType.cx_camera.name());
            if (tool == null) {
                tool = new BottomTool();
                tool.setName(ToolType.cx_camera.name());
            }
            operateListener.onToolSelected(tool);
        }
    }

    /**
     * Linear search returning the first tool whose name equals toolName. Null or empty options, or
     * no match, give null.
     */
    private BottomTool findToolByName(String toolName) {
        if (toolOptions != null && !toolOptions.isEmpty()) {
            for (BottomTool tool : toolOptions) {
                if (TextUtils.equals(tool.getName(), toolName)) {
                    return tool;
                }
            }
        }
        return null;
    }

    /**
     * Removes every view in the container, not just the top one, and clears the font button's
     * selected look before telling the listener.
     */
    public void closePanel() {
        deselectFontItem();
        contentContainer.removeAllViews();
        if (operateListener != null) {
            operateListener.onContentCleared();
        }
    }

    public void setOnItemOperateListener(OnOperateListener listener) {
        this.operateListener = listener;
    }

    /**
     * Stores the list without rebuilding the pages; the next setPanelHeight or showToolPages call
     * picks it up.
     */
    public void setOptions(List<BottomTool> options) {
        toolOptions = options;
    }

    /**
     * Shows the given page of tools; a page that does not exist (yet) is left alone.
     */
    public void switchPanel(int page) {
        if (optionsPager.getAdapter() != null && page >= 0 && page < optionsPager.getAdapter().getCount()) {
            optionsPager.setCurrentItem(page);
        }
    }

    @Override
    public void onClick(View v) {
        // Every formatting control maps to one string resource id passed to onRichTextChosen. The
        // keyboard and right buttons have their own callbacks.
        switch (v.getId()) {
            case R.id.llkeyboard:
                if (operateListener != null) {
                    operateListener.onKeyboardClicked();
                }
                break;
            case R.id.btn_dismiss:
                break;
            // Passes back the RightConfig last stored by updateConfig, which may be null.
            case R.id.btn_right:
                if (operateListener != null) {
                    operateListener.onRightConfigClicked(rightConfig);
                }
                break;
            case R.id.rl_bold:
                if (operateListener != null) {
                    operateListener.onRichTextChosen(R.string.note_richtext_bold);
                }
                break;
            case R.id.rl_underline:
                if (operateListener != null) {
                    operateListener.onRichTextChosen(R.string.note_richtext_underline);
                }
                break;
            case R.id.rl_italic:
                if (operateListener != null) {
                    operateListener.onRichTextChosen(R.string.note_richtext_italic);
                }
                break;
            case R.id.rl_line_middleline:
                if (operateListener != null) {
                    operateListener.onRichTextChosen(R.string.note_richtext_line_middleline);
                }
                break;
            case R.id.rl_highlighte:
                if (operateListener != null) {
                    operateListener.onRichTextChosen(R.string.note_richtext_highlight);
                }
                break;
            case R.id.rl_checkbox:
                if (operateListener != null) {
                    operateListener.onRichTextChosen(R.string.note_richtext_checkbox);
                }
                break;
            case R.id.rl_toleft:
                if (operateListener != null) {
                    operateListener.onRichTextChosen(R.string.note_richtext_toleft);
                }
                break;
            case R.id.rl_middle:
                if (operateListener != null) {
                    operateListener.onRichTextChosen(R.string.note_richtext_middle);
                }
                break;
            case R.id.rl_toright:
                if (operateListener != null) {
                    operateListener.onRichTextChosen(R.string.note_richtext_toright);
                }
                break;
            case R.id.rl_line_toright:
                if (operateListener != null) {
                    operateListener.onRichTextChosen(R.string.note_richtext_line_toright);
                }
                break;
            case R.id.rl_line_toleft:
                if (operateListener != null) {
                    operateListener.onRichTextChosen(R.string.note_richtext_line_toleft);
                }
                break;
            case R.id.rl_no_order:
                if (operateListener != null) {
                    operateListener.onRichTextChosen(R.string.note_richtext_no_order);
                }
                break;
            case R.id.rl_font1:
                if (operateListener != null) {
                    operateListener.onRichTextChosen(R.string.note_richtext_font_a1);
                }
                break;
            case R.id.rl_font2:
                if (operateListener != null) {
                    operateListener.onRichTextChosen(R.string.note_richtext_font_a2);
                }
                break;
            case R.id.rl_font3:
                if (operateListener != null) {
                    operateListener.onRichTextChosen(R.string.note_richtext_font_a3);
                }
                break;
            case R.id.rl_font4:
                if (operateListener != null) {
                    operateListener.onRichTextChosen(R.string.note_richtext_font_a4);
                }
                break;
            case R.id.rl_undo:
                if (operateListener != null) {
                    operateListener.onRichTextChosen(R.string.note_richtext_undo);
                }
                break;
            case R.id.rl_redo:
                if (operateListener != null) {
                    operateListener.onRichTextChosen(R.string.note_richtext_redo);
                }
                break;
            // The colour containers rl1 to rl6 send red, yellow, green, purple, gray and black;
            // rl6 is black.
            case R.id.rl6:
                if (operateListener != null) {
                    operateListener.onRichTextChosen(R.string.note_richtext_black);
                }
                break;
            case R.id.rl1:
                if (operateListener != null) {
                    operateListener.onRichTextChosen(R.string.note_richtext_red);
                }
                break;
            case R.id.rl2:
                if (operateListener != null) {
                    operateListener.onRichTextChosen(R.string.note_richtext_yellow);
                }
                break;
            case R.id.rl3:
                if (operateListener != null) {
                    operateListener.onRichTextChosen(R.string.note_richtext_green);
                }
                break;
            case R.id.rl4:
                if (operateListener != null) {
                    operateListener.onRichTextChosen(R.string.note_richtext_purple);
                }
                break;
            case R.id.rl5:
                if (operateListener != null) {
                    operateListener.onRichTextChosen(R.string.note_richtext_gray);
                }
                break;
            default:
                break;
        }
    }

    /**
     * true shows note_open_keyboard, the image the toggles set when they lay a panel over another
     * one; false shows the alternative icon.
     */
    public void setKeyboardImage(boolean show) {
        if (show) {
            keyboardIcon.setImageResource(R.drawable.note_open_keyboard);
        } else {
            keyboardIcon.setImageResource(R.drawable.note_open_keyboard_icon);
        }
    }

    public interface OnItemPositionListener {
        void onItemPositionChanged(View v, int position);
    }

    /**
     * The callbacks this panel makes. Toggling calls onPanelShown when opening into an empty
     * container and onPanelToggled after a toggle closes. onContentCleared comes from every
     * closePanel.
     */
    public interface OnOperateListener {
        void onPanelShown();

        void onPanelToggled();

        void onOrderedListToggled(boolean isSelected);

        void onContentCleared();

        void onToolSelected(BottomTool tool);

        void onMessageSend(String msgData);

        void onKeyboardClicked();

        void onStateChanged(boolean isKeyboard);

        void onRichTextChosen(int textResId);

        void onRightConfigClicked(RightConfig rightConfig);
    }

    /**
     * Marks the ordered-list top button selected exactly when the status reports ordered-list type
     * 1; the first matching item is the only one changed.
     */
    public void updateOrderedListState(EditingItemStatus status) {
        if (status == null || topItemsLayout == null) {
            return;
        }
        for (int i = 0; i < topItemsLayout.getChildCount(); i++) {
            View child = topItemsLayout.getChildAt(i);
            if (child instanceof PanelTopItem) {
                PanelTopItem topItem = (PanelTopItem) child;
                if (TextUtils.equals(orderedListTag, topItem.itemInfo.getName())) {
                    // This selected state is the value handleTopItemClick later passes to
                    // onOrderedListToggled.
                    topItem.iconView.setSelected(status.getOrderedListType() == 1);
                    break;
                }
            }
        }
    }

    /**
     * Redraws the formatting panel from the bridge's current editing status and resizes its rows
     * by panelHeight and margin. With no status it returns before touching any layout.
     */
    public void refreshFontStatus() {
        if (JsonEditJsBridge.getInstance(getContext()).getEditingStatus() == null) {
            return;
        }
        // These calls change the existing layout params in place rather than setting new ones.
        ViewGroup.MarginLayoutParams container = (ViewGroup.MarginLayoutParams) fontContainer.getLayoutParams();
        container.height = panelHeight;
        ViewGroup.MarginLayoutParams textColorLabelParam = (ViewGroup.MarginLayoutParams) textColorLabel.getLayoutParams();
        // The label sits 18 dp plus a third of margin from the top; with margin 1, 1 / 3 is 0 in
        // integer division.
        textColorLabelParam.topMargin = margin / 3 + DensityUtils.dp2px(getContext(), 18f);
        if (JsonEditJsBridge.getInstance(getContext()).getEditingStatus() != null) {
            EditingItemStatus editingItemStatus = JsonEditJsBridge.getInstance(getContext()).getEditingStatus();
            //处理颜色
            int textColorId = editingItemStatus.getTextcolor();
            // A negative colour index falls back to 0, so black is selected. An index of 6 or more
            // selects no colour.
            if (textColorId < 0) {
                textColorId = 0;
            }
            // Each colour's parent row gets 10 dp plus margin / 3 above and below; every icon sets
            // the margin on its own parent.
            for (int i = 0; i < textColorIcons.size(); i++) {
                ImageView colorIcon = textColorIcons.get(i);
                if (i == textColorId) {
                    colorIcon.setSelected(true);
                } else {
                    colorIcon.setSelected(false);
                }
                ViewGroup parent = (ViewGroup) colorIcon.getParent();
                if (parent != null) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
                    layoutParams.topMargin = DensityUtils.dp2px(getContext(), 10f) + margin / 3;
                    layoutParams.bottomMargin = DensityUtils.dp2px(getContext(), 10f) + margin / 3;
                }
            }

            //处理字体大小
            int index = editingItemStatus.getFontsize();
            // Exactly one size is selected when the index is 0 to 3, none otherwise. Each size row
            // is 51 dp plus margin tall.
            for (int i = 0; i < 4; i++) {
                ImageView imageView = fontSizeIcons.get(i);
                if (i == index) {
                    imageView.setSelected(true);
                } else {
                    imageView.setSelected(false);
                }
                setViewHeight(imageView, 51);
            }

            // Redo and undo show as selected when the status says that step is available.
            redoIcon.setSelected(editingItemStatus.isHasRedo());
            setViewHeight(redoIcon, 51);
            undoIcon.setSelected(editingItemStatus.isHasUndo());
            setViewHeight(undoIcon, 51);

            //B
            boldIcon.setSelected(editingItemStatus.isBold());
            // Style and alignment rows are 40 dp plus margin tall. With a density of 1 and margin
            // 1 that is 41 px.
            setViewHeight(boldIcon, 40);
            //U
            underlineIcon.setSelected(editingItemStatus.isUnderline());
            setViewHeight(underlineIcon, 40);
            //I
            italicIcon.setSelected(editingItemStatus.isItalic());
            setViewHeight(italicIcon, 40);
            //-
            strikeIcon.setSelected(editingItemStatus.isStrikeThrough());
            setViewHeight(strikeIcon, 40);
            //高亮
            highlightIcon.setSelected(editingItemStatus.isHighlight());
            setViewHeight(highlightIcon, 40);
            //复选框
            setViewHeight(checkboxIcon, 40);

            //左对齐
            alignLeftIcon.setSelected(editingItemStatus.getJustifyType() == 0);
            // Alignment types 0, 1 and 2 select left, centre and right; any other value selects
            // none.
            setViewHeight(alignLeftIcon, 40);
            //居中对齐
            alignCenterIcon.setSelected(editingItemStatus.getJustifyType() == 1);
            setViewHeight(alignCenterIcon, 40);
            //右对齐
            alignRightIcon.setSelected(editingItemStatus.getJustifyType() == 2);
            setViewHeight(alignRightIcon, 40);

            //减进
            setViewHeight(lineLeftIcon, 40);
            //缩进
            setViewHeight(lineRightIcon, 40);
            //不排序
            setViewHeight(noOrderIcon, 40);
        }
    }

    /**
     * Sets the height of the view's parent, not the view, to height dp plus margin, so the value
     * is added once per row. A view with no parent is skipped.
     */
    private void setViewHeight(View view, int height) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
            layoutParams.height = DensityUtil.dp2px(getContext(), height) + margin;
        }
    }
}
