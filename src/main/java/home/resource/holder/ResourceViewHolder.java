/*
 * Binds one row of a resource list to a RecyclerView item. The constructor looks up the row's
 * views once, and bind picks a per-type routine by the runtime class of the resource's contents.
 * Each routine fills the cover image and title, and some also fill a content line or tag icons,
 * making only the views it uses visible. reset hides every optional view and clears listeners and
 * title decorations, so on a recycled holder it has to run before bind. Cover images go through
 * setIcon, which shows a placeholder at once and then loads a resized URL over it, or through
 * setIconRes for a fixed drawable.
 */
package home.resource.holder;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.document.BookWeb;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.ExcellentCourse;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResLive;
import com.elnoren.mobile.resource.ResMicroCourse;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResNotice;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.resource.ui.ResCourseTask;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import com.bumptech.glide.Glide;
import app.util2.StringUtils3;
import app.image3.ImageUrlUtils;
import app.cloud.audio.DalneTiaFileHelper;
import app.image3.TimeFormatter2;
import app.media.image.ImageLoader2;
import app.core.util.lang.StringUtil;

import java.util.Objects;

public class ResourceViewHolder extends RecyclerView.ViewHolder {
    /**
     * Taken from the item view once, in the constructor; it is used for resource strings and for
     * every image load.
     */
    public Context context;
    public CheckBox selectBox;
    public ImageView optionLeft;
    public RoundedImageView coverImage;
    public TextView createTag;
    public ImageView videoTag;
    public TextView title;
    public ImageView tag;
    public ImageView tag2;
    public TextView content;
    public ImageView option;
    public ImageView option2;

