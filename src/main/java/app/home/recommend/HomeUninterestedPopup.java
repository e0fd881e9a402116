/*
 * Shows a two-page feedback popup for a home list item. The first page offers "uninterested" or
 * "report", and the report page offers three reasons plus back. create() must run before show() or
 * setPopupWidth(), because it inflates the views and builds the PopupWindow. show() resets to the
 * first page, then sizes the popup and places it above the anchor, or below it when there is too
 * little room above. It also dims the activity window through the root view's overlay, and the
 * dismiss listener clears that overlay again. Each final choice goes to the listener as an int
 * code and dismisses the popup.
 */
package app.home.recommend;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.core.base.util.DisplayUtils;

@NBSInstrumented
public class HomeUninterestedPopup implements View.OnClickListener{

    /**
     * firstLayout is the main page and secondLayout is the report-reason page; toggleLayout and
     * show switch which one is visible.
     */
    public View firstLayout, secondLayout;
    public View uninterestedView, reportView, backView, exaggerateView, shamView, badView;
    /**
     * Stays null until create() has run.
     */
    public PopupWindow popup;
    /**
     * May be null; a choice still dismisses the popup, it is just not reported.
     */
    public HomeDialogListener listener;
    public View contentView;
    public View containerView;
    /**
     * Needs create() first, and show() later replaces this width in adjustLayout.
     */
    public void setPopupWidth(int width) {
        popup.setWidth(width);
    }
    public void create(Context context) {
        // initViews must run before initPopup because initPopup hands contentView to the
        // PopupWindow.
        initViews(context);
        initPopup(context);
    }

