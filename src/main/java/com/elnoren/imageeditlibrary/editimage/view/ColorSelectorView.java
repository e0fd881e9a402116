/*
 * Shows a horizontal strip of colour swatches and a background toggle image, and reports choices
 * through OnColorSelectCallback. The view and its ColorAdapter share the same colors list, so
 * selection flags set by setSelectedColor or by tapping a swatch are seen by both and redrawn with
 * notifyDataSetChanged. Tapping a swatch makes it the only selected item and reports its colour;
 * tapping the background image flips the selected flag, swaps its image and reports the new state.
 * setOnColorSelectCallback must be called before either event reaches a listener, because it is
 * what hands the adapter its callback.
 */
package com.elnoren.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.imageeditlibrary.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.core.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ColorSelectorView extends RelativeLayout implements View.OnClickListener {
    public RecyclerView recyclerView;
    public ColorAdapter adapter;
    public ImageView bgImage;
    /**
     * Background toggle state, separate from swatch selection; taps on bgImage and
     * setSelectedColor change it.
     */
    public boolean selected;
    public List<ColorItem> colors = new ArrayList<>();

    public OnColorSelectCallback callback;

    public ColorSelectorView(Context context) {
        this(context, null);
    }

    public ColorSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The palette is filled before initView builds the adapter around the same list.
        initColors();
        initView();
    }


    private void initColors() {
        // Eight fixed entries read from colour resources; red is the only one created as selected,
        // so it stays highlighted until something else is picked.
        colors.add(ColorItem.create(getResources().getColor(R.color.image_edit_white)));
        colors.add(ColorItem.create(getResources().getColor(R.color.image_edit_black)));
        colors.add(ColorItem.create(getResources().getColor(R.color.image_edit_red), true));
        colors.add(ColorItem.create(getResources().getColor(R.color.image_edit_yellow)));
        colors.add(ColorItem.create(getResources().getColor(R.color.image_edit_green)));
        colors.add(ColorItem.create(getResources().getColor(R.color.image_edit_blue)));
        colors.add(ColorItem.create(getResources().getColor(R.color.image_edit_magenta)));
        colors.add(ColorItem.create(getResources().getColor(R.color.image_edit_materialcolorpicker__dribble)));
    }

    private void initView() {
        // Inflates the layout into this view itself, so rv_color and iv_bg are found among its own
        // children.
        inflate(getContext(), R.layout.image_edit_view_add_text_color, this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_color);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new ColorAdapter(colors);
        recyclerView.setAdapter(adapter);

        bgImage = (ImageView) findViewById(R.id.iv_bg);
        bgImage.setOnClickListener(this);
    }


    /**
     * Only taps on bgImage are handled; the instrumentation enter and exit calls bracket the
     * handler.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view == bgImage) {
            toggleSelected();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * If a callback is set, it gets the flag's new value after the image has been swapped.
     */
    private void toggleSelected() {
        selected = !selected;
        bgImage.setImageResource(selected ? R.drawable.image_edit_icon_add_text_bg_selected : R.drawable.image_edit_icon_add_text_bg);
        if (callback != null) callback.onToggled(selected);
    }

    /**
     * Also forwards the callback to the adapter; until this is called, swatch taps still move the
     * highlight but report nothing.
     */
    public void setOnColorSelectCallback(OnColorSelectCallback callback) {
        this.callback = callback;
        adapter.setCallback(callback);
    }

    /**
     * Sets the background toggle directly and marks every swatch whose colour equals
     * selectedColor, so a colour not in the palette clears all highlights; neither callback is
     * called.
     */
    public void setSelectedColor(int selectedColor, boolean selected) {
        this.selected = selected;
        bgImage.setImageResource(selected ? R.drawable.image_edit_icon_add_text_bg_selected : R.drawable.image_edit_icon_add_text_bg);

        for (ColorItem colorItem : colors) {
            colorItem.selected = colorItem.color == selectedColor;
        }

        adapter.notifyDataSetChanged();
    }

    public static class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<ColorItem> colors;

        public ColorAdapter(List<ColorItem> colors) {
            this.colors = colors;
        }

        public OnColorSelectCallback callback;


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_edit_item_add_text_color, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ColorItem colorItem = colors.get(position);

            if (holder instanceof ColorViewHolder) {
                bindColor((ColorViewHolder) holder, colorItem);
            }
        }

        @Override
        public int getItemCount() {
            return colors == null ? 0 : colors.size();
        }

        /**
         * Each bind builds a new swatch drawable and replaces the click listener, so the lambda
         * always refers to the item now at this position.
         */
        private void bindColor(ColorViewHolder holder, final ColorItem colorItem) {
            int color = colorItem.color;
            View colorView = holder.colorView;
            GradientDrawable drawable = createSwatchDrawable(colorView.getContext(), color);
            colorView.setBackground(drawable);
            // Resource 0 removes the highlight from unselected swatches, which matters because
            // recycled holders may still carry it.
            holder.colorContainer.setBackgroundResource(colorItem.selected ? R.drawable.image_edit_shape_range_bg : 0);
            holder.colorContainer.setOnClickListener(v -> {
                diselect(colorItem);
                if (callback != null) callback.onColorPicked(colorItem.color);
            });
        }

        /**
         * Only items with type 0 are touched; the shown code never sets type, so every item
         * qualifies and the picked one ends up the only selected, then the whole list is redrawn.
         */
        private void diselect(ColorItem pickedItem) {
            for (ColorItem item : colors) {
                if (item.type == 0) {
                    item.selected = item == pickedItem;
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Fills with the swatch colour and adds a 1 dp white stroke and 3 dp rounded corners,
         * converted to pixels for the given context.
         */
        private GradientDrawable createSwatchDrawable(Context context, @ColorInt int color) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(color);
            shape.setStroke(DisplayUtils.dp2px(context, 1.0F), Color.parseColor("#FFFFFFFF"));
            shape.setCornerRadius(DisplayUtils.dp2px(context, 3.0F));
            return shape;
        }


        public void setCallback(OnColorSelectCallback callback) {
            this.callback = callback;
        }
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        public View colorView;

        public View colorContainer;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            colorContainer = itemView.findViewById(R.id.color_container);
            colorView = itemView.findViewById(R.id.view_color);
        }
    }

    public interface OnColorSelectCallback {
        void onToggled(boolean selected);

        void onColorPicked(@ColorInt int color);
    }

    public static class ColorItem {
        @ColorInt
        public int color;
        public boolean selected;
        /**
         * Defaults to 0, the value diselect looks for when deciding which items it may unselect.
         */
        public int type;

        public ColorItem(@ColorInt int color) {
            this.color = color;
        }

        public static ColorItem create(@ColorInt int color) {
            return create(color, false);
        }

        public static ColorItem create(@ColorInt int color, boolean selected) {
            ColorItem item = new ColorItem(color);
            item.selected = selected;
            return item;
        }
    }


}
