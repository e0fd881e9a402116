/*
 * Renders one MainActiveData row by checking the runtime type of its Resource's contents and
 * filling a shared set of views to match: groups, courses, live sessions, apps and books each have
 * a bind method, and a missing item or any other type falls back to a default icon. Every bind
 * starts with resetViews, because holders are reused and each type shows a different subset of
 * views. Apps, groups and books make the option icon report the item through the listener the
 * adapter sets just before bind; courses and live sessions only change its image.
 */
package app.mainpage.active.holder;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.document.BookWeb;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.ResLive;
import com.elnoren.mobile.resource.ResXyCourse;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveData;
import com.makeramen.roundedimageview.RoundedImageView;

import app.core.base.util.DisplayUtils;
import app.image3.ImageUrlUtils;
import app.mainpage.active.adapter.ActiveAdapter;
import com.bumptech.glide.Glide;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.math.BigDecimal;

public class ActiveViewHolder extends RecyclerView.ViewHolder {

    public Context context;
    public RoundedImageView icon;
    public TextView createTag;
    public ImageView videoTag;
    public TextView titleView;
    public ImageView tagIcon;
    public TextView tagView;
    public View tagDivider;
    public TextView contentView;
    public ImageView optionIcon;
    public TextView optionButton;

    /**
     * Set by the adapter before each bind; the click lambdas read it at tap time, so a null
     * listener just ignores taps.
     */
    public ActiveAdapter.ActiveClickListener listener;

