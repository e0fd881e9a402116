package com.elnoren.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.imageeditlibrary.R;

import java.util.ArrayList;
import java.util.List;

import app.core.base.util.DisplayUtils;

/**
 * A row of colour swatches for the doodle brush. Tapping a swatch selects it and tells the
 * listener; red starts selected.
 */
public class MainColorSelectorView extends LinearLayout implements View.OnClickListener {

    public interface OnColorSelectorListener {
        void onColorSelected(int color);
    }

    public final List<View> swatches = new ArrayList<>();
    public OnColorSelectorListener listener;

    public MainColorSelectorView(Context context) {
        this(context, null);
    }

    public MainColorSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int[] colorIds = {R.color.image_edit_white, R.color.image_edit_black, R.color.image_edit_red,
                R.color.image_edit_yellow, R.color.image_edit_green, R.color.image_edit_blue,
                R.color.image_edit_magenta};
        int size = DisplayUtils.dp2px(context, 24);
        int margin = DisplayUtils.dp2px(context, 8);
        for (int colorId : colorIds) {
            int color = getResources().getColor(colorId);
            View swatch = new View(context);
            swatch.setTag(color);
            swatch.setBackground(createSwatch(color, false));
            swatch.setOnClickListener(this);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            addView(swatch, params);
            swatches.add(swatch);
        }
        select(getResources().getColor(R.color.image_edit_red));
    }

    private GradientDrawable createSwatch(int color, boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setStroke(DisplayUtils.dp2px(getContext(), selected ? 3 : 1), selected ? Color.WHITE : Color.GRAY);
        return drawable;
    }

    private void select(int color) {
        for (View swatch : swatches) {
            int swatchColor = (Integer) swatch.getTag();
            swatch.setBackground(createSwatch(swatchColor, swatchColor == color));
        }
    }

    public void setOnColorSelector(OnColorSelectorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int color = (Integer) v.getTag();
        select(color);
        if (listener != null) {
            listener.onColorSelected(color);
        }
    }
}
