/*
 * Lays out up to six video and image thumbnails of a post, plus a trailing "more" icon when items
 * were cut. The setItems methods only store lists. The child views are built later, during each
 * onMeasure, by prepareItems. prepareItems reads local image bounds, optionally drops tiny images,
 * trims the content to six items and then rebuilds the children through addItemViews. onMeasure
 * sizes the children as one scaled item, two half-width squares, or third-width squares in up to
 * two rows, and onLayout places them in child order: videos first, then images, then the icon.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.group.TopicImage;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.common.util.tools.DensityUtil;
import app.cloud.audio.DalneTiaFileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态 图片或视频展示组件
 */
@NBSInstrumented
public class DynamicItemImageAndVideoLayout extends ViewGroup {
    /**
     * Kept index-aligned with attachments: videos.get(i) came from attachments.get(i), and
     * prepareItems removes from both lists at the same index.
     */
    public List<AttVideo> videos = new ArrayList<>();
    public List<TopicImage> images = new ArrayList<>();
    public List<Attachment> attachments = new ArrayList<>();
    /**
     * Static, so every instance shares the values last written by initViews from its own context.
     */
    public static int itemSpacing;
    public static int reservedSpace;
    public boolean showMore;
    /**
     * Number of images the post has in total, which may exceed the images list; prepareItems uses
     * it to show the more icon when exactly six items are shown.
     */
    public int totalImageCount;
    /**
     * When true, trimSmallImages drops images that are too small for their grid cell before
     * layout.
     */
    public boolean filterSmall;
    public int displayType;

    public ImageView moreImage;
    /**
     * Pools of child views that addItemViews reuses by position, so each measure pass rebinds
     * existing views instead of creating new ones.
     */
    public List<DynamicItemImageView> imageViews = new ArrayList<>();
    public List<DynamicItemVideoView> videoViews = new ArrayList<>();
    /**
     * Invoked on a long press of a video item; may be null, and the press is consumed either way.
     */
    public OnOperateItemCallbacks operateCallbacks;

    public DynamicItemImageAndVideoLayout(Context context) {
        this(context, null);
    }

    public DynamicItemImageAndVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setOnOperateItemCallbacks(OnOperateItemCallbacks operateCallbacks) {
        this.operateCallbacks = operateCallbacks;
    }

    public void setType(int type) {
        this.displayType = type;
    }

    /**
     * 设置所有图片和附件，展示包含图片和视频的混合列表
     */
    public void setItems(List<? extends TopicImage> images, List<Attachment> attachments) {
        setItemsWithTotal(images, 0, attachments);
    }

    /**
     * 设置图片
     *
     * @param total  图片总数，可能超出图片列表
     */
    public void setItemsWithTotal(List<? extends TopicImage> images, int total, List<Attachment> attachments) {
        setItemsFull(images, total, attachments, false);
    }


    /**
     * Replaces all content. A total of zero or less falls back to the size of images. Only
     * attachments of type 29 that carry a video are taken, and they are removed from the caller's
     * list, which is left holding the other attachments.
     */
    public void setItemsFull(List<? extends TopicImage> images, int total, List<Attachment> attachments, boolean filterSmall) {
        clearItems();
        this.filterSmall = filterSmall;
        totalImageCount = total;
        if (images != null) {
            if (total <= 0) {
                totalImageCount = images.size();
            }
            for (TopicImage img : images) {
                this.images.add(img);
            }
        }
        if (attachments != null) {
            for (int i = 0; i < attachments.size(); i++) {
                Attachment attachment = attachments.get(i);
                if (attachment.getAttachmentType() == 29 && attachment.getAtt_video() != null) {
                    videos.add(attachment.getAtt_video());
                    this.attachments.add(attachment);
                    // Removing shifts the next element into index i; stepping i back keeps that
                    // element from being skipped.
                    attachments.remove(i);
                    i--;
                }
            }
        }
        // Old children go now; onMeasure calls prepareItems, which adds the new ones.
        removeAllViews();
        setVisibility(View.VISIBLE);
    }

    /**
     * Resets the data and flags but keeps the pooled views, the callback and the display type.
     */
    public void clearItems() {
        images.clear();
        videos.clear();
        attachments.clear();
        showMore = false;
        totalImageCount = 0;
        filterSmall = false;
    }

    /**
     * Spacing and reserved width are converted from dp here; the more icon is created once and
     * re-added whenever showMore is set.
     */
    private void initViews() {
        itemSpacing = DensityUtil.dpToPx(getContext(), 5.0F);
        reservedSpace = DensityUtil.dpToPx(getContext(), 30.0F);

        moreImage = new ImageView(getContext());
        moreImage.setImageResource(R.drawable.pic_more);
        setClickable(false);
        setLongClickable(false);
    }


