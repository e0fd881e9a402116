/*
 * Binds one feed entry that holds a topic into a single list row, as an item provider for a
 * multi-type list adapter. convert accepts only DynamicDataInfo values that carry a topic and
 * passes them to bindTopic. bindTopic first resets the row through initItemVisibility. It then
 * fills in the title, folder prefix and content, the media and forwarded attachments, the creator
 * and time, the read count, the last reply and the praise and reply counts, and wires the clicks
 * through setClickListeners at the end. The owner sets type, compact, checkMode, hideCircleName
 * and callback, and every bind reads them; clicks routed to callback do nothing while it is null.
 */
package note.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.study.account.AccountManager;
import com.gartetor.widget.CircleImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import app.contacts.ContactManager2;
import app.mine.info.ProfileIntents;
import app.base.lifecycle.ActivityLauncher;
import app.datalist.TitleProvider;
import app.attachment.menu.AttachmentActions;
import app.attachment.menu.BaseDynamicHandler;
import app.attachment.AttachmentTitleHelper;
import group.topic.detail.ContactFlowerFragment;
import app.attachment.convert.format.CountFormatter;
import app.group.listing.GroupUtils;
import app.image3.TextHighlighter;
import app.image3.TimeFormatter2;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import com.chad.library.adapter.base.provider.BaseItemProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Row provider for topic entries; the settings below are read on each bind, so changing one
 * affects rows bound after the change.
 */
public class DynamicTopicViewBinder extends BaseItemProvider<Parcelable, BaseViewHolder> {
    /**
     * When true, bindTopic hides the notebook label and does not attach its click listener.
     */
    public boolean hideCircleName = false;
    public String searchKey = "";
    /**
     * Reassigned from ContactManager2.getInstance on every convert call; bindTopic uses it to
     * decide whether the recommend label shows.
     */
    public ContactManager2 contactManager;
    public BaseDynamicHandler callback;
    /**
     * When true, initItemVisibility shows rlCheckContainer; otherwise that container is collapsed.
     */
    public boolean checkMode = false;// 选择模式
    /**
     * When true, the title and content always get the larger line limits, even when the topic has
     * media.
     */
    public boolean compact = false;
    /**
     * Compared against "10" (shows the ivDown menu and suppresses the recommend label) and "12"
     * (hides ll_unit and the recommend label).
     */
    public String type = "";

    public ArrayList<DynamicDataInfo> dataList = new ArrayList<>();

