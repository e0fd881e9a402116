/*
 * Shows a horizontal, scrollable row of color swatches for picking a watermark color. The
 * constructor builds the RecyclerView first and then loads a fixed palette of eleven colors into
 * its adapter. A tap marks that swatch as the only selected one, redraws the whole list, then
 * tells the listener. setSelectedColor marks a swatch the same way from a color string, but it
 * does not notify the listener.
 */
package com.elnoren.imageeditlibrary.watermark.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkColor;

import java.util.ArrayList;
import java.util.List;

public class WatermarkColorView extends LinearLayout {

    public RecyclerView recyclerView;
    /**
     * This is the palette handed to the adapter. setColors copies the entries, so changes to this
     * list later don't reach the adapter without another setColors call.
     */
    public List<WatermarkColor> colors = new ArrayList<>();
    public ColorAdapter adapter;

    public WatermarkColorView(Context context) {
        this(context, null);
    }

    public WatermarkColorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkColorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);
        // This must run before addDefaultColors, because that method uses the adapter created
        // here.
        initRecyclerView();
        addDefaultColors();
    }

    private void initRecyclerView() {
        recyclerView = new RecyclerView(getContext());
        addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new ColorAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * The palette is cleared first, so calling this again replaces the colors instead of adding
     * duplicates.
     */
    private void addDefaultColors() {
        colors.clear();
        colors.add(new WatermarkColor("#333333"));
        colors.add(new WatermarkColor("#666666"));
        colors.add(new WatermarkColor("#999999"));
        colors.add(new WatermarkColor("#FFFFFF"));

        colors.add(new WatermarkColor("#F34A50"));
        colors.add(new WatermarkColor("#EC9B4F"));
        colors.add(new WatermarkColor("#FFF7A2"));
        colors.add(new WatermarkColor("#69BD66"));
        colors.add(new WatermarkColor("#3A8BFF"));
        colors.add(new WatermarkColor("#5F65FF"));
        colors.add(new WatermarkColor("#DC4AF3"));
        adapter.setColors(colors);
    }

    public void setOnItemClickListener(OnColorSelectListener listener) {
        adapter.setOnColorSelectListener(listener);
    }

    /**
     * The match uses case-sensitive equals, so "#ffffff" does not select "#FFFFFF". A string that
     * matches nothing leaves every swatch unselected.
     */
    public void setSelectedColor(String color) {
        adapter.selectColor(color);
    }

    public interface OnColorSelectListener {
        void onColorSelected(WatermarkColor color);
    }

    /**
     * The adapter keeps its own list of colors. Each entry's selected flag, not a stored position,
     * decides which swatch draws as selected.
     */
    public static class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

        public List<WatermarkColor> colors = new ArrayList<>();
        public OnColorSelectListener listener;

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_edit_watermark_item_color, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            // Each bind captures this item's color in a new click listener, replacing the one a
            // recycled holder had before.
            WatermarkColor color = colors.get(position);
            holder.bind(color);
            holder.itemView.setOnClickListener(v -> {
                // The selection is updated before the listener runs, so the listener sees the new
                // selected state in the adapter.
                selectItem(color);
                if (listener != null) {
                    listener.onColorSelected(color);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The list is created at construction and setColors never assigns it, so the null
            // branch only matters if the public field is assigned null.
            return colors == null ? 0 : colors.size();
        }

        /**
         * The entries are copied into the adapter's own list; a null list leaves it empty.
         */
        public void setColors(List<WatermarkColor> list) {
            this.colors.clear();
            if (list != null) {
                this.colors.addAll(list);
            }
            notifyDataSetChanged();
        }

        public void setOnColorSelectListener(OnColorSelectListener listener) {
            this.listener = listener;
        }

        public void selectColor(String color) {
            for (WatermarkColor c : colors) {
                // Every entry is set, so any earlier selection is cleared. If the same color
                // string appears more than once, all of those entries become selected.
                c.setSelected(c.getColor().equals(color) ? true : false);
            }
            notifyDataSetChanged();
        }

        public void selectItem(WatermarkColor color) {
            for (WatermarkColor c : colors) {
                // Entries are compared by color string, not by identity, so a tapped color equal
                // to another entry selects both.
                c.setSelected(c.getColor().equals(color.getColor()) ? true : false);
            }
            notifyDataSetChanged();
        }

        /**
         * Holds the CircleView from the item layout and copies a color's selected flag and value
         * into it.
         */
        public static class ColorViewHolder extends RecyclerView.ViewHolder {

            public CircleView circleView;

            public ColorViewHolder(@NonNull View itemView) {
                super(itemView);
                circleView = itemView.findViewById(R.id.view_circle);
            }

            public void bind(WatermarkColor color) {
                circleView.setSelected(color.isSelected());
                circleView.setColor(color.getColor());
            }
        }
    }
}