    private void initPopup(Context context) {
        popup = new PopupWindow(context);
        popup.setContentView(contentView);
        // Fully transparent, so only the inflated layout's own background is visible.
        popup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        // Starting size is the screen width minus 30dp by a fixed 161dp. The height is never
        // changed later, and adjustLayout and computeLocation compare against it to choose above
        // or below.
        int width = DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 30f);
        int height = DisplayUtils.dp2px(context, 161f);
        popup.setWidth(width);
        popup.setHeight(height);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Only has an effect when the context is an Activity, matching dimBackground.
                clearDimBackground(context);
            }
        });
    }

    private void initViews(Context context) {
        // Inflated with no parent, so the popup alone owns this view tree.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_home_dialog_uninterested,null);
        containerView = contentView.findViewById(R.id.rl_container);
        firstLayout = contentView.findViewById(R.id.ll_layout1);
        secondLayout = contentView.findViewById(R.id.ll_layout2);
        uninterestedView = contentView.findViewById(R.id.rl_uninterested);
        reportView = contentView.findViewById(R.id.rl_report);
        backView = contentView.findViewById(R.id.tv_back);
        exaggerateView = contentView.findViewById(R.id.tv_title_exaggerate);
        shamView = contentView.findViewById(R.id.tv_content_sham);
        badView = contentView.findViewById(R.id.tv_content_bad);
        uninterestedView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        backView.setOnClickListener(this);
        exaggerateView.setOnClickListener(this);
        shamView.setOnClickListener(this);
        badView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The enter and exit instrumentation calls bracket every branch, so nothing here may
        // return early between them.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == reportView) {
            toggleLayout(true);
        } else if (v == backView) {
            toggleLayout(false);
        } else if (v == uninterestedView) {
            if (listener != null) {
                listener.onOptionSelected(1);
            }
            popup.dismiss();
        } else if (v == exaggerateView) {  // 标题夸张
            if (listener != null) {
                listener.onOptionSelected(1+100);
            }
            popup.dismiss();
        } else if (v == shamView) {
            if (listener != null) {
                listener.onOptionSelected(2+100);
            }
            popup.dismiss();
        } else if (v == badView) {  // 内容质量差
            if (listener != null) {
                listener.onOptionSelected(3+100);
            }
            popup.dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 在anchor的上方或下方显示
     */
    public void show(View anchor) {
        // The popup reopens on the first page even if it was last closed on the report page.
        if (firstLayout != null) {
            firstLayout.setVisibility(View.VISIBLE);
        }
        if (secondLayout != null) {
            secondLayout.setVisibility(View.GONE);
        }
        int[] location = new int[2];
        // The position is in window coordinates, and the measured sizes are only meaningful once
        // the anchor has been laid out.
        anchor.getLocationInWindow(location);
        int anchorWidth = anchor.getMeasuredWidth();
        int anchorHeight = anchor.getMeasuredHeight();
        // Must run before computeLocation, which reads the popup width that adjustLayout sets.
        adjustLayout(anchor.getContext(), anchorWidth, location);
        int[] loc = computeLocation(anchor.getContext(), anchorWidth, anchorHeight, location);
        popup.showAtLocation(anchor, Gravity.START | Gravity.TOP, loc[0], loc[1]);
        // An alpha of 0.3 becomes (int)(255 × 0.3) = 76 on a black overlay.
        dimBackground(0.3f, anchor.getContext());
    }

    private void adjustLayout(Context context, int anchorWidth, int[] location) {
        int paddingRight =(int) context.getResources().getDimension(R.dimen.home_item_margin_right);
        // The width runs from the window's left edge to the anchor's right edge, minus two
        // margins. For example, an anchor at x=0 and 1080px wide with a 30px margin gives 1080 -
        // 60 = 1020.
        int width = location[0] + anchorWidth - paddingRight*2;
        popup.setWidth(width);
        int padding = DisplayUtils.dp2px(containerView.getContext(), 10f);
        int resId;
        // When the anchor's top is closer to the window top than the popup is tall, the popup goes
        // below. It then uses the upward background and a 10dp top padding; otherwise it uses the
        // normal background and bottom padding.
        if (location[1] < popup.getHeight()) {
            resId = R.drawable.bg_home_dialog_interest_up;
            containerView.setPadding(0, padding, 0, 0);
        } else {
            containerView.setPadding(0, 0, 0, padding);
            resId = R.drawable.bg_home_dialog_interest;
        }
        containerView.setBackgroundResource(resId);
    }

    private int[] computeLocation(Context context, int anchorWidth, int anchorHeight, int[] location) {
        int[] outLocation = new int[2];
        int paddingRight = (int) context.getResources().getDimension(R.dimen.home_item_margin_right);
        // Puts the popup's right edge one margin left of the anchor's right edge. With the numbers
        // above, 0 - 1020 + 1080 - 30 = 30.
        int curLoc = location[0] - popup.getWidth() + anchorWidth - paddingRight;
        outLocation[0] = curLoc;
        curLoc = location[1] - popup.getHeight();
        // Same test as adjustLayout, so the background direction matches the placement. For
        // example, with top 300 and height 483, y = 300 - 483 + anchorHeight + 483 = 300 +
        // anchorHeight, just under the anchor; with top 800, y = 800 - 483 = 317.
        if (location[1] < popup.getHeight()) {
            curLoc += anchorHeight + popup.getHeight();
        }
        outLocation[1] = curLoc;
        return outLocation;
    }
    @TargetApi(18)
    public void dimBackground(float alpha, Context mContext) {
        if (!(mContext instanceof Activity)) {
            return;
        }
        ViewGroup rootView = (ViewGroup) ((Activity) mContext).getWindow().getDecorView().getRootView();
        ColorDrawable dim = new ColorDrawable(Color.BLACK);
        dim.setBounds(0, 0, rootView.getWidth(), rootView.getHeight());
        dim.setAlpha((int) (255f * alpha));
        rootView.getOverlay().add(dim);
    }
    @TargetApi(18)
    public void clearDimBackground(Context mContext) {
        if (!(mContext instanceof Activity)) {
            return;
        }
        ViewGroup rootView = (ViewGroup) ((Activity) mContext).getWindow().getDecorView().getRootView();
        // ViewOverlay.clear removes every drawable on the root overlay, not only the one
        // dimBackground added.
        rootView.getOverlay().clear();
    }
    /**
     * true shows the reason page and false returns to the main page.
     */
    private void toggleLayout(boolean show) {
        if (show) {
            firstLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.VISIBLE);
        } else {
            firstLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.GONE);
        }
    }

    public void setListener(HomeDialogListener listener) {
        this.listener = listener;
    }

    public interface HomeDialogListener {
        /**
         * which is 1 for uninterested, or 101 to 103 for the report reasons, as sent by onClick.
         */
        void onOptionSelected(int which);
    }
}