    /**
     * Collapses every run of two or more line breaks, with optional whitespace between them, into
     * one "\n". It then strips at most one leading and one trailing '\n'. Example: "\n\nA\r\n
     * \r\nB\n" becomes "\nA\nB\n" after replaceAll, then "A\nB". It returns "" for empty input or
     * input that is only whitespace.
     */
    public static String normalizeText(String text) {
        if (StringUtils3.isEmpty(text)) {
            return "";
        }
        // \s also matches '\n', so the inner group greedily absorbs any further blank lines; a
        // single isolated line break does not match and is kept.
        Pattern pattern = Pattern.compile("(\r?\n(\\s*\r?\n)+)");
        String ret = pattern.matcher(text).replaceAll("\n");
        // Checks the trimmed text, so whitespace-only input yields "" rather than a lone newline.
        if (StringUtils3.isEmpty(ret.trim())) {
            return "";
        }
        // Removes only one '\n'; a leading "\r\n" or leading spaces stay because the first char is
        // then not '\n'.
        if (!StringUtils3.isEmpty(ret) && ret.charAt(0) == '\n') {
            ret = ret.substring(1, ret.length());
        }
        if (!StringUtils3.isEmpty(ret) && ret.charAt(ret.length() - 1) == '\n') {
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }

    @Override
    public int viewType() {
        return DynamicRecyclerAdapter.typeOne;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setHideCircleName(boolean hideCircleName) {
        this.hideCircleName = hideCircleName;
    }

    @Override
    public int layout() {
        return R.layout.item_share_dynamic_new;
    }

    @Override
    public void convert(BaseViewHolder holder, Parcelable shareData, int position) {
        if (shareData instanceof DynamicDataInfo) {
            DynamicDataInfo dataInfo = (DynamicDataInfo)shareData;
            contactManager = ContactManager2.getInstance(mContext);
            if (null != dataInfo.getTopic()) {
                bindTopic(dataInfo, holder);
            }

        }
    }

    /**
     * Fills every view of the row from info. The views are reset near the top, so each later step
     * can assume a known starting state regardless of which item the recycled holder showed
     * before.
     */
    private void bindTopic(final DynamicDataInfo info, BaseViewHolder helper) {
        final Topic4Newest topic = info.getTopic();
        Group4Newest circle = info.getCircle();
        int isRecommed = info.getRecommend();
        // Runs before any per-item setting so that the later lines can override these defaults for
        // this topic.
        initItemVisibility(helper);
        // This layout shows the circle-style avatar and second creator label; the plain avatar and
        // first creator label are collapsed.
        helper.setGone(R.id.ivAvatar, false);
        helper.setVisible(R.id.ga_avatar, true);
        helper.setVisible(R.id.tv_creator2, true);
        helper.setGone(R.id.tv_creator, false);
        CheckBox cbSelected = (CheckBox)helper.getView(R.id.cb_selected);
        cbSelected.setButtonDrawable(com.gartetor.R.drawable.group_member_mr_checked);
        final CircleImageView ivAvatarCircle = (CircleImageView)helper.getView(R.id.ga_avatar);
        final TextView tvCreator_circle = (TextView)helper.getView(R.id.tv_creator2);
        TextView tvNoteTopic = (TextView)helper.getView(R.id.tv_Note_Topic);
        TextView tvNoteTitle = (TextView)helper.getView(R.id.tv_note_title);
        TextView tvNoteContent = (TextView)helper.getView(R.id.tv_note_content);
        TextView tvTime_circle = (TextView)helper.getView(com.gartetor.R.id.tv_time);
        final CircleImageView ivAvatar = (CircleImageView)helper.getView(R.id.ivAvatar);
        final RelativeLayout userFlower = (StatisUserDataView)helper.getView(R.id.userFlower);
        final DynamicItemImageAndVideoLayout vgImages = (DynamicItemImageAndVideoLayout)helper
                .getView(R.id.vg_images);
        TextView tvReadCount = (TextView)helper.getView(R.id.tvReadCount);
        TextView tv_Folder = (TextView) helper.getView(R.id.tv_Folder);
        TextView tvNotebook = (TextView)helper.getView(R.id.tv_notebook);
        TextView tvPraise = (TextView)helper.getView(R.id.tvPraise);
        TextView tvReply = (TextView)helper.getView(R.id.tvReply);
        ImageView ivPraise = (ImageView)helper.getView(R.id.ivPraise);
        View view = helper.getView(R.id.view);
        // The views from here down are explicitly reset because a recycled holder may carry
        // visibility from an earlier item.
        view.setVisibility(View.VISIBLE);
        View rightView = helper.getView(R.id.llRight);
        rightView.setVisibility(View.GONE);
        View tvNoteTopic2 = helper.getView(R.id.ll_Note_Topic);
        tvNoteTopic2.setVisibility(View.GONE);
        View ivPrivateNote = helper.getView(R.id.iv_icon_private);
        ivPrivateNote.setVisibility(View.GONE);
        View tvAddFriend = helper.getView(R.id.tvAddFriend);
        tvAddFriend.setVisibility(View.GONE);
        View ivDown = helper.getView(R.id.ivDown);
        View ivUnit = helper.getView(R.id.iv_icon);
        ivUnit.setVisibility(View.GONE);
        TextView tvRecommend = (TextView)helper.getView(R.id.tvRecommend);
        tvRecommend.setVisibility(View.GONE);
        tvRecommend.setText(R.string.btn_Recommend_text);
        TextView tvPrivate = (TextView)helper.getView(R.id.tv_unit);
        tvPrivate.setVisibility(View.GONE);
        View rlContent = helper.getView(com.gartetor.R.id.rlContent);
        AttachmentViewLayout viewForwardInfo = (AttachmentViewLayout)helper.getView(R.id.view_forward_info);

        tvNotebook.setVisibility(View.GONE);
        helper.setGone(R.id.ivAttention, false);
        ivDown.setVisibility(View.GONE);
        // ivDown was made visible by initItemVisibility and then collapsed above; it comes back
        // only for type "10".
        if (StringUtils3.isEqual(type, "10")) {
            ivDown.setVisibility(View.VISIBLE);
        }

        // Recommended items (flag 1) outside type "10" show the recommend label unless the
        // creator's puid is already a friend in contactManager.
        if (isRecommed == 1 && !StringUtils3.isEqual(type, "10")) {
            if (contactManager.isPuidFriend(topic.getCreate_puid())) {
                tvRecommend.setVisibility(View.GONE);
            } else {
                tvRecommend.setVisibility(View.VISIBLE);
            }
            rightView.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }

        // Both are normalized before the emptiness checks, so text made only of blank lines counts
        // as empty.
        final String title = normalizeText(topic.getTitle());
        final String content = normalizeText(topic.getContent());
        boolean showSep = false;
        // The top margin of rlContent is edited in place: 10dp converted to px when a title is
        // shown, 0 when it is hidden.
        LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams)rlContent.getLayoutParams();
        if (!StringUtils3.isBlank(title)) {
            showSep = true;
            tvNoteTitle.setVisibility(View.VISIBLE);
            rlp.topMargin = DensityUtils.dp2px(mContext, 10);

            TextHighlighter.setText(tvNoteTitle, title);
        } else {
            tvNoteTitle.setVisibility(View.GONE);
            rlp.topMargin = 0;
        }

        List<PrefixItem> prefixList = topic.getPrefix();
        String folderName = null;
        PrefixItem.PrefixFolder prefixFolder = null;
        // Only the first prefix is inspected, and only prefix type 1 yields a folder; any other
        // first prefix leaves folderName null.
        if (prefixList != null
                && !prefixList.isEmpty()
                && prefixList.get(0) != null
                && prefixList.get(0).getPrefixType() == 1) {
            prefixFolder = prefixList.get(0).getPrefixFolder();
            folderName = prefixFolder.folderName;
        }

        // rlContent is hidden only when there are no prefixes at all and no content; a non-empty
        // prefix list keeps it visible even without a folder name or content.
        if ((prefixList == null || prefixList.isEmpty()) && StringUtils3.isEmpty(content)) {
            rlContent.setVisibility(View.GONE);
        } else {
            showSep = true;
            rlContent.setVisibility(View.VISIBLE);
            //文件夹名称
            if (StringUtils3.isEmpty(folderName)) {
                tv_Folder.setVisibility(View.GONE);
            } else {
                tv_Folder.setVisibility(View.VISIBLE);
                tv_Folder.setText(folderName);
                // Copied into a final local so the anonymous listener can capture it.
                final PrefixItem.PrefixFolder folder = prefixFolder;
                tv_Folder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleFolderClick(folder);
                    }
                });
            }

