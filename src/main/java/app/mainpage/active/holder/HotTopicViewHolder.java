/*
 * Draws a hot-group row: a group header with avatar, counts and a join icon, then the group's
 * featured topic with text, images, one attachment and comment and praise counts. bind resets the
 * reused views, then fills them only when the Resource's contents is a MainHotGroup; any other
 * contents leaves the row fully hidden. The click targets are public fields that HotTopicAdapter
 * wires after bind. The static helpers formatCount, formatTime and trimContent shape numbers,
 * times and topic text.
 */
package app.mainpage.active.holder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage2.active.HotImageLayout;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainHotGroup;

import app.image3.ImageUrlUtils;
import app.base2.util.StringUtils2;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HotTopicViewHolder extends RecyclerView.ViewHolder {

    public View groupContainer;
    public ImageView groupAvatar;
    public TextView groupTitle;
    public TextView topicNum;
    public TextView personNum;
    public ImageView joinIcon;

    public View topicContainer;
    public TextView titleView;
    public TextView contentView;
    public HotImageLayout imageContainer;
    public AttachmentViewLayout attachmentsView;
    public RelativeLayout btn1Layout;
    public TextView btn1Text;
    public RelativeLayout btn2Layout;
    public TextView btn2Text;
    public RelativeLayout btn3Layout;
    public ImageView btn3Icon;
    public TextView btn3Text;
    public View divider;

    public HotTopicViewHolder(@NonNull View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        groupContainer = itemView.findViewById(R.id.group_container);
        groupAvatar = itemView.findViewById(R.id.iv_group_avatar);
        groupTitle = itemView.findViewById(R.id.tv_group_title);
        topicNum = itemView.findViewById(R.id.tv_topic_num);
        personNum = itemView.findViewById(R.id.tv_person_num);
        joinIcon = itemView.findViewById(R.id.iv_join);

        topicContainer = itemView.findViewById(R.id.topic_container);
        titleView = itemView.findViewById(R.id.tv_title);
        contentView = itemView.findViewById(R.id.tv_content);
        imageContainer = itemView.findViewById(R.id.image_container);
        attachmentsView = itemView.findViewById(R.id.view_attachments);
        btn1Layout = itemView.findViewById(R.id.rl_btn1);
        btn1Text = itemView.findViewById(R.id.tv_btn1);
        btn2Layout = itemView.findViewById(R.id.rl_btn2);
        btn2Text = itemView.findViewById(R.id.tv_btn2);
        btn3Layout = itemView.findViewById(R.id.rl_btn3);
        btn3Icon = itemView.findViewById(R.id.iv_btn3);
        btn3Text = itemView.findViewById(R.id.tv_btn3);
        divider = itemView.findViewById(R.id.view_divider);
    }

    /**
     * Each bind starts from hidden sections and the unpraised icon, so a reused holder shows
     * nothing from its previous row.
     */
    private void resetViews() {
        titleView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        imageContainer.setVisibility(View.GONE);
        attachmentsView.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        groupContainer.setVisibility(View.GONE);
        topicContainer.setVisibility(View.GONE);
        btn3Icon.setImageResource(R.drawable.dynamic_prise);
        joinIcon.setVisibility(View.GONE);
    }

    public void bind(Resource resource, int position) {
        resetViews();
        Object resourceModel = resource.getContents();
        if (resourceModel instanceof MainHotGroup) {
            MainHotGroup hotGroup = (MainHotGroup) resourceModel;
            bindHotGroup(hotGroup, position);
        }
    }

    private void bindHotGroup(MainHotGroup hotGroup, int position) {
        // The divider separates a row from the one above it, so the first row has none.
        divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        bindGroup(hotGroup);
        bindTopic(hotGroup);
    }

    private void bindGroup(MainHotGroup hotGroup) {
        // The default head is set first so a recycled avatar is replaced at once; when the group
        // has no logo, the "" from getLogoUrl still goes through resizeUrl and the loader.
        groupAvatar.setImageResource(R.drawable.ic_group_head_item);
        String url = ImageUrlUtils.resizeUrl(getLogoUrl(hotGroup), 120);
        CommonUtils2.loadImage(groupAvatar.getContext(), url, groupAvatar, R.drawable.ic_group_head_item);
        groupTitle.setText(hotGroup.getName());
        topicNum.setText(formatCount(hotGroup.getTopic_Count()) + "话题");
        personNum.setText(formatCount(hotGroup.getMem_count()) + "人");
        groupContainer.setVisibility(View.VISIBLE);
        // A joinState of 1 shows the joined icon and disables the view so taps no longer report a
        // join; any other value shows the join icon enabled.
        joinIcon.setImageResource(hotGroup.getJoinState() == 1 ? R.drawable.ic_main_hot_group_joined : R.drawable.ic_main_hot_group_join);
        joinIcon.setEnabled(hotGroup.getJoinState() != 1);
        joinIcon.setVisibility(View.VISIBLE);
    }

    private void bindTopic(MainHotGroup hotGroup) {
        Topic topic = hotGroup.getShowHotTopic();
        if (topic != null) {
            if (StringUtils2.isNotEmpty(topic.getTitle())) {
                // Only "\n" is removed, so the title reads as one line of text; a "\r" would stay.
                titleView.setText(topic.getTitle().replaceAll("\n", ""));
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
            String content = trimContent(topic.getContent());
            contentView.setText(content);
            contentView.setVisibility(StringUtils2.isNotEmpty(content) ? View.VISIBLE : View.GONE);
            // The title gets one extra line when there is no content, 3 instead of 2.
            titleView.setMaxLines(contentView.getVisibility() == View.VISIBLE ? 2 : 3);
            // Images and attachments appear only when present; resetViews has already hidden them
            // otherwise.
            if (topic.getContent_imgs() != null && !topic.getContent_imgs().isEmpty()) {
                showTopicImages(topic.getContent_imgs());
            }
            if (topic.getAttachment() != null) {
                showAttachments(topic.getAttachment());
            }
            // Zero replies shows the label 评论 instead of a number; positive counts use
            // formatCount, so 23000 reads "2.3万".
            btn2Text.setText(topic.getReply_count() > 0 ? formatCount(topic.getReply_count()) : "评论");
            btn3Icon.setImageResource(topic.getIsPraise() == 1 ? R.drawable.dynamic_prised : R.drawable.dynamic_prise);
            btn3Text.setText(topic.getPraise_count() > 0 ? formatCount(topic.getPraise_count()) : "赞");
        }
        // The topic area and the button row are shown only when there is a topic, so no earlier
        // item's counts stay visible.
        int topicVisibility = topic != null ? View.VISIBLE : View.GONE;
        topicContainer.setVisibility(topicVisibility);
        btn1Layout.setVisibility(topicVisibility);
        btn2Layout.setVisibility(topicVisibility);
        btn3Layout.setVisibility(topicVisibility);
    }

    /**
     * Prefers the URL from logo_img over the plain logo string and never returns null, giving ""
     * when neither yields a URL.
     */
    private String getLogoUrl(MainHotGroup g) {
        String logo = null;
        if (g.getLogo_img() != null) {
            logo = g.getLogo_img().getImgUrl();
        } else if (g.getLogo() != null) {
            logo = g.getLogo();
        }
        return logo == null ? "" : logo;
    }

    private void showTopicImages(List<TopicImage> images) {
        List<String> imgUrls = new ArrayList<>();
        for (TopicImage img : images) {
            // Uses each image's getLitimg value, keeping list order.
            imgUrls.add(img.getLitimg());
        }
        imageContainer.setImages(imgUrls, "");
        imageContainer.setVisibility(View.VISIBLE);
    }

    private void showAttachments(List<Attachment> attachments) {
        if (!attachments.isEmpty()) {
            // Only the first attachment is shown; subList is a view over the topic's own list, not
            // a copy.
            List<Attachment> subList = attachments.subList(0, 1);
            attachmentsView.setAttachmentList(subList);
            attachmentsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same thresholds as in ActiveViewHolder: 9999 stays "9999", 12345 becomes "1.2万", 100000
     * becomes "10.0万" and 100001 becomes "10万+"; zero or negative gives "".
     */
    public static String formatCount(int count) {
        if (count <= 0) {
            return "";
        }
        if (count < 10000) {
            return count + "";
        }
        if (count > 100000) {
            return "10万+";
        }
        double num = new BigDecimal(count / 10000.0).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        return num + "万";
    }

    public static String formatTime(long createTime) {
        // Treats the value as epoch milliseconds and formats two-digit month and day then 24-hour
        // time in the device's default time zone; zero or negative gives "".
        if (createTime > 0) {
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
            return format.format(createTime);
        }
        return "";
    }

    // 合并连续空行，并去掉首尾换行
    public static String trimContent(String content) {
        if (StringUtils2.isEmpty(content)) {
            return "";
        }
        try {
            // Matches a line break followed by one or more whitespace-only lines, so "a\n\n \nb"
            // collapses to "a\nb"; trim then drops leading and trailing whitespace and line
            // breaks.
            Pattern p = Pattern.compile("(\r?\n(\\s*\r?\n)+)");
            Matcher m = p.matcher(content);
            String replaceAll = m.replaceAll("\n").trim();
            // Content made only of whitespace ends up as "".
            if (StringUtils3.isBlank(replaceAll)) {
                return "";
            }
            if (!StringUtils3.isBlank(replaceAll) && replaceAll.charAt(0) == '\n') {
                replaceAll = replaceAll.substring(1);
            }
            if (!StringUtils3.isBlank(replaceAll) && replaceAll.charAt(replaceAll.length() - 1) == '\n') {
                replaceAll = replaceAll.substring(0, replaceAll.length() - 1);
            }
            return replaceAll;
        } catch (Exception e) {
            e.printStackTrace();
            return content;
        }
    }

}
