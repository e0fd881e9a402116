/*
 * Binds one recommendation resource to a list row, and draws only items whose contents are a
 * RecommendNote. bind first resets every optional view through hideAll, because rows are reused.
 * It then fills the header either from the content source (source types 1 and 2) or from the note
 * author. Last comes the body: title, trimmed text, images, the first attachment with a total
 * count, and the reply and praise counters. View references are looked up once in the constructor
 * and kept in public fields, and the static helpers trimContent, formatCount and formatTime do the
 * text formatting.
 */
package app.home.recommend.topic;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendNote;
import com.elnoren.study.account.AccountManager;

import app.contacts.ContactManager2;
import app.home.recommend.cache.HotTagSpan;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.image3.ImageUrlUtils;
import app.base2.util.StringUtils2;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 仅绑定 RecommendNote（cataid == 100000021）
public class RecommendViewHolder extends RecyclerView.ViewHolder {

    public View topContainer;
    public ImageView avatarView;
    public TextView nameView;
    public TextView noteTagView;
    public View tagDivider;
    public TextView timeView;
    public ImageView followIcon;
    public ImageView startIcon;

    public View contentContainer;
    public TextView titleView;
    public TextView contentView;
    public MainRecommendImageLayout imageLayout;
    public AttachmentViewLayout attachmentLayout;// 显示一个附件

    public View attachCountLayout;
    public TextView attachCountView;

    public RelativeLayout btn1Layout;
    public TextView btn1View;
    public RelativeLayout btn2Layout;
    public TextView btn2View;
    public RelativeLayout btn3Layout;
    public ImageView praiseIcon;
    public TextView praiseView;

    public View bottomDivider;


    /**
     * Looks up all child views once. findViewById returns null for an id missing from the layout,
     * and later calls on that field would then throw.
     */
    public RecommendViewHolder(@NonNull View itemView) {
        super(itemView);
        bindViews();
    }

    /**
     * Called only with a non-empty list; otherwise the layout stays hidden by hideAll.
     */
    private void showImages(List<ImageItem> imageItems) {
        imageLayout.setImages(imageItems);
        imageLayout.setVisibility(View.VISIBLE);
    }

    private void bindViews() {
        topContainer = itemView.findViewById(R.id.top_container);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        nameView = itemView.findViewById(R.id.tv_name);
        noteTagView = itemView.findViewById(R.id.tv_note_tag);
        tagDivider = itemView.findViewById(R.id.tag_divider);
        timeView = itemView.findViewById(R.id.tv_note_time);
        followIcon = itemView.findViewById(R.id.iv_follow);
        startIcon = itemView.findViewById(R.id.iv_start);

        contentContainer  = itemView.findViewById(R.id.content_container);
        titleView = itemView.findViewById(R.id.tv_title);
        contentView = itemView.findViewById(R.id.tv_content);
        imageLayout = itemView.findViewById(R.id.image_container);
        attachmentLayout = itemView.findViewById(R.id.view_attachments);

        attachCountLayout = itemView.findViewById(R.id.ll_att_count);
        attachCountView = itemView.findViewById(R.id.tv_att_count);

        btn1Layout = itemView.findViewById(R.id.rl_btn1);
        btn1View = itemView.findViewById(R.id.tv_btn1);
        btn2Layout = itemView.findViewById(R.id.rl_btn2);
        btn2View = itemView.findViewById(R.id.tv_btn2);
        btn3Layout = itemView.findViewById(R.id.rl_btn3);
        praiseIcon = itemView.findViewById(R.id.iv_btn3);
        praiseView = itemView.findViewById(R.id.tv_btn3);

        bottomDivider = itemView.findViewById(R.id.view_divider);
    }

