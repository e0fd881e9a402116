/*
 * Shows a full-screen popup whose bottom panel lists options in a five-column grid, each cell with
 * an icon and a title. setup (or showTexts/showItems, which build items and call it) must run
 * before any show, isShowing or selectPosition call, because the popup and adapter are created
 * only there. The popup and its adapter share one item list and one set of selected positions, so
 * updateItems and selectPosition only mutate that state and ask the adapter to redraw. A tap on a
 * cell reports its title to the SelectListener, while the cancel button or the backdrop reports
 * onCancel.
 */
package app.options;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.view.BottomItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.base2.util.StringUtils2;

public class OptionsPopup {

    private SwipeRecyclerView recyclerView;
    private OptionAdapter adapter;
    private PopupWindow popup;
    /**
     * Handed by reference to the adapter, so it is always cleared and refilled in place and never
     * reassigned.
     */
    private List<BottomItem> items = new ArrayList<>();
    private SelectListener selectListener;
    private MultiSelectListener multiSelectListener;
    private boolean singleChoice = false;
    /**
     * Highlighting is applied only while this holds at least one entry; when it is empty, each
     * cell keeps its item's own colour.
     */
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();

    private boolean dismissOnSelect = true;

    /**
     * Notifying after showing redraws the cells so the current selection and items are reflected.
     */
    public void showAtBottom(View rootView) {
        popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each call builds a new PopupWindow and adapter, replacing any earlier ones.
     */
    public void setup(Context context, List<BottomItem> items, String title, boolean singleChoice) {
        this.singleChoice = singleChoice;
        this.items.clear();
        this.items.addAll(items);

        View contentView = LayoutInflater.from(context).inflate(R.layout.grid_options_panel_view, null);
        final View menu = contentView.findViewById(R.id.menu);

        popup = new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);

        //适配底部虚拟按键
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            final int paddingBottom = menu.getPaddingBottom();
            contentView.setOnApplyWindowInsetsListener((v, insets) -> {
                menu.setPadding(menu.getPaddingLeft(), menu.getPaddingTop(),
                        menu.getPaddingRight(), paddingBottom + insets.getSystemWindowInsetBottom());
                return insets;
            });
            popup.setClippingEnabled(false);
        }

        recyclerView = contentView.findViewById(R.id.rv_options);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            popup.dismiss();
            if (selectListener != null) {
                selectListener.onCancel();
            }
        });

        // The full-screen root acts as a backdrop, so tapping outside the menu behaves like the
        // cancel button.
        contentView.findViewById(R.id.rlpop).setOnClickListener(v -> {
            popup.dismiss();
            if (selectListener != null) {
                selectListener.onCancel();
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        adapter = new OptionAdapter(context, this.items);
        recyclerView.setAdapter(adapter);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void showAt(View parent, int gravity, int x, int y) {
        popup.showAtLocation(parent, gravity, x, y);
        adapter.notifyDataSetChanged();
    }

    public void dismiss() {
        // Guards against a call before setup and against dismissing a popup that is already
        // hidden.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public void showTexts(Context context, List<String> texts, boolean singleChoice) {
        showTexts(context, texts, null, singleChoice);
    }

    public void showTexts(Context context, List<String> texts, String title) {
        showTexts(context, texts, title, false);
    }

    /**
     * Only prepares the popup: each string becomes an item with just its title set, and a show
     * method must still be called. A null list leaves any earlier setup untouched.
     */
    public void showTexts(Context context, List<String> texts, String title, boolean singleChoice) {
        if (texts == null) {
            return;
        }
        List<BottomItem> items = new ArrayList<>();
        for (String text : texts) {
            BottomItem item = new BottomItem();
            item.setTitle(text);
            items.add(item);
        }
        setup(context, items, title, singleChoice);
    }

    public void showItems(Context context, List<BottomItem> items) {
        // Empty or null lists are ignored, keeping any earlier setup.
        if (StringUtils2.isEmpty(items)) {
            return;
        }
        setup(context, items, "", false);
    }

    /**
     * Has an effect only after setup, replacing the blank BitmapDrawable given to the popup there.
     */
    public void setBackgroundRes(Context context, int resId) {
        if (popup != null) {
            popup.setBackgroundDrawable(context.getResources().getDrawable(resId));
        }
    }

    /**
     * A null list is ignored, but an empty list clears every cell.
     */
    public void updateItems(List<BottomItem> items) {
        if (items == null) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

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
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Reads the outer list, which is the same object the adapter was built with, so the
            // two stay consistent.
            final BottomItem item = OptionsPopup.this.items.get(position);
            if (holder instanceof OptionViewHolder) {
                OptionViewHolder viewHolder = (OptionViewHolder) holder;
                // -1 means no custom colour, so the default dark text colour is used.
                if (item.getTextColor() != -1) {
                    viewHolder.title.setTextColor(item.getTextColor());
                } else {
                    viewHolder.title.setTextColor(context.getResources().getColor(com.gartetor.R.color.color_333333));
                }
                viewHolder.title.setText(item.getTitle());

                // A recorded selection overrides the item colour: the selected cell turns blue and
                // every other cell is reset to the default, even if it has a custom colour.
                if (OptionsPopup.this.selectedPositions.size() > 0) {
                    if (OptionsPopup.this.selectedPositions.get(position)) {
                        viewHolder.title.setTextColor(context.getResources().getColor(R.color.elnoren_blue));
                    } else {
                        viewHolder.title.setTextColor(context.getResources().getColor(com.gartetor.R.color.color_333333));
                    }
                }

                viewHolder.logo.setImageResource(item.getIcon());


                // The popup is dismissed first when enabled. A single-choice selection is recorded
                // only if a SelectListener is set, and the listener receives only the title, so
                // duplicate titles can't be told apart.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dismissOnSelect) {
                            popup.dismiss();
                        }
                        if (selectListener != null) {
                            if (singleChoice) {
                                OptionsPopup.this.selectedPositions.clear();
                                OptionsPopup.this.selectedPositions.put(position, true);
                            }
                            selectListener.onSelect(item.getTitle());
                        }
                    }
                });

            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflated without a parent, so the item layout's root layout parameters are not
            // applied.
            View itemView = LayoutInflater.from(context).inflate(R.layout.option_grid_item_view, null);
            OptionViewHolder holder = new OptionViewHolder(itemView);
            return holder;
        }
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView logo;

        public OptionViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            logo = view.findViewById(com.gartetor.R.id.iv_logo);
        }
    }

    public boolean isDismissOnSelectEnabled() {
        return dismissOnSelect;
    }

    public static interface SelectListener {
        void onSelect(String title);

        void onCancel();
    }

    public static interface MultiSelectListener {
        void onSelect(String title, int id);

        void onDeselect(String title, int id);
    }

    /**
     * Works in either choice mode and leaves exactly one position marked. It must follow setup,
     * since adapter is created only there.
     */
    public void selectPosition(int position) {
        this.selectedPositions.clear();
        this.selectedPositions.put(position, true);
        this.adapter.notifyDataSetChanged();
    }

    public void setMultiSelectListener(MultiSelectListener listener) {
        this.multiSelectListener = listener;
    }

    public void setSelectListener(SelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * When false, taps report selections while the popup stays open, letting a single-choice
     * highlight move without reopening.
     */
    public void setDismissOnSelect(boolean dismissOnSelect) {
        this.dismissOnSelect = dismissOnSelect;
    }
}
