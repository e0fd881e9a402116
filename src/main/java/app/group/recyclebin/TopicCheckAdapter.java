/*
 * Binds a list of TopicCheck records into RecyclerView rows that show the creator, time, title and
 * content, images and attachments, tags, a flower badge and an optional reply block.
 * onBindDataViewHolder looks up the item by position, and bindItem resets the parts of the
 * recycled row that the helpers only switch on, then calls one bind helper per area. All of the
 * helpers read the shared mode and listener fields. Every tap goes to the optional
 * TopicCheckListener, whose default methods route the row actions onto a few methods a screen must
 * implement. Only mode 1 is special: it takes the avatar from the nested topic and shows the reply
 * block.
 */
package app.group.recyclebin;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.bean.TopicRepleCheckBean;
import com.elnoren.mobile.group.topic.TopicCheck;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.model.Account;
import com.gartetor.R;
import com.gartetor.widget.CircleImageView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import app.group.listing.GroupUtils;
import app.popup2.BaseRecyclerAdapter;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Uses a single layout and view type. The screen sets mode and listener through their setters, and
 * each takes effect for rows bound after the call.
 */
public class TopicCheckAdapter extends BaseRecyclerAdapter {

    /**
     * Rows in display order. This is the caller's list itself, not a copy, so whatever the caller
     * changes in it is what the adapter reads on the next count or bind.
     */
    public List<TopicCheck> checks;
    public Context context;
    /**
     * May stay null. Every click handler and bindFlower check it first, so rows still bind without
     * a listener; they just have no actions and no flower badge.
     */
    public TopicCheckListener listener;
    /**
     * Only the value 1 is tested anywhere. It loads the avatar from the nested topic's picture and
     * shows the reply block. Any other value uses the item's own photo and hides that block.
     */
    public int mode;

    @Override
    public int getDataItemCount() {
        return checks.size();
    }

    @Override
    public int getDataItemViewType(int position) {
        // Every row uses the same layout, so the view type is always 0.
        return 0;
    }

    /**
     * Rows that are already on screen are not rebound here, so the new mode shows only once they
     * are bound again.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(com.elnoren.mobile.R.layout.item_topic_check, null);

        return new ViewHolder(v);
    }

    /**
     * Resolves each child view once per inflated row. Holders are recycled between items, so every
     * bind has to set text and visibility on these views again instead of relying on the layout's
     * defaults.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public View contentView;
        public CircleImageView avatar;
        public TextView author;
        public TextView publishTime;
        public TextView organization;
        public RelativeLayout contentBody;
        public TextView title;
        public TextView content;
        public RelativeLayout imageLayout;
        public FrameLayout attachmentFrame;
        public AttachmentViewLayout attachmentView;
        public View cover;
        public StatisUserDataView flowerView;
        public TextView titleDigest;
        public TextView contentDigest;
        public TextView deleteButton;
        public TextView releaseButton;
        public DynamicItemImageAndVideoLayout imageVideoLayout;
        public View tabsView;
        public TagFlowLayout tagLayout;
        public View replyLayout;
        public TextView replyTitle;
        public TextView replyContent;
        public TextView fromInfo;

        public ViewHolder(View itemView) {
            super(itemView);

            root = itemView;
            contentView = itemView.findViewById(com.elnoren.mobile.R.id.content_view);
            avatar = (CircleImageView) itemView.findViewById(com.elnoren.mobile.R.id.ivAvatar);
            author = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvAuthor);
            publishTime = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvPublishTime);
            organization = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvOrganization);
            contentBody = (RelativeLayout) itemView.findViewById(com.elnoren.mobile.R.id.rlContentBody);
            title = (TextView) itemView.findViewById(com.elnoren.ocr.R.id.tvTitle);
            content = (TextView) itemView.findViewById(R.id.tvContent);
            imageLayout = (RelativeLayout) itemView.findViewById(com.elnoren.mobile.R.id.rlImage);
            attachmentFrame = (FrameLayout) itemView.findViewById(com.elnoren.mobile.R.id.flAttachment);
            attachmentView = (AttachmentViewLayout) itemView.findViewById(com.elnoren.mobile.R.id.viewAttachment);
            cover = itemView.findViewById(com.elnoren.mobile.R.id.viewCover);
            flowerView = (StatisUserDataView) itemView.findViewById(com.elnoren.mobile.R.id.userFlower);
            titleDigest = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvTitleDigest);
            deleteButton = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvDelete);
            releaseButton = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvRelease);
            contentDigest = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvContentDigest);
            imageVideoLayout = itemView.findViewById(com.elnoren.mobile.R.id.vg_images);
            tabsView = itemView.findViewById(com.elnoren.mobile.R.id.ll_tabs_view);
            tagLayout = itemView
                    .findViewById(com.elnoren.mobile.R.id.id_flowlayout_tags);
            replyLayout = itemView.findViewById(com.elnoren.mobile.R.id.llReply_content);
            replyTitle = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvReplyTitle);
            replyContent = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvReplyContent);
            fromInfo = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvFromInfo);

        }
    }

    @Override
    public void onBindDataViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Holders of other types are left untouched. A null entry in checks returns early, so that
        // row keeps whatever it last showed.
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;

            TopicCheck item = checks.get(position);
            if (item == null) {
                return;
            }

            bindItem(viewHolder, item);
        }
    }

    /**
     * A null list is replaced with an empty one, so getDataItemCount returns 0 instead of failing.
     */
    public TopicCheckAdapter(List<TopicCheck> checks, Context context) {

        this.checks = checks;
        this.context = context;

        if (this.checks == null) {
            this.checks = new ArrayList<>();
        }
    }