    /**
     * Runs from every onMeasure, so it can run again on lists it has already cut; those lists hold
     * six items or fewer and are not cut further.
     */
    private void prepareItems(int maxWith) {
        for (TopicImage image : images) {
            loadImageSize(image);//提前加载出图片宽高
        }

        //删除太小的图片
        trimSmallImages(maxWith);

        // Example with videos: 4 images and 3 videos give start = min(5, 4) = 4, so 4 images and 6
        // - 4 = 2 videos are kept, six in all. Without videos, 9 images keep the first 6.
        if (images.size() + videos.size() > 6) {
            showMore = true;
            int start;
            if (!videos.isEmpty()) {
                start = Math.min(5, images.size());//还有更多视频
            } else {
                start = 6;
            }
            // Removing at j and stepping j back deletes every element from start onward.
            for (int j = start; j < images.size(); j++) {
                images.remove(j);
                j--;
            }

            int count = 6 - start;
            for (int j = count; j < videos.size(); j++) {
                videos.remove(j);
                // attachments is trimmed together with videos so the two lists stay aligned.
                attachments.remove(j);
                j--;
            }
        } else if (images.size() + videos.size() == 6 && totalImageCount + videos.size() > 6) {
            showMore = true;
        }

        // With nothing to show the view collapses; onMeasure then reports zero height as well.
        if (isContentEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            addItemViews();
        }
    }

