/*
 * Shows a group avatar as one image or as a grid of two, three or four images, inflating
 * view_group_avatar into itself and keeping a reference to every slot. Each setter loads images
 * into the slots for the chosen count and makes one of the four containers visible while hiding
 * the others; lists longer than four show their first four. String URLs are turned into thumbnail
 * URLs and loaded through a shared helper, while URIs are loaded with Glide, both using the group
 * head drawable as placeholder. applyStyle works on its own, setting only the cover image and the
 * background.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gartetor.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import app.image3.ImageUrlUtils;
import app.util2.CommonUtils2;
import app.common.util.ResourceUrlResolver;
import app.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 群头像控件。目前支持单张或者 2 ~ 4 张拼接显示。当人数大于 4 时也显示 4 张。
 */
public class GroupAvatar extends RelativeLayout {

    /**
     * Values for applyStyle; STYLE_DEFAULT and any value not listed both reach its final branch.
     */
    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_WHITE_ROUND = 1;
    public static final int STYLE_GRAY_ROUND = 2;
    public static final int STYLE_TRANSPARENT = 3;
    public static final int STYLE_GRAY_GROUP = 4;
    public static final int STYLE_ROUND_NOBORDER = 5;

    /**
     * Layer set only by applyStyle, separate from the avatar images underneath it.
     */
    public ImageView coverImage;
    public ImageView singleAvatar;
    public LinearLayout twoAvatarLayout;
    public ImageView twoAvatarFirst;
    public ImageView twoAvatarSecond;
    public LinearLayout threeAvatarLayout;
    public ImageView threeAvatarFirst;
    public ImageView threeAvatarSecond;
    public ImageView threeAvatarThird;
    public LinearLayout fourAvatarLayout;
    public ImageView fourAvatarFirst;
    public ImageView fourAvatarSecond;
    public ImageView fourAvatarThird;
    public ImageView fourAvatarFourth;
    /**
     * Same view as singleAvatar (both are assigned together in bindViews), so making it visible
     * shows the single image slot.
     */
    public ImageView defaultAvatar;

    public GroupAvatar(Context context) {
        super(context);
        inflateLayout(context);
    }