    /**
     * Puts a reused row back to an empty state: every optional section is hidden and the praise
     * icon shows its unpraised image. This way nothing from the previous item carries over.
     */
    private void hideAll() {
        topContainer.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        noteTagView.setVisibility(View.GONE);
        tagDivider.setVisibility(View.GONE);
        imageLayout.setVisibility(View.GONE);
        attachmentLayout.setVisibility(View.GONE);
        attachCountLayout.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);
        praiseIcon.setImageResource(R.drawable.dynamic_prise);
        followIcon.setVisibility(View.GONE);
        startIcon.setVisibility(View.GONE);
    }

    /**
     * A null resource, or one with other contents, leaves the row fully hidden. When aLong is 0
     * the bottom divider is hidden; any other value shows it. Source types 1 and 2 use the source
     * header and every other value uses the author header. top == 1 puts the hot tag before the
     * title.
     */
    public void bind(Resource data, int aLong) {
        hideAll();
        if (data == null) {
            return;
        }
        if (data.getContents() instanceof RecommendNote) {
            RecommendNote itemData = (RecommendNote) data.getContents();
            bottomDivider.setVisibility(aLong ==0 ? View.GONE : View.VISIBLE);
            if (data.getSourceType() == 1 || data.getSourceType() == 2) {
                // 微阅读 | 智慧视频
                bindSourceHeader(itemData, data.getSourceLogo(), data.getSourceType());
            } else {
                bindNoteAuthor(itemData);
            }
            bindNoteBody(itemData, data.getTop() == 1);
        }
    }

    public static String trimContent(String content) {
        if (StringUtils2.isEmpty(content)) {
            return "";
        }
        try {
            // Matches a line break followed by one or more lines holding only whitespace, so runs
            // of blank lines collapse into a single break. Example: a, newline, newline, spaces,
            // newline, b becomes a, newline, b.
            Pattern pattern = Pattern.compile("(\r?\n(\\s*\r?\n)+)");
            Matcher matcher = pattern.matcher(content);
            String noBlankLine = matcher.replaceAll("\n");
            String trimmed = noBlankLine.trim();
            // Whitespace-only text becomes empty, so bindNoteBody hides the content view.
            if (StringUtils3.isBlank(trimmed)) {
                return "";
            }

            if (!StringUtils3.isBlank(trimmed) && trimmed.charAt(0) == '\n') {
                trimmed = trimmed.substring(1);
            }

            if(!StringUtils3.isBlank(trimmed) && trimmed.charAt(trimmed.length() - 1) == '\n') {
                trimmed = trimmed.substring(0, trimmed.length() - 1);
            }

            return trimmed;
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the original text is returned unchanged rather than nothing.
            return content;
        }
    }

    private void bindNoteAuthor(RecommendNote itemData) {
        // The placeholder is set first, so a reused row does not show the previous item's avatar
        // while the new one loads.
        avatarView.setImageResource(R.drawable.ic_group_head_item);
        CommonUtils2.loadImage(avatarView.getContext(), ImageUrlUtils.getImageSizeUrl(itemData.getCoverImg(), 120), avatarView, R.drawable.ic_group_head_item);
        nameView.setText(itemData.getCreaterName());
        timeView.setText(formatTime(itemData.getUpdateTime()));
        // The user's own notes show no follow icon. For other authors the friend state comes from
        // the local contacts and is also written into the note's follow flag, so it matches the
        // icon.
        if (StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), itemData.getCreaterPuid())) {
            followIcon.setVisibility(View.GONE);
        } else {
            boolean friend = ContactManager2.getInstance(itemView.getContext()).isPuidFriend("" + itemData.getCreaterPuid());
            itemData.setFollow(friend);
            followIcon.setImageResource(friend ? R.drawable.ic_main_recommend_focused : R.drawable.ic_main_recommend_add_focus);
            followIcon.setVisibility(View.VISIBLE);
        }
        topContainer.setVisibility(View.VISIBLE);
    }

    private void bindSourceHeader(RecommendNote itemData, String sourceLogo, int sourceType) {
        // Each source type sets its built-in icon and name before loading the logo, and the
        // built-in icon is also passed as the load placeholder. The author's name moves into the
        // tag view next to the source name.
        if (sourceType == 1) { // 微阅读
            avatarView.setImageResource(R.drawable.ic_main_recommend_micro_read);
            nameView.setText(R.string.string_home_tab_micro_read);
            CommonUtils2.loadImage(avatarView.getContext(), ImageUrlUtils.getImageSizeUrl(sourceLogo, 120), avatarView, R.drawable.ic_main_recommend_micro_read);
        } else if (sourceType == 2) { // 智慧视频
            avatarView.setImageResource(R.drawable.ic_main_recommend_zhi_video);
            nameView.setText(R.string.string_home_tab_zhi_video);
            CommonUtils2.loadImage(avatarView.getContext(), ImageUrlUtils.getImageSizeUrl(sourceLogo, 120), avatarView, R.drawable.ic_main_recommend_zhi_video);
        }
        noteTagView.setText(itemData.getCreaterName());
        noteTagView.setVisibility(View.VISIBLE);
        tagDivider.setVisibility(View.VISIBLE);
        timeView.setText(formatTime(itemData.getUpdateTime()));
        startIcon.setVisibility(View.VISIBLE);
        topContainer.setVisibility(View.VISIBLE);
    }

    private void bindNoteBody(RecommendNote itemData, boolean top) {
        if (StringUtils2.isNotEmpty(itemData.getTitle())) {
            // Line breaks are removed so the title stays on a single paragraph.
            String title = itemData.getTitle().replaceAll("\n", "");
            titleView.setText(top ? tagTitle(title) : title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        String content = trimContent(itemData.getContent());
        contentView.setText(content);
        contentView.setVisibility(StringUtils2.isNotEmpty(content) ? View.VISIBLE : View.GONE);
        // The title gets 2 lines when body text is shown and 3 when it is not.
        titleView.setMaxLines(contentView.getVisibility() == View.VISIBLE ? 2 : 3);

        List<ImageItem> imageItems = itemData.getImageItems();
        if (imageItems != null && !imageItems.isEmpty()) {
            showImages(imageItems);
        }

        List<Attachment> attachments = itemData.getAttachment();
        // The list was already stripped of video attachments during parsing, so attCount does not
        // include them. Only the first attachment is drawn, but the label shows the total; a count
        // of 0 keeps the label hidden.
        if (attachments != null) { // 只显示一个附件
            bindAttachments(itemData.getAttachment());

            int attCount = itemData.getAttachment().size();
            attachCountView.setText(String.format("共%d个附件", attCount));
            attachCountLayout.setVisibility(attCount > 0 ? View.VISIBLE : View.GONE);
        }

        int replyCount = itemData.getReply_count();
        // Zero or negative counts show the word label instead, since formatCount would return an
        // empty string for them.
        btn2View.setText(replyCount > 0? formatCount(replyCount) : "评论");

        int praiseState = itemData.getIsPraise();
        praiseIcon.setImageResource(praiseState == 1 ? R.drawable.dynamic_prised : R.drawable.dynamic_prise);
        int praiseCount = itemData.getPraiseCount();

        praiseView.setText(praiseCount > 0 ? formatCount(praiseCount) : "赞");
        contentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * subList is a view of the note's list, not a copy; an empty list leaves the attachment view
     * hidden.
     */
    private void bindAttachments(List<Attachment> attachments) {
        if (!attachments.isEmpty()) {
            attachments = attachments.subList(0, 1);
            attachmentLayout.setAttachmentList(attachments);
            attachmentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Two leading spaces are added and the HotTagSpan covers only index 0, the first space. The
     * second space separates it from the title text.
     */
    private SpannableString tagTitle(String title) {
        StringBuilder builder = new StringBuilder();
        builder.append("  ");
        builder.append(title);
        SpannableString spannableString = new SpannableString(builder.toString());
        spannableString.setSpan(new HotTagSpan(itemView.getContext(), R.drawable.ic_main_recommed_hot_tag),0,1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Below 10000 the number is shown as it is, and above 100000 it is capped at 10万+. Between
     * these, it is divided by 10000 and rounded half up to one decimal. Examples: 12345 gives
     * 1.2万, 15000 gives 1.5万, and exactly 100000 gives 10.0万 because the cap starts only above it.
     */
    public static String formatCount(int count) {
        if (count <= 0) {
            return "";
        } else if (count < 10000) {
            return "" + count;
        } else {
            if (count > 100000) {
                return "10万+";
            }
            double d1 = count / 10000D;
            BigDecimal b = new BigDecimal(d1);
            double d2 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            return d2 + "万";
        }
    }

    /**
     * Takes epoch milliseconds and formats month, day, hour and minute in the device's default
     * time zone. Zero or negative times give an empty string.
     */
    public static String formatTime(long time) {
        if (time > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            return sdf.format(time);
        } else {
           return "";
        }
    }


}
