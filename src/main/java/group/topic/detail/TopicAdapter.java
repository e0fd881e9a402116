/*
 * Binds Topic rows in a ListView: avatar, author, organization, relative publish time, title and
 * content, up to three thumbnails, praise and reply counts, source circle and first attachment.
 * getView reuses a TopicViewHolder stored in the row's tag, resets the image views, then fills
 * each part. Taps on the user, praise or reply views go to the TopicActionListener, while taps on
 * thumbnails and the circle open the image viewer or the circle directly. Avatars are read from a
 * local file first and fetched over the network when that fails, and the fetched bitmap is saved
 * to the same path. Each image view's tag holds the URL it expects, so a late callback for a
 * recycled row is ignored.
 */
package group.topic.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.gartetor.widget.CircleImageView;

import app.window.controller.ServiceHub;
import app.swipeback.AppContext;
import app.group.listing.GroupUtils;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.image3.ImageUrlUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import common.imageloader.ImageLoadListener;
import common.imageloader.ImageLoadOptions;
import common.imageloader.ImageLoader2;
import app.common.file.PathUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class TopicAdapter extends ArrayAdapter<Topic> {
    public Context context;
    /**
     * Static, so every instance shares this value; it serves as the ArrayAdapter resource and as
     * the layout getView inflates.
     */
    public static int itemLayout = R.layout.item_my_topic;
    public LayoutInflater inflater;
    public TopicActionListener listener;
    /**
     * Target size from the avatar width and height integers; only avatar loads pass it, and
     * thumbnails load without a size.
     */
    public ImageLoadOptions imageSize;
    public ImageLoader2 imageLoader = ImageLoader2.getInstance();
    /**
     * Decodes as RGB_565 and caches only in memory, with no disk cache; avatars keep their own
     * file copy through PathUtils and saveBitmap.
     */
    public DisplayImageOptions displayOptions;
    /**
     * Side length of each square thumbnail, computed in the constructor and applied in
     * resetImageView.
     */
    public int imageWidth;
    /**
     * Thumbnail URLs whose fade-in has already played, so a later rebind of the same image appears
     * without animating again.
     */
    public List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

    public interface TopicActionListener {
        void onUserClick(int userId);

        void onReplyClick(Topic topic);

        void onPraiseClick(Topic topic);
    }

    public TopicAdapter(Context context, List<Topic> list) {
        super(context, itemLayout, list);
        this.inflater = LayoutInflater.from(context);
        this.context = context;

        int width = this.context.getResources().getInteger(com.gartetor.R.integer.avatar_width);
        int height = this.context.getResources().getInteger(com.gartetor.R.integer.avatar_height);
        imageSize = new ImageLoadOptions(width, height);
        int screenWidth = DensityUtils.getScreenWidth(context);
        // Three equal thumbnails share the screen width less 64dp. For example, a 1080px screen at
        // density 3 gives 64dp = 192px, and (1080 - 192) / 3 = 296px per side.
        imageWidth = (screenWidth - DensityUtils.dp2px(context, 64.0F)) / 3;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(false).decodingOptions(opts).build();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TopicViewHolder holder;
        // Fresh rows are inflated without a parent and cache their views in a holder stored as the
        // tag; recycled rows take the holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            holder = new TopicViewHolder();

            holder.avatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            holder.author = (TextView) convertView.findViewById(R.id.tvAuthor);
            holder.publishTime = (TextView) convertView.findViewById(R.id.tvPublishTime);
            holder.organization = (TextView) convertView.findViewById(R.id.tvOrganization);
            holder.title = (TextView) convertView.findViewById(com.elnoren.ocr.R.id.tvTitle);
            holder.content=(TextView)convertView.findViewById(com.gartetor.R.id.tvContent);
            holder.imageContainer=(RelativeLayout)convertView.findViewById(R.id.rlImage);
            holder.image0=(ImageView)convertView.findViewById(R.id.ivImage0);
            holder.image1=(ImageView)convertView.findViewById(R.id.ivImage1);
            holder.image2=(ImageView)convertView.findViewById(R.id.ivImage2);
            holder.moreIcon=(ImageView)convertView.findViewById(R.id.ivMore);
            holder.praiseLayout=(RelativeLayout)convertView.findViewById(R.id.rlPraise);
            holder.praiseIcon=(ImageView)convertView.findViewById(R.id.ivPraise);
            holder.praiseCount=(TextView)convertView.findViewById(R.id.tvPraise);
            holder.replyLayout=(RelativeLayout)convertView.findViewById(R.id.rlReply);
            holder.replyCount=(TextView)convertView.findViewById(R.id.tvReply);
            holder.lastReplyLayout=convertView.findViewById(R.id.rlLastReply);
            holder.fromText=(TextView)convertView.findViewById(R.id.tvFrom);
            holder.attachmentLayout=(FrameLayout)convertView.findViewById(R.id.flAttachment);
            holder.attachmentView=(ViewAttachment)convertView.findViewById(R.id.viewAttachment);

            convertView.setTag(holder);
        } else {
            holder = (TopicViewHolder) convertView.getTag();
        }

        // Images and the more icon are reset before the null check, so even an empty row never
        // shows thumbnails left from an earlier topic.
        holder.imageContainer.setVisibility(View.GONE);
        resetImageView(holder.image0);
        resetImageView(holder.image1);
        resetImageView(holder.image2);
        holder.moreIcon.setVisibility(View.GONE);
        final Topic item = getItem(position);
        // A null item returns early with images hidden; the other views keep whatever the recycled
        // row last held.
        if (item == null) {
            return convertView;
        }

        // 头像
        holder.avatar.setImageResource(com.gartetor.R.drawable.icon_user_head_portrait);
        // Avatar URL resized to 120; the tag records it so load callbacks can check the row still
        // shows this topic.
        final String photo = getItem(position).getPhoto();
        final String photoUrl = ImageUrlUtils.resizeUrl(photo, 120);
        holder.avatar.setTag(photoUrl);

        if (!StringUtils3.isEmpty(photoUrl)) {
            // Local cache path derived from the URL; a file there is decoded first to avoid a
            // network fetch.
            final String iconFileName = PathUtils.getLocalPath(photoUrl);
            File iconFile = new File(iconFileName);
            if (iconFile.exists()) {
                imageLoader.loadImage(Uri.fromFile(iconFile).toString(),
                        imageSize, displayOptions, new ImageLoadListener() {
                            @Override
                            public void onComplete(final String imageUri, View view, final Bitmap loadedImage) {
                                if (loadedImage != null) {
                                    // ""+photoUrl makes the comparison null-safe; the bitmap is
                                    // applied only if the avatar's tag still equals this URL,
                                    // since the row may have been rebound meanwhile.
                                    if (("" + photoUrl).equals(holder.avatar.getTag())) {
                                        holder.avatar.setImageBitmap(loadedImage);
                                    }
                                } else {
                                    // A local file that fails to decode falls back to downloading,
                                    // which also rewrites the file.
                                    loadImage(holder.avatar, photoUrl, iconFileName);
                                }
                            }
                        }, null);
            } else {
                loadImage(holder.avatar, photoUrl, iconFileName);
            }
        }

        // The item is captured at bind time, so a tap reports the creator of the topic shown when
        // the row was bound.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClick(item.getCreaterId());
                }
            }
        });

        // 作者
        holder.author.setText(getItem(position).getCreaterName());
        holder.author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClick(item.getCreaterId());
                }
            }
        });

        // 标题
        holder.title.setMaxLines(4);
        // Both title and content start capped at 4 lines, which the branches below reduce to fit
        // the row.
        holder.title.setText(item.getTitle());

        // 内容
        holder.content.setMaxLines(4);
        holder.content.setText(item.getContent());

        if(!StringUtils3.isEmpty(item.getTitle())){
            holder.title.setVisibility(View.VISIBLE);
        }else{
            holder.title.setVisibility(View.GONE);
        }
        if(!StringUtils3.isEmpty(item.getContent())){
            holder.content.setVisibility(View.VISIBLE);
        }else{
            holder.content.setVisibility(View.GONE);
        }
        // 内容预处理
        if(item.getContent_imgs()!=null&&!item.getContent_imgs().isEmpty()){
            // When images are present, a visible title is cut to 1 line and content is hidden;
            // with no title, content gets 1 line instead.
            if(holder.title.getVisibility()==View.VISIBLE){
                holder.title.setMaxLines(1);
                holder.content.setVisibility(View.GONE);
            }else {
                holder.content.setMaxLines(1);
            }
        }else{
            // Without images the title and content share four lines. The row is measured at the
            // list's width and the title height is divided by an 18sp line height to estimate its line
            // count; content gets the remaining lines or is hidden when the title uses all four.
            int titleLines=0;
            if(holder.title.getVisibility()==View.VISIBLE){
                int w = View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft()
                        - parent.getPaddingRight(), View.MeasureSpec.EXACTLY);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                // Title height must be measured before its line count can be known, so the whole
                // row is measured at the list's inner width with unbounded height, while the title
                // is still capped at 4 lines.
                convertView.measure(w, h);
                int height =holder.title.getMeasuredHeight();
                // Integer division drops partial lines. For example, at a scaled density of 3 the
                // line height is 54px, so a 150px title counts as 2 lines and content gets 4 - 2 =
                // 2 lines.
                titleLines=height/DensityUtils.sp2px(context,18.0F);
            }
            if(titleLines<4){
                holder.content.setMaxLines(4-titleLines);
            }else{
                holder.content.setVisibility(View.GONE);
            }
        }
        holder.praiseCount.setText(""+item.getPraise_count());
        holder.replyCount.setText(""+item.getReply_count());
        // 点赞
        holder.praiseLayout.setVisibility(View.VISIBLE);
        holder.praiseCount.setText(""+item.getPraise_count());
        holder.replyLayout.setVisibility(View.VISIBLE);
        holder.replyCount.setText("" + item.getReply_count());

        // An isPraise value of 0 shows the not-yet-praised icon; any other value shows the praised
        // icon.
        if (item.getIsPraise()==0) {
            holder.praiseIcon.setImageResource(R.drawable.ic_do_praise);
        } else {
            holder.praiseIcon.setImageResource(R.drawable.ic_do_praised);
        }

        // The topic passes to the listener as is; this adapter does not change its praise or reply
        // count.
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPraiseClick(item);
                }
            }
        });
        holder.replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyClick(item);
                }
            }
        });

        // 组织机构
        holder.organization.setText(getItem(position).getCreaterFacility());

        bindPublishTime(holder,item);

        // 来源
        String from = "";
        // Source is blank when the topic has no circle.
        if (item.getCircle() != null) {
            from = item.getCircle().getcName();
        }
        holder.fromText.setText(from);
        holder.lastReplyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the topic's circle only if it has one, passing the circle id as a string
                // and its name.
                if (item.getCircle() != null) {
                    ServiceHub.getDialogHelper().openCircle(getContext(),""+item.getCircle().getcId(),null,item.getCircle().getcName());
                }
            }
        });

        // Images and attachment are bound last, after the text branches above have used
        // content_imgs to set line limits.
        bindImages(holder,item.getContent_imgs());
        bindAttachment(holder,item);

        return convertView;
    }

    /**
     * Visibility depends on update_time being positive, while the text shown is formatted from
     * create_time.
     */
    private void bindPublishTime(TopicViewHolder holder, Topic topic) {
        if (topic.getUpdate_time() > 0) {
            holder.publishTime.setText(formatTime(topic.getCreate_time()));
            holder.publishTime.setVisibility(View.VISIBLE);
        } else {
            holder.publishTime.setText("");
            holder.publishTime.setVisibility(View.GONE);
        }
    }

    private void bindImages(TopicViewHolder holder,List<TopicImage> images){
        if(images!=null&&!images.isEmpty()){
            // The viewer gets the full-size URLs of all images, including those past the third,
            // while the thumbnails use the small image URLs.
            final ArrayList<String> imageUrls=new ArrayList<>();
            for(TopicImage image:images){
                imageUrls.add(image.getImgUrl());
            }
            // At most three thumbnails are filled; the more icon marks topics with extra images.
            for(int i=0;i<images.size()&&i<3;i++){
                ImageView imageView=null;
                if(i==0){
                    imageView=holder.image0;
                }else if(i==1){
                    imageView=holder.image1;
                }else if(i==2){
                    imageView=holder.image2;
                }
                // The tag records the small image URL, and the callback applies a bitmap only when
                // imageUri still matches, so a recycled row ignores stale loads.
                imageView.setTag(images.get(i).getLitimg());
                if(!StringUtils3.isEmpty(images.get(i).getLitimg())){
                    final ImageView target=imageView;
                    imageLoader.loadImage(images.get(i).getLitimg(), new ImageLoadListener() {
                        @Override
                        public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                            if(loadedImage!=null&&(""+target.getTag()).equals(imageUri)){
                                target.setImageBitmap(loadedImage);
                                target.setBackgroundResource(R.drawable.ic_topic_image_border);
                                // The fade-in plays only the first time a URL loads; the URL is
                                // then recorded so later rebinds skip the animation.
                                if(!loadedUrls.contains(imageUri)){
                                    // 首次加载时播放动画
                                    FadeInBitmapDisplayer.animate(target, 500);
                                    loadedUrls.add(imageUri);
                                }
                            }
                        }
                    });

                }

                // Copies the loop index into a final variable so the click listener opens the
                // viewer at this image.
                final int position=i;
                imageView.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     openImageViewer(position, imageUrls);
                                                 }
                                             }
                );
                imageView.setVisibility(View.VISIBLE);
            }
            holder.imageContainer.setVisibility(View.VISIBLE);
            if(images.size()>3){
                holder.moreIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    private void openImageViewer(int position,ArrayList<String> images){
        // position indexes into the full list of image URLs, so the viewer starts at the tapped
        // thumbnail.
        TopicImageViewerActivity.startWithUrls(context,images,position);
    }

    private void bindAttachment(TopicViewHolder holder,Topic topic){
        // Both views are hidden first because rows are recycled; only the first attachment in the
        // list is shown.
        holder.attachmentLayout.setVisibility(View.GONE);
        holder.attachmentView.setVisibility(View.GONE);
        if(topic.getAttachment()!=null&&!topic.getAttachment().isEmpty()){
            Attachment attachment=topic.getAttachment().get(0);
            holder.attachmentView.bindAttachment(attachment,true);
            holder.attachmentView.setVisibility(View.VISIBLE);
            holder.attachmentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a thumbnail to its placeholder state: a square of imageWidth, CENTER_CROP, hidden,
     * default background, transparent content and no click handler. bindImages then shows only the
     * slots it fills.
     */
    private void resetImageView(ImageView imageView){
        if(imageView==null){
            return;
        }
        ViewGroup.LayoutParams params1=imageView.getLayoutParams();
        params1.height=imageWidth;
        params1.width=imageWidth;
        imageView.setLayoutParams(params1);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setVisibility(View.GONE);
        imageView.setBackgroundResource(R.drawable.ic_default_image);
        imageView.setImageDrawable(new ColorDrawable(context.getResources().getColor(android
                .R.color.transparent)));
        imageView.setOnClickListener(null);
    }

    /**
     * Downloads an avatar at imageSize and applies it only if the view's tag still equals url; the
     * bitmap is saved to localPath even when the tag no longer matches, so the next bind finds the
     * file.
     */
    private void loadImage(final ImageView imageView, final String url, final String localPath) {
        imageLoader.loadImage(url, imageSize,
                displayOptions, new ImageLoadListener() {
                    @Override
                    public void onComplete(final String imageUri, View view, final Bitmap loadedImage) {
                        if (loadedImage != null) {
                            if (("" + url).equals(imageView.getTag())) {
                                imageView.setImageBitmap(loadedImage);
                            }
                            CommonUtils2.saveBitmap(loadedImage, localPath);
                        }
                    }
                }, null);
    }

    /**
     * Chooses a label by age: up to 60s gives just-now, under 1h gives minutes-ago, 1h to under 2h
     * gives its own string, and 2h to under 24h gives hours-ago. Older times show MM-dd if in the
     * current year, otherwise yyyy-MM-dd. A future time gives a negative diff and so shows
     * just-now. For example, 90 minutes ago gives the 1-to-2-hour string.
     */
    private String formatTime(long time) {
        String t = "";
        long now = System.currentTimeMillis();
        long diff = now - time;
        SimpleDateFormat sdfMM = new SimpleDateFormat("MM-dd");
        SimpleDateFormat sdfYYMM = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfYYYY = new SimpleDateFormat("yyyy");
        // Years are compared as formatted strings in the default time zone, so a date over a day
        // old from the same calendar year omits the year.
        String cyear = sdfYYYY.format(new Date()).toString();
        String tyear = sdfYYYY.format(new Date(time)).toString();
        if (diff <= 60 * 1000) {
            t = AppContext.getInstance().getString(R.string.pcenter_replyme_Justnow);
        } else if (diff < 60 * 60 * 1000) {
            t = AppContext.getInstance().getString(R.string.pcenter_replyme_minutesago);
        } else if (diff < 24 * 60 * 60 * 1000) {
            if (diff < 2 * 60 * 60 * 1000 && diff >= 1 * 60 * 60 * 1000) {
                t = AppContext.getInstance().getString(R.string.comment_hrs_agaio);
            } else {
                t = AppContext.getInstance().getString(R.string.pcenter_replyme_hoursago);
            }

        } else if (cyear.equals(tyear)) {
            t = sdfMM.format(new Date(time)).toString();
        } else {
            t = sdfYYMM.format(new Date(time)).toString();
        }
        return t;
    }

    public void setListener(TopicActionListener listener) {
        this.listener = listener;
    }

    /**
     * Caches a row's child views once per inflation, so getView skips findViewById on recycled
     * rows.
     */
    public static class TopicViewHolder {
        public CircleImageView avatar;
        public TextView author;
        public TextView publishTime;
        public TextView organization;
        public TextView title;
        public TextView content;
        public RelativeLayout imageContainer;
        public ImageView image0;
        public ImageView image1;
        public ImageView image2;
        public ImageView moreIcon;
        public RelativeLayout praiseLayout;
        public ImageView praiseIcon;
        public TextView praiseCount;
        public RelativeLayout replyLayout;
        public TextView replyCount;
        public View lastReplyLayout;
        public TextView fromText;
        public FrameLayout attachmentLayout;
        public ViewAttachment attachmentView;
    }
}