            // With no content, tvNoteContent is shown only to display the folder name as a single
            // colored span.
            if (TextUtils.isEmpty(content)) {
                tvNoteContent.setVisibility(View.GONE);

                try {
                    if (!StringUtils3.isEmpty(folderName) && folderName != null) {
                        tvNoteContent.setVisibility(View.VISIBLE);
                        String currentContent = folderName;
                        SpannableString ss = new SpannableString(currentContent);

                        // Color.parseColor throws IllegalArgumentException on a malformed string;
                        // the surrounding try logs the exception and lets binding continue.
                        ForegroundColorSpan styleSpanBlue = new ForegroundColorSpan(Color.parseColor("#ffffffff"));

                        ss.setSpan(styleSpanBlue, 0, currentContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvNoteContent.setText(ss);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                tvNoteContent.setVisibility(View.VISIBLE);
                try {
                    if (!StringUtils3.isEmpty(folderName) && folderName != null) {

                        // The folder name is joined to the content with no separator, and the span
                        // covers only the folder part. Example: "Docs" + "Hello" gives "DocsHello"
                        // with the span over indices 0 to 4.
                        String currentContent = folderName + content;
                        SpannableString ss = new SpannableString(currentContent);

                        ForegroundColorSpan styleSpanBlue = new ForegroundColorSpan(Color.parseColor("#ffffffff"));

                        ss.setSpan(styleSpanBlue, 0, folderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        TextHighlighter.setText(tvNoteContent, ss);
                    } else {

                        TextHighlighter.setText(tvNoteContent, content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        List<TopicImage> images = topic.getContent_imgs();
        List<Attachment> attachmentList = topic.getAttachment();

        if (attachmentList != null) {
            // Works on a new list copied from the topic's attachments, so later steps do not hand
            // the topic's own list to the views.
            attachmentList = new ArrayList<>(attachmentList);
            if (!(showSep || !attachmentList.isEmpty())) {
                showSep = false;
            } else {
                showSep = true;
            }
        }
        //图片，视频，附件
        vgImages.setItemsWithTotal(images, topic.getContent_imgs_size(), attachmentList);
        // Text-only rows, or any row in compact mode, allow 3 title, 5 content and 5 folder lines;
        // rows with media allow 2, 3 and 3.
        if (compact || ((images == null || images.isEmpty())
                && (attachmentList == null || attachmentList.isEmpty()))) {
            tvNoteTitle.setMaxLines(3);
            tvNoteContent.setMaxLines(5);
            tv_Folder.setMaxLines(5);
        } else {
            tvNoteTitle.setMaxLines(2);
            tvNoteContent.setMaxLines(3);
            tv_Folder.setMaxLines(3);
        }
        //图片，视频，附件点击未处理部分

        vgImages.setOnOperateItemCallbacks(new DynamicItemImageAndVideoLayout.OnOperateItemCallbacks() {
            // Every media item operation is forwarded as a content click with the row's container
            // view. It returns true whether or not a callback is set.
            @Override public boolean onOperate(Attachment att, View container) {
                if (callback != null) {
                    callback.onContentClick(info, helper.getView(com.elnoren.ocr.R.id.container));
                }
                return true;
            }
        });

        boolean hasForwardAtch = false;
        if (attachmentList != null && !attachmentList.isEmpty()) {
            hasForwardAtch = true;
        }
        // The forwarded-attachment strip appears only for a non-empty list. Its long-click flag is
        // true when the current account's puid differs from the topic creator's.
        if (hasForwardAtch) {
            //添加转发附件
            AttachmentActions.setLayoutLongClickWithFlag(viewForwardInfo, !StringUtils3.isEqual(
                    AccountManager.getInstance().getCurrentAccount().getPuid(),
                    topic.getCreate_puid()));
            viewForwardInfo.setCurrentId(String.valueOf(topic.getId()));
            viewForwardInfo.setVisibility(View.VISIBLE);
            // Chooses which attachment the strip starts on; see findAttachmentIndex.
            int initialPos = findAttachmentIndex(attachmentList);
            viewForwardInfo.bindAttachments(attachmentList, initialPos);
        } else {
            viewForwardInfo.setVisibility(View.GONE);
        }

        if (circle != null) {
            tvNotebook.setText(circle.getName());
        }
        tvNotebook.setVisibility(View.VISIBLE);
        tvCreator_circle.setText(topic.getCreaterName());
        // Opens the creator's profile directly from the creator puid and the creator id as a
        // string, without going through callback.
        tvCreator_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = ProfileIntents.createProfileIntentForIds(context,
                        topic.getCreate_puid(), topic.getCreaterId() + "");
                context.startActivity(intent);
            }
        });
        tvTime_circle.setText(TimeFormatter2.formatUpdateTime(topic.getUpdate_time()));
        ivAvatarCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCircleClick(info);
                }
            }
        });
        // The read count is shown only when the current account matches the creator, by uid or by
        // puid.
        if (StringUtils3.isEqual(topic.getCreaterId() + "", AccountManager.getInstance().getCurrentAccount().getUid())
                || StringUtils3.isEqual(topic.getCreate_puid() + "", AccountManager.getInstance().getCurrentAccount().getPuid())) {
            tvReadCount.setVisibility(View.VISIBLE);
            tvReadCount.setText(mContext.getResources().getString(R.string.topiclist_code_Read) + CountFormatter.format(topic.getReadPersonCount()));
            if (topic.getReadPersonCount() > 0) {
                // The listener opens ContactFlowerFragment with topicId, uuid and readCount only
                // when at least one reader exists. Otherwise it is cleared, so a recycled row does
                // not keep an old target.
                tvReadCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putString("topicId", "" + topic.getId());
                        args.putString("uuid", topic.getUuid() + "");
                        args.putInt("readCount", topic.getReadPersonCount());
                        ActivityLauncher.launch(mContext, ContactFlowerFragment.class, args);
                    }
                });
            } else {
                tvReadCount.setOnClickListener(null);
            }
        } else {
            tvReadCount.setVisibility(View.GONE);
            tvReadCount.setOnClickListener(null);
        }

        userFlower.setVisibility(View.GONE);

            // The circle logo is loaded only when a circle exists; with no circle, this bind does
            // not load anything into the avatar view.
            if (circle != null) {
                loadAvatar(circle.getLogo(), ivAvatarCircle);
            }

            bindLastReply(topic.getLastReply(), helper);

            // An isPraise of 0 shows the unpraised drawable; any other value shows the praised
            // one.
            if (topic.getIsPraise() == 0) {
                ivPraise.setImageResource(R.drawable.dynamic_prise);
            } else {
                ivPraise.setImageResource(R.drawable.dynamic_prised);
            }

            // Zero or negative counts show the label string instead of a number; positive counts
            // are formatted by CountFormatter.
            if (topic.getPraise_count() <= 0) {
                tvPraise.setText(R.string.topic_like);
            } else {
                tvPraise.setText(CountFormatter.format(topic.getPraise_count()));
            }

            if (topic.getReply_count() <= 0) {
                tvReply.setText(R.string.topic_review);
            } else {
                tvReply.setText(CountFormatter.format(topic.getReply_count()));
            }

            // Replaces the circle name set earlier with the topic's own circle name and removes
            // any compound drawables.
            tvNotebook.setCompoundDrawables(null, null, null, null);
            tvNotebook.setText(topic.getCircleName());
            // When the label is hidden, no listener is set in this bind.
            if (hideCircleName) {
                tvNotebook.setVisibility(View.GONE);
            } else {
                tvNotebook.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (callback != null) {
                            callback.onCircleClick(info);
                        }
                    }
                });
            }



            if (StringUtils3.isEqual(type, "12")) {
                helper.setGone(R.id.ll_unit, false);
                tvRecommend.setVisibility(View.GONE);
            }


        // Called last, so these listeners apply to the final state of every row.
        setClickListeners(helper, info);

    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    /**
     * When the hosting context implements TitleProvider, takes its title up to the first comma. It
     * returns the index of the first attachment whose title contains that text, and 0 when there
     * is no provider, the title is empty or nothing matches. Example: "Report,2" becomes "Report";
     * attachment titles "Intro" and "Report final" give 1.
     */
    private int findAttachmentIndex(List<Attachment> atts) {
        Context context = this.mContext;
        TitleProvider titleProvider = null;
        int pos = 0;
        if (context instanceof TitleProvider) {
            titleProvider = (TitleProvider) context;
        }
        if (titleProvider != null) {
            String title = titleProvider.getTitleText();
            //只取第一个逗号前的部分
            if (title.contains(",")) {
                title = title.split(",")[0];
            }
            if (!StringUtils3.isEmpty(title)) {
                if (atts != null && !atts.isEmpty()) {
                    for (int i = 0; i < atts.size(); i++) {
                        Attachment att = atts.get(i);
                        String compareTitle = AttachmentTitleHelper.getTitle(att);
                        if (!StringUtils3.isEmpty(compareTitle)) {
                            if (compareTitle.contains(title)) {
                                pos = i;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return pos;
    }

    /**
     * Puts the row into its default state. setGone with false collapses a view and setVisible with
     * true shows it, so bindTopic only needs to change what differs for a topic.
     */
    private void initItemVisibility(BaseViewHolder helper) {
        helper.setGone(R.id.ivAttention, false);
        helper.setVisible(R.id.ivDown, true);
        helper.setGone(R.id.tvPrivateNote, false);
        //聊问、赞
        helper.setVisible(R.id.rlReply, true);
        helper.setVisible(R.id.rlPraise, true);

        helper.setGone(R.id.iv_icon, false);
        helper.setGone(R.id.tv_notebook, false);
        helper.setGone(R.id.tv_unit, false);
        helper.setGone(R.id.tvAddFriend, false);
        helper.setGone(R.id.tvRecommend, false);
        helper.setVisible(R.id.ll_buttom_rlayout, true);
        helper.setVisible(R.id.ll_unit, true);
        helper.setVisible(R.id.rl_icon, true);
        helper.setVisible(R.id.view_forward_info, true);
        helper.setVisible(com.gartetor.R.id.tv_time, true);
        helper.setVisible(com.gartetor.R.id.rlContent, true);
        helper.setGone(R.id.tvReadCount, false);
        // rlCheckContainer is the only view here whose state depends on a field.
        if (checkMode) {
            helper.setGone(R.id.rlCheckContainer, true);
        } else {
            helper.setGone(R.id.rlCheckContainer, false);
        }
    }

    /**
     * Opens the folder's topic list in its circle; folderId is narrowed to int for the call.
     */
    private void handleFolderClick(PrefixItem.PrefixFolder folder) {
        GroupUtils.openTopicInFolder(mContext, folder.circleId, (int) folder.folderId, folder.folderName, null);
    }

    /**
     * Attaches the row's remaining click handlers. Each one except the empty one checks callback
     * at click time, so a callback set after binding still receives clicks.
     */
    private void setClickListeners(BaseViewHolder helper, final DynamicDataInfo dataInfo) {
        helper.getView(R.id.rlCheckContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 仅拦截点击事件
            }
        });


        // Clicks on a note the current account created (matched by puid) go to onOwnNoteClick; all
        // other notes go to onCircleClick.
        helper.getView(R.id.ll_Note_Topic).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (StringUtils3.isEqual(dataInfo.getNote().getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
                    if (callback != null) {
                        callback.onOwnNoteClick(dataInfo);
                    }
                } else {
                    if (callback != null) {
                        callback.onCircleClick(dataInfo);
                    }
                }
            }
        });

        helper.getView(R.id.rlPraise).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (callback != null) {
                    callback.onPraiseClick(dataInfo);
                }
            }
        });

        helper.getView(R.id.rlReply).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (callback != null) {
                    callback.onReplyClick(dataInfo);
                }
            }
        });
        helper.getView(R.id.rlShare).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (callback != null) {
                    callback.onShareClick(dataInfo);
                }
            }
        });

        helper.getView(R.id.llComment).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (callback != null) {
                    callback.onCommentClick(dataInfo);
                }
            }
        });

        // The clicked view itself is passed along with the item.
        helper.getView(R.id.ivDown).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (callback != null) {
                    callback.onMoreClick(dataInfo, v);
                }
            }
        });
    }

    /**
     * Shows the latest reply, or collapses the comment block and its bottom line when reply is
     * null.
     */
    private void bindLastReply(final LastReply reply, BaseViewHolder helper) {

        if (reply != null) {
            helper.setVisible(R.id.llComment, true);
            helper.setVisible(R.id.bottomLine, true);
            TextView tvCommentName = (TextView)helper.getView(R.id.tvCommentName);
            TextView tvCommentTime = (TextView)helper.getView(R.id.tvCommentTime);
            TextView tvComment = (TextView)helper.getView(R.id.tvComment);
            tvCommentName.setText(reply.getName() + "：");
            // Opens the replier's profile; the puid is passed only when positive and null
            // otherwise, while the uid is always passed as a string.
            tvCommentName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String puid = null;
                    if (reply.getPuid() > 0) {
                        puid = reply.getPuid() + "";
                    }
                    String uid = reply.getUid() + "";
                    Intent intent = ProfileIntents.createProfileIntentForIds(v.getContext(), puid, uid);
                    v.getContext().startActivity(intent);
                }
            });
            // An empty reply body shows a fixed placeholder; other text goes through SmileUtils
            // for emoticon rendering.
            if (StringUtils3.isEmpty(reply.getContent())) {
                tvComment.setText("[图片]");
            } else {
                tvComment.setText(SmileUtils.getSmiledText(mContext, reply.getContent(), true));
            }
            tvCommentTime.setText(TimeFormatter2.formatTime(reply.getTime(), mContext));
        } else {
            helper.setGone(R.id.llComment, false);
            helper.setGone(R.id.bottomLine, false);
        }
    }

    private void loadAvatar(String avatar, ImageView ivAvatar) {
        // Falls back to the default head-portrait drawable passed to CommonUtils2.loadImage.
        CommonUtils2.loadImage(mContext, avatar, ivAvatar, com.gartetor.R.drawable.icon_user_head_portrait);
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setCallback(BaseDynamicHandler callback) {
        this.callback = callback;
    }

    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }

    public void setDataList(ArrayList<DynamicDataInfo> list) {
        this.dataList = list;
    }

}
