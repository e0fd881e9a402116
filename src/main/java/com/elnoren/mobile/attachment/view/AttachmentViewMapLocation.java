/*
 * Renders a map-location attachment (type 33) as a card with a thumbnail icon, a title that starts
 * with a tag icon, and an address. The constructors inflate the layout and look up the child
 * views. bindData then reads the attachment and status held by AttachmentView, and either fills
 * the views or calls reset when the attachment is not a usable map location. A card click passes
 * the attachment to operationCallback, and when status is 1 the close button calls
 * notifyListeners. buildLocationTitle and LocationTagSpan together draw the tag icon in place of
 * the first character of the title.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttMapLocation;
import com.makeramen.roundedimageview.RoundedImageView;

import app.core.base.util.DisplayUtils;
import app.media.image.ImageLoader2;
import app.image3.ImageUrlUtils;
import app.base2.util.StringUtils2;

public class AttachmentViewMapLocation extends AttachmentView {
    public RoundedImageView iconView;
    public TextView addressView;
    public TextView titleView;
    public ImageView closeButton;
    public ViewGroup containerView;

    /**
     * Kept so bindData can convert dp sizes for the thumbnail request.
     */
    public Context context;
    public LayoutInflater inflater;

    public AttachmentViewMapLocation(Context context) {
        super(context);
        init(context);
    }

    public AttachmentViewMapLocation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors use this. Inflating with attachToRoot true makes this view the parent of
     * the layout, so the lookups in bindViews find the children.
     */
    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        inflater.inflate(R.layout.lib_attachment_view_map_location, this, true);
        bindViews(this);
    }

    /**
     * Caches the child views by id. It must run after the inflate in init, or every lookup returns
     * null.
     */
    private void bindViews(View root) {
        iconView = ((RoundedImageView) findViewById(R.id.ivImage));
        titleView = ((TextView) findViewById(R.id.tvTitle));
        addressView = ((TextView) findViewById(R.id.tvContent));
        closeButton = ((ImageView) findViewById(R.id.iv_remove));
        containerView = ((ViewGroup) findViewById(R.id.llContainer));
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    @Override
    public void bindData() {
        // 33: map location attachment
        boolean valid = attachment != null &&
                attachment.getAttachmentType() == 33;

        // A null attachment, a missing map-location payload or a type other than 33 each clear the
        // view through reset and skip binding.
        if (attachment == null || attachment.getAtt_map_location() == null || !valid) {
            reset();
            return;
        }
        AttMapLocation mapLocation = attachment.getAtt_map_location();
        if (mapLocation == null) {
            return;
        }
        // The thumbnail is requested at 50dp on both sides, converted to pixels for this context,
        // so the icon URL matches the square icon slot.
        String iconUrl = ImageUrlUtils.buildThumbnailUrl(mapLocation.getIconUrl(), DisplayUtils.dp2px(context, 50.0F), DisplayUtils.dp2px(context, 50.0F), 1);
        ImageLoader2.load(getContext(), iconUrl, iconView, R.drawable.lib_attachment_icon_resource_default);
        String title = mapLocation.getName();
        titleView.setText(buildLocationTitle(title));
        addressView.setText(mapLocation.getAddress());

        // This must come first, because bindClickListener only registers the card listener when
        // isClickable returns true.
        setClickable(true);
        bindClickListener();

        // When status is 1 the close button is shown and wired to notifyListeners. Any other
        // status hides it and drops its listener, so a reused view keeps no stale handler.
        if (status == 1) {
            closeButton.setVisibility(VISIBLE);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyListeners();
                }
            });
        } else {
            closeButton.setVisibility(GONE);
            closeButton.setOnClickListener(null);
        }
        // This is called after the close button's visibility is settled in either branch, with the
        // container that sits beside it.
        adjustMargin(closeButton, containerView);
    }

    /**
     * A click while operationCallback is null does nothing.
     */
    private void bindClickListener() {
        if (isClickable()) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operationCallback != null) {
                        operationCallback.onOperation(attachment);
                    }
                }
            });
        }
    }

    /**
     * Prepends a one-character placeholder so the span has a character to replace. For the title
     * "Cafe" the text becomes "LCafe", and the span covers index 0 to 1, so the icon is drawn
     * where the L would be. An empty title leaves only the placeholder, so the icon shows alone.
     */
    private SpannableString buildLocationTitle(String title) {
        // the leading "L" is replaced by the location tag icon
        String tag = "L";
        if (StringUtils2.isNotEmpty(title)) {
            tag += title;
        }
        SpannableString spannable = new SpannableString(tag);
        ImageSpan locationTagSpan = new LocationTagSpan(getContext(), R.drawable.lib_attachment_icon_location_tag);
        // With INCLUSIVE_EXCLUSIVE, text inserted before the placeholder joins the span, and text
        // after it does not.
        spannable.setSpan(locationTagSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }


    /**
     * An ImageSpan whose draw places the drawable by the line's top-to-bottom height instead of
     * the base alignment.
     */
    public static final class LocationTagSpan extends ImageSpan {

        public LocationTagSpan(Context context, int resourceId) {
            super(context, resourceId);
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text,
                         int start, int end, float x,
                         int top, int y, int bottom, @NonNull Paint paint) {
            // The save/restore pair keeps the translate from shifting any text drawn after the
            // icon.
            canvas.save();
            // For a line from top 0 to bottom 40 with a drawable 24 pixels tall, the offset is 20
            // - 12 + 2 = 10. The divisions are integer, so odd heights round down.
            canvas.translate(x, (bottom - top) / 2 - getDrawable().getBounds().height() / 2 + 2);
            getDrawable().draw(canvas);
            canvas.restore();
        }
    }
}
