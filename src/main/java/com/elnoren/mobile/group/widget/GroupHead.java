package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Round head image of a group: either the members' photos (setPhotoList) or the group's own
 * logo (setUrl), keeping the image set before as placeholder and error image.
 */
public class GroupHead extends GroupCircleHead {

    public GroupHead(Context context) {
        super(context);
    }

    public GroupHead(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the logo at url cropped to a circle; an empty url leaves the current image.
     */
    public void setUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        RequestOptions options = RequestOptions.circleCropTransform();
        if (placeholderRes != 0) {
            options = options.placeholder(placeholderRes).error(placeholderRes);
        }
        Glide.with(getContext()).load(url).apply(options).into(this);
    }
}