    public ActiveViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        initViews();
    }

    private void initViews() {
        icon = itemView.findViewById(R.id.iv_icon);
        createTag = itemView.findViewById(R.id.tv_create_tag);
        videoTag = itemView.findViewById(R.id.iv_video_tag);
        titleView = itemView.findViewById(R.id.tv_title);
        tagIcon = itemView.findViewById(R.id.iv_tag);
        tagView = itemView.findViewById(com.gartetor.R.id.tv_tag);
        tagDivider = itemView.findViewById(R.id.tag_divider);
        contentView = itemView.findViewById(R.id.tv_content);
        optionIcon = itemView.findViewById(R.id.iv_option);
        optionButton = itemView.findViewById(R.id.tv_active_option);
    }

    /**
     * Title and content stay hidden after resetViews, so only the default icon is seen.
     */
    private void showDefaultImage() {
        titleView.setText("");
        contentView.setText("");
        loadLocalImage(icon, com.gartetor.R.drawable.ic_resource_default);
    }

    public void setListener(ActiveAdapter.ActiveClickListener listener) {
        this.listener = listener;
    }

    /**
     * Hides every view and undoes per-type changes such as title colour, compound drawables and
     * the option click handler, so nothing from a previously bound item shows in this one.
     * setOnClickListener marks the view clickable, so the clickable flag is cleared afterwards.
     */
    public void resetViews() {
        icon.setVisibility(View.GONE);
        createTag.setVisibility(View.GONE);
        videoTag.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        contentView.setVisibility(View.GONE);
        tagIcon.setVisibility(View.GONE);
        tagView.setVisibility(View.GONE);
        tagDivider.setVisibility(View.GONE);
        optionIcon.setVisibility(View.GONE);
        optionButton.setVisibility(View.GONE);
        optionIcon.setOnClickListener(null);
        optionIcon.setClickable(false);
    }

    public void bind(MainActiveData item) {
        resetViews();
        // A null item, such as the adapter returns for an out-of-range position, or one without a
        // resource gets the default row.
        if (item == null || item.getResource() == null) {
            showDefaultImage();
            return;
        }
        Resource resource = item.getResource();
        Object resourceModel = resource.getContents();
        if (resourceModel instanceof Group) {
            Group group = (Group) resourceModel;
            bindGroup(item, group);
        } else if (resourceModel instanceof ResXyCourse) {
            ResXyCourse xyCourse = (ResXyCourse) resourceModel;
            // A state of 1 selects the signed icon; any other value selects the sign icon.
            boolean signed = item.getState() == 1;
            bindCourse(xyCourse, signed);
        } else if (resourceModel instanceof ResLive) {
            ResLive resLive = (ResLive) resourceModel;
            // Live rows take their picture from the Resource's cover image rather than from
            // ResLive.
            String imgUrl = resource.getCoverImg();
            bindLive(resLive, imgUrl);
        } else if (resourceModel instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) resourceModel;
            bindApp(item, appInfo);
        } else if (resourceModel instanceof BookWeb) {
            BookWeb bookWeb = (BookWeb) resourceModel;
            bindBook(item, bookWeb);
        } else {
            showDefaultImage();
        }
    }

    /**
     * The tag is fixed to 专题 and the option icon reports the whole MainActiveData, not just the
     * AppInfo, through onOptionClick.
     */
    private void bindApp(MainActiveData item, AppInfo appInfo) {
        titleView.setText(appInfo.getName());
        titleView.setVisibility(View.VISIBLE);
        contentView.setText(appInfo.getAuthor());
        contentView.setVisibility(View.VISIBLE);
        tagView.setText("专题");
        tagDivider.setVisibility(View.VISIBLE);
        tagView.setVisibility(View.VISIBLE);
        loadImage(icon, appInfo.getLogoUrl(), com.gartetor.R.drawable.ic_resource_default);
        optionIcon.setImageResource(R.drawable.ic_main_page_add_common);
        optionIcon.setVisibility(View.VISIBLE);
        optionIcon.setOnClickListener(v -> {
            if (listener != null) {
                listener.onOptionClick(item);
            }
        });
    }

    /**
     * Live states 0 and 1 share the watch icon and differ only in label; every other value is
     * treated as a replay and gets the review icon.
     */
    private void bindLive(ResLive resLive, String imgUrl) {
        titleView.setText(resLive.getLiveTitle());
        titleView.setVisibility(View.VISIBLE);
        if (resLive.getLiveState() == 0) {
            contentView.setText("直播预告");
            contentView.setVisibility(View.VISIBLE);
            optionIcon.setImageResource(R.drawable.ic_main_active_watch);
            optionIcon.setVisibility(View.VISIBLE);
        } else if (resLive.getLiveState() == 1) {
            contentView.setText("正在直播");
            contentView.setVisibility(View.VISIBLE);
            optionIcon.setImageResource(R.drawable.ic_main_active_watch);
            optionIcon.setVisibility(View.VISIBLE);
        } else {
            contentView.setText("直播回看");
            contentView.setVisibility(View.VISIBLE);
            optionIcon.setImageResource(R.drawable.ic_main_active_review);
            optionIcon.setVisibility(View.VISIBLE);
        }
        // Puts optionButton in its unselected style: 15dp side padding, 4dp vertical padding and
        // the plain live-button background.
        setLiveButtonSelected(false);
        tagView.setText("直播");
        tagView.setVisibility(View.VISIBLE);
        tagDivider.setVisibility(View.VISIBLE);
        loadImage(icon, imgUrl, com.gartetor.R.drawable.ic_resource_default);
    }

    /**
     * Only the icon image reflects the signed state; no click handler is set here.
     */
    private void bindCourse(ResXyCourse resXyCourse, boolean signed) {
        titleView.setText(resXyCourse.getName());
        titleView.setVisibility(View.VISIBLE);
        contentView.setText(resXyCourse.getTeacherfactor());
        contentView.setVisibility(View.VISIBLE);
        tagView.setText("课程");
        tagView.setVisibility(View.VISIBLE);
        tagDivider.setVisibility(View.VISIBLE);
        optionIcon.setImageResource(signed ? R.drawable.ic_main_active_signed : R.drawable.ic_main_active_sign);
        optionIcon.setVisibility(View.VISIBLE);
        loadImage(icon, resXyCourse.getResLogo(), com.gartetor.R.drawable.ic_resource_default);
    }

    private void bindGroup(MainActiveData item, Group group) {
        titleView.setText(group.getName());
        titleView.setVisibility(View.VISIBLE);
        // Member counts go through formatCount, so 12345 members read "1.2万人" and zero gives just
        // "人"; topic counts on the next line are shown raw.
        contentView.setText(formatCount(group.getMem_count()) + "人");
        contentView.setVisibility(View.VISIBLE);
        tagView.setText(group.getTopic_Count() + "话题");
        tagView.setVisibility(View.VISIBLE);
        tagDivider.setVisibility(View.VISIBLE);
        loadImage(icon, group.getLogo(), com.gartetor.R.drawable.ic_resource_default);
        optionIcon.setImageResource(R.drawable.ic_main_page_add_common);
        optionIcon.setVisibility(View.VISIBLE);
        optionIcon.setOnClickListener(v -> {
            if (listener != null) {
                listener.onOptionClick(item);
            }
        });
    }

    /**
     * Same pattern as groups and apps: a fixed 图书 tag, the cover image and an add icon that
     * reports the item.
     */
    public void bindBook(MainActiveData item, BookWeb bookWeb) {
        titleView.setText(bookWeb.getBookName());
        titleView.setVisibility(View.VISIBLE);
        contentView.setText(bookWeb.getAuthor());
        contentView.setVisibility(View.VISIBLE);
        tagView.setText("图书");
        tagView.setVisibility(View.VISIBLE);
        tagDivider.setVisibility(View.VISIBLE);
        loadImage(icon, bookWeb.getCoverUrl(), com.gartetor.R.drawable.ic_resource_default);
        optionIcon.setImageResource(R.drawable.ic_main_page_add_common);
        optionIcon.setVisibility(View.VISIBLE);
        optionIcon.setOnClickListener(v -> {
            if (listener != null) {
                listener.onOptionClick(item);
            }
        });
    }

    private void loadLocalImage(ImageView imageView, int resId) {
        imageView.setVisibility(View.VISIBLE);
        // Loading through Glide rather than setImageResource replaces any Glide request still
        // pending on this view.
        Glide.with(context)
                .load(Integer.valueOf(resId))
                .into(imageView);
    }

    /**
     * The fallback drawable is set at once so a recycled view never shows the previous row's
     * picture while loading; an empty URL stops there, otherwise the URL is resized with 120 and
     * handed to CommonUtils2 with the same fallback.
     */
    public void loadImage(ImageView imageView, String imgUrl, int resId) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(resId);
        if (StringUtils3.isEmpty(imgUrl)) return;
        imgUrl = ImageUrlUtils.resizeUrl(imgUrl, 120);
        CommonUtils2.loadImage(context, imgUrl, imageView, resId);
    }

    /**
     * Selected uses 9dp side padding with the selected background, unselected 15dp; vertical
     * padding is 4dp in both.
     */
    private void setLiveButtonSelected(boolean selected) {
        Context context = optionButton.getContext();
        if (selected) {
            optionButton.setPadding(DisplayUtils.dp2px(context, 9f), DisplayUtils.dp2px(context, 4f), DisplayUtils.dp2px(context, 9f), DisplayUtils.dp2px(context, 4f));
            optionButton.setBackgroundResource(R.drawable.bg_main_active_live_button_selected);
        } else {
            optionButton.setPadding(DisplayUtils.dp2px(context, 15f), DisplayUtils.dp2px(context, 4f), DisplayUtils.dp2px(context, 15f), DisplayUtils.dp2px(context, 4f));
            optionButton.setBackgroundResource(R.drawable.bg_main_active_live_button);
        }
    }

    /**
     * Returns "" for 0 or less, the plain number below 10000, "10万+" above 100000, and otherwise
     * tens of thousands rounded half-up to one decimal: 12345 gives "1.2万" and exactly 100000
     * gives "10.0万".
     */
    private String formatCount(long count) {
        String countStr = "";
        if (count > 0) {
            if (count < 10000) {
                countStr = count + "";
            } else if (count > 100000) {
                countStr = "10万+";
            } else {
                double n = new BigDecimal(count / 10000.0).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                countStr = n + "万";
            }
        }
        return countStr;
    }
}
