/*
 * Long-press action menu for a chat message, laid out as a grid with an arrow that points at the
 * message. addAction fills two pairs of parallel lists: every action goes into the full set, and
 * only copy, to-do and forward also go into the text-selection set. Each call works out from the
 * current message which set is active. refreshItems gives the active codes to the adapter, and a
 * tap runs the listener at the same index. For that reason setMessage and addAction must come
 * before refreshItems and before either show method.
 */
package app.chat.popup;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.textview.SelectTextEvent;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import app.cache.store.Logger2;
import app.chat.popup.event.ChatEventBus;
import app.util2.DensityUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 长按消息的弹窗菜单，消息支持很多操作的情况
 */
public class MessageActionPopup extends PopupWindow {
    /**
     * Message attribute key whose value is the selected text; isTextSelection reads it with an
     * empty default.
     */
    public static final String         TEXT_SELECTED_ATTR  = "TextSelected";
    /**
     * Message attribute key for the full message text; when it is set, isTextSelection compares
     * the selection against it instead of the body text.
     */
    public static final String         TEXT_MESSAGE_ATTR   = "TextMessage";
    public View                        contentView;
    public ViewGroup                   contentGroup;
    public RecyclerView                recyclerView;
    public MessageActionAdapter        actionAdapter;
    /**
     * allCodes and textCodes are index-aligned with allListeners and textListeners, so the adapter
     * position of a code is also the index of its handler.
     */
    public List<Integer>               allCodes            = new LinkedList<>();
    public List<Integer>               textCodes           = new LinkedList<>();
    public List<View.OnClickListener>  allListeners        = new LinkedList<>();
    public List<View.OnClickListener>  textListeners       = new LinkedList<>();
    public EMMessage message;
    public View arrowView;
    public View arrowUpView;
    /**
     * Grid column cap: refreshItems never uses more columns than this, and showBelowAnchor centres
     * the popup on screen once the active set reaches this count.
     */
    public static final int MAX_VISIBLE_ITEMS = 5;
    /**
     * Remembered by both show methods so the touch interceptor can let touches on the anchor
     * through.
     */
    public View anchorView;

    /**
     * Picks the listener list that matches getActiveCodes, so adapter positions line up with their
     * handlers.
     */
    private List<View.OnClickListener> getActiveListeners() {
        if (isTextSelection()) {
            return textListeners;
        }
        return allListeners;
    }

    private List<Integer> getActiveCodes() {
        if (isTextSelection()) {
            return textCodes;
        }
        return allCodes;
    }

    /**
     * True only for a text message with a non-empty selection that differs from the whole text.
     * For body "hello world", selecting "hello" gives true, while selecting "hello world" gives
     * false and uses the full menu.
     */
    private boolean isTextSelection() {
        if (message == null) {
            return false;
        }

        EMMessage.Type messageType = message.getType();
        if (messageType != EMMessage.Type.TXT) {
            return false;
        }

        // 只要选中了文本，ext就有了
        String textSelected = message.getStringAttribute(TEXT_SELECTED_ATTR, "");
        if (TextUtils.isEmpty(textSelected)) {
            return false;
        }
        EMTextMessageBody body = (EMTextMessageBody) message.getBody();
        String textMessage   = message.getStringAttribute(TEXT_MESSAGE_ATTR, "");
        // 文本没有选中完全，即选中部分文本
        if (TextUtils.equals(textSelected, TextUtils.isEmpty(textMessage) ? body.getMessage() : textMessage)) {
            return false;
        }
        return true;
    }

