/*
 * Shows a list of Resource entries followed by footer views in a RecyclerView, using three row
 * kinds: footer, folder and general resource. getItemViewType picks the kind from the position and
 * the resource's cataid, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills it. For a general row, ResourceClassBridge turns the resource into a typed model and a
 * bind method for that type sets the title, subtitle, tag, play marker and cover after a shared
 * reset. Every title goes through bindTitle, which colors each match of the current keyword. Row
 * taps and favorite toggles go to the OnResourceActionListener given to setListener.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.widget.ListFooter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.image3.ImageUrlUtils;
import app.cloud.audio.DalneTiaFileHelper;
import app.launch.ResourceHelper;
import app.datalist.ListItemHolder;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Positions 0 to resources.size() - 1 map to resources and the footer views come after them. The
 * list is kept by reference, so later changes the caller makes to it show up in the next count.
 */
public class ResourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public LayoutInflater inflater;
    public ResourceAdapter.OnResourceActionListener listener;
    public int viewMode;
    public int spanCount;
    /**
     * Views placed after the resources. getItem returns the one at position minus
     * resources.size(), and onCreateViewHolder uses the first one as the footer row's view.
     */
    public List<View> footerViews = new ArrayList<>();
    /**
     * Text that bindTitle colors inside titles; null or empty turns coloring off. setKeyword only
     * stores it, so rows that are already bound show the new keyword only when they are bound
     * again.
     */
    public String keyword;

    /**
     * The ordinals of these constants are the int view types shared by getItemViewType and
     * onCreateViewHolder, so a new constant needs a branch in both.
     */
    public enum ViewType {
        FOLDER,
        RESOURCE,
        FOOTER,
    }

    /**
     * onAddFavorite fires from a row whose resource is not yet a favorite, and onRemoveFavorite
     * from one that is.
     */
    public interface OnResourceActionListener{
        void onItemClick(Resource res);
        void onAddFavorite(Resource resource);
        void onRemoveFavorite(Resource resource);
    }

    public final List<Resource> resources;

    /**
     * resources may be null, and then getItemCount reports zero rows even when footers have been
     * added.
     */
    public ResourceAdapter(Context context, List<Resource> resources){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.resources = resources;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    /**
     * Example: with 5 resources and 1 footer, getItemCount is 6, position 5 returns
     * footerViews.get(5 - 5), and positions 0 to 4 return resources.
     */
    public Object getItem(int position){
        if(position == getItemCount() - 1){ // last one
            return footerViews.get(position - resources.size());
        }
        return resources.get(position);
    }

    @Override
    public int getItemCount() {
        // Footers are counted only when resources is not null; 3 resources and 1 footer give 4.
        return resources == null ? 0 : resources.size() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final position is the footer row. This matches getItem and the single footer
        // view that onCreateViewHolder wraps.
        if(position == getItemCount() - 1){
            return ViewType.FOOTER.ordinal();
        }
        Resource res = resources.get(position);
        // A cataid of 100000017 selects the folder layout; any other cataid uses the general
        // resource layout.
        if(StringUtils3.isEqual(res.getCataid(), "100000017")){
            return ViewType.FOLDER.ordinal();
        }
        return ViewType.RESOURCE.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder chose the holder's class from the view type, and that class picks the
        // binding branch here.
        if(holder instanceof FolderViewHolder) {
            FolderViewHolder folVH = (FolderViewHolder)holder;
            final Resource resource = resources.get(position);
            // A folder row shows only the name that ResourceHelper derives from the resource; the
            // icon view stays as inflated.
            FolderInfo folderInfo = ResourceHelper.getFolderInfo(resource);
            folVH.nameView.setText(folderInfo.getFolderName());
            // Listeners are rebuilt on each bind so a recycled row reports the resource it shows
            // now, not one it held before.
            folVH.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(resource);
                }
            });
        } else if(holder instanceof ResourceViewHolder) {
            ResourceViewHolder resVH = (ResourceViewHolder) holder;
            final Resource resource = resources.get(position);
            resVH.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(resource);
                }
            });
            // Resources written by the current account hide the favorite button. For any other
            // resource, the button's image and click action follow the favorite state.
            if(isOwnResource(resource, AccountManager.getInstance().getCurrentAccount())){
                resVH.subscribeButton.setVisibility(View.GONE);
            } else {
                resVH.subscribeButton.setVisibility(View.VISIBLE);
                if(!resource.isFavoriteStatus()){
                    resVH.subscribeButton.setBackgroundResource(R.drawable.channel_btn_add_save_on);
                    resVH.subscribeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If CommonUtils.isFastClick reports a repeat tap within the 300L
                            // interval, the tap is dropped, so a double tap does not fire the
                            // callback twice.
                            if(CommonUtils.isFastClick(300L)){
                                return;
                            }
                            if(listener != null){
                                listener.onAddFavorite(resource);
                            }
                        }
                    });
                } else {
                    resVH.subscribeButton.setBackgroundResource(R.drawable.channel_btn_add_save_off);
                    resVH.subscribeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(CommonUtils.isFastClick(300L)){
                                return;
                            }
                            if(listener != null){
                                listener.onRemoveFavorite(resource);
                            }
                        }
                    });
                }
            }
            // Clears every optional part of the recycled row before the type bind, because each
            // bind method turns on only what its type uses. Without this, a tag, subtitle, play
            // icon or title drawable from an earlier item would carry over to this one.
            resVH.titleView.setVisibility(View.GONE);
            resVH.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            resVH.contentView.setVisibility(View.GONE);
            resVH.tagView.setVisibility(View.GONE);
            resVH.playIcon.setVisibility(View.GONE);

            // If the object matches none of the types below, the row keeps the reset state and the
            // favorite button set above.
            Object obj = ResourceClassBridge.toObjectByCataid(resource);
            if (obj instanceof AppInfo) {
                bindAppInfo(resVH, resource, (AppInfo) obj);
            } else if (obj instanceof RssChannelInfo) {
                bindRssChannel(resVH, resource, (RssChannelInfo) obj);
            } else if (obj instanceof Clazz) {
                bindClazz(resVH, resource, (Clazz) obj);
            } else if (obj instanceof Course) {
                bindCourse(resVH, resource, (Course) obj);
            } else if (obj instanceof FolderInfo) {
                bindFolder(resVH, resource, (FolderInfo) obj);
            } else if (obj instanceof ResVideo) {
                bindVideo(resVH, resource, (ResVideo) obj);
            } else if (obj instanceof ResWeb) {
                bindWeb(resVH, resource, (ResWeb) obj);
            } else if (obj instanceof Region) {
                bindRegion(resVH, resource, (Region) obj);
            } else if (obj instanceof YunPan) {
                bindYunPan(resVH, resource, (YunPan) obj);
            } else if (obj instanceof ResTopic) {
                bindTopic(resVH, resource, (ResTopic) obj);
            } else if (obj instanceof ResNote) {
                bindNote(resVH, resource, (ResNote) obj);
            }
        } else if(holder instanceof ListItemHolder){
            Object obj = getItem(position);
            if(obj instanceof ListFooter){
                ListFooter listFooter = (ListFooter) obj;
                listFooter.refreshState();
            }
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each layout is inflated with attachToRoot false, so the parent supplies layout params
        // and RecyclerView attaches the view itself.
        if(viewType == ViewType.FOLDER.ordinal()) {
            View convertView = inflater.inflate(R.layout.item_group_root_resource_folder, parent, false);
            FolderViewHolder holder = new FolderViewHolder(convertView);
            return holder;
        } else if(viewType == ViewType.RESOURCE.ordinal()) {
            View convertView;
            convertView = inflater.inflate(R.layout.item_group_resource_2, parent, false);
            ResourceViewHolder holder = new ResourceViewHolder(convertView);
            return holder;
        } else {
            // Any other view type is the footer. The first footer view itself becomes the item
            // view and is not inflated.
            return new ListItemHolder(footerViews.get(0));
        }
    }

    /**
     * Returns true only for cataid 100000001 when the JSON content has an otherConfig object whose
     * authorPuid equals the account's puid. Example: content {"otherConfig":{"authorPuid":"42"}}
     * with account puid "42" gives true, while a missing otherConfig or another puid gives false.
     * The cataid must not be null, since equals is called on it.
     */
    private boolean isOwnResource(Resource res, Account account){
        if(!res.getCataid().equals("100000001")){
            return false;
        }
        String content = res.getContent();
        try {
            JSONObject jContent = new JSONObject(content);
            JSONObject jOtherConfig = jContent.optJSONObject("otherConfig");
            if(jOtherConfig == null){
                return false;
            }
            String authorPuid = jOtherConfig.optString("authorPuid");
            if(account.getPuid().equals(authorPuid)){
                return true;
            }
        } catch (JSONException e) {
            // A parse failure is logged and the resource counts as not owned.
            e.printStackTrace();
        }
        return false;
    }

    public List<View> getFooterViews() {
        return footerViews;
    }

    /**
     * Finds the six child views once, when the holder is created, and bind calls reuse them; the
     * bind methods expect every one of these ids in the layout.
     */
    public static class ResourceViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public RoundedImageView coverImage;
        public TextView titleView;
        public TextView tagView;
        public TextView contentView;
        public ImageButton subscribeButton;
        public ImageView playIcon;
        public ResourceViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            coverImage = (RoundedImageView)rootView.findViewById(R.id.iv_icon);
            titleView = (TextView)rootView.findViewById(R.id.tv_title);
            tagView = (TextView)rootView.findViewById(R.id.tv_tag);
            contentView = (TextView)rootView.findViewById(R.id.tv_content);
            subscribeButton = (ImageButton) rootView.findViewById(R.id.btn_subscribe);
            playIcon = (ImageView) rootView.findViewById(R.id.iv_play);
        }
    }

    /**
     * Holds the root for the click listener and the name view that onBindViewHolder fills; the
     * icon is found but not set here.
     */
    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public ImageView iconView;
        public TextView nameView;
        public FolderViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.iconView = (ImageView)rootView.findViewById(R.id.iv_icon);
            this.nameView = (TextView)rootView.findViewById(R.id.tv_name);
        }
    }

    /**
     * The app's own cataid picks the subtitle. For 100000001 it is the author, plus the tag when
     * the author puid parsed from the resource content matches the current account; for 100000006
     * it is the unit; any other value leaves the subtitle hidden.
     */
    private void bindAppInfo(ResourceViewHolder holder, Resource resource, AppInfo appInfo) {
        // name
        if(!StringUtils3.isBlank(appInfo.getName())){
            bindTitle(appInfo.getName(), holder);
            holder.titleView.setVisibility(View.VISIBLE);
        }
        // content
        if (StringUtils3.isEqual(appInfo.getCataId(), "100000001")) {
            String content = appInfo.getAuthor();
            if (!StringUtils3.isBlank(content)) { // not empty
                holder.contentView.setText(content);
                holder.contentView.setVisibility(View.VISIBLE);
            }
            String resPuid = ResourceClassBridge.parseAuthorPuid(resource.getContent());
            // Needs a current account, because getPuid is called on it directly.
            String curPuid = AccountManager.getInstance().getCurrentAccount().getPuid();
            if(StringUtils3.isEqual(resPuid, curPuid)){ // own resource
                holder.tagView.setVisibility(View.VISIBLE);
            }
        } else if(StringUtils3.isEqual(appInfo.getCataId(), "100000006")) {
            String content = appInfo.getUnit();
            if (!StringUtils3.isBlank(content)) { // not empty
                holder.contentView.setText(content);
                holder.contentView.setVisibility(View.VISIBLE);
            }
        }
        // image
        int defaultImgRes = getAppIcon(appInfo);
        CommonUtils2.loadImage(
                context,
                ImageUrlUtils.getSizedUrl(appInfo.getLogoUrl(), 120),
                holder.coverImage,
                defaultImgRes);
    }

    /**
     * Checks the app id first, against the fixed id and the site ids from string resources, then
     * the cataids 0, 100000009 and 100000003; the first match wins, and -1 is returned when none
     * match.
     */
    private int getAppIcon(AppInfo app){
        if(StringUtils3.isEqual(app.getAppId(), "tushu")){
            return R.drawable.home_icon_bookshelf;
        } else if(StringUtils3.isEqual(app.getAppId(), context.getString(R.string.site_id_res_book_mark))){
            return R.drawable.ic_resource_bookmark;
        } else if(StringUtils3.isEqual(app.getAppId(), context.getString(R.string.site_id_res_course))) {
            return R.drawable.ic_resource_course;
        } else if(StringUtils3.isEqual(app.getAppId(), context.getString(R.string.site_id_res_cloud))) {
            return R.drawable.ic_resource_cloud;
        } else if(StringUtils3.isEqual(app.getAppId(), context.getString(R.string.site_id_res_down))) {
            return R.drawable.img_downloadcenter;
        } else if(StringUtils3.isEqual(app.getCataId(), "0") || StringUtils3.isEqual(app.getCataId(), "100000009") || StringUtils3.isEqual(app.getCataId(), "100000003")){
            return R.drawable.home_icon_default;
        }
        return -1;
    }

    /**
     * If the logo URL is empty, the image URL is used instead. The resource's cataid then picks
     * the subtitle and default cover: 100000011 shows the video owner, 100000012 shows the episode
     * count, and others show no subtitle.
     */
    private void bindRssChannel(ResourceViewHolder holder, Resource resource, RssChannelInfo channelInfo) {
        bindTitle(channelInfo.getChannel(), holder);
        holder.titleView.setVisibility(View.VISIBLE);
        String logoUrl = channelInfo.getLogoUrl();
        if(StringUtils3.isEmpty(logoUrl)){
            logoUrl = channelInfo.getImgUrl();
        }
        // Resized to 120 once here and used by all three branches.
        logoUrl = ImageUrlUtils.getSizedUrl(logoUrl, 120);

        if(StringUtils3.isEqual(resource.getCataid(), "100000011")){ // video
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
            String content = channelInfo.getVideoOwner();
            holder.contentView.setText(content);
            holder.contentView.setVisibility(View.VISIBLE);

            CommonUtils2.loadImage(
                    context,
                    logoUrl,
                    holder.coverImage,
                    R.drawable.ic_elnoren_default);
        } else if(StringUtils3.isEqual(resource.getCataid(), "100000012")) { // audio
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
            // Example: an episode count of 12 gives 共12集.
            String content = "共" + channelInfo.getEpisode() + "集";
            holder.contentView.setText(content);
            holder.contentView.setVisibility(View.VISIBLE);
            CommonUtils2.loadImage(
                    context,
                    logoUrl,
                    holder.coverImage,
                    R.drawable.iv_audio_nomal);
        } else { // rss channel
            CommonUtils2.loadImage(
                    context,
                    logoUrl,
                    holder.coverImage,
                    R.drawable.ic_elnoren_default);
        }
    }

    /**
     * Only cataid 100000014 requests a cover image here; other folders get the title alone.
     */
    private void bindFolder(ResourceViewHolder holder, Resource resource, FolderInfo folderInfo) {
        bindTitle(folderInfo.getFolderName(), holder);
        holder.titleView.setVisibility(View.VISIBLE);
        if (StringUtils3.isEqual(resource.getCataid(), "100000014")) {
            CommonUtils2.loadImage(
                    context,
                    ImageUrlUtils.getSizedUrl(folderInfo.getLogopath(), 120),
                    holder.coverImage,
                    R.drawable.ic_elnoren_default);
        }
    }

    /**
     * Name, teacherfactor and imageurl all come from the clazz's nested course. The subtitle
     * appears only when teacherfactor is not blank.
     */
    private void bindClazz(ResourceViewHolder holder, Resource resource, Clazz clazz) {
        bindTitle(clazz.course.name, holder);
        holder.titleView.setVisibility(View.VISIBLE);
        String content = clazz.course.teacherfactor;
        if(!StringUtils3.isBlank(content)){
            holder.contentView.setText(content);
            holder.contentView.setVisibility(View.VISIBLE);
        }
        String imageUrl = clazz.course.imageurl;
        imageUrl = ImageUrlUtils.getSizedUrl(imageUrl, 120);

        CommonUtils2.loadImage(
                context,
                imageUrl,
                holder.coverImage,
                R.drawable.ic_elnoren_default);
    }

    /**
     * Unlike bindClazz, the subtitle is shown even when teacherfactor is blank. The tag appears
     * when createrid equals the current account's puid.
     */
    private void bindCourse(ResourceViewHolder holder, Resource resource, Course course) {
        bindTitle(course.name, holder);
        holder.titleView.setVisibility(View.VISIBLE);
        String content = course.teacherfactor;
        holder.contentView.setText(content);
        holder.contentView.setVisibility(View.VISIBLE);
        String createrId = course.createrid;
        if(StringUtils3.isEqual(createrId, AccountManager.getInstance().getCurrentAccount().getPuid())){
            holder.tagView.setVisibility(View.VISIBLE);
        }

        String imageUrl = course.imageurl;
        imageUrl = ImageUrlUtils.getSizedUrl(imageUrl, 120);
        CommonUtils2.loadImage(
                context,
                imageUrl,
                holder.coverImage,
                R.drawable.ic_elnoren_default);
    }

    /**
     * Video rows always show the play drawable right of the title, with the creator as subtitle.
     */
    private void bindVideo(ResourceViewHolder holder, Resource resource, ResVideo video) {
        bindTitle(video.getTitle(), holder);
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
        holder.titleView.setVisibility(View.VISIBLE);
        holder.contentView.setText(video.getCreator());
        holder.contentView.setVisibility(View.VISIBLE);
        CommonUtils2.loadImage(
                context,
                ImageUrlUtils.getSizedUrl(video.getImgUrl(), 120),
                holder.coverImage,
                R.drawable.ic_elnoren_default);
    }

    /**
     * Builds a citation line from sourceConfig, whose cataid picks the format. A missing
     * sourceConfig or any other cataid leaves content empty, and the subtitle stays hidden.
     */
    private void bindWeb(ResourceViewHolder holder, Resource resource, ResWeb web) {
        bindTitle(web.getResTitle(), holder);
        holder.titleView.setVisibility(View.VISIBLE);
        String content = "";
        SourceConfig sourceConfig = web.getSourceConfig();
        if(sourceConfig != null){
            // For 100000001, author and magname are joined by a dot only when both exist: author A
            // and magname M give A.M, and either one alone gives just that value.
            if (StringUtils3.isEqual(web.getSourceConfig().getCataid(), "100000001")) {
                if(!StringUtils3.isEmpty(sourceConfig.getAuthor())){
                    content += sourceConfig.getAuthor();
                }
                if(!StringUtils3.isEmpty(sourceConfig.getMagname())) {
                    if(!StringUtils3.isEmpty(content)){
                        content += ".";
                    }
                    content += sourceConfig.getMagname();
                }
            } else if(StringUtils3.isEqual(web.getSourceConfig().getCataid(), "100000006")){
                if(!StringUtils3.isEmpty(sourceConfig.getAuthor())){
                    content = sourceConfig.getAuthor() + ".";
                }
                if(!StringUtils3.isEmpty(sourceConfig.getMagname())){
                    content += sourceConfig.getMagname() + ",";
                }
                if(!StringUtils3.isEmpty(sourceConfig.getYear())){
                    content += sourceConfig.getYear();
                }
                if(!StringUtils3.isEmpty(sourceConfig.getIssue())){
                    content += "(" + sourceConfig.getIssue() + ")";
                }
                if(!StringUtils3.isEmpty(sourceConfig.getPage())){
                    // The colon comes before the page only when something precedes it; a page
                    // alone gives just 5.
                    if(!StringUtils3.isEmpty(content)){
                        content += ":";
                    }
                    content += sourceConfig.getPage() + ".";
                }
            }
        }

        if(!StringUtils3.isEmpty(content)) {
            holder.contentView.setText(content);
            holder.contentView.setVisibility(View.VISIBLE);
        }

        CommonUtils2.loadImage(
                context,
                ImageUrlUtils.getSizedUrl(web.getResLogo(), 120),
                holder.coverImage,
                R.drawable.ic_resource_web_link);
    }

    /**
     * Shows the app logo and name, and the tag when the region's creator id equals the current
     * account's puid.
     */
    private void bindRegion(ResourceViewHolder holder, Resource resource, Region region) {
        String imgUrl = region.getAppLogo();
        CommonUtils2.loadImage(
                context,
                ImageUrlUtils.getSizedUrl(imgUrl, 120),
                holder.coverImage,
                R.drawable.ic_elnoren_default);
        holder.titleView.setVisibility(View.VISIBLE);
        bindTitle(region.getName(), holder);
        String createrId = region.getCreatorId();
        String curPuid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if(StringUtils3.isEqual(createrId, curPuid)){
            holder.tagView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The file-type icon from DalneTiaFileHelper is the default cover. A thumbnail URL at 100 by
     * 100, with 50 as the last argument, is built only for image or video files that have a
     * thumbnail; otherwise an empty URL is passed with the icon.
     */
    private void bindYunPan(ResourceViewHolder holder, Resource resource, YunPan yunPan) {
        int fileTypeIcon = DalneTiaFileHelper.getPanFileIconRes(context, yunPan); // default cover image
        String imgUrl = "";
        String url = yunPan.getThumbnail();
        if(DalneTiaFileHelper.isImageFile(yunPan) || DalneTiaFileHelper.isVideoPan(yunPan)){ // only images and videos load a thumbnail
            if(!StringUtils3.isEmpty(url)){ // not empty
                // get thumbnail image
                imgUrl = ImageUrlUtils.buildThumbnailUrl(url, 100, 100, 50);
            }
        }
        CommonUtils2.loadImage(
                context,
                imgUrl,
                holder.coverImage,
                fileTypeIcon);

        // Both branches set the play marker here, so this row does not rely on the earlier reset
        // for it.
        if(DalneTiaFileHelper.isVideoPan(yunPan)){ // video
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }
        holder.titleView.setVisibility(View.VISIBLE);
        bindTitle(yunPan.getName(), holder);
    }

    /**
     * An empty URL is passed, so the cover comes from the topic drawable given as the default.
     */
    private void bindTopic(ResourceViewHolder holder, Resource resource, ResTopic topic) {
        final String imageUrl = getCoverImage(resource);
        CommonUtils2.loadImage(
                context,
                "",
                holder.coverImage,
                R.drawable.ic_resource_topic_40dp);
        bindTitle(topic.getTitle(), holder);
        holder.titleView.setVisibility(View.VISIBLE);
    }

    /**
     * As with topics, an empty URL leaves the note drawable as the cover.
     */
    private void bindNote(ResourceViewHolder holder, Resource resource, ResNote note) {
        final String imageUrl = getCoverImage(resource);
        CommonUtils2.loadImage(
                context,
                "",
                holder.coverImage,
                R.drawable.ic_resource_note_40dp);
        bindTitle(note.getTitle(), holder);
        holder.titleView.setVisibility(View.VISIBLE);
    }

    /**
     * For cataids 100000020 and 100000021, returns the first entry of the content's imgs array.
     * Any other cataid, blank content, a missing or empty array, or JSON that fails to parse gives
     * null. Example: content {"imgs":["a.jpg","b.jpg"]} returns a.jpg.
     */
    public String getCoverImage(Resource res) {
        if("100000020".equals(res.getCataid()) || "100000021".equals(res.getCataid())){
            String content = res.getContent();
            if(StringUtils3.isBlank(content)){
                return null;
            }
            try {
                JSONObject jContent = new JSONObject(res.getContent());
                JSONArray jImgs = jContent.optJSONArray("imgs");
                if(jImgs != null && jImgs.length() > 0){
                    return jImgs.optString(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Set this before rows can be tapped: the row click handlers call it directly, while the
     * favorite handlers skip a null listener.
     */
    public void setListener(ResourceAdapter.OnResourceActionListener listener) {
        this.listener = listener;
    }

    /**
     * Appends to the list that getItemCount and getItem read; onCreateViewHolder uses only the
     * first entry as a view.
     */
    public void addFooterView(View footerView) {
        footerViews.add(footerView);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Does nothing for a null or empty title. Otherwise the text is wrapped in a SpannableString
     * so highlightKeyword can color matches before it is set.
     */
    private void bindTitle(String title, ResourceViewHolder holder) {
        if(!TextUtils.isEmpty(title)){
            SpannableString spannableTitle = new SpannableString(title == null ? "" : title);
            if(!TextUtils.isEmpty(keyword)){
                if(title.contains(keyword)){
                    this.highlightKeyword(title, keyword, spannableTitle);
                }
            }
            holder.titleView.setText(spannableTitle);
        }
    }

    /**
     * Colors every non-overlapping match of keyword with #0099FF, starting each new search just
     * past the end of the last match. Example: in abab, keyword ab gets spans 0 to 2 and 2 to 4;
     * in aaa, keyword aa matches only at 0, because the next search starts at 2. The caller makes
     * sure the keyword is not empty, since an empty one would never move the search position
     * forward.
     */
    private void highlightKeyword(String title, String keyword, SpannableString spannableTitle) {
        int index = title.indexOf(keyword);
        while (index != -1){
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#0099FF"));
            spannableTitle.setSpan(foregroundColorSpan,
                    index,
                    index + keyword.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            index = title.indexOf(keyword, index + keyword.length());
        }
    }
}
