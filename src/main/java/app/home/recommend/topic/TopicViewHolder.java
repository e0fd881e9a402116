/*
 * Renders one recommended topic row. bindResource first hides the title, text, images, attachment,
 * divider, join icon and both containers, because a recycled holder would otherwise still show the
 * last topic's views. Only when the resource holds a RecommendTopic does it fill a header with the
 * group's avatar, name, counts and join state. It then fills a body with the title, cleaned text,
 * images, the first attachment, and reply and praise counts. Counts go through formatCount, and
 * when getTop() is 1 the title gets a tag from highlightTitle.
 */
package app.home.recommend.topic;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage2.recommend.MainRecommendImageLayout;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.ImageItem;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendTopic;

import app.image3.ImageUrlUtils;
import app.base2.util.StringUtils2;
import app.home.recommend.cache.HotTagSpan;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Pattern;

public class TopicViewHolder extends RecyclerView.ViewHolder {
    // topic header
    public View topContainer;
    public ImageView groupAvatar, joinIcon;
    public TextView groupTitle, topicNum, personNum;

    // topic content
    public View contentContainer, attachCountLayout, divider;
    /**
     * btn1 to btn3 are three action slots: btn2 shows the reply count, and btn3 shows the praise
     * icon and count.
     */
    public TextView titleView, contentView, attachCount, btn1Text, btn2Text, btn3Text;
    public MainRecommendImageLayout imageContainer;
    public AttachmentViewLayout attachmentsView;
    public ImageView btn3Icon;
    public RelativeLayout btn1Layout, btn2Layout, btn3Layout;

    private static final String EMPTY_TEXT = "";

    public TopicViewHolder(@NonNull View itemView) {
        super(itemView);
        bindViews();
    }

    private void editAttachments(List<Attachment> attachments) {
        // An empty list leaves the attachment view hidden, as hideAllViews set it; otherwise only
        // the first attachment is shown.
        if (attachments.isEmpty()) return;
        // 先仅支持一个附件
        List<Attachment> atts = attachments.subList(0, 1);
        attachmentsView.setAttachmentList(atts);
        attachmentsView.setVisibility(View.VISIBLE);
    }

    private void showImages(List<ImageItem> imageItems) {
        imageContainer.setImages(imageItems);
        imageContainer.setVisibility(View.VISIBLE);
    }

    private void bindViews() {
        topContainer = itemView.findViewById(R.id.top_container);
        groupAvatar = itemView.findViewById(R.id.iv_group_avatar);
        groupTitle = itemView.findViewById(R.id.tv_group_title);
        topicNum = itemView.findViewById(R.id.tv_topic_num);
        personNum = itemView.findViewById(R.id.tv_person_num);
        joinIcon = itemView.findViewById(R.id.iv_join);

        contentContainer = itemView.findViewById(R.id.content_container);
        titleView = itemView.findViewById(R.id.tv_title);
        contentView = itemView.findViewById(R.id.tv_content);
        imageContainer = itemView.findViewById(R.id.image_container);
        attachmentsView = itemView.findViewById(R.id.view_attachments);
        attachCountLayout = itemView.findViewById(R.id.ll_att_count);
        attachCount = itemView.findViewById(R.id.tv_att_count);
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
     * The praise icon is reset to its default drawable here for the same recycling reason as the
     * visibility resets.
     */
    private void hideAllViews() {
        titleView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        imageContainer.setVisibility(View.GONE);
        attachmentsView.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);

        topContainer.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);

