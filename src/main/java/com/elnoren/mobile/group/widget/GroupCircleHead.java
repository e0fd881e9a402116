package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * Round head image of a group or official account. setPhotoList shows the first photo of the list
 * cropped to a circle, keeping the image set before as placeholder and error image.
 */
public class GroupCircleHead extends android.support.v7.widget.AppCompatImageView {

    public int placeholderRes;

    public GroupCircleHead(Context context) {
        super(context);
    }

    public GroupCircleHead(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        placeholderRes = resId;
        super.setImageResource(resId);
    }

    public void setPhotoList(List<String> photos) {
        if (photos == null || photos.isEmpty() || photos.get(0) == null) {
            return;
        }
        RequestOptions options = RequestOptions.circleCropTransform();
        if (placeholderRes != 0) {
            options = options.placeholder(placeholderRes).error(placeholderRes);
        }
        Glide.with(getContext()).load(photos.get(0)).apply(options).into(this);
    }
}
