/*
 * Full-screen tab filter popup placed at the top of the anchor's window, with five rows (all,
 * notice, letter, approval, unread) that report the pick through TabMenuListener. Each show call
 * inflates a fresh layout and builds a new PopupWindow, makes only the current tab's indicator
 * image visible, registers the window with PopupManager and sets showing. A row tap first calls
 * its selection callback and then dismiss. Both dismiss and the window's own dismiss listener
 * clear showing, and the flag decides which of the two reports onDismiss, so each close is
 * reported once.
 */
package notice.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.swipeback.PopupManager;

public class NoticeTitlePopup {
    public final Context context;
    public final View anchor;
    /**
     * Replaced on every show call and kept after closing, so dismiss() still finds a non-null
     * window once show has run.
     */
    public PopupWindow popupWindow;

    /**
     * Tab codes that show accepts; a value outside 0 to 4 changes no indicator, so each keeps its
     * layout visibility.
     */
    public static final int TAB_ALL = 0;
    public static final int TAB_NOTICE = 1;
    public static final int TAB_LETTER = 2;
    public static final int TAB_APPROVAL = 3;
    public static final int TAB_UNREAD = 4;

    /**
     * Tracks show and dismiss, including a dismissal by an outside touch or back press.
     */
    public boolean showing = false;

    public interface TabMenuListener {
        void onAllSelected();
        void onNoticeSelected();
        void onLetterSelected();
        void onApprovalSelected();
        void onUnreadSelected();
        void onDismiss();
    }

    public TabMenuListener listener;

    public NoticeTitlePopup(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
    }

    /**
     * Returns the tracked flag rather than asking the window, so the result is false before the
     * first show.
     */
    public boolean isShowing() {
        return showing;
    }

    public void show(final int currentTab) {
        // A new view is inflated on each call, so the listeners and indicator state are rebuilt
        // from currentTab every time.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_notice_title_pop, null);
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout tvAll = contentView.findViewById(R.id.tvAll);
        RelativeLayout tvNotice = contentView.findViewById(R.id.tvNotice);
        RelativeLayout tvLetter = contentView.findViewById(R.id.tvLetter);
        RelativeLayout tvApproval = contentView.findViewById(R.id.tvApproval);
        RelativeLayout tvUnread = contentView.findViewById(R.id.tvUnread);

        // The selection is reported before dismiss, so a listener gets onAllSelected and then
        // onDismiss; the other rows keep the same order.
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onAllSelected();
                }
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        tvNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onNoticeSelected();
                }
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        tvLetter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onLetterSelected();
                }
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        tvApproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onApprovalSelected();
                }
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        tvUnread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onUnreadSelected();
                }
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The root fills the screen, so a tap outside the rows lands here and only closes the
        // popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        ImageView ivAll = contentView.findViewById(R.id.iv_All);
        ImageView ivNotice = contentView.findViewById(R.id.iv_Notice);
        ImageView ivLetter = contentView.findViewById(R.id.iv_Letter);
        ImageView ivApproval = contentView.findViewById(R.id.iv_Approval);
        ImageView ivUnread = contentView.findViewById(R.id.iv_Unread);

        // For a known tab exactly one indicator is VISIBLE; the others are INVISIBLE rather than
        // GONE, so they still take up their space in the rows.
        if (currentTab == TAB_ALL) {
            ivAll.setVisibility(View.VISIBLE);
            ivNotice.setVisibility(View.INVISIBLE);
            ivLetter.setVisibility(View.INVISIBLE);
            ivApproval.setVisibility(View.INVISIBLE);
            ivUnread.setVisibility(View.INVISIBLE);
        } else if (currentTab == TAB_NOTICE) {
            ivAll.setVisibility(View.INVISIBLE);
            ivNotice.setVisibility(View.VISIBLE);
            ivLetter.setVisibility(View.INVISIBLE);
            ivApproval.setVisibility(View.INVISIBLE);
            ivUnread.setVisibility(View.INVISIBLE);
        } else if (currentTab == TAB_LETTER) {
            ivAll.setVisibility(View.INVISIBLE);
            ivNotice.setVisibility(View.INVISIBLE);
            ivLetter.setVisibility(View.VISIBLE);
            ivApproval.setVisibility(View.INVISIBLE);
            ivUnread.setVisibility(View.INVISIBLE);
        } else if (currentTab == TAB_APPROVAL) {
            ivAll.setVisibility(View.INVISIBLE);
            ivNotice.setVisibility(View.INVISIBLE);
            ivLetter.setVisibility(View.INVISIBLE);
            ivApproval.setVisibility(View.VISIBLE);
            ivUnread.setVisibility(View.INVISIBLE);
        } else if (currentTab == TAB_UNREAD) {
            ivAll.setVisibility(View.INVISIBLE);
            ivNotice.setVisibility(View.INVISIBLE);
            ivLetter.setVisibility(View.INVISIBLE);
            ivApproval.setVisibility(View.INVISIBLE);
            ivUnread.setVisibility(View.VISIBLE);
        }

        popupWindow.setOutsideTouchable(true);
        // This fires on every close, including the one started by dismiss(). That method clears
        // showing first, so this branch reports only closes that dismiss() did not start.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (showing) {
                    showing = false;
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }
            }
        });
        // The background drawable, with focusable and outside-touchable set, lets an outside tap
        // or the back key close the window.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        // The anchor supplies only the window token; TOP with CENTER_HORIZONTAL and offsets 0,0
        // puts the match-parent window at the top of that window.
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        PopupManager.getInstance().addPopup(popupWindow);
        showing = true;
    }

    /**
     * showing is cleared before popupWindow.dismiss() so the dismiss listener stays silent, and
     * this method then reports onDismiss itself. Before the first show popupWindow is null, and
     * nothing happens.
     */
    public void dismiss() {
        if (popupWindow != null) {
            showing = false;
            popupWindow.dismiss();
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    public void setListener(TabMenuListener listener) {
        this.listener = listener;
    }
}
