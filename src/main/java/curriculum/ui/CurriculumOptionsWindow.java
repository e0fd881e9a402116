/*
 * Shows a full-screen popup that lists options in a RecyclerView under an optional title.
 * initPopup, called directly or through setItemTitles, must run before showAtBottom,
 * showAtLocation or isShowing, because those use popupWindow and adapter directly. Tapping a row
 * reports its title to the listener and dismisses first when dismissOnSelect is set. The close
 * icon and the root background both dismiss and report onCancel. The window and its adapter share
 * one items list, so updateItems shows through a simple notifyDataSetChanged.
 */
package curriculum.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.view.BottomItem;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base2.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class CurriculumOptionsWindow {

    public CurriculumOptionsWindow.OptionAdapter adapter;
    public SwipeRecyclerView optionList;
    public View titleLayout;
    public TextView titleView;
    public PopupWindow popupWindow;
    /**
     * This same list instance is passed to the adapter and is never replaced, only cleared and
     * refilled.
     */
    public List<BottomItem> items = new ArrayList<>();

    public boolean dismissOnSelect = true ;

    public void showAtBottom(View v) {
        popupWindow.showAtLocation(v
                , Gravity.BOTTOM, 0, 0);
        // The adapter is notified after showing, so rows reflect any item changes made while the
        // popup was hidden.
        adapter.notifyDataSetChanged() ;
    }

    public void initPopup(Context context, List<BottomItem> items, String title) {
        // Clearing first lets a repeated call replace the options rather than append to them; the
        // caller's list is not kept.
        this.items.clear();
        this.items.addAll(items);

        View pop = LayoutInflater.from(context)
                .inflate(R.layout.curriculum_options_window_view, null);

        View ly = pop.findViewById(R.id.menu);

        // Filling the whole window makes the root view act as a tap-to-dismiss backdrop around the
        // menu.
        popupWindow = new PopupWindow(pop
                , ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setOutsideTouchable(true);

        // A background drawable is set so the popup takes part in outside-touch and back-key
        // dismissal.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Only above API level 29 is clipping turned off, which lets the popup draw under the
        // system bars. The menu's original bottom padding is captured once, so repeated inset
        // passes add the inset to that base instead of stacking up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // keep the menu above the system bottom inset when drawing unclipped
            final int bottomPadding = ly.getPaddingBottom();
            pop.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    ly.setPadding(ly.getPaddingLeft(), ly.getPaddingTop(), ly.getPaddingRight(),
                            bottomPadding + insets.getSystemWindowInsetBottom());
                    return insets;
                }
            });
            popupWindow.setClippingEnabled(false);
        }

        optionList = (SwipeRecyclerView) pop.findViewById(R.id.rv_options);
        titleLayout = pop.findViewById(R.id.ll_title);
        titleView = (TextView) pop.findViewById(R.id.tv_title);
        // A null or blank title hides the whole title row.
        if (StringUtils2.isBlank(title)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        pop.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this) ;
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The full-screen root handles taps outside the menu exactly like the close icon does.
        pop.findViewById(R.id.rlpop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this) ;
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        optionList.setLayoutManager(linearLayoutManager);
        // The adapter receives the shared list, not a copy.
        adapter = new CurriculumOptionsWindow.OptionAdapter(context, this.items);
        optionList.setAdapter(adapter);
    }


    public void showAtLocation(View popview, int gravity, int x, int y) {
        popupWindow.showAtLocation(popview
                , gravity, x, y);
        adapter.notifyDataSetChanged() ;
    }

    /**
     * Does nothing before initPopup has created the window, or when the popup is already hidden.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setItemTitles(Context context, List<String> itemTitles, String title) {
        // A null list is ignored and no popup is built. Otherwise, each call rebuilds the entire
        // popup with items that carry titles only.
        if (itemTitles != null) {
            List<BottomItem> items = new ArrayList<>();
            for (String itemName : itemTitles) {
                BottomItem bi = new BottomItem();
                bi.setTitle(itemName);
                items.add(bi);
            }
            initPopup(context, items, title);
        }
    }

    /**
     * Replaces the background set in initPopup; it has no effect before the window exists.
     */
    public void setPopupBackground(Context context, int resId) {
        if (popupWindow != null) {
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(resId));
        }
    }

    public void updateItems(List<BottomItem> items) {
        // A null list is ignored. Items set before initPopup are overwritten when initPopup
        // refills the list.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
        }
    }


    public interface OptionSelectListener {

        void onItemSelected(String item) ;

        void onCancel() ;
    }

    public void setListener(OptionSelectListener listener) {
        this.listener = listener ;
    }

    /**
     * Shared by row taps and both cancel paths; when it is null, taps still dismiss but report
     * nothing.
     */
    public OptionSelectListener listener ;


    public final class OptionAdapter extends RecyclerView.Adapter {

        public List<BottomItem> items;
        public Context context;

        public OptionAdapter(Context context, List<BottomItem> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Reading the outer list gives the same item as this.items, since both fields refer to
            // one list.
            final BottomItem item = CurriculumOptionsWindow.this.items.get(position);
            if (holder instanceof CurriculumOptionsWindow.OptionViewHolder) {
                CurriculumOptionsWindow.OptionViewHolder h = ((CurriculumOptionsWindow.OptionViewHolder) holder);
                h.titleView.setTextColor(context.getResources().getColor(com.gartetor.R.color.color_333333));
                h.titleView.setText(item.getTitle());
                // getLeft is used as an image resource id for the row's left icon.
                h.leftIcon.setImageResource(item.getLeft());
                h.leftIcon.setVisibility(View.VISIBLE);
                // The click listener is set again on every bind and captures this position's item,
                // so a recycled holder reports its current title.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this) ;
                        if (dismissOnSelect) {
                            // When dismissOnSelect is set, the popup is dismissed before the
                            // listener hears of the selection.
                            popupWindow.dismiss();
                        }
                        if (listener != null) {
                            listener.onItemSelected(item.getTitle());
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View optionWindowItemView = LayoutInflater.from(context).inflate(R.layout.curriculum_window_item_view, null);
            return new CurriculumOptionsWindow.OptionViewHolder(optionWindowItemView);
        }
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public RoundedImageView leftIcon;

        public ImageView rightIcon;


        public OptionViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(com.elnoren.ocr.R.id.tvTitle);
            leftIcon = (RoundedImageView) itemView.findViewById(R.id.iv_left);
            rightIcon = (ImageView) itemView.findViewById(R.id.iv_right);
        }
    }

    public boolean isShowing() {
        // Requires initPopup to have run first, since popupWindow is used directly.
        return popupWindow.isShowing();
    }
}
