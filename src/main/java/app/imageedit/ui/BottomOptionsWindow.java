/*
 * Builds a full-screen popup that lists options under an optional title with a cancel control, and
 * reports row picks, icon taps and cancels to listeners. populate creates the PopupWindow,
 * inflates the layout and attaches an OptionAdapter over the shared items list. The show,
 * isShowing and selectPosition methods all need it to have run first. The showOptions variants
 * only turn strings into BottomItem rows and call populate; making the popup visible takes a
 * separate call to showAtBottom or showAtLocation. The selected array holds row highlight state
 * and is read each time a row binds.
 */
package app.imageedit.ui;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.editimage.view.BottomItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.insets.WindowInsetsOwner;

public class BottomOptionsWindow {
    /**
     * Null until populate runs; isShowing and both show methods dereference it without a check.
     */
    public PopupWindow popupWindow;
    public SwipeRecyclerView optionList;
    /**
     * The adapter is built over this very list, so clearing and refilling it changes what the
     * adapter shows.
     */
    public List<BottomItem> items = new ArrayList<>();
    public OptionAdapter adapter;
    public TextView titleView;
    /**
     * Gets both cancel events and option picks, despite its field name.
     */
    public OptionSelectListener cancelListener;
    public View titleLayout;
    public OptionActionListener itemListener;
    /**
     * When true, tapping a row records it as the only selected position before the listener is
     * told.
     */
    public boolean singleSelect = false;
    /**
     * Maps row position to highlighted; once it holds any entry, every bound row is coloured
     * either blue (selected) or black.
     */
    public SparseBooleanArray selected = new SparseBooleanArray();
    /**
     * When true, tapping a row closes the popup before the listener runs.
     */
    public boolean dismissOnPick = true;

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
        // Refreshes rows on each show so changes to items or selection made while hidden become
        // visible.
        adapter.notifyDataSetChanged();
    }

    public void showAtBottom(View root) {
        popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        adapter.notifyDataSetChanged();
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText, leftIcon, rightIcon;


        public OptionViewHolder(View itemView) {
            super(itemView);
            titleText = ((TextView) itemView.findViewById(R.id.tv_title));
            leftIcon = (TextView) itemView.findViewById(R.id.tv_left);
            rightIcon = (TextView) itemView.findViewById(R.id.tv_right);
        }

    }

    /**
     * Replaces the items with options, inflates a new popup, and wires the title, the cancel
     * handlers and the list. Calling it again builds a fresh PopupWindow and adapter without
     * dismissing an earlier window.
     */
    public void populate(final Context context, List<BottomItem> options, String title, boolean single) {
        singleSelect = single;
        items.clear();
        items.addAll(options);
        View rootView = LayoutInflater.from(context).inflate(R.layout.image_edit_bottom_options_window_view, null);
        View menu = rootView.findViewById(R.id.menu);
        // Matches the parent in both dimensions and takes focus, so it covers the screen and
        // receives key events.
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // Only above API level Q, and only for a context that is both a WindowInsetsOwner and a
        // LifecycleOwner, does the menu track the bottom inset.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (context instanceof WindowInsetsOwner && context instanceof LifecycleOwner) {
                // Captured once so each inset update adds to the layout's own padding instead of
                // stacking on the previous inset.
                final int paddingBottom = menu.getPaddingBottom();
                final Observer<WindowInsetsOwner.Insets> observer = new Observer<WindowInsetsOwner.Insets>() {
                    @Override
                    public void onChanged(@Nullable WindowInsetsOwner.Insets insets) {
                        // Example: a layout bottom padding of 16 and an inset bottom of 48 give a
                        // padding of 64, which drops back to 16 when the inset becomes 0.
                        menu.setPadding(menu.getPaddingLeft(), menu.getPaddingTop(), menu.getPaddingRight(), paddingBottom + insets.bounds.bottom);
                    }
                };
                ((WindowInsetsOwner) context).getInsets().observe((LifecycleOwner) context, observer);
                // Removes the observer on dismiss so the activity's insets no longer update a
                // closed popup; this listener exists only in this branch.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        ((WindowInsetsOwner) context).getInsets().removeObserver(observer);
                    }
                });
                // Lets the window extend past the screen edges so it can reach under the system
                // bars that the padding compensates for.
                popupWindow.setClippingEnabled(false);
            }
        }
        optionList = (SwipeRecyclerView) rootView.findViewById(R.id.rv_options);
        titleLayout = rootView.findViewById(R.id.ll_title);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        // A null or empty title hides the whole title row.
        if (TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // A tap on the rlpop view acts exactly like the cancel button: it dismisses and reports a
        // cancel.
        rootView.findViewById(R.id.rlpop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        optionList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new OptionAdapter(context, items);
        optionList.setAdapter(adapter);
    }

    /**
     * Unlike the show methods, this is a no-op when populate has not yet run or the popup is
     * hidden.
     */
    public void dismiss2() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Builds the rows without a title in multi-select mode; it does not display the popup.
     */
    public void showOptions(Context context, List<String> options) {
        showOptionsFull(context, options, null, false);
    }

    public void showOptionsWithFlag(Context context, List<String> options, boolean isSingleSelect) {
        showOptionsFull(context, options, null, isSingleSelect);
    }


    public void showOptionsWithTitle(Context context, List<String> options, String title) {
        showOptionsFull(context, options, title, false);
    }

    /**
     * A null options list does nothing, leaving any earlier popup and items as they were.
     */
    public void showOptionsFull(Context context, List<String> options, String title, boolean single) {
        if (options != null) {
            List<BottomItem> data = new ArrayList<>();
            for (String s : options) {
                BottomItem item = new BottomItem();
                item.setTitle(s);
                data.add(item);
            }
            populate(context, data, title, single);
        }
    }

    /**
     * Has no effect before populate, since the window does not exist yet.
     */
    public void setBackgroundResource(Context context, int drawable) {
        if (popupWindow != null) {
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(drawable));
        }
    }


    /**
     * A null list is ignored; the adapter is refreshed only once populate has created it.
     */
    public void updateItems(List<BottomItem> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Highlights exactly one row. Example: after selectPosition(2), row 2 turns blue and all other
     * rows turn black, overriding their own text colours.
     */
    public void selectPosition(int position) {
        selected.clear();
        selected.put(position, true);
        adapter.notifyDataSetChanged();
    }

    public void setItemListener(OptionActionListener listener) {
        this.itemListener = listener;
    }

    public void setCancelListener(OptionSelectListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setDismissOnPick(boolean dismissOnPick) {
        this.dismissOnPick = dismissOnPick;
    }

    public boolean isDismissOnPick() {
        return dismissOnPick;
    }

    /**
     * Its options list and the outer items list are the same object, so getItemCount and
     * onBindViewHolder read the same rows.
     */
    public final class OptionAdapter extends RecyclerView.Adapter {
        public List<BottomItem> options;
        public Context context;

        public OptionAdapter(Context context, List<BottomItem> options) {
            this.options = options;
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.image_edit_option_window_item_view, null);
            return new OptionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            //绑定你的viewholder
            final BottomItem item = items.get(position);
            if (holder instanceof OptionViewHolder) {
                OptionViewHolder vh = (OptionViewHolder) holder;
                //绑定文字
                if(item.getTextColor()!=-1){
                    vh.titleText.setTextColor(item.getTextColor());
                }else{
                    vh.titleText.setTextColor(ContextCompat.getColor(context, R.color.image_edit_black));
                }

                vh.titleText.setText(item.getTitle());

                // An icon value of -1 hides that side's icon; any other value is treated as a
                // drawable resource.
                if (item.getLeft() != -1) {
                    vh.leftIcon.setCompoundDrawablesWithIntrinsicBounds(item.getLeft(), 0, 0, 0);
                    vh.leftIcon.setVisibility(View.VISIBLE);
                } else {
                    vh.leftIcon.setVisibility(View.GONE);
                }
                if (item.getRight() != -1) {
                    vh.rightIcon.setCompoundDrawablesWithIntrinsicBounds(item.getRight(), 0, 0, 0);
                    vh.rightIcon.setVisibility(View.VISIBLE);
                } else {
                    vh.rightIcon.setVisibility(View.GONE);
                }
                // This runs after the custom colour was applied, so a non-empty selection
                // overrides it for every row.
                if (selected.size() > 0) {
                    if (selected.get(position)) {
                        vh.titleText.setTextColor(ContextCompat.getColor(context, R.color.image_edit_elnoren_blue));
                    } else {
                        vh.titleText.setTextColor(ContextCompat.getColor(context, R.color.image_edit_black));
                    }
                }

                // Icon taps report the row's title and the icon value but neither dismiss the
                // popup nor change the selection.
                vh.leftIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (itemListener != null) {
                            itemListener.onLeftAction(item.getTitle(), item.getLeft());
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                vh.rightIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (itemListener != null) {
                            itemListener.onRightAction(item.getTitle(), item.getRight());
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                //点击事件
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Dismissal happens first, so the listener runs after the popup has
                        // closed.
                        if (dismissOnPick) {
                            popupWindow.dismiss();
                        }
                        // Without a cancel listener, a tap changes neither the selection nor the
                        // callback, though it still dismisses when dismissOnPick is set.
                        if (cancelListener != null) {
                            if (singleSelect) {
                                // The selection is recorded without a refresh; the highlight
                                // appears the next time rows are bound.
                                selected.clear();
                                selected.put(position, true);
                            }
                            cancelListener.onOptionSelected(item.getTitle());
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return options.size();
        }


    }

    /**
     * onOptionSelected receives the row title, so rows that share a title cannot be told apart.
     */
    public interface OptionSelectListener {
        void onOptionSelected(String option);

        void onCancel();
    }

    public interface OptionActionListener {
        void onLeftAction(String option, int leftIcon);

        void onRightAction(String option, int rightIcon);
    }


}