    /**
     * Binds one row. It first hides the image area and both digest badges, because
     * bindTitleContent only ever turns the badges on. It then fills the author, wires the taps and
     * calls the area helpers in turn.
     */
    private void bindItem(ViewHolder holder, TopicCheck check) {

        holder.imageLayout.setVisibility(View.GONE);
        holder.titleDigest.setVisibility(View.GONE);
        holder.contentDigest.setVisibility(View.GONE);
        holder.author.setText(check.getCreaterName());

        // In mode 1 the avatar is loaded from the nested topic's picture, but only when there is a
        // topic and its picture is non-empty; otherwise the avatar image is not reloaded. Other
        // modes always load check.getPhoto(), with the default head portrait as placeholder.
        if (mode == 1) {
            if (check.getTopic() != null) {
                String photo = check.getTopic().getPic();
                if (!TextUtils.isEmpty(photo)) {
                    CommonUtils2.loadImage(context, photo, holder.avatar, R.drawable.icon_user_head_portrait);
                }

            }
        } else {
            CommonUtils2.loadImage(context, check.getPhoto(), holder.avatar, R.drawable.icon_user_head_portrait);
        }

        // A tap on the avatar or on the author name sends the creator's puid to onUserClick. By
        // default that method forwards to onCreatorClick, which does nothing unless a screen
        // overrides it.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClick(check.getCreate_puid());
                }
            }
        });

        holder.author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClick(check.getCreate_puid());
                }
            }
        });


        bindTitleContent(holder, check);
        holder.organization.setText(check.getCreaterFacility());
        holder.organization.setVisibility(View.GONE);

        // bindAttachments runs after the reset at the top of this method, so it decides the final
        // visibility of imageLayout and imageVideoLayout.
        bindCreateTime(holder, check);
        bindAttachments(holder, check);
        bindAttachmentView(holder, check);
        bindFlower(holder, check);

        // The row body, delete and release taps each pass the whole item. The interface defaults
        // send them on to onOpenTopic, onDelete and onRelease, and onRelease in turn ends in
        // onSubmit.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContentClick(check);
                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(check);
                }
            }
        });

        holder.releaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReleaseClick(check);
                }
            }
        });

        bindTags(holder, check);
        bindReply(holder, check);
    }

    /**
     * Fills the reply block from the nested TopicRepleCheckBean, then makes every part of the
     * block report onItemClick. When the item has no nested topic, the title, content and source
     * views are not changed here.
     */
    private void bindReply(ViewHolder holder, TopicCheck check) {
        // Only the block's visibility depends on mode; its fields below are still filled in other
        // modes.
        if (mode == 1) {
            holder.replyLayout.setVisibility(View.VISIBLE);
        } else {
            holder.replyLayout.setVisibility(View.GONE);
        }

        TopicRepleCheckBean topicBean = check.getTopic();
        if (null != topicBean) {
            // A root_id above -1 builds the title from the invitation; otherwise the topic's own
            // title is used. When there is no invitation, replyTitle is not touched in this
            // branch.
            if (check.getRoot_id() > -1) {
                if (topicBean != null && topicBean.getBbsInvitation() != null) {

                    TopicRepleCheckBean.BbsInvitation invitation = topicBean.getBbsInvitation();

                    // When pic2 is present it becomes a clickable lead, e.g. pic2 "X" gives "X: "
                    // plus title2, and the span covers characters 0 to 3.
                    String p4 = "";
                    if (!TextUtils.isEmpty(invitation.getPic2())) {
                        p4 = invitation.getPic2() + ": ";
                    }

                    String text1 = p4 + invitation.getTitle2();
                    SpannableString ss1;
                    ss1 = new SpannableString(text1);

                    if (!TextUtils.isEmpty(p4)) {
                        ss1.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(@NonNull View widget) {
                                            if (listener != null) {
                                                listener.onUserClick("" + invitation.getCreateTime());
                                            }
                                        }

                                        @Override
                                        public void updateDrawState(TextPaint ds) {
                                            super.updateDrawState(ds);
                                            ds.setUnderlineText(false);
                                            ds.setColor(Color.parseColor("#0099FF"));
                                        }
                                    }
                                , 0, p4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // LinkMovementMethod is what lets the ClickableSpan inside the text receive
                    // taps.
                    holder.replyTitle.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.replyTitle.setText(ss1);

                    holder.replyTitle.setVisibility(View.VISIBLE);
                }
            } else {
                String title = topicBean.getTitle();
                if (!TextUtils.isEmpty(title)) {

                    holder.replyTitle.setText(title);
                    holder.replyTitle.setVisibility(View.VISIBLE);
                } else {
                    holder.replyTitle.setVisibility(View.GONE);
                }
            }

            String content = topicBean.getContent();
            if (!TextUtils.isEmpty(content)) {
                holder.replyContent.setText("" + content);
                holder.replyContent.setVisibility(View.VISIBLE);
            } else {
                holder.replyContent.setVisibility(View.GONE);
            }

            String formInfo = topicBean.getCircleName();
            if (!TextUtils.isEmpty(formInfo)) {
                holder.fromInfo.setVisibility(View.VISIBLE);
                // The span starts at 3, which skips the three-character lead before %s. For a
                // circle name "Art" the text has "Art" at 3 to 6, and that range is drawn in the
                // link colour with no underline.
                String text = "来自-%s的小组话题";
                text = String.format(text, formInfo);
                SpannableString ss2;
                ss2 = new SpannableString(text);
                ss2.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#0099FF"));
                    }
                }, 3, formInfo.length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Without this movement method the span would only be styled, not tappable.
                holder.fromInfo.setMovementMethod(LinkMovementMethod.getInstance());
                holder.fromInfo.setText(ss2);
            } else {
                holder.fromInfo.setVisibility(View.GONE);
            }
        }

        // The source line, title, content and the whole block all call onItemClick with the row's
        // item.
        holder.fromInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(check);
                }
            }
        });

        holder.replyTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(check);
                }
            }
        });

        holder.replyContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(check);
                }
            }
        });

        holder.replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(check);
                }
            }
        });
    }

    /**
     * Shows the tag strip only when getLabel() has entries. TagFlowLayout asks the adapter for one
     * freshly inflated view per tag. Entries that are not TopicTagsInfo keep the layout's default
     * text.
     */
    private void bindTags(ViewHolder holder, TopicCheck item) {
        if (item == null) {
            return;
        }
        List tags = item.getLabel();
        if (tags != null && !tags.isEmpty()) {
            holder.tabsView.setVisibility(View.VISIBLE);
            com.zhy.view.flowlayout.TagAdapter adapter = new com.zhy.view.flowlayout.TagAdapter(tags) {
                @Override
                public View getView(FlowLayout parent, int position, Object o) {
                    View contentView = LayoutInflater.from(context)
                            .inflate(com.elnoren.mobile.R.layout.layout_topic_list_tabs, null);

                    TextView nameView = contentView.findViewById(com.elnoren.mobile.R.id.tv_tab_name);

                    if (o instanceof TopicTagsInfo) {
                        TopicTagsInfo info = (TopicTagsInfo) o;
                        nameView.setText("" + info.getName());
                    }
                    return contentView;
                }
            };
            holder.tagLayout.setAdapter(adapter);
        } else {
            holder.tabsView.setVisibility(View.GONE);
        }
    }

    /**
     * The badge is hidden first and stays hidden unless a listener supplies a UserFlower and
     * setFlowerData returns 1. Every other path, including a null listener or a null flower, ends
     * hidden.
     */
    private void bindFlower(ViewHolder holder, TopicCheck item) {
        holder.flowerView.setVisibility(View.GONE);
        if (listener != null) {
            UserFlower flower = listener.getUserFlower(item);
            if (flower == null) {
                return;
            }
            // Uses the count's pv as the value passed to setFlowerData, and 0 when the flower has
            // no count.
            int flowerId = flower.getCount() == null ? 0 : flower.getCount().getPv();
            // Builds a throwaway Account from the creator's id and name and the flower's puid, for
            // setFlowerData to use.
            Account account = new Account();
            account.setUid("" + item.getCreaterId());
            account.setPuid(flower.getPuid());
            account.setName(item.getCreaterName());
            int code = holder.flowerView.setFlowerData(flowerId, account);
            if (code == 1) {
                holder.flowerView.setVisibility(View.VISIBLE);
                return;
            }
        }
        holder.flowerView.setVisibility(View.GONE);
    }

    /**
     * Sets source on targetView, treating an empty source as "". When a folder with a non-blank
     * name is given, the first occurrence of that name is made a link that opens the folder. Any
     * exception is printed and leaves the view as it was.
     */
    private void setHighlightedText(String source, TextView targetView, PrefixItem.PrefixFolder folder) {
        source = StringUtils3.isEmpty(source) ? "" : source;
        try {
            if (folder != null && !StringUtils3.isBlank(folder.folderName)) {
                // Only the first match is linked. For example, folder name "Notes" in "Noteshello"
                // covers 0 to 5.
                int start = source.indexOf(folder.folderName);
                if (start < 0) {
                    // When the name is not found the text is not set, so the view keeps the text
                    // assigned before the call.
                    return;
                }
                SpannableString ss;
                ss = new SpannableString(source);
                ss.setSpan(new ClickableSpan() {
                               @Override
                               public void onClick(View v) {
                                   launchFolder(folder);
                               }

                               @Override
                               public void updateDrawState(TextPaint ds) {
                                   super.updateDrawState(ds);
                                   ds.setUnderlineText(false);
                                   ds.setColor(Color.parseColor("#0099FF"));
                               }
                           }
                        , start, start + folder.folderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                targetView.setMovementMethod(LinkMovementMethod.getInstance());
                targetView.setText(ss);
            } else {
                targetView.setText(source);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * folderId is cast to int for GroupUtils.openTopicInFolder. The class item comes from the
     * listener's getClassItem, which returns null by default, or is null when there is no
     * listener.
     */
    private void launchFolder(PrefixItem.PrefixFolder folder) {
        if (listener != null) {
            GroupUtils.openTopicInFolder(context, folder.circleId, (int) folder.folderId,
                    folder.folderName, listener.getClassItem());
        } else {
            GroupUtils.openTopicInFolder(context, folder.circleId, (int) folder.folderId,
                    folder.folderName, null);
        }
    }

    /**
     * Sets the title and content, each capped at 4 lines. The content may be prefixed with a
     * folder name as a link. A digest item shows a badge, made room for with leading spaces. The
     * content then gets whatever part of a shared 4-line budget the title leaves.
     */
    private void bindTitleContent(ViewHolder holder, TopicCheck item) {
        holder.title.setMaxLines(4);
        holder.content.setMaxLines(4);

        String s1 = item.getTitle();
        holder.title.setText(s1);

        String s2 = item.getContent();
        holder.content.setText(s2);

        final PrefixItem.PrefixFolder prefixFolder;
        List<PrefixItem> prefixes = item.getPrefix();
        // Only the first prefix counts. It must have type 1 and a folder; its name is then glued
        // straight onto the front of the content with no separator, so the folder link always
        // starts the visible content text.
        if (prefixes != null && item.getPrefix().isEmpty() == false && item.getPrefix().get(0) != null) {
            PrefixItem tmpPre = item.getPrefix().get(0);
            if (tmpPre != null && tmpPre.getPrefixType() == 1 && tmpPre.getPrefixFolder() != null) {
                prefixFolder = tmpPre.getPrefixFolder();
                s2 = prefixFolder.folderName + s2;
            } else {
                prefixFolder = null;
            }
        } else {
            prefixFolder = null;
        }

        // Visibility is decided from s2 after the prefix is added, so an item with an empty body
        // but a folder prefix still shows the content view.
        if (StringUtils3.isEmpty(s1)) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
        }

        if (StringUtils3.isEmpty(s2)) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
        }

        // A choice of 1 marks a digest. Six leading spaces leave room for the badge on whichever
        // view is shown, title first. When neither view is shown, the title badge is shown on its
        // own.
        if (item.getChoice() == 1) {
            if (holder.title.getVisibility() == View.VISIBLE) {
                s1 = "      " + s1;
                holder.titleDigest.setVisibility(View.VISIBLE);
            } else if (holder.content.getVisibility() == View.VISIBLE) {
                s2 = "      " + s2;
                holder.contentDigest.setVisibility(View.VISIBLE);
            } else {
                holder.titleDigest.setVisibility(View.VISIBLE);
            }
        }

        // Because the spaces are added before this call, indexOf still finds the folder name. With
        // a hidden title, a badge and "Notes" as folder, the link covers 6 to 11.
        setHighlightedText(s1, holder.title, null);
        setHighlightedText(s2, holder.content, prefixFolder);

        // Counts title lines as measured height divided by DensityUtils.dp2px(context, 18). For
        // example, a height of 108 with a divisor of 54 gives 2, and the integer division drops
        // any partial line.
        int titleLines = 0;
        if (holder.title.getVisibility() == View.VISIBLE) {
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            holder.title.measure(width, height);

            titleLines = holder.title.getMeasuredHeight() / DensityUtils.dp2px(context, 18.f);
        }

        // The title and content share 4 lines. A 1-line title leaves 3 for the content, and a
        // title of 4 or more lines hides the content entirely.
        if (titleLines < 4) {
            holder.content.setMaxLines(4 - titleLines);
        } else {
            holder.content.setVisibility(View.GONE);
        }

        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContentClick(item);
                }
            }
        });

    }

    /**
     * Shows the formatted create_time only when it is positive. Otherwise the text is cleared and
     * the view hidden, so a recycled row shows no stale time.
     */
    private void bindCreateTime(ViewHolder holder, TopicCheck item) {
        if (item.getCreate_time() > 0) {
            holder.publishTime.setText(formatTime(item.getCreate_time()));
            holder.publishTime.setVisibility(View.VISIBLE);
        } else {
            holder.publishTime.setText("");
            holder.publishTime.setVisibility(View.GONE);
        }
    }

    /**
     * 附件
     */
    private void bindAttachmentView(ViewHolder holder, TopicCheck item) {
        // Hides the strip when the item has no attachments. Otherwise the strip is shown from the
        // index that findFirstFileIndex picks, and hidden when that index is -1.
        if (item.getAttachment() == null || item.getAttachment().isEmpty()) {
            holder.attachmentView.setVisibility(View.GONE);
            return;
        }

        holder.attachmentView.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(boolean hasPermission, AttachmentView attachmentView) {
                return false;
            }
        });

        List<Attachment> attatchments = item.getAttachment();
        int index = findFirstFileIndex(attatchments);
        if (index != -1) {
            holder.attachmentView.setVisibility(View.VISIBLE);
            holder.attachmentView.setAttachments(attatchments, index);
        } else {
            holder.attachmentView.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the index of the first attachment whose type is not 29, e.g. types [29, 29, 5] give
     * 2. It returns -1 for a null or empty list. When every attachment is type 29, lists longer
     * than six give 6 and shorter ones give -1.
     */
    private int findFirstFileIndex(List<Attachment> attatchments) {
        int index = -1;
        if (attatchments == null || attatchments.isEmpty()) return index;

        int i = 0;
        for (; i < attatchments.size(); i++) {
            if (attatchments.get(i).getAttachmentType() != 29) {
                index = i;
                break;
            }
        }

        // When i stopped short of the size, the loop broke on a match, so that index is returned
        // directly.
        if (i != attatchments.size()) {
            return index;
        }

        if (attatchments.size() > 6) {
            return 6;
        }

        return index;
    }

    /**
     * 正文图片
     */
    private void bindContentImages(ViewHolder holder, List<TopicImage> bodyImages, TopicCheck check) {
        if (bodyImages == null || bodyImages.isEmpty()) {
            holder.imageVideoLayout.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
            return;
        }
        holder.imageLayout.setVisibility(View.VISIBLE);
        holder.imageVideoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 附件（图片和文件一起显示）
     */
    private void bindAttachments(ViewHolder holder, TopicCheck topicCheck) {
        // Shows the image area from the body images together with the type-29 attachments, and
        // passes null for whichever of the two is missing. The area is hidden only when there are
        // no body images and no type-29 attachments, so other attachment types alone never show
        // it.
        List<TopicImage> bodyImages = topicCheck.getContent_imgs();
        List<Attachment> attatchments = topicCheck.getAttachment();
        ArrayList<Attachment> atts = filterFileAttachments(attatchments);
        // Body images alone are enough to show the area; an empty attachment filter is passed as
        // null rather than as an empty list.
        if (bodyImages != null && !bodyImages.isEmpty()) {
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.imageVideoLayout.setVisibility(View.VISIBLE);
            int size = bodyImages.size();
            if (atts != null && !atts.isEmpty()) {
                holder.imageVideoLayout.setItems(bodyImages, atts);
            } else {
                holder.imageVideoLayout.setItems(bodyImages, null);
            }
        } else {
            // Without body images, the area is shown only when the filter keeps at least one
            // type-29 attachment.
            if (attatchments != null && !attatchments.isEmpty()) {
                if (atts != null && !atts.isEmpty()) {
                    holder.imageVideoLayout.setItems(null, atts);
                    holder.imageLayout.setVisibility(View.VISIBLE);
                    holder.imageVideoLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.imageLayout.setVisibility(View.GONE);
                    holder.imageVideoLayout.setVisibility(View.GONE);
                }
            } else {
                holder.imageLayout.setVisibility(View.GONE);
                holder.imageVideoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps only the attachments of type 29, in their original order. Returns null for null or
     * empty input, and may return an empty list when none match, so callers check both.
     */
    private ArrayList<Attachment> filterFileAttachments(List<Attachment> attachments) {
        if (attachments == null || attachments.isEmpty()) return null;

        ArrayList<Attachment> atts = new ArrayList<>();
        for (int i = 0; i < attachments.size(); i++) {
            Attachment att = attachments.get(i);
            if (att.getAttachmentType() == 29) {
                atts.add(att);
            }
        }

        return atts;
    }

    /**
     * Formats epoch milliseconds in the default time zone. Times in the current year drop the year
     * and show month-day hour:minute; others show year-month-day hour:minute. A non-positive time
     * gives "".
     */
    private String formatTime(long createTime) {
        if (createTime <= 0) {
            return "";
        }

        // The years are compared as four-digit strings, one taken from the current clock and one
        // from createTime.
        String currentYearTxt = new SimpleDateFormat("yyyy").format(new Date()).toString();  //获取当前年份
        String txtYear = new SimpleDateFormat("yyyy").format(new Date(createTime)).toString();
        if (currentYearTxt.equals(txtYear)) {
            return new SimpleDateFormat("MM-dd HH:mm").format(createTime).toString();
        } else {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(createTime).toString();
        }
    }

    /**
     * Rows already bound keep the handlers they were given, and those handlers read this field
     * when tapped, so a new listener applies to them as well.
     */
    public void setListener(TopicCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the adapter. onItemClick, onDelete, onOpenTopic and getUserFlower must be
     * implemented. Every other method is a default that forwards to another one, ending in a no-op
     * or in null, so a screen can override at whichever level it needs.
     */
    public interface TopicCheckListener {

        void onItemClick(TopicCheck topicCheck);

        void onDelete(TopicCheck topicCheck);

        void onOpenTopic(TopicCheck topicCheck);

        UserFlower getUserFlower(TopicCheck topicCheck);

        /**
         * Receives the creator's puid from avatar and name taps and passes it on unchanged.
         */
        default void onUserClick(String puid) {
            onCreatorClick(puid);
        }

        /**
         * Screens that open the creator's profile handle this; others ignore the tap.
         */
        default void onCreatorClick(String puid) {
        }

        /**
         * Row body and content taps arrive here and, by default, open the topic through
         * onOpenTopic.
         */
        default void onContentClick(TopicCheck topicCheck) {
            onOpenTopic(topicCheck);
        }

        /**
         * The delete button arrives here and, by default, calls the required onDelete.
         */
        default void onDeleteClick(TopicCheck topicCheck) {
            onDelete(topicCheck);
        }

        /**
         * The release button arrives here and, by default, goes on to onRelease and then onSubmit.
         */
        default void onReleaseClick(TopicCheck topicCheck) {
            onRelease(topicCheck);
        }

        /**
         * Approves (releases) the item; by default through {@link #onSubmit(TopicCheck)}.
         */
        default void onRelease(TopicCheck topicCheck) {
            onSubmit(topicCheck);
        }

        /**
         * Screens that submit a review override this or {@link #onRelease(TopicCheck)}.
         */
        default void onSubmit(TopicCheck topicCheck) {
        }

        /**
         * Opens a link found in a reviewed item; screens without links ignore it.
         */
        default void onOpenUrl(String url) {
        }

        /**
         * Read by launchFolder. By default it falls through getCourseGroupItem to
         * getCourseGroupClassItem, which returns null unless a screen overrides one of the three.
         */
        default CourseGroupClassItem getClassItem() {
            return getCourseGroupItem();
        }

        default CourseGroupClassItem getCourseGroupItem() {
            return getCourseGroupClassItem();
        }

        default CourseGroupClassItem getCourseGroupClassItem() {
            return null;
        }
    }
}