    public GroupAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public GroupAvatar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    /**
     * With attachToRoot true, inflate returns this view itself, so the lookups in bindViews search
     * the freshly added children.
     */
    public void inflateLayout(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.view_group_avatar, this, true);
        bindViews(root);
    }

    private void bindViews(View root) {
        coverImage = root.findViewById(R.id.iv_cover);
        singleAvatar = defaultAvatar = root.findViewById(R.id.view_group_avatar_1);
        twoAvatarLayout = root.findViewById(R.id.view_group_avatar_2);
        // Slot ids are looked up inside their own container, so each id must exist in that
        // container of the layout.
        twoAvatarFirst = twoAvatarLayout.findViewById(R.id.iv_avatar2_1);
        twoAvatarSecond = twoAvatarLayout.findViewById(R.id.iv_avatar2_2);
        threeAvatarLayout = root.findViewById(R.id.view_group_avatar_3);
        threeAvatarFirst = threeAvatarLayout.findViewById(R.id.iv_avatar3_1);
        threeAvatarSecond = threeAvatarLayout.findViewById(R.id.iv_avatar3_2);
        threeAvatarThird = threeAvatarLayout.findViewById(R.id.iv_avatar3_3);
        fourAvatarLayout = root.findViewById(R.id.view_group_avatar_4);
        fourAvatarFirst = fourAvatarLayout.findViewById(R.id.iv_avatar4_1);
        fourAvatarSecond = fourAvatarLayout.findViewById(R.id.iv_avatar4_2);
        fourAvatarThird = fourAvatarLayout.findViewById(R.id.iv_avatar4_3);
        fourAvatarFourth = fourAvatarLayout.findViewById(R.id.iv_avatar4_4);
    }

    public void setImage(String url) {
        // A placeholder of 0 means none, which lets an empty url fall through to the default group
        // head.
        setImageWithPlaceholder(url, 0);
    }

    /**
     * Sets the bitmap directly with no loader and switches to the single slot, hiding the grid
     * containers.
     */
    public void setImageBitmap(Bitmap bitmap) {
        singleAvatar.setImageBitmap(bitmap);
        defaultAvatar.setVisibility(View.VISIBLE);
        twoAvatarLayout.setVisibility(View.GONE);
        threeAvatarLayout.setVisibility(View.GONE);
        fourAvatarLayout.setVisibility(View.GONE);
    }

    public void setImageResource(int res) {
        singleAvatar.setImageResource(res);
        defaultAvatar.setVisibility(View.VISIBLE);
        twoAvatarLayout.setVisibility(View.GONE);
        threeAvatarLayout.setVisibility(View.GONE);
        fourAvatarLayout.setVisibility(View.GONE);
    }

    /**
     * 加载头像 URL 列表。
     *
     * @param urls 服务器 URL 列表。
     */
    public void setImage(List<String> urls) {
        // Null or empty lists show the group head drawable through setImageResource, which also
        // picks the single slot.
        if (urls == null || urls.isEmpty()) {
            setImageResource(R.drawable.ic_group_head_item);
        } else if (urls.size() == 1) {
            loadUrlInto(singleAvatar, urls.get(0));
            defaultAvatar.setVisibility(View.VISIBLE);
            twoAvatarLayout.setVisibility(View.GONE);
            threeAvatarLayout.setVisibility(View.GONE);
            fourAvatarLayout.setVisibility(View.GONE);
        } else if(urls.size() == 2){
            loadUrlInto(twoAvatarFirst, urls.get(0));
            loadUrlInto(twoAvatarSecond, urls.get(1));
            defaultAvatar.setVisibility(View.GONE);
            twoAvatarLayout.setVisibility(View.VISIBLE);
            threeAvatarLayout.setVisibility(View.GONE);
            fourAvatarLayout.setVisibility(View.GONE);
        } else if(urls.size() == 3){
            loadUrlInto(threeAvatarFirst, urls.get(0));
            loadUrlInto(threeAvatarSecond, urls.get(1));
            loadUrlInto(threeAvatarThird, urls.get(2));
            defaultAvatar.setVisibility(View.GONE);
            twoAvatarLayout.setVisibility(View.GONE);
            threeAvatarLayout.setVisibility(View.VISIBLE);
            fourAvatarLayout.setVisibility(View.GONE);
        } else if (urls.size() >= 4) {
            loadUrlInto(fourAvatarFirst, urls.get(0));
            loadUrlInto(fourAvatarSecond, urls.get(1));
            loadUrlInto(fourAvatarThird, urls.get(2));
            loadUrlInto(fourAvatarFourth, urls.get(3));
            defaultAvatar.setVisibility(View.GONE);
            twoAvatarLayout.setVisibility(View.GONE);
            threeAvatarLayout.setVisibility(View.GONE);
            fourAvatarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the Uri into the single slot through Glide with no placeholder option.
     */
    public void setImage(Uri ImgloadUri) {
        loadSingleImageUri(ImgloadUri, 0);
    }

    /**
     * 加载 url。还会设置单个 url 的适配 placeholder.
     *
     * @param url         服务器 URL
     * @param placeholder placeholder.
     */
    public void setImageWithPlaceholder(String url, int placeholder) {
        // With no placeholder, an empty or null url gives an empty list, which setImage turns into
        // the default group head.
        List<String> urls = new ArrayList<>();
        if (!StringUtils.isEmpty(url)) {
            urls.add(url);
        }
        // A non-zero placeholder is shown first: with no url the method stops there, and with a
        // url the placeholder stays until setImage's load replaces it.
        if (placeholder != 0) {
            setImageResource(placeholder);
            if (urls.isEmpty()) {
                return;
            }
        }
        setImage(urls);
    }

    /**
     * Same selection by count as setImage(List<String>), but the URIs are loaded as given, with no
     * thumbnail step.
     */
    public void setImageUris(List<Uri> urls) {
        if (urls == null || urls.isEmpty()) {
            setImageResource(R.drawable.ic_group_head_item);
        } else if (urls.size() == 1) {
            loadUriInto(singleAvatar, urls.get(0));
            defaultAvatar.setVisibility(View.VISIBLE);
            twoAvatarLayout.setVisibility(View.GONE);
            threeAvatarLayout.setVisibility(View.GONE);
            fourAvatarLayout.setVisibility(View.GONE);
        } else if(urls.size() == 2){
            loadUriInto(twoAvatarFirst, urls.get(0));
            loadUriInto(twoAvatarSecond, urls.get(1));
            defaultAvatar.setVisibility(View.GONE);
            twoAvatarLayout.setVisibility(View.VISIBLE);
            threeAvatarLayout.setVisibility(View.GONE);
            fourAvatarLayout.setVisibility(View.GONE);
        } else if(urls.size() == 3){
            loadUriInto(threeAvatarFirst, urls.get(0));
            loadUriInto(threeAvatarSecond, urls.get(1));
            loadUriInto(threeAvatarThird, urls.get(2));
            defaultAvatar.setVisibility(View.GONE);
            twoAvatarLayout.setVisibility(View.GONE);
            threeAvatarLayout.setVisibility(View.VISIBLE);
            fourAvatarLayout.setVisibility(View.GONE);
        } else if (urls.size() >= 4) {
            loadUriInto(fourAvatarFirst, urls.get(0));
            loadUriInto(fourAvatarSecond, urls.get(1));
            loadUriInto(fourAvatarThird, urls.get(2));
            loadUriInto(fourAvatarFourth, urls.get(3));
            defaultAvatar.setVisibility(View.GONE);
            twoAvatarLayout.setVisibility(View.GONE);
            threeAvatarLayout.setVisibility(View.GONE);
            fourAvatarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decodes as a bitmap and shows the group head drawable while the load runs.
     */
    private void loadUriInto(ImageView imageView, Uri uri) {
        Glide.with(getContext())
                .asBitmap()
                .load(uri)
                .apply(new RequestOptions().placeholder(R.drawable.ic_group_head_item))
                .into(imageView);
    }

    /**
     * Unlike loadUriInto, no placeholder is applied, so the slot keeps its previous image until
     * the load finishes.
     */
    private void loadSingleImageUri(Uri uri, int placeholder) {
        Glide.with(getContext())
                .asBitmap()
                .load(uri)
                .into(singleAvatar);
        defaultAvatar.setVisibility(View.VISIBLE);
        twoAvatarLayout.setVisibility(View.GONE);
        threeAvatarLayout.setVisibility(View.GONE);
        fourAvatarLayout.setVisibility(View.GONE);
    }

    private void loadUrlInto(ImageView imageView, String url) {
        // The URL is rewritten with ImageUrlUtils.thumbnailUrl using 120, and the result is handed
        // to CommonUtils2.loadImage along with the group head drawable.
        String thumbnailUrl = ImageUrlUtils.thumbnailUrl(url, 120);
        CommonUtils2.loadImage(getContext(), thumbnailUrl, imageView, R.drawable.ic_group_head_item);
    }

  /**
   * Each style picks a cover drawable resolved through ResourceUrlResolver and a background color;
   * the transparent style clears both, and the default branch sets a background drawable instead
   * of a color.
   */
  public void applyStyle(int style){
      if (style == STYLE_WHITE_ROUND) {
          coverImage.setImageResource( ResourceUrlResolver.resolve(getContext(),R.drawable.bg_conversation_head_round));
          setBackgroundColor(Color.WHITE);
      } else if (style == STYLE_TRANSPARENT) {
          coverImage.setImageResource(android.R.color.transparent);
          setBackgroundColor(Color.TRANSPARENT);
      } else if(style == STYLE_GRAY_ROUND){
          coverImage.setImageResource( ResourceUrlResolver.resolve(getContext(),R.drawable.bg_conversation_head_round));
          setBackgroundColor(getResources().getColor(R.color.color_dddee0));
      }else if(style == STYLE_GRAY_GROUP){
          coverImage.setImageResource( ResourceUrlResolver.resolve(getContext(),R.drawable.fg_gray_group_head));
          setBackgroundColor(getResources().getColor(R.color.color_dddee0));
      } else if(style == STYLE_ROUND_NOBORDER){
          coverImage.setImageResource( ResourceUrlResolver.resolve(getContext(),R.drawable.bg_conversation_head_round_noborder));
          setBackgroundColor(Color.WHITE);
      }else {
          coverImage.setImageResource( ResourceUrlResolver.resolve(getContext(),R.drawable.fg_group_head));
          setBackgroundResource( ResourceUrlResolver.resolve(getContext(),R.drawable.bg_group_head_circle));
      }
  }
}
