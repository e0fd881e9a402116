package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.elnoren.mobile.R;

/**
 * The pin drawn over the map's centre: the place that will be sent is the point under it.
 */
public class LocationMapView extends AppCompatImageView {

    public LocationMapView(Context context) {
        this(context, null);
    }

    public LocationMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.icon_sel_location);
    }
}