    /**
     * Child order matters to onMeasure and onLayout: videos take the first indices, then images,
     * and the more icon is added last.
     */
    private void addItemViews() {
        removeAllViews();
        final int itemCount = videos.size() + images.size();
        int childViewIndex = 0;
        for (int i = 0; i < videos.size(); i++) {
            DynamicItemVideoView videoView;
            // Views are taken from the pool by running position; the pool only grows.
            if (childViewIndex < videoViews.size()) {
                videoView = videoViews.get(childViewIndex++);
            } else {
                videoView = new DynamicItemVideoView(getContext());
                videoViews.add(videoView);
                childViewIndex++;
            }
            Attachment attachment = attachments.get(i);
            videoView.setAttVideo(videos.get(i));
            videoView.setAttachment(attachment);
            videoView.setType(displayType);
            DynamicItemVideoView clickedView = videoView;
            // The listener captures this item's attachment and view. The return value of onOperate
            // is ignored, and the long press is always consumed.
            videoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NBSActionInstrumentation.onLongClickEventEnter(v, this);
                    if (operateCallbacks != null) {
                        operateCallbacks.onOperate(attachment, clickedView);
                    }
                    NBSActionInstrumentation.onLongClickEventExit();
                    return true;
                }
            });
            addView(videoView);
        }

        childViewIndex = 0;
        for (int i = 0; i < images.size(); i++) {
            DynamicItemImageView imageView;
            if (childViewIndex < imageViews.size()) {
                imageView = imageViews.get(childViewIndex++);
            } else {
                imageView = new DynamicItemImageView(getContext());
                imageViews.add(imageView);
                childViewIndex++;
            }
            // A lone item asks for a 720-wide image and grid cells for 320; the image view uses
            // this when building its url.
            imageView.setTopicImage(images.get(i), itemCount == 1 ? 720 : 320);
            addView(imageView);
        }


        if (showMore) {
            addView(moreImage);
        }
    }

    /**
     * Places children left to right with itemSpacing gaps and wraps to a new row when the next x
     * reaches the measured width. Example with width 1080 and itemSpacing 15: cells are 350 wide,
     * so with three children the third starts at x 730 on the first row.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (isContentEmpty()) {
            return;
        }
        int count = getChildCount();
        if (count <= 0) {
            return;
        }
        Point point = new Point(0, 0);

        //===========第一个
        View first = getChildAt(0);
        first.layout(point.x, point.y, point.x + first.getMeasuredWidth(), point.y + first.getMeasuredHeight());
        if (count == 1) {
            return;
        }

        //===========第二个
        point.x += first.getMeasuredWidth() + itemSpacing;
        View second = getChildAt(1);
        second.layout(point.x, point.y, point.x + second.getMeasuredWidth(), point.y + second.getMeasuredHeight());
        if (count == 2) {
            return;
        }
        View lastLayoutChild = second;
        // For four children, this extra step makes the third child wrap. In the same example, x
        // reaches 365 + 365 = 730, and the loop then adds 365 for 1095 ≥ 1080, giving a 2 by 2
        // grid rather than 3 plus 1.
        if (count == 4) {
            //两行的情况
            point.x += second.getMeasuredWidth() + itemSpacing;
        }
        //第三个之后的布局
        for (int i = 2; i < count; i++) {
            // prepareItems keeps at most six items, so a child beyond the sixth is the more icon,
            // which is pinned to the bottom-right corner over the last cell.
            if (i < 6) {
                point.x += lastLayoutChild.getMeasuredWidth() + itemSpacing;
                if ((point.x) >= getMeasuredWidth()) {
                    point.x = 0;
                    point.y += lastLayoutChild.getMeasuredHeight() + itemSpacing;
                }
                View child = getChildAt(i);
                child.layout(point.x, point.y, point.x + child.getMeasuredWidth(), point.y + child.getMeasuredHeight());
                lastLayoutChild = child;
            } else {
                // more icon
                lastLayoutChild = getChildAt(i);
                lastLayoutChild.layout(getMeasuredWidth() - lastLayoutChild.getMeasuredWidth(),
                        getMeasuredHeight() - lastLayoutChild.getMeasuredHeight(),
                        getMeasuredWidth(),
                        getMeasuredHeight());
            }
        }
    }

    /**
     * The width is taken as the spec size whatever the mode; prepareItems runs first so the child
     * count matches the trimmed lists. With width 1080 and spacing 15, three children give height
     * 350 and four or more give 350 + 15 + 350 = 715.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        prepareItems(width);
        if (isContentEmpty()) {
            //没有图片或角标
            setMeasuredDimension(width, 0);
            return;
        }
        int measuredHeight = 0;
        if (getChildCount() == 1) {
            //特殊情况，一张图片
            Size size;
            // A single child is the video whenever one exists, because videos are added first.
            if (!videos.isEmpty()) {
                size = getVideoSize(videos.get(0), width);
            } else {
                size = getImageSize(images.get(0), width);
            }

            View imageView = getChildAt(0);
            int widthSpec = MeasureSpec.makeMeasureSpec(size.getWidth(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(size.getHeight(), MeasureSpec.EXACTLY);
            imageView.measure(widthSpec, heightSpec);
            measuredHeight = size.getHeight();
        } else if (getChildCount() == 2) {
            int specWidth = MeasureSpec.makeMeasureSpec((width - itemSpacing) / 2, MeasureSpec.EXACTLY);
            int specHeight = MeasureSpec.makeMeasureSpec((width - itemSpacing) / 2, MeasureSpec.EXACTLY);
            measuredHeight = (width - itemSpacing) / 2;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(specWidth, specHeight);
            }
        } else if (getChildCount() > 2) {
            int childWidth = (width - itemSpacing * 2) / 3;
            int specWidth = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            int specHeight = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                View child;
                if (i < 6) {
                    child = getChildAt(i);
                    child.measure(specWidth, specHeight);
                } else {
                    //more icon
                    moreImage.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                }
            }
            measuredHeight = childWidth;

            // More than three children means a second row; the more icon adds no third row because
            // it sits over the last cell.
            if (getChildCount() > 3) {
                measuredHeight += childWidth + itemSpacing;
            }
        }
        setMeasuredDimension(width, measuredHeight);
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Used by prepareItems, onMeasure and onLayout to skip all work when there is nothing to show.
     */
    public boolean isContentEmpty() {
        return images.isEmpty() && videos.isEmpty();

    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    /**
     * Builds an AttVideo from a type-18 file attachment that the helper reports as a video. The
     * cover comes from the thumbnail and the length from the size string; an unparsable size is
     * printed and the length left unset. Any other attachment returns null.
     */
    private AttVideo convertToVideo(Attachment attachment) {
        if (attachment.getAttachmentType() != 18 || !DalneTiaFileHelper.isVideoAttachment(attachment.getAtt_dalnetia())) {
            return null;
        }
        AttDalneTiaFile dalneTiaFile = attachment.getAtt_dalnetia();
        AttVideo attVideo = new AttVideo();
        attVideo.setCoverUrl(dalneTiaFile.getThumbnail());
        try {
            attVideo.setFileLength(Long.parseLong(dalneTiaFile.getFileSize()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        attVideo.setVideoWidth((int) dalneTiaFile.getDuration());
        return attVideo;
    }

    /**
     * Fills in missing dimensions from a local file by decoding bounds only, so no pixels are
     * allocated. Images that already have both sizes, or have no local file, are left as they are.
     */
    private void loadImageSize(TopicImage image) {
        if (image.getWidth() != 0 && image.getHeight() != 0) {
            return;
        }
        if (TextUtils.isEmpty(image.getLocalPath())) {
            return;
        }
        File file = new File(image.getLocalPath());
        if (file.isFile()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            NBSBitmapFactoryInstrumentation.decodeFile(image.getLocalPath(), options);
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            image.setWidth(options.outWidth);
            image.setHeight(options.outHeight);
        }

    }

    private Size getImageSize(TopicImage image, int maxWith) {
        return computeSize(image.getWidth(), image.getHeight(), maxWith);
    }

    private Size getVideoSize(AttVideo video, int maxWith) {
        return computeSize(video.getVideoWidth(), video.getVideoHeight(), maxWith);
    }

    /**
     * Picks the display size of a lone item from its source size and the available width. Example
     * with maxWidth 1000 and reservedSpace 90: a 1600x900 image gets h 500 and w 1600·500/900 =
     * 888, under the 910 cap. A 300x600 image gets h 650 and w 325, raised to 500. Unknown or
     * square sizes get 600x600.
     */
    private Size computeSize(int width, int height, int maxWidth) {
        int w = 0;
        int h = 0;
        if (width == height || width == 0 || height == 0) {
            //1:1 or imagesize not lode
            h = (int) (maxWidth * 0.6);
            w = h;
        } else if (width > height) {
            //横图
            h = (int) (maxWidth * 0.5);
            w = width * h / height;
            w = Math.min(w, maxWidth - reservedSpace);
        } else {
            //竖图
            h = (int) (maxWidth * 0.65);
            w = width * h / height;
            w = Math.max(w, maxWidth / 2);
        }
        // Short sources are not blown up as much. A 200x100 image would get h 500, but 100·4 = 400
        // < 500 halves it to 250. A 300x150 image fails that test, but 150·2 = 300 < 500 sets h to
        // 300.
        if (width != 0 && height != 0 && height * 4 < h) {//原图高度不足显示高度的1/4时，显示高度减半
            h = h / 2;
        } else if (width != 0 && height != 0 && height * 2 < h) {
            h = height * 2;
        }
        return new Size(w, h);
    }

    /**
     * Drops images whose width or height is under a fifth of the cell they would fill; videos are
     * never removed, and images of unknown size are kept. Example with maxWith 1080 and
     * itemSpacing 15: three or more items give cells of 350, so an image 60 high is dropped
     * because 60·5 = 300 < 350.
     */
    private void trimSmallImages(int maxWith) {
        if (!filterSmall) {//不做处理
            return;
        }
        if (images.isEmpty()) {
            return;
        }
        for (int i = 0; i < images.size(); i++) {
            if (images.size() + videos.size() >= 3 && !images.isEmpty()) {
                int scale = 5;//图片宽高小于控件的1/scale时，不显示

                int with = (maxWith - itemSpacing * 2) / 3;//图片控件的宽度
                TopicImage img = images.get(i);
                if (img.getWidth() == 0 || img.getHeight() == 0) {
                    continue;//图片尺寸加载失败，不处理
                }
                if (img.getHeight() * scale < with || img.getWidth() * scale < with) {
                    //图像过小，不显示
                    images.remove(i);
                    // Fewer than three items means larger cells, so the remaining images are
                    // rechecked from the start under the two-item or one-item rule.
                    if (images.size() + videos.size() < 3 && !images.isEmpty()) {
                        //数量变少，按新的排列重新筛选
                        trimSmallImages(maxWith);
                        return;
                    }
                    i--;
                }
            } else if (images.size() + videos.size() == 2 && !images.isEmpty()) {
                //2张图的情况
                int scale = 5;//图片宽高小于控件的1/scale时，不显示
                int with = (maxWith - itemSpacing) / 2;//图片控件的宽度
                TopicImage img = images.get(i);
                if (img.getWidth() == 0 || img.getHeight() == 0) {
                    continue;
                }
                if (img.getHeight() * scale < with || img.getWidth() * scale < with) {
                    //图像过小，不显示
                    images.remove(i);
                    if (images.size() + videos.size() < 2 && !images.isEmpty()) {
                        //数量变少，按新的排列重新筛选
                        trimSmallImages(maxWith);
                        return;
                    }
                    i--;
                }
            } else if (images.size() + videos.size() == 1 && !images.isEmpty()) {
                //只有1张图
                int scale = 5;//图片宽高小于控件的1/scale时，不显示
                Size size = getImageSize(images.get(0), maxWith);
                TopicImage img = images.get(i);
                if (img.getWidth() == 0 || img.getHeight() == 0) {
                    continue;
                }
                if (img.getHeight() * scale < size.getHeight() || img.getWidth() * scale < size.getWidth()) {
                    //图像过小，不显示
                    images.remove(i);
                    i--;
                }
            }
        }

    }

    /**
     * Receives the long-pressed video attachment and its view.
     */
    public static interface OnOperateItemCallbacks {
        boolean onOperate(Attachment attachment, View attachmentView);
    }
}
