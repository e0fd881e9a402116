/*
 * Fills one row of a resource record list: bind takes the Resource out of a ResourceLog, tests the
 * runtime type of its contents against a fixed chain of instanceof checks, and hands off to a
 * per-type helper that sets the row's icon and title. Every helper draws the icon through one of
 * two shared paths. loadResourceImage puts a bundled drawable in through Glide. loadImage first
 * shows a placeholder drawable and then, when a URL exists, asks CommonUtils2 for a 120-sized
 * version of it. The holder keeps its views and context from construction, and bind must undo
 * per-row decoration because RecyclerView reuses holders for other records.
 */
package app.core.feature.home.resource.record.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.ExcellentCourse;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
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
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.base2.util.StringUtils2;
import com.bumptech.glide.Glide;
import app.image3.ImageUrlUtils;
import app.cloud.audio.DalneTiaFileHelper;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.util.Objects;

public class ResourceViewHolder extends RecyclerView.ViewHolder {
    public Context context;
    public ImageView iconView;
    public ImageView optionView;
    public TextView titleView;

    /**
     * Looks up the icon, option and title views once per holder from the row layout, and keeps the
     * row's context for Glide, string lookups and image display in the helpers.
     */
    public ResourceViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        this.iconView = itemView.findViewById(R.id.iv_record_icon);
        this.optionView = itemView.findViewById(R.id.iv_record_option);
        this.titleView = itemView.findViewById(R.id.tv_record_title);
    }

    /**
     * The first instanceof that matches wins, so content that is an instance of more than one
     * listed type takes the earlier branch. Content of any other type, including null, falls to
     * the final else, which shows the default icon and a not-supported title.
     */
    public void bind(ResourceLog log) {
        Resource resource = log.getResource();
        Object obj = resource.getContents();
        // Clears any drawables on the title left by an earlier bind of this recycled holder;
        // bindRssChannel can add a play tag at the end of the title, and without this reset that
        // tag would show on unrelated rows.
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if (obj instanceof FolderInfo) {
            bindFolder(resource, (FolderInfo) obj);
        } else if (obj instanceof AppInfo) {
            bindApp(resource, (AppInfo) obj);
        } else if (obj instanceof RssChannelInfo) {
            bindRssChannel(resource, (RssChannelInfo) obj);
        } else if (obj instanceof Clazz) {
            bindClazz(resource, (Clazz) obj);
        } else if (obj instanceof Course) {
            bindCourse(resource, (Course) obj);
        } else if (obj instanceof ResVideo) {
            bindVideo(resource, (ResVideo) obj);
        } else if (obj instanceof ResWeb) {
            bindWeb(resource, (ResWeb) obj);
        } else if (obj instanceof Region) {
            bindRegion(resource, (Region) obj);
        } else if (obj instanceof YunPan) {
            bindYunPan(resource, (YunPan) obj, log);
        } else if (obj instanceof ResTopic) {
            bindTopic(resource, (ResTopic) obj);
        } else if (obj instanceof ResNote) {
            bindNote(resource, (ResNote) obj);
        } else if (obj instanceof Group) {
            bindGroup(resource, (Group) obj);
        } else if (obj instanceof NoteBook) {
            bindNoteBook(resource, (NoteBook) obj);
        } else if (obj instanceof ResMicroCourse) {
            bindMicroCourse(resource, (ResMicroCourse) obj);
        } else if (obj instanceof ResNotice) {
            bindNotice(resource, (ResNotice) obj);
        } else if (obj instanceof ExcellentCourse) {
            bindExcellentCourse(resource, (ExcellentCourse) obj);
        } else if (obj instanceof ResLive) {
            bindLive(resource, (ResLive) obj);
        } else if (obj instanceof ResCourseTask) {
            bindCourseTask(resource, (ResCourseTask) obj);
        } else {
            // 不支持的
            loadResourceImage(iconView, com.gartetor.R.drawable.ic_resource_default);
            titleView.setText(R.string.string_home_not_support);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    private void bindFolder(Resource resource, FolderInfo folder) {
        // A folder whose resource cata id is 100000014 shows its own logo URL, with the default
        // resource icon as placeholder. Every other folder gets a bundled icon chosen by share
        // type.
        if (StringUtils3.isEqual(resource.getCataid(), "100000014")) {
            String logoUrl = folder.getLogopath();
            int defaultImg = com.gartetor.R.drawable.ic_resource_default;
            loadImage(iconView, logoUrl, defaultImg);
            titleView.setText(folder.getFolderName());
            titleView.setVisibility(View.VISIBLE);
        } else {

            // Share types 0 and 3 map to ic_folder_private; type 2 and any other value, for
            // example 1 or -1, map to ic_folder_private_36dp.
            if (folder.getShareType() == 0) {
                loadResourceImage(iconView, com.gartetor.R.drawable.ic_folder_private);
            } else if (folder.getShareType() == 2) {
                loadResourceImage(iconView, com.gartetor.R.drawable.ic_folder_private_36dp);
            } else if (folder.getShareType() == 3) {
                loadResourceImage(iconView, com.gartetor.R.drawable.ic_folder_private);
            } else {
                loadResourceImage(iconView, com.gartetor.R.drawable.ic_folder_private_36dp);
            }
            titleView.setText(folder.getFolderName());
            titleView.setVisibility(View.VISIBLE);
        }
    }

    private void bindApp(Resource resource, AppInfo app) {
        String cataId = app.getCataId();
        titleView.setText(app.getName());
        titleView.setVisibility(View.VISIBLE);
        String logoUrl = app.getLogoUrl();
        int defaultImg = com.gartetor.R.drawable.ic_resource_default;
        // The placeholder is swapped only for apps under cata ids 0, 100000009 or 100000003, by
        // comparing the app id with a literal and then with site ids read from string resources;
        // the first equal id decides. A non-empty logo URL is still loaded over whichever
        // placeholder is chosen.
        if (StringUtils3.isEqual(cataId, "0")
                || StringUtils3.isEqual(cataId, "100000009")
                || StringUtils3.isEqual(cataId, "100000003")) {
            if (StringUtils3.isEqual(app.getAppId(), "tushu")) {
                defaultImg = R.drawable.home_icon_bookshelf;
            } else if (StringUtils3.isEqual(app.getAppId(), context.getString(R.string.site_id_res_book_mark))) {
                defaultImg = R.drawable.ic_resource_bookmark;
            } else if (StringUtils3.isEqual(app.getAppId(), context.getString(R.string.site_id_res_course))) {
                defaultImg = R.drawable.ic_resource_course;
            } else if (StringUtils3.isEqual(app.getAppId(), context.getString(R.string.site_id_res_cloud))) {
                defaultImg = R.drawable.ic_resource_cloud;
            } else if (StringUtils3.isEqual(app.getAppId(), context.getString(R.string.site_id_res_down))) {
                defaultImg = R.drawable.img_downloadcenter;
            }
        }

        loadImage(iconView, logoUrl, defaultImg);
    }

    /**
     * Returns the text after the first underscore, so "12_notes" gives "notes" and "a_b_c" gives
     * "b_c"; a name without an underscore comes back unchanged.
     */
    private String stripPrefix(String name) {
        int index = name.indexOf("_");
        if (index != -1 && name != null) {
            name = name.substring(index + 1);
        }
        return name;
    }

    private void bindRssChannel(Resource resource, RssChannelInfo channel) {
        titleView.setText(channel.getChannel());
        titleView.setVisibility(View.VISIBLE);

        int defaultImg = com.gartetor.R.drawable.ic_resource_default;
        // Channels under cata id 100000012 get an audio placeholder and a play tag drawn at the
        // end of the title; the reset in bind removes that tag again on the next bind.
        if (StringUtils3.isEqual(resource.getCataid(), "100000012")) {
            defaultImg = R.drawable.iv_audio_nomal;
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
        }

        String logoUrl = channel.getLogoUrl();
        // When the channel's logo URL is empty the image URL is used instead; if both are empty
        // loadImage leaves only the placeholder.
        if (StringUtils3.isEmpty(logoUrl)) {
            logoUrl = channel.getImgUrl();
        }

        loadImage(iconView, logoUrl, defaultImg);
    }

    /**
     * Reads the nested course object directly, so a Clazz whose course field is null throws a
     * NullPointerException here rather than falling back.
     */
    private void bindClazz(Resource resource, Clazz clazz) {
        String logoUrl = clazz.course.imageurl;
        if (StringUtils3.isEqual(resource.getCataid(), "100000032")) {
            int defaultImg = com.gartetor.R.drawable.ic_resource_default;
            loadImage(iconView, logoUrl, defaultImg);
            titleView.setText(clazz.course.name);
            titleView.setVisibility(View.VISIBLE);
        } else {
            int defaultImg = com.gartetor.R.drawable.ic_resource_default;
            loadImage(iconView, logoUrl, defaultImg);
            titleView.setText(clazz.course.name);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    private void bindCourse(Resource resource, Course course) {
        String logoUrl = course.imageurl;
        int defaultImg = com.gartetor.R.drawable.ic_resource_default;
        loadImage(iconView, logoUrl, defaultImg);
        titleView.setText(course.name);
        titleView.setVisibility(View.VISIBLE);
    }

    private void bindVideo(Resource resource, ResVideo video) {
        String logoUrl = video.getImgUrl();
        int defaultImg = com.gartetor.R.drawable.ic_resource_default;
        loadImage(iconView, logoUrl, defaultImg);
        titleView.setText(video.getTitle());
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Web resources use a webview icon as placeholder instead of the generic default used by most
     * other types.
     */
    private void bindWeb(Resource resource, ResWeb web) {
        String logoUrl = web.getResLogo();
        int defaultImg = R.drawable.ic_resource_webview;
        loadImage(iconView, logoUrl, defaultImg);
        titleView.setText(web.getResTitle());
        titleView.setVisibility(View.VISIBLE);
    }

    private void bindRegion(Resource resource, Region region) {
        String logoUrl = region.getAppLogo();
        int defaultImg = com.gartetor.R.drawable.ic_resource_default;
        loadImage(iconView, logoUrl, defaultImg);
        titleView.setText(region.getName());
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the icon in up to two passes. A non-empty thumbnail wins outright and skips both
     * passes. Otherwise the first pass sets an icon from share info or file status, and the second
     * pass may replace it, so the icon that ends up showing is the last one loaded.
     */
    private void bindYunPan(Resource resource, YunPan yunpan, ResourceLog log) {
        if (!StringUtils3.isEmpty(yunpan.getThumbnail())) {
            int defaultImg = R.drawable.ic_default_file;
            loadImage(iconView, yunpan.getThumbnail(), defaultImg);
        } else {
            // Folders, meaning entries where isfile() is false, are drawn from their share info.
            if (!yunpan.isfile()) {
                // 云共享相关处理
                if (yunpan.getShareInfo() != null) {
                    // Any folder with share info first gets the cloud share folder icon; the
                    // second pass below can still change it.
                    loadResourceImage(iconView, com.gartetor.R.drawable.ic_cloud_share_folder);

                    if (StringUtils2.isNotEmpty(yunpan.getShareInfo().getOwner())) {
                        if (Objects.equals(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(),
                                yunpan.getRestype()) && Objects.equals(AccountManager.getInstance().getCurrentAccount().getPuid(), yunpan.getShareInfo().getOwner())) {
                            if (yunpan.getShareInfo().getRw() != null) {
                                StringUtils3.isBlank(yunpan.getShareInfo().getRw().getInviteCode());
                            }
                        } else if (Objects.equals(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(),
                                yunpan.getRestype()) && log.getParams() instanceof ContactPersonInfo) {
                            ContactPersonInfo contactPersonInfo = (ContactPersonInfo) log.getParams();

                            if (contactPersonInfo != null) {
                                StringUtils2.isNotEmpty(contactPersonInfo.getName());
                            }
                        }
                    }
                } else {
                    // A folder without share info gets the private folder icon at this point.
                    loadResourceImage(iconView, com.gartetor.R.drawable.ic_folder_private);
                }

            } else {
                int defaultImg = R.drawable.ic_default_file;
                // The thumbnail is empty on this branch, so loadImage returns after showing only
                // the default file icon.
                loadImage(iconView, yunpan.getThumbnail(), defaultImg);
            }

            // The second pass uses the resource type. For a shared read-write folder with a
            // non-empty owner, the owner's id is compared with the current account's puid: a match
            // gives the share icon and anything else gives the private icon. If share info is
            // missing or its owner is empty, the first-pass icon stays.
            if (!yunpan.isfile()) {
                if (Objects.equals(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(), yunpan.getRestype())) {
                    if (yunpan.getShareInfo() != null) {
                        if (StringUtils2.isNotEmpty(yunpan.getShareInfo().getOwner())) {
                            if (Objects.equals(yunpan.getShareInfo().getOwner(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
                                loadResourceImage(iconView, com.gartetor.R.drawable.ic_cloud_share_folder);
                            } else {
                                loadResourceImage(iconView, com.gartetor.R.drawable.ic_folder_private);
                            }
                        }
                    }
                } else {
                    // 云共享之普通文件夹
                    loadResourceImage(iconView, com.gartetor.R.drawable.ic_folder_private);
                }
            } else {
                // Files without a thumbnail get an icon chosen by DalneTiaFileHelper from the
                // file itself, replacing the default file icon loaded just above.
                int defaultImg = DalneTiaFileHelper.getPanFileIconRes(context,yunpan);
                loadResourceImage(iconView, defaultImg);
            }
        }

        titleView.setText(yunpan.getName());
        titleView.setVisibility(View.VISIBLE);
    }

    private void bindTopic(Resource resource, ResTopic topic) {
        // Only the first image of the topic is used, requested at size 120. With a null or empty
        // image list, loadImage receives null and stops after showing the topic placeholder.
        if (topic.getImgs() != null && !topic.getImgs().isEmpty()) {
            String logoUrl = ImageUrlUtils.getSizedUrl(topic.getImgs().get(0), 120);
            int defaultImg = com.gartetor.R.drawable.ic_resource_topic;
            loadImage(iconView, logoUrl, defaultImg);
        } else {
            int defaultImg = com.gartetor.R.drawable.ic_resource_topic;
            loadImage(iconView, null, defaultImg);
        }
        titleView.setText(topic.getTitle());
        titleView.setVisibility(View.VISIBLE);
    }

    private void bindNote(Resource resource, ResNote note) {
        // Same rule as topics: the first image at size 120 when the list has entries, otherwise
        // only the note placeholder.
        if (note.getImgs() != null && !note.getImgs().isEmpty()) {
            String logoUrl = ImageUrlUtils.getSizedUrl(note.getImgs().get(0), 120);
            int defaultImg = com.gartetor.R.drawable.ic_resource_note;
            loadImage(iconView, logoUrl, defaultImg);
        } else {
            int defaultImg = com.gartetor.R.drawable.ic_resource_note;
            loadImage(iconView, null, defaultImg);
        }
        titleView.setText(note.getTitle());
        titleView.setVisibility(View.VISIBLE);
    }

    private void bindGroup(Resource resource, Group group) {
        // A group flagged as a folder (isFolder equal to 1) shows the folder icon. Otherwise the
        // logo thumbnail is preferred, then the first photo in the list, and with neither the
        // bundled group head drawable is loaded through Glide instead of as a placeholder.
        if (group.getIsFolder() == 1) {
            loadResourceImage(iconView, com.gartetor.R.drawable.ic_folder_private);
        } else {
            if (group.getLogo_img() != null) {
                String logoUrl = ImageUrlUtils.getSizedUrl(group.getLogo_img().getLitimg(), 120);
                int defaultImg = R.drawable.ic_group_head_item;
                loadImage(iconView, logoUrl, defaultImg);
            } else if (group.getPhotoList() != null && !group.getPhotoList().isEmpty()) {
                String logoUrl = ImageUrlUtils.getSizedUrl(group.getPhotoList().get(0), 120);
                int defaultImg = R.drawable.ic_group_head_item;
                loadImage(iconView, logoUrl, defaultImg);
            } else {
                int defaultImg = R.drawable.ic_group_head_item;
                loadResourceImage(iconView, defaultImg);
            }
        }

        titleView.setText(group.getName());
        titleView.setVisibility(View.VISIBLE);
    }

    private void bindNoteBook(Resource resource, NoteBook noteBook) {
        // Opened state 0 gives the 36dp folder icon; any other state gives the private folder
        // icon.
        if (noteBook.getOpenedState() == 0) {
            loadResourceImage(iconView, com.gartetor.R.drawable.ic_folder_private_36dp);
        } else {
            loadResourceImage(iconView, com.gartetor.R.drawable.ic_folder_private);
        }
        titleView.setText(noteBook.getName());
        titleView.setVisibility(View.VISIBLE);
    }

    private void bindMicroCourse(Resource resource, ResMicroCourse microCourse) {
        String logoUrl = microCourse.getCover();
        int defaultImg = com.gartetor.R.drawable.ic_resource_default;
        loadImage(iconView, logoUrl, defaultImg);
        titleView.setText(microCourse.getTitle());
        titleView.setVisibility(View.VISIBLE);
    }

    private void bindNotice(Resource resource, ResNotice notice) {
        String logoUrl = notice.getLogo();
        int defaultImg = com.gartetor.R.drawable.ic_resource_default;
        loadImage(iconView, logoUrl, defaultImg);
        String title = notice.getTitle();
        // An empty title gets a fixed fallback text only for source type 0 (notice) and 1000
        // (in-site letter); for example, an empty title with source type 5 is passed on unchanged.
        if (StringUtils2.isEmpty(title)) {
            if (notice.getSourceType() == 0) {
                title = "未命名的通知";
            } else if (notice.getSourceType() == 1000) {
                title = "未命名的站内信涵";
            }
        }

        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    private void bindExcellentCourse(Resource resource, ExcellentCourse excellentCourse) {
        String logoUrl = excellentCourse.getImageurl();
        int defaultImg = com.gartetor.R.drawable.ic_resource_default;
        loadImage(iconView, logoUrl, defaultImg);
        titleView.setText(excellentCourse.getName());
        titleView.setVisibility(View.VISIBLE);
    }

    private void bindLive(Resource resource, ResLive live) {
        loadResourceImage(iconView, R.drawable.ic_resource_live);
        String title = live.getTitle();
        // A live entry always shows the bundled live icon. A title that StringUtils3.isBlank
        // reports as blank is replaced with a fixed fallback text.
        if (StringUtils3.isBlank(title)) {
            title = "直播";
        }
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        live.getSubTitle();
    }

    private void bindCourseTask(Resource resource, ResCourseTask courseTask) {
        // Active type 2 shows the sign-in icon and 41 the slide icon; every other type, for
        // example 0, falls back to the default resource icon.
        int activeType = courseTask.getActiveType();
        if (activeType == 2) {
            loadResourceImage(iconView, R.drawable.course_task_sign_in_normal);
        } else if (activeType == 41) {
            loadResourceImage(iconView, R.drawable.ic_source_ppt);
        } else {
            loadResourceImage(iconView, com.gartetor.R.drawable.ic_resource_default);
        }
        titleView.setText(courseTask.getTitle());
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the view visible first, since each helper relies on the icon being shown after an
     * earlier bind. The drawable then goes through Glide, which replaces any request Glide still
     * has pending for this view.
     */
    private void loadResourceImage(ImageView imageView, int imageId) {
        imageView.setVisibility(View.VISIBLE);
        Glide.with(context).load(imageId).into(imageView);
    }

    /**
     * Shows the placeholder at once so a recycled row never keeps the previous record's picture
     * while the new one loads. An empty or null URL ends there. Otherwise the URL is turned into
     * its 120-sized form and handed to CommonUtils2 along with the same placeholder.
     */
    public void loadImage(ImageView imageView, String logoUrl, int defaultImg) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(defaultImg);
        if (StringUtils3.isEmpty(logoUrl)) {
            return;
        }
        String thumbUrl = ImageUrlUtils.getSizedUrl(logoUrl, 120);
        CommonUtils2.displayImage(context, thumbUrl, imageView, defaultImg);
    }


}