    /**
     * The views are looked up here, once per holder, so bind and reset can use the fields without
     * further lookups.
     */
    public ResourceViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        initViews();
    }

    /**
     * findViewById returns null for an id missing from the inflated layout, so the row layout must
     * define every id used below or later bind and reset calls will fail on the null field.
     */
    private void initViews() {
        selectBox = (CheckBox) itemView.findViewById(R.id.cb_select);
        optionLeft = (ImageView) itemView.findViewById(R.id.iv_option_left);
        coverImage = (RoundedImageView) itemView.findViewById(R.id.iv_icon);
        createTag = (TextView) itemView.findViewById(R.id.tv_create_tag);
        videoTag = (ImageView) itemView.findViewById(R.id.iv_video_tag);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        tag = (ImageView) itemView.findViewById(R.id.iv_tag);
        tag2 = (ImageView) itemView.findViewById(R.id.iv_tag2);
        content = (TextView) itemView.findViewById(R.id.tv_content);
        option = (ImageView) itemView.findViewById(R.id.iv_option);
        option2 = (ImageView) itemView.findViewById(R.id.iv_option2);
    }

    /**
     * Dispatch goes by the runtime class of res.getContents(), and the first instanceof that
     * matches wins. If one contents type extends another, the earlier check takes it, so moving
     * checks around can change which routine runs. Only bindYunPan also receives the log, because
     * it reads the log's params. bindInviteCode gets no Resource at all.
     */
    public void bind(ResourceLog log, int position) {
        Resource res = log.getResource();
        Object obj = res.getContents();
        if (obj instanceof FolderInfo) {
            bindFolder(res, (FolderInfo) obj);
        } else if (obj instanceof AppInfo) {
            bindApp(res, (AppInfo) obj);
        } else if (obj instanceof RssChannelInfo) {
            bindRssChannel(res, (RssChannelInfo) obj);
        } else if (obj instanceof Clazz) {
            bindClazz(res, (Clazz) obj);
        } else if (obj instanceof Course) {
            bindCourse(res, (Course) obj);
        } else if (obj instanceof ResVideo) {
            bindVideo(res, (ResVideo) obj);
        } else if (obj instanceof ResWeb) {
            bindWeb(res, (ResWeb) obj);
        } else if (obj instanceof Region) {
            bindRegion(res, (Region) obj);
        } else if (obj instanceof YunPan) {
            bindYunPan(res, (YunPan) obj, log);
        } else if (obj instanceof ResTopic) {
            bindTopic(res, (ResTopic) obj);
        } else if (obj instanceof ResNote) {
            bindNote(res, (ResNote) obj);
        } else if (obj instanceof Group) {
            bindGroup(res, (Group) obj);
        } else if (obj instanceof NoteBook) {
            bindNoteBook(res, (NoteBook) obj);
        } else if (obj instanceof ResMicroCourse) {
            bindMicroCourse(res, (ResMicroCourse) obj);
        } else if (obj instanceof ResNotice) {
            bindNotice(res, (ResNotice) obj);
        } else if (obj instanceof ExcellentCourse) {
            bindExcellentCourse(res, (ExcellentCourse) obj);
        } else if (obj instanceof ResLive) {
            bindLive(res, (ResLive) obj);
        } else if (obj instanceof ResCourseTask) {
            bindCourseTask(res, (ResCourseTask) obj);
        } else if (obj instanceof InviteCode) {
            bindInviteCode((InviteCode) obj);
        } else if (obj instanceof BookWeb) {
            bindBook(res, (BookWeb) obj);
        } else {
            setIconRes(coverImage, com.gartetor.R.drawable.ic_resource_default);
            title.setText(R.string.string_home_not_support);
            title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Undoes elevate. setTranslationZ exists only from Lollipop on, so older devices skip it and
     * never elevate at all.
     */
    public void resetElevation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            itemView.setTranslationZ(0);
        }
    }

    /**
     * Lifts the whole row 10 pixels on the Z axis, which makes it cast a shadow. The row stays
     * raised until resetElevation sets the value back to 0.
     */
    public void elevate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            itemView.setTranslationZ(10);
        }
    }

    /**
     * Each bind routine only touches the views it uses, and most never hide anything. Running this
     * before bind is what stops a cover, tag, video mark, content line or title drawable from a
     * previously bound item from showing on the new one.
     */
    public void reset() {
        selectBox.setVisibility(View.GONE);
        optionLeft.setVisibility(View.GONE);

        coverImage.setVisibility(View.GONE);
        createTag.setVisibility(View.GONE);
        videoTag.setVisibility(View.GONE);

        title.setVisibility(View.GONE);
        // The title colour is reset here, so any code that changes it per item does not leak that
        // colour into recycled rows.
        title.setTextColor(Color.parseColor("#333333"));
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        content.setVisibility(View.GONE);
        tag.setVisibility(View.GONE);
        tag2.setVisibility(View.GONE);
        option.setVisibility(View.GONE);
        // Clearing both the listener and the clickable flag means the option icon does nothing
        // until a caller wires it again for the current item.
        option.setOnClickListener(null);
        option.setClickable(false);
        option2.setVisibility(View.GONE);

        // The checked-change listener is removed so that a caller setting the checked state for
        // the next item does not fire the previous item's callback.
        selectBox.setOnCheckedChangeListener(null);
    }

    /**
     * Unlike the other routines, this one hides the content line explicitly and shows the display
     * name with a fixed invite-code icon.
     */
    private void bindInviteCode(InviteCode inviteCode) {
        title.setVisibility(View.VISIBLE);
        title.setText(inviteCode.getDisplayname());

        content.setVisibility(View.GONE);
        setIconRes(coverImage, R.drawable.ic_res_invite_code);
    }

    private void bindBook(Resource res, BookWeb bookWeb) {
        String cover = bookWeb.getCoverUrl();
        // An empty cover URL falls back to the e-book icon without any load. A non-empty one shows
        // the generic file icon while the image loads.
        if (!StringUtils3.isEmpty(cover)) {
            setIcon(coverImage, cover, R.drawable.ic_default_file);
        } else {
            setIconRes(coverImage, R.drawable.ic_epub_file);
        }
        title.setText(bookWeb.getBookName());
        title.setVisibility(View.VISIBLE);
    }

    private void bindFolder(Resource res, FolderInfo folderInfo) {
        // Folders in catalog 100000014 use their own logo URL with the default placeholder. All
        // other folders pick a fixed icon from the share type.
        if (StringUtil.isEqual(res.getCataid(), "100000014")) {
            String url = folderInfo.getLogopath();
            setIcon(coverImage, url, com.gartetor.R.drawable.ic_resource_default);
            title.setText(folderInfo.getFolderName());
            title.setVisibility(View.VISIBLE);
        } else {
            // Share types 0 and 3 both map to the plain private-folder icon, while type 2 and
            // every other value map to the 36dp variant.
            if (folderInfo.getShareType() == 0) {
                setIconRes(coverImage, com.gartetor.R.drawable.ic_folder_private);
            } else if (folderInfo.getShareType() == 2) {
                setIconRes(coverImage, com.gartetor.R.drawable.ic_folder_private_36dp);
            } else if (folderInfo.getShareType() == 3) {
                setIconRes(coverImage, com.gartetor.R.drawable.ic_folder_private);
            } else {
                setIconRes(coverImage, com.gartetor.R.drawable.ic_folder_private_36dp);
            }

            title.setText(folderInfo.getFolderName());
            title.setVisibility(View.VISIBLE);
        }
    }

    private void bindApp(Resource res, AppInfo appInfo) {
        String cataid = appInfo.getCataId();

        title.setText(appInfo.getName());
        title.setVisibility(View.VISIBLE);

        String imgUrl = appInfo.getLogoUrl();
        String desc = null;
        // The placeholder starts as the default icon and is replaced only when both the catalog id
        // and the app id match one of the cases below.
        int placeId = com.gartetor.R.drawable.ic_resource_default;
        // For catalog ids 0, 100000009 and 100000003, the app id selects a specific placeholder.
        // Only the first id is a literal; the others are site ids read from string resources. An
        // app id that matches none keeps the default.
        if (StringUtil.isEqual(cataid, "0") ||
                StringUtil.isEqual(cataid, "100000009") ||
                StringUtil.isEqual(cataid, "100000003")) {
            if (StringUtil.isEqual(appInfo.getAppId(), "tushu")) {
                placeId = R.drawable.home_icon_bookshelf;
            } else if (StringUtil.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_book_mark))) {
                placeId = R.drawable.ic_resource_bookmark;
            } else if (StringUtil.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_course))) {
                placeId = R.drawable.ic_resource_course;
            } else if (StringUtil.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_cloud))) {
                placeId = R.drawable.ic_resource_cloud;
            } else if (StringUtil.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_down))) {
                placeId = R.drawable.img_downloadcenter;
            }
        } else if (StringUtil.isEqual(cataid, "100000001")) {
            // Catalog 100000001 uses the author as the second line and 100000006 uses the unit.
            // Every other catalog leaves desc null, so no content line is shown.
            desc = appInfo.getAuthor();
        } else if (StringUtil.isEqual(cataid, "100000006")) {
            desc = appInfo.getUnit();
        }

        // The logo URL is loaded in every case, so the chosen placeholder shows only while it
        // loads or when the URL is empty.
        setIcon(coverImage, imgUrl, placeId);

        // Nothing is hidden when desc is empty; this relies on reset having hidden the content
        // line already.
        if (!StringUtil.isEmpty(desc)) {
            content.setText(desc);
            content.setVisibility(View.VISIBLE);
        }
    }

    private String stripPrefix(String magName) {
        int i = magName.indexOf("_");
        if (i != -1 && magName != null) {
            magName = magName.substring(i + 1);
        }
        return magName;
    }

    private void bindRssChannel(Resource res, RssChannelInfo rssChannelInfo) {
        title.setText(rssChannelInfo.getChannel());
        title.setVisibility(View.VISIBLE);

        int placeId;

        // Catalog 100000011 marks the channel as video: the video tag is shown, and a lecturer
        // line appears only when an owner is set. Catalog 100000012 uses the audio placeholder and
        // puts a play icon at the title's end. reset clears that icon for the next item.
        if (StringUtil.isEqual(res.getCataid(), "100000011")) {
            title.setVisibility(View.VISIBLE);
            videoTag.setVisibility(View.VISIBLE);
            //如果讲师为空则不显示
            if (!StringUtil.isEmpty(rssChannelInfo.getVideoOwner())) {
                content.setVisibility(View.VISIBLE);
                content.setText("讲师：" + rssChannelInfo.getVideoOwner());
            } else {
                content.setVisibility(View.GONE);
            }
            placeId = com.gartetor.R.drawable.ic_resource_default;
        } else if (StringUtil.isEqual(res.getCataid(), "100000012")) {
            placeId = R.drawable.iv_audio_nomal;
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
        } else {
            placeId = com.gartetor.R.drawable.ic_resource_default;
        }
        String url = rssChannelInfo.getLogoUrl();
        // The logo URL is preferred and the image URL is the fallback when the logo is empty. If
        // both are empty, setIcon leaves the placeholder in place.
        if (StringUtil.isEmpty(url)) {
            url = rssChannelInfo.getImgUrl();
        }

        setIcon(coverImage, url, placeId);
    }

    private void bindClazz(Resource res, Clazz clazz) {
        String url = clazz.course.imageurl;
        // Both branches set the same cover and title from the class's course. Only the tag
        // differs: catalog 100000032 gets the teaching icon, the same one bindCourse uses, and all
        // other catalogs get the course icon.
        if (StringUtil.isEqual(res.getCataid(), "100000032")) {
            setIcon(coverImage, url, com.gartetor.R.drawable.ic_resource_default);
            title.setText(clazz.course.name);
            title.setVisibility(View.VISIBLE);

            tag.setImageResource(R.drawable.ic_record_teach);
            tag.setVisibility(View.VISIBLE);
        } else {
            setIcon(coverImage, url, com.gartetor.R.drawable.ic_resource_default);
            title.setText(clazz.course.name);
            title.setVisibility(View.VISIBLE);
            tag.setImageResource(R.drawable.ic_record_course);
            tag.setVisibility(View.VISIBLE);
        }
    }

    private void bindCourse(Resource res, Course course) {
        String url = course.imageurl;
        setIcon(coverImage, url, com.gartetor.R.drawable.ic_resource_default);
        title.setText(course.name);
        title.setVisibility(View.VISIBLE);
        tag.setImageResource(R.drawable.ic_record_teach);
        tag.setVisibility(View.VISIBLE);
    }

    private void bindVideo(Resource res, ResVideo video) {
        String url = video.getImgUrl();
        setIcon(coverImage, url, com.gartetor.R.drawable.ic_resource_default);
        title.setText(video.getTitle());
        title.setVisibility(View.VISIBLE);
        // The video mark is always shown here, while the lecturer line is shown only when a
        // creator is set and is hidden otherwise.
        videoTag.setVisibility(View.VISIBLE);
        if (!StringUtil.isEmpty(video.getCreator())) {
            content.setVisibility(View.VISIBLE);
            content.setText("讲师：" + video.getCreator());
        } else {
            content.setVisibility(View.GONE);
        }
    }

    private void bindWeb(Resource res, ResWeb resWeb) {
        String url = resWeb.getResLogo();
        setIcon(coverImage, url, R.drawable.ic_resource_webview);
        title.setText(resWeb.getResTitle());
        title.setVisibility(View.VISIBLE);

        SourceConfig config = resWeb.getSourceConfig();
        // Without a source config the content line is left as reset left it. With one, an explicit
        // source detail wins over anything built below.
        if (config != null) {
            String sourceDetail = config.getSourceDetail();
            if (sourceDetail == null) {
                sourceDetail = "";
                // For catalog 100000001 the detail is author and magazine joined by a dot, with
                // the dot only when both are present. Author A and magazine M give "A.M"; magazine
                // M alone gives "M".
                if (StringUtil.isEqual(resWeb.getSourceConfig().getCataid(), "100000001")) {
                    if (!StringUtil.isEmpty(config.getAuthor())) {
                        sourceDetail += config.getAuthor();
                    }
                    if (!StringUtil.isEmpty(config.getMagname())) {
                        if (!StringUtil.isEmpty(sourceDetail)) {
                            sourceDetail += ".";
                        }
                        sourceDetail += config.getMagname();
                    }
                } else if (StringUtil.isEqual(resWeb.getSourceConfig().getCataid(), "100000006")) {
                    if (!StringUtil.isEmpty(config.getAuthor())) {
                        sourceDetail = config.getAuthor() + ".";
                    }
                    if (!StringUtil.isEmpty(config.getMagname())) {
                        sourceDetail += config.getMagname() + ",";
                    }
                    if (!StringUtil.isEmpty(config.getYear())) {
                        sourceDetail += config.getYear();
                    }
                    if (!StringUtil.isEmpty(config.getIssue())) {
                        sourceDetail += "(" + config.getIssue() + ")";
                    }

                    if (!StringUtil.isEmpty(config.getPage())) {
                        if (!StringUtil.isEmpty(sourceDetail)) {
                            sourceDetail += ":";
                        }
                        sourceDetail += config.getPage() + ".";
                    }
                }
            }
            // When neither the config nor the built string yields text, the web resource's own
            // content is the fallback. If that is empty too, the line is hidden.
            if (StringUtils3.isEmpty(sourceDetail)) {
                sourceDetail = resWeb.getResContent();
            }
            if (StringUtil.isEmpty(sourceDetail)) {
                content.setVisibility(View.GONE);
            } else {
                content.setVisibility(View.VISIBLE);
                content.setText(sourceDetail);
            }
        }
    }

    private void bindRegion(Resource res, Region region) {
        String url = region.getAppLogo();
        setIcon(coverImage, url, com.gartetor.R.drawable.ic_resource_default);
        title.setText(region.getName());
        title.setVisibility(View.VISIBLE);
        // The "created" tag appears only when the region's creator id equals the signed-in
        // account's puid. Otherwise it stays as reset left it.
        if (StringUtil.isEqual(region.getCreatorId(), AccountManager.getInstance().getAccount().getPuid())) {
            createTag.setVisibility(View.VISIBLE);
        }
    }

    private void bindYunPan(Resource res, YunPan yunPan, ResourceLog resourceLog) {
        // The placeholder comes from the file-type helper. A thumbnail URL is built only for image
        // or video entries that have a thumbnail; for any other file, url stays empty and setIcon
        // shows only the placeholder.
        int placeId = DalneTiaFileHelper.getPanFileIconRes(context, yunPan);
        String imgUrl = yunPan.getThumbnail();
        String url = "";
        if ((DalneTiaFileHelper.isImageFile(yunPan) || DalneTiaFileHelper.isVideoPan(yunPan)) && !StringUtil.isEmpty(imgUrl)) {
            url = ImageUrlUtils.buildThumbnailUrl(imgUrl, 100, 100, 50);
        }
        // Folders never use the thumbnail: a folder with share info gets the shared-folder icon,
        // and one without gets the private-folder icon.
        if (!yunPan.isfile()) {
            if(yunPan.getShareInfo() != null){//共享文件夹
                setIconRes(coverImage, com.gartetor.R.drawable.ic_cloud_share_folder);
            }else {
                setIconRes(coverImage, com.gartetor.R.drawable.ic_folder_private);
            }
            if(yunPan.getShareInfo() != null){//共享文件夹
                if (StringUtils3.isNotEmpty(yunPan.getShareInfo().getOwner())) {
                    //自己是文件所有者，提示邀请码
                    if (Objects.equals(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(), yunPan.getRestype()) &&
                            Objects.equals(AccountManager.getInstance().getAccount().getPuid(), yunPan.getShareInfo().getOwner())) {
                        if (yunPan.getShareInfo().getRw() != null &&
                                !StringUtil.isBlank(yunPan.getShareInfo().getRw().getInviteCode())) {
                            content.setText(context.getResources().getString(R.string.invite_code) + yunPan.getShareInfo().getRw().getInviteCode());
                            content.setVisibility(View.VISIBLE);
                        }
                    } else if (Objects.equals(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(), yunPan.getRestype()) &&
                            (resourceLog.getParams() instanceof ContactPersonInfo)) {
                        ContactPersonInfo contactPerson = (ContactPersonInfo) resourceLog.getParams();
                        if (contactPerson != null && StringUtils3.isNotEmpty(contactPerson.getName())) {
                            content.setText(context.getResources().getString(R.string.cloud_folder_share_tip1) + contactPerson.getName() + context.getResources().getString(R.string.cloud_folder_share_tip2));
                            content.setVisibility(View.VISIBLE);
                        } else {
                            content.setVisibility(View.GONE);
                        }

                    }
                }
            }

        } else {
            setIcon(coverImage, url, placeId);
        }

        // The title is set the same way for files and folders, after the icon and content choices
        // above.
        title.setText(yunPan.getName());
        title.setVisibility(View.VISIBLE);
    }

    private void bindTopic(Resource res, ResTopic topic) {
        // Only the first image is used, resized to 120. With no images, null goes to setIcon,
        // which keeps the topic placeholder.
        if (topic.getImgs() != null && !topic.getImgs().isEmpty()) {
            String url = ImageUrlUtils.resize(topic.getImgs().get(0), 120);
            setIcon(coverImage, url, com.gartetor.R.drawable.ic_resource_topic);
        } else {
            setIcon(coverImage, null, com.gartetor.R.drawable.ic_resource_topic);
        }
        title.setText(topic.getTitle());
        title.setVisibility(View.VISIBLE);
    }

    private void bindNote(Resource res, ResNote resNote) {
        // The cover follows the same rule as topics: the first image resized to 120, or the note
        // placeholder when there are no images.
        if (resNote.getImgs() != null && !resNote.getImgs().isEmpty()) {
            String url = ImageUrlUtils.resize(resNote.getImgs().get(0), 120);
            setIcon(coverImage, url, com.gartetor.R.drawable.ic_resource_note);
        } else {
            setIcon(coverImage, null, com.gartetor.R.drawable.ic_resource_note);
        }

        title.setText(resNote.getTitle());
        title.setVisibility(View.VISIBLE);
    }

    private void bindGroup(Resource res, Group group) {
        // An isFolder value of exactly 1 means the folder icon. Otherwise the cover comes from the
        // logo's small image, then from the first photo, and the head icon is used when neither
        // exists.
        if (group.getIsFolder() == 1) {
            setIconRes(coverImage, com.gartetor.R.drawable.ic_folder_private);
        } else {
            if (group.getLogo_img() != null) {
                setIcon(coverImage, ImageUrlUtils.resize(group.getLogo_img().getLitimg(), 120), R.drawable.ic_group_head_item);
            } else if (group.getPhotoList() != null && !group.getPhotoList().isEmpty()) {
                setIcon(coverImage, ImageUrlUtils.resize(group.getPhotoList().get(0), 120), R.drawable.ic_group_head_item);
            } else {
                setIconRes(coverImage, R.drawable.ic_group_head_item);
            }
        }
        title.setText(group.getName());
        title.setVisibility(View.VISIBLE);
        tag.setImageResource(R.drawable.ic_record_group);
        tag.setVisibility(View.VISIBLE);
    }

    private void bindNoteBook(Resource res, NoteBook noteBook) {
        // An opened state of 0 gives the 36dp folder icon, and any other value gives the plain
        // private-folder icon.
        if (noteBook.getOpenedState() == 0) {
            setIconRes(coverImage, com.gartetor.R.drawable.ic_folder_private_36dp);
        } else {
            setIconRes(coverImage, com.gartetor.R.drawable.ic_folder_private);
        }
        title.setText(noteBook.getName());
        title.setVisibility(View.VISIBLE);
    }

    private void bindMicroCourse(Resource res, ResMicroCourse microCourse) {
        setIcon(coverImage, microCourse.getCover(), com.gartetor.R.drawable.ic_resource_default);
        this.title.setText(microCourse.getTitle());
        this.title.setVisibility(View.VISIBLE);
        // A failure while formatting the insert time is printed and swallowed, so the rest of the
        // row still binds.
        try {
            // A non-positive insert time counts as unset and hides the date line.
            if (microCourse.getInsertTime() > 0) {
                String dateString = TimeFormatter2.format(microCourse.getInsertTime());
                content.setText(dateString);
                content.setVisibility(View.VISIBLE);
            } else {
                content.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        content.setVisibility(View.VISIBLE);
    }

    private void bindNotice(Resource res, ResNotice notice) {
        setIcon(coverImage, notice.getLogo(), com.gartetor.R.drawable.ic_resource_default);
        // This local variable shadows the title field, which is why the view is reached through
        // this.title below.
        String title = notice.getTitle();
        // An empty title gets a default only for source type 0 (an unnamed-notice text) and source
        // type 1000 (an unnamed in-site letter text). Any other type keeps the empty title.
        if (StringUtils3.isEmpty(title)) {
            if (notice.getSourceType() == 0) {
                title = "未命名的通知";
            } else if (notice.getSourceType() == 1000) {
                title = "未命名的站内信涵";
            }
        }
        this.title.setText(title);
        this.title.setVisibility(View.VISIBLE);

        // The creator name is always shown, even when it is empty.
        content.setText(notice.getCreaterName());
        content.setVisibility(View.VISIBLE);
    }

    private void bindExcellentCourse(Resource res, ExcellentCourse excellentCourse) {
        setIcon(coverImage, excellentCourse.getImageurl(), com.gartetor.R.drawable.ic_resource_default);
        this.title.setText(excellentCourse.getName());
        this.title.setVisibility(View.VISIBLE);

        // The teacher text is shown without an emptiness check, so the content line is visible
        // even when that text is empty.
        content.setText(excellentCourse.getTeacherfactor());
        content.setVisibility(View.VISIBLE);
    }

    private void bindLive(Resource res, ResLive resLive) {
        setIconRes(coverImage, R.drawable.ic_resource_live);
        String title = resLive.getTitle();
        // A blank live title falls back to a fixed "live" label, and the subtitle line is shown
        // only when it is not blank.
        if (StringUtil.isBlank(title)) {
            title = "直播";
        }
        this.title.setText(title);
        this.title.setVisibility(View.VISIBLE);

        String desc = resLive.getSubTitle();

        if (StringUtil.isBlank(desc)) {
            content.setVisibility(View.GONE);
        } else {
            content.setText(desc);
            content.setVisibility(View.VISIBLE);
        }
    }

    private void bindCourseTask(Resource res, ResCourseTask task) {
        int activeType = task.getActiveType();
        // Active type 2 gets the sign-in icon and 41 the slides icon. Every other type uses the
        // default icon, and no cover URL is ever loaded for tasks.
        if (activeType == 2) {
            setIconRes(coverImage, R.drawable.course_task_sign_in_normal);
        } else if (activeType == 41) {
            setIconRes(coverImage, R.drawable.ic_source_ppt);
        } else {
            setIconRes(coverImage, com.gartetor.R.drawable.ic_resource_default);
        }

        title.setText(task.getTitle());
        title.setVisibility(View.VISIBLE);

        content.setVisibility(View.GONE);
    }

    /**
     * Loads a fixed drawable through Glide rather than setting it directly. Glide's into replaces
     * any earlier Glide request on the same view, so a load started for a previous item cannot
     * land on this row afterwards.
     */
    private void setIconRes(ImageView imageView, int placeHolderResId) {
        imageView.setVisibility(View.VISIBLE);
        Glide.with(context).load(placeHolderResId).into(imageView);
    }

    public void setIcon(ImageView imageView, String imgUrl, int placeHolderResId) {
        imageView.setVisibility(View.VISIBLE);
        // The placeholder is set synchronously before any load, so the row never shows a stale
        // image while the network image is pending.
        imageView.setImageResource(placeHolderResId);
        // An empty or null URL stops here, and the placeholder becomes the final image.
        if (StringUtil.isEmpty(imgUrl)) {
            return;
        }
        // Every URL is resized to 120 before loading, including URLs the callers already resized.
        // ImageLoader2 is given the same placeholder to use while the image loads.
        imgUrl = ImageUrlUtils.resize(imgUrl, 120);
        ImageLoader2.load(context, imgUrl, imageView, placeHolderResId);
    }

}