        btn3Icon.setImageResource(R.drawable.dynamic_prise);
        joinIcon.setVisibility(View.GONE);
    }

    public void bindResource(Resource resource, int position) {
        // Hiding runs before the null and type checks, so a row with unusable data shows nothing
        // instead of stale views.
        hideAllViews();
        if (resource == null) {
            return;
        }
        Object object = resource.getContents();
        if (!(object instanceof RecommendTopic)) {
            return;
        }
        RecommendTopic topic = (RecommendTopic) object;
        // The divider is hidden only for position 0. A getTop() of 1 is passed on as isTop and
        // makes the title carry the tag.
        divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // 绑定头部信息
        bindTopicHeader(topic);
        // 绑定内容信息
        bindTopicContent(topic, resource.getTop() == 1);
    }

    /**
     * Returns the empty text for empty input or a blank result, and the input unchanged if any
     * step throws.
     */
    public static String cleanContent(String content) {
        if (StringUtils2.isEmpty(content)) return EMPTY_TEXT;
        try {
            String result = Pattern.compile(EMPTY_TEXT).matcher(content).replaceAll("\n");
            result = result.trim();
            if (StringUtils3.isEmpty(result)) return EMPTY_TEXT;
            if (!StringUtils3.isEmpty(result)) {
                char offset = result.charAt(0);
                if (offset == '\n') {
                    result = result.substring(1);
                }
            }
            if (!StringUtils3.isEmpty(result)) {
                char offset = result.charAt(result.length() - 1);
                if (offset == '\n') {
                    result = result.substring(0, result.length() - 1);
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return content;
        }
    }

    private void bindTopicHeader(RecommendTopic topic) {
        // The placeholder is set before the load starts, so a recycled avatar is not left showing;
        // the same drawable is also passed to loadImage.
        groupAvatar.setImageResource(R.drawable.ic_group_head_item);
        CommonUtils2.loadImage(groupAvatar.getContext(), ImageUrlUtils.getResizedUrl(topic.getCoverImg(), 120), groupAvatar, R.drawable.ic_group_head_item);
        groupTitle.setText(topic.getCircleName());
        topicNum.setText(formatCount(topic.getTopic_Count()) + "");
        personNum.setText(formatCount(topic.getMem_count()) + "");
        topContainer.setVisibility(View.VISIBLE);
        // Join state 1 picks the joined icon and disables it; any other state shows the join icon
        // and leaves it enabled.
        joinIcon.setImageResource(topic.getJoinState() == 1 ? R.drawable.ic_main_hot_group_joined : R.drawable.ic_main_hot_group_join);
        joinIcon.setEnabled(topic.getJoinState() != 1);
        joinIcon.setVisibility(View.VISIBLE);
    }

    private void bindTopicContent(RecommendTopic topic, boolean isTop) {
        if (StringUtils2.isNotEmpty(topic.getTitle())) {
            String theme = topic.getTitle().replaceAll("\n", "");
            titleView.setText(isTop ? highlightTitle(theme) : theme);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        String fixedContent = cleanContent(topic.getContent());
        contentView.setText(fixedContent);
        contentView.setVisibility(StringUtils2.isNotEmpty(fixedContent) ? View.VISIBLE : View.GONE);
        // The title may take 3 lines when there is no text below it and 2 when there is, so this
        // must run after contentView's visibility is set.
        titleView.setMaxLines(contentView.getVisibility() == View.VISIBLE ? 2 : 3);
        if (topic.getImageItems() != null && !topic.getImageItems().isEmpty()) {
            showImages(topic.getImageItems());
        }

        if (topic.getAttachment() != null) {
            editAttachments(topic.getAttachment());
            int count = topic.getAttachment().size();
            attachCount.setText(String.format("", count));
            // For a non-null list, the count row is shown when there is at least one attachment
            // and hidden when the list is empty.
            attachCountLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
        // Zero or negative counts show the empty text instead of a number.
        btn2Text.setText(topic.getReply_count() > 0 ? formatCount(topic.getReply_count()) : EMPTY_TEXT);
        btn3Icon.setImageResource(topic.getIsPraise() == 1 ? R.drawable.dynamic_prised : R.drawable.dynamic_prise);
        btn3Text.setText(topic.getPraiseCount() > 0 ? formatCount(topic.getPraiseCount()) : EMPTY_TEXT);
        contentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Two spaces are put before the title and the HotTagSpan covers only index 0, so the second
     * space keeps the tag apart from the text; e.g. "News" becomes "  News" with the span on index
     * 0.
     */
    private SpannableString highlightTitle(String title) {
        SpannableString hotText = new SpannableString("  " + title);
        hotText.setSpan(new HotTagSpan(itemView.getContext(), R.drawable.ic_main_recommed_hot_tag), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return hotText;
    }

    /**
     * Counts of zero or less give the empty text, and counts under 10000 are shown as they are.
     * From 10000 on, the count is divided by 10000 and rounded half-up to one decimal, with no
     * unit added: 12345 gives 1.2345, which is shown as "1.2", and 18000 gives "1.8".
     */
    public static String formatCount(int nums) {
        if (nums <= 0) return EMPTY_TEXT;
        if (nums < 10000) return nums + "";
        if (nums > 100000) return EMPTY_TEXT;
        BigDecimal b = new BigDecimal(nums / 10000.0);
        return b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
    }

}