    /**
     * Passing true makes the popup focusable. The content view is inflated here, so the child
     * views exist before any addAction or show call.
     */
    public MessageActionPopup(Context context) {
        super(null, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        contentView = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_for_chat, null);
        setContentView(contentView);
        contentGroup = contentView.findViewById(com.gartetor.R.id.rlContent);
        arrowView = contentView.findViewById(R.id.vArrow);
        arrowUpView = contentView.findViewById(R.id.vArrowUp);
        recyclerView = contentView.findViewById(R.id.llItems);
        actionAdapter = new MessageActionAdapter(context);
        recyclerView.setAdapter(actionAdapter);
        // Clears text selection through the event bus and dismisses before running the handler.
        // The handler receives a null view, and a position past the end of the listener list is
        // ignored.
        actionAdapter.setItemClickListener(position -> {
            ChatEventBus.getDefault().post(new SelectTextEvent("dismissAllIns"));
            dismiss();
            if (getActiveListeners().size() > position) {
                getActiveListeners().get(position).onClick(null);
            }
        });

       // Lets a touch through when its raw position lies inside the anchor's bounds, or when its y
       // lies within the popup's height; only y is tested for the popup. Any other touch clears
       // the selection and closes the popup.
       setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                Logger2.getLogger().debug("-----onTouch-----");
                // 点击落在anchor范围内时不拦截
                int location[] = new int[2];
                if (anchorView != null){
                    anchorView.getLocationInWindow(location);
                    boolean x =  e.getRawX() >= location[0] && e.getRawX() <= location[0] + anchorView.getMeasuredWidth();
                    boolean y = e.getRawY() >= location[1] && e.getRawY() <= location[1] + anchorView.getMeasuredHeight();
                    if (x && y){
                        return false;
                    }
                }
                int height = v.getMeasuredHeight();
                if (e.getY() > 0 && height - e.getY() > 0) {
                    return false;
                }
                ChatEventBus.getDefault().post(new SelectTextEvent("dismissAllIns"));
                dismiss();
                return true;
            }
        });
    }

    /**
     * Centres the popup horizontally on the anchor, with breverse nudging it right by dw. It then
     * shifts the arrow so it stays over the anchor if the window is pushed back inside the screen.
     */
    public void showAboveAnchor(View anchor,boolean breverse) {
        anchorView = anchor;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(widthSpec, heightSpec);
        int pw_width = contentView.getMeasuredWidth();
        int pw_height = contentView.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int screenWidth = DensityUtils.getScreenWidth(anchor.getContext());
        int achor_x = location[0];//anchor左上角x坐标
        int dw = DensityUtils.dp2px(anchor.getContext(),5);//推演时的误差值
        // showAsDropDown measures xoff from the anchor's left edge, so half of the width gap
        // between anchor and popup centres them, less or plus the dw nudge.
        int xoff = breverse ?
			(anchor.getWidth() + dw - pw_width) / 2 :
			(anchor.getWidth() - dw - pw_width) / 2;
        // Expected left edge of the popup on screen. For example, anchor x=10, width 100, dw=15
        // and popup width 400 give (85/2)-200+10 = -148.
        int achor_middle_x = (anchor.getWidth() - dw) / 2 - pw_width / 2 + achor_x;//弹窗在屏幕中的左端x坐标
		if (breverse) achor_middle_x += dw;
        //弹窗越出屏幕左右边界时，arrowview随越界量调整偏移
        int arrowleftmargin = pw_width / 2;
        //将真实的点转换成带有arrowview的偏移值
        widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        arrowView.measure(widthSpec,heightSpec);
        // The arrow starts centred: half the popup width minus half the arrow width, for example
        // 200-10=190 for a 20px arrow.
        arrowleftmargin -= arrowView.getMeasuredWidth() / 2;
        // When the window is kept on screen, the popup moves by the overflow, so the arrow moves
        // by the same amount. In the example, 190-148=42 puts the arrow's centre at 52, near the
        // anchor centre of 60 less the nudge.
        if (achor_middle_x < 0) {
            arrowleftmargin += achor_middle_x;
        } else if (achor_middle_x + pw_width > screenWidth) {
            int offset = achor_middle_x + pw_width - screenWidth;
            arrowleftmargin += offset;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();
        layoutParams.leftMargin = arrowleftmargin;

        //状态栏高度
        int statusBar = DensityUtils.getStatusBarHeight(anchor.getContext());
        //anchor的屏幕左上角Y坐标
        int[] locationOnScreen = new int[2];
        anchor.getLocationOnScreen(locationOnScreen);
        //这里screenY距离anchor之间的距离，包含了statusbar
        int screenY = locationOnScreen[1];
        // Room left above the anchor after the status bar, the popup and a 6dp gap; a positive
        // value is clamped to 0, so only a shortage changes the placement.
        int dy = (screenY - statusBar - pw_height - DensityUtils.dp2px(anchor.getContext(), 6));
        if (dy > 0) {
            dy = 0;
        }
        // The y offset puts the popup 6dp above the anchor, and subtracting a negative dy pushes
        // it down. With screenY 200, status bar 60, popup height 200 and gap 18, dy is -78 and the
        // popup's top lands at 60, just below the status bar.
        showAsDropDown(anchor, xoff, -pw_height - anchor.getHeight() - DensityUtils.dp2px
                (anchor.getContext(), 6) - dy);
    }

    public String getMessageId() {
        return null == message ? "" : message.getMsgId();
    }

    public void setMessage(EMMessage message) {
        this.message = message;
    }


    /**
     * Vertical placement matches showAboveAnchor, sitting above the anchor with the same
     * status-bar clamp. Horizontally, a full grid is centred on screen, otherwise bshortgrid pins
     * the popup 32dp from the left edge, else 32dp from the right edge.
     */
    public void showBelowAnchor(View anchor,boolean bshortgrid) {
        anchorView = anchor;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(widthSpec, heightSpec);
        int pw_width = contentView.getMeasuredWidth();
        int pw_height = contentView.getMeasuredHeight();

        //量出箭头宽度
        widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        arrowView.measure(widthSpec, heightSpec);
        int arrowwidth = arrowView.getMeasuredWidth();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int screenWidth = DensityUtils.getScreenWidth(anchor.getContext());
        // Uses the same active set that refreshItems shows, so refreshItems should run first for
        // the measured width to match.
        boolean bcenter = getActiveCodes().size() >= MAX_VISIBLE_ITEMS;//item个数不少于MAX_VISIBLE_ITEMS,则居中，否则选择偏移值
        int xoff = 0;
        int achor_middle_x = 0;
        // Example: screen 1080, popup 900, anchor at x=600 and width 200 give a popup left of 90
        // and xoff -510, and with a 20px arrow the margin is 600+100-90-10 = 600.
        if (bcenter) {
            xoff = (screenWidth - contentView.getMeasuredWidth()) / 2 - location[0];//定位到屏幕较中然后在偏移achor的相对位置
            int pw_x = (screenWidth - contentView.getMeasuredWidth()) / 2;//popwindow在屏幕中的x坐标
            achor_middle_x = location[0] + anchor.getMeasuredWidth() / 2 - pw_x;//anchor中心在popwindow的相对位置
            achor_middle_x -= arrowView.getMeasuredWidth() / 2;//anchor中心缩进箭头宽度
        } else {
            // The 32dp inset keeps an edge-aligned popup clear of the screen edge, and the arrow
            // margin is measured from that inset left edge.
            int customizeddelta = DensityUtils.dp2px(anchor.getContext(), 32);//靠边时，稍微留点边
            if (bshortgrid) {
                xoff = -location[0] + customizeddelta;
                achor_middle_x = location[0] + anchor.getMeasuredWidth() / 2 - customizeddelta;
                achor_middle_x -= arrowView.getMeasuredWidth() / 2;//anchor中心缩进箭头宽度
            } else {
                // Right-aligned case: the popup's left edge is the screen width minus the popup
                // width and the inset, converted into an offset from the anchor.
                xoff = -location[0] + (screenWidth - contentView.getMeasuredWidth()) - customizeddelta;//定位到屏幕右方
                int pw_x = screenWidth - (contentView.getMeasuredWidth() + customizeddelta);//popwindow在屏幕中的x坐标
                achor_middle_x = location[0] + anchor.getMeasuredWidth() / 2 - pw_x;//anchor中心在popwindow的相对位置
                achor_middle_x -= arrowView.getMeasuredWidth() / 2;//anchor中心缩进箭头宽度
            }
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();
        layoutParams.leftMargin = achor_middle_x;
        //状态栏高度
        int statusBar = DensityUtils.getStatusBarHeight(anchor.getContext());
        //anchor的屏幕左上角Y坐标
        int[] locationOnScreen = new int[2];
        anchor.getLocationOnScreen(locationOnScreen);
        //这里screenY距离anchor之间的距离，包含了statusbar
        int screenY = locationOnScreen[1];
        int dy = (screenY - statusBar - pw_height - DensityUtils.dp2px(anchor.getContext(), 6));
        if (dy > 0) {
            dy = 0;
        }
        showAsDropDown(anchor, xoff, -pw_height - anchor.getHeight() - DensityUtils.dp2px
                (anchor.getContext(), 6) - dy);

        Logger2.getLogger().debug("xoff = " + xoff +  " ; arrowOffset = " + achor_middle_x);
    }

    /**
     * 刷新配置在Adapter内的Items
     */
    public void refreshItems() {
        // Column count is the number of active actions, capped at MAX_VISIBLE_ITEMS; 7 actions
        // give 5 columns over 2 rows, and 3 actions give 3 columns. There must be at least one
        // active action, since GridLayoutManager rejects a span count of zero.
        if (getActiveCodes().size() > MAX_VISIBLE_ITEMS) {
            recyclerView.setLayoutManager(new GridLayoutManager(contentView.getContext(), MAX_VISIBLE_ITEMS, GridLayoutManager.VERTICAL, false));
        } else {
            recyclerView.setLayoutManager(
                    new GridLayoutManager(contentView.getContext(), getActiveCodes().size(), GridLayoutManager.VERTICAL, false));
        }
        actionAdapter.setItems(getActiveCodes());
        actionAdapter.notifyDataSetChanged();
    }

    /**
     * Appends to both full lists in call order, and copy, to-do and forward also go to the text
     * lists. Order of calls therefore sets menu order, and code and listener stay index-aligned.
     */
    public void addAction(int code, View.OnClickListener listener) {
        allCodes.add(code);
        allListeners.add(listener);
        if (code == R.string.topiclist_code_Copy
                || code == R.string.message_to_do
                || code == R.string.grouplist_forward) {
            textCodes.add(code);
            textListeners.add(listener);
        }
    }
}
