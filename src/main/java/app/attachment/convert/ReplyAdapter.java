/*
 * Binds one reply row of a topic's reply list to a BaseViewHolder: author, avatar, organization,
 * floor, time, praise, score, text with mentions and links, images, attachments, and a selection
 * checkbox for screenshot mode. convert refreshes the helpers and calls bindItem, which resets
 * recycled views and then calls the region binders in a fixed order. Several binders share per-row
 * state through fields: scoreView and attachFoldView point at the holder being bound, and
 * selectedStates holds checkbox marks by reply id. Long presses on text, images or attachments
 * open showMoreMenu, a popup whose entries depend on authorship and on permissions read from the
 * topic. User actions are forwarded to the ReplyActionListener rather than handled here.
 */
package app.attachment.convert;

import android.content.ClipData;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ManagersBean;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.ScoreItem;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.views.ReplyItemView;
import com.elnoren.mobile.note.widget.ReplyItemImageLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.mobile.dalnetia.bean.PreviewConfig;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import app.attachment.convert.format.CountFormatter;
import app.attachment.menu.AttachmentActions;
import app.clipboard.ClipboardHelper;
import app.contacts.ContactManager2;
import app.datalist.ThreadPools;
import app.swipeback.PopupManager;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.LinkUtil;
import app.util2.StringUtils3;
import app.web.WebLauncher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 话题评论列表项的绑定逻辑。
 */
public class ReplyAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {

    /** 发表后时间以高亮色显示的时长（毫秒）。 */
    public static final long editWindowMs = 360000L;

    /** 好友关系查询任务的执行器。 */
    public static Executor replyExecutor = ThreadPools.getExecutor();

    /** 用于好友关系查询及备注名的联系人助手，在绑定时初始化。 */
    public ContactManager2 friendHelper;

    /** 评论操作回调。 */
    public ReplyActionListener listener;

    /**
     * Search term passed to StringUtils3.applyHighlight in bindContent. It is read only while a
     * row is bound, so rows already on screen keep their old highlight until they are rebound.
     */
    public String keyword;

    /**
     * Reply permissions copied from topic.getUserAuth() each time showMoreMenu runs. They decide
     * the edit, pin and delete entries. The field stays null until a menu is opened for a topic
     * that has user permissions.
     */
    public ReplyAuth replyAuth;

    /**
     * Rebuilt from mContext on every convert call. showMoreMenu inflates the popup and every extra
     * entry with it, so a menu can only be opened after at least one row has been bound.
     */
    public LayoutInflater inflater;

    /**
     * Written together with replyAuth in showMoreMenu. bindScore reads the score permission
     * directly from the topic, not from this field.
     */
    public OperationAuth operationAuth;

    /**
     * Set through setIndex. The binding methods take a position parameter with the same name,
     * which hides this field inside them.
     */
    public int index;

    /** 当前列表的话题上下文，用于权限判断。 */
    public Topic topic;

    /** 评分标记视图。 */
    public TextView scoreView;

    /** 当前所属群组，控制机构名、楼层、删除原因等群级规则。 */
    public Group group;

    /** 附件折叠/展开按钮。 */
    public TextView attachFoldView;

    /** 是否启用"多选截屏"模式，开启后每条评论显示选择框。 */
    public boolean showScreen;

    /** 选中态记录：replyId -> 是否被选中，用于截屏选择模式。 */
    public SparseBooleanArray selectedStates = new SparseBooleanArray();

    // ==================== 数据注入 ====================

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public void setListener(ReplyActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int layout() {
        return R.layout.item_topic_main_reply;
    }

    @Override
    public int viewType() {
        // Fixed type id reported by this provider. convert casts every item it receives to
        // TopicReply, so any other Parcelable delivered under this type throws ClassCastException.
        return 1;
    }

    /**
     * 渲染一条评论视图，按顺序绑定各子区域。
     *
     * @param holder   ViewHolder，承载子视图
     * @param item     评论数据
     * @param position 列表位置
     */
    @Override
    public void convert(BaseViewHolder holder, Parcelable item, int position) {
        // The contact helper and the inflater are fetched again on each bind. The fields therefore
        // always match the context of the row bound most recently, before bindItem and its async
        // friend lookup use them.
        this.friendHelper = ContactManager2.getInstance(mContext);
        this.inflater = LayoutInflater.from(mContext);
        bindItem((TopicReply) item, holder, position);
    }

    /** 设置选中态，仅保留一个选中项。 */
    public void setSelectedState(int replyId, boolean isSelected) {
        // Clearing first leaves at most one entry after this call. The checkbox click handler in
        // bindItem writes entries without clearing, so after row clicks several ids can be marked
        // true at the same time.
        selectedStates.clear();
        selectedStates.put(replyId, isSelected);
    }

    public void setShowScreen(boolean showScreen) {
        this.showScreen = showScreen;
    }

    public void release() {
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Walks mData in list order and returns the first TopicReply whose id is marked true. When
     * several ids are marked, the one nearest the top wins. For example, with ids 7 and 3 both
     * marked and 3 listed first, the result is 3. Unmarked or absent ids read as false.
     */
    public int getSelectedReplyId() {
        // 返回当前被选中的评论 id，没有则返回 -1
        for (int i = 0; i < mData.size(); i++) {
            Parcelable p = mData.get(i);
            if (!(p instanceof TopicReply)) {
                continue; // 列表中可能存在非评论类型的数据
            }
            TopicReply reply = (TopicReply) p;
            int replyId = reply.getId();
            boolean isSelected = selectedStates.get(replyId);
            if (isSelected) {
                return replyId;
            }
        }
        return -1;
    }

    // ==================== 主渲染方法 ====================

    public void bindItem(final TopicReply topicReply, BaseViewHolder holder, final int index) {
        // All three decorations are reset first because holders are recycled. The branches below
        // turn the connecting lines back on only where they apply.
        holder.setVisible(R.id.topline, false);
        holder.setVisible(R.id.bottomline, false);
        holder.setVisible(R.id.ivMark, true);

        // The shared field is pointed at this holder's mark view here, and bindScore reads it
        // later in the same pass. It must therefore be assigned before that call.
        scoreView = (TextView) holder.getView(R.id.ivMark);

        // 首尾评论需绘制上下连接线
        if (mData != null && !mData.isEmpty()) {
            // The top line is hidden only for the first TopicReply in mData; leading items of
            // other types are skipped. The bottom line appears only when the very last entry of
            // mData is a TopicReply with the same id. If that entry is another type, no row gets a
            // bottom line. Rows are matched by id, not by object identity.
            int bottomIndex = mData.size() - 1;

            TopicReply firstReply = null;
            for (Parcelable p : mData) {
                if (p instanceof TopicReply) {
                    firstReply = (TopicReply) p;
                    break;
                }
            }

            if (firstReply != null && firstReply.getId() == topicReply.getId()) {
                holder.setVisible(R.id.topline, false);
            } else {
                holder.setVisible(R.id.topline, true);
            }

            Parcelable lastItem = mData.get(bottomIndex);
            if (lastItem instanceof TopicReply) {
                TopicReply lastReply = (TopicReply) lastItem;
                if (lastReply != null && lastReply.getId() == topicReply.getId()) {
                    holder.setVisible(R.id.bottomline, true);
                } else {
                    holder.setVisible(R.id.bottomline, false);
                }
            }
        }

        // ---------- 头像 ----------
        String avatarUrl = topicReply.getPhoto();
        // The avatar comes from the reply's photo URL, with the default head-portrait drawable
        // passed for the image loader to use.
        CommonUtils2.loadImage(mContext, avatarUrl,
                (ImageView) holder.getView(R.id.ivAvatar),
                com.gartetor.R.drawable.icon_user_head_portrait);

        // 匿名评论不允许查看作者信息
        holder.getView(R.id.ivAvatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Only the anonymous flag value 1 blocks the callback. Ids are turned into decimal
                // strings, so creator id 1024 is passed as "1024". This handler calls the listener
                // without checking it, so setListener has to run before users can tap.
                if (topicReply.getIsAnonymous() != 1) {
                    ReplyAdapter.this.listener.onAvatarClick("" + topicReply.getCreater_id(), "" + topicReply.getCreaterPuid());
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // ---------- 作者名（优先使用记录备注） ----------
        if (this.friendHelper != null) {
            String displayName;
            // A non-zero puid takes priority: the remark is then looked up by puid, and otherwise
            // by uid. In both cases the creator name is passed as the value to use when there is
            // no remark.
            if (topicReply.getCreaterPuid() != 0) {
                displayName = this.friendHelper.getRemarkByPuidOr(
                        "" + topicReply.getCreaterPuid(), topicReply.getCreater_name());
            } else {
                displayName = this.friendHelper.getRemarkByUidOr(
                        "" + topicReply.getCreater_id(), topicReply.getCreater_name());
            }
            holder.setText(R.id.tvAuthor, displayName);
        } else {
            // Without a contact helper, the raw creator name is shown.
            holder.setText(R.id.tvAuthor, topicReply.getCreater_name());
        }

        // ---------- 所属机构 ----------
        // 仅在以下条件展示机构名：
        // 1. creater facility 非空且非默认机构名
        // 2. group 非 null 且 isShowCompanyValue == 1
        TextView tvOrganization = (TextView) holder.getView(R.id.tvOrganization);
        // There are three outcomes. If the facility is blank or equals the fixed facility literal,
        // the view is hidden and the padding is reset to 0 dp. If the group is missing or its
        // company flag is not 1, the view is hidden and the padding is left as it is. Otherwise
        // the text is shown and 110 dp of room is reserved.
        boolean isOrganizationEmpty = StringUtils3.isBlank(topicReply.getCreaterFacility());
        boolean isElnoren = StringUtils3.equals("示例公司", topicReply.getCreaterFacility());

        if (isOrganizationEmpty || isElnoren) {
            tvOrganization.setVisibility(View.GONE);
            adjustOrganizationPadding(0, holder);
        } else if (group == null || group.getIsShowCompanyValue() != 1) {
            tvOrganization.setVisibility(View.GONE);
        } else {
            tvOrganization.setVisibility(View.VISIBLE);
            tvOrganization.setText(topicReply.getCreaterFacility());
            adjustOrganizationPadding(110, holder);
        }

        // These three views are hidden on every bind. bindAuthorRole and bindHeaderTags may show
        // them again, possibly later from the background friend lookup.
        holder.getView(R.id.btnFriends).setVisibility(View.GONE);
        holder.getView(R.id.tvMemberTag).setVisibility(View.GONE);
        holder.getView(R.id.tvTopTag).setVisibility(View.GONE);

        // 选择模式下展示复选框
        LinearLayout llScreen = (LinearLayout) holder.getView(R.id.ll_screen);
        final ImageView ivScreen = (ImageView) holder.getView(R.id.iv_screen);
        // showScreen controls only the checkbox icon. The selected label is still driven by the
        // stored state through setScreenState.
        if (showScreen) {
            ivScreen.setVisibility(View.VISIBLE);
        } else {
            ivScreen.setVisibility(View.GONE);
        }

        final TextView tvScreen = (TextView) holder.getView(R.id.tv_screen);
        boolean isCurrentSelected = selectedStates.get(topicReply.getId());
        setScreenState(ivScreen, tvScreen, isCurrentSelected);
        llScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The handler reads the stored value, which is false when absent, and writes its
                // inverse: absent becomes true, true becomes false. The icon is redrawn only
                // inside the listener branch, so without a listener the stored state changes while
                // the icon stays as drawn.
                SparseBooleanArray states = ReplyAdapter.this.selectedStates;
                int replyId = topicReply.getId();
                selectedStates.put(replyId, !states.get(replyId));
                if (listener != null) {
                    listener.onScreenToggle(index, topicReply, selectedStates.get(topicReply.getId()));
                    ReplyAdapter.this.setScreenState(ivScreen, tvScreen,
                            ReplyAdapter.this.selectedStates.get(topicReply.getId()));
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The flower view is hidden first. bindAuthorRole then may start the friend lookup, whose
        // callback can later show btnFriends and the header tags for this holder.
        hideUserFlower(topicReply, holder);
        bindAuthorRole(topicReply, holder);

        // ---------- 楼层 ----------
        if (this.group != null && this.group.getGroupAuth() != null) {
            // The floor is hidden only when the group's class flag is 1 and the topic's tags equal
            // the fixed tag literal. This path dereferences this.topic, so setTopic must have been
            // called whenever that flag is set. The other branches only set the text and never
            // make the floor view visible again.
            if (this.group.getGroupAuth().getShowReplyByClass() == 1) {
                if (TextUtils.equals(this.topic.getTags(), "classId0000001")) {
                    holder.getView(R.id.tvFloor).setVisibility(View.GONE);
                } else {
                    holder.setText(R.id.tvFloor, topicReply.getFloor());
                }
            } else {
                holder.setText(R.id.tvFloor, topicReply.getFloor());
            }
        } else {
            holder.setText(R.id.tvFloor, topicReply.getFloor());
        }

        // ---------- 时间 ----------
        bindTime(topicReply, holder);

        // ---------- 点赞数 + 点赞图标 ----------
        bindPraise(topicReply, holder);

        // ---------- 评分 ----------
        if (this.topic != null) {
            // Without a topic, bindScore is not called, so the mark view stays visible as set at
            // the top of bindItem and keeps its previous text and icon.
            bindScore(topicReply, this.topic, index);
        }

        // ---------- 回复按钮 ----------
        holder.getView(R.id.btnReply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                ReplyAdapter.this.listener.onReplyClick(topicReply, index);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // ---------- 点击整项 ----------
        holder.getView(R.id.rlReply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                ReplyAdapter.this.listener.onReplyClick(topicReply, index);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // ---------- 头部 ----------
        holder.getView(R.id.rlReplyHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                ReplyAdapter.this.listener.onReplyClick(topicReply, index);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // ---------- 内容与图片 ----------
        bindReplyContent(topicReply, holder, index);
        bindImages(topicReply, holder, index);

        // ---------- 编辑标签 ----------
        TextView tvReplyEditTip = (TextView) holder.getView(R.id.tvReplyEditTip);
        // The tip is cleared when empty so that a recycled row does not show the previous reply's
        // edit text.
        if (StringUtils3.isEmpty(topicReply.getUpdateText())) {
            tvReplyEditTip.setVisibility(View.GONE);
            tvReplyEditTip.setText("");
        } else {
            tvReplyEditTip.setText(topicReply.getUpdateText());
            tvReplyEditTip.setVisibility(View.VISIBLE);
        }

        // The cover overlay starts hidden. showMoreMenu shows it while a text menu is open and
        // hides it again when the popup is dismissed.
        holder.setVisible(R.id.viewCover, false);

        // 整个条目点击同样回调回复点击
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (ReplyAdapter.this.listener != null) {
                    ReplyAdapter.this.listener.onReplyClick(topicReply, index);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // ---------- 附件 ----------
        bindAttachments(topicReply, holder, index);
    }

    // ==================== 子区域绑定 ====================

    private void bindImages(final TopicReply topicReply, BaseViewHolder holder, final int index) {
        // With a non-empty image list, the layout shows the images. Tapping an image opens the
        // viewer at that position. Long-pressing an image opens the menu with the image view as
        // anchor and no cover. Tapping elsewhere on the layout counts as a reply click. A null or
        // empty list hides the layout.
        final List<TopicImage> images = topicReply.getImg_data();
        ReplyItemImageLayout imageLayout = (ReplyItemImageLayout) holder.getView(R.id.ll_ReplyImage);
        if (images != null && !images.isEmpty()) {
            imageLayout.setVisibility(View.VISIBLE);
            imageLayout.setData(images);
            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (ReplyAdapter.this.listener != null) {
                        ReplyAdapter.this.listener.onReplyClick(topicReply, index);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            imageLayout.setOnClickAndLongClickListener(new ReplyItemImageLayout.ImageClickListener() {
                @Override
                public void onImageClick(int position) {
                    ReplyAdapter.this.previewImages(images, position);
                }

                @Override
                public void onImageLongClick(View v, TopicImage image) {
                    ReplyAdapter.this.showMoreMenu(topicReply, null, v, image, null, index);
                }
            });
        } else {
            imageLayout.setVisibility(View.GONE);
        }
    }

    private void bindReplyContent(final TopicReply topicReply, BaseViewHolder holder, final int index) {
        final TextView tvContent = (TextView) holder.getView(R.id.tvReplyContent);
        ((ReplyItemView) holder.getView(R.id.vReplyContent)).setTopicReply(topicReply);
        // Content is shown when there are mentions or the text is non-empty, so a reply with
        // mentions and null content still passes; bindContent then replaces the null with "". If
        // anything throws while binding, the exception is printed and the view keeps its previous
        // visibility.
        if ((topicReply.getAtTo() != null && !topicReply.getAtTo().isEmpty())
                || !StringUtils3.isEmpty(topicReply.getContent())) {
            try {
                RelativeLayout replyContainer = (RelativeLayout) holder.getView(R.id.rlReplyContent);
                final View coverView = holder.getView(R.id.viewCover);
                bindContent(topicReply, holder);
                tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (ReplyAdapter.this.listener != null) {
                            ReplyAdapter.this.listener.onReplyClick(topicReply, index);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                // Returning true consumes the long press so the click listener does not also fire.
                // The tag tells the link and mention handlers to skip the click that
                // LinkMovementMethod delivers when the finger lifts.
                tvContent.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        NBSActionInstrumentation.onLongClickEventEnter(v, this);
                        ReplyAdapter.this.showMoreMenu(topicReply, null, tvContent, null, coverView, index);
                        // 标记：长按后跳过链接点击，避免误打开链接
                        v.setTag(R.id.tag_on_long_clicked, Boolean.valueOf(true));
                        NBSActionInstrumentation.onLongClickEventExit();
                        return true;
                    }
                });
                tvContent.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Clearing the text and both listeners stops a recycled view from keeping the previous
            // reply's handlers.
            tvContent.setVisibility(View.GONE);
            tvContent.setText("");
            tvContent.setOnClickListener(null);
            tvContent.setOnLongClickListener(null);
        }
    }

    private void bindContent(final TopicReply topicReply, final BaseViewHolder holder) {
        // The null is replaced on the model object itself, so later reads, such as the copy entry
        // in showMoreMenu, see "".
        if (topicReply.getContent() == null) {
            topicReply.setContent("");
        }

        final TextView tvContent = (TextView) holder.getView(R.id.tvReplyContent);
        List<AtToInfo> atToList = topicReply.getAtTo();
        if (atToList == null || atToList.isEmpty()) {
            // 无 @ 列表，直接渲染内容 + linkify
            final SpannableStringBuilder ssb = new SpannableStringBuilder(topicReply.getContent());
            StringUtils3.applyHighlight(ssb, keyword, Color.parseColor("#FFFF0000"));
            LinkUtil.linkify(ssb, new LinkUtil.LinkClickListener() {
                @Override
                public void onLinkTap(String url) {}

                @Override
                public void onLinkDismiss(String url) {}

                @Override
                public void onLinkClick(String url) {
                    // 长按后跳过链接打开
                    if (tvContent.getTag(R.id.tag_on_long_clicked) == null) {
                        WebLauncher.open(ReplyAdapter.this.mContext, "", url);
                    }
                    tvContent.setTag(R.id.tag_on_long_clicked, null);
                }
            }, null);
            Spannable smiledSpannable = SmileUtils.getSmiledText(this.mContext, ssb);
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setText(smiledSpannable);
        } else {
            // 含 @ 列表：标记 @名字 → 添加高亮 → linkify
            final SpannableStringBuilder ssb = new SpannableStringBuilder(topicReply.getContent());
            // Mentions are marked first, so the highlight and the links are applied to text that
            // already contains the inserted zero-width spaces. The text is set here and then set
            // again below with smileys substituted.
            linkifyAtMentions(ssb, atToList);
            SpannableStringBuilder highlighted = StringUtils3.applyHighlight(ssb, keyword, Color.parseColor("#FFFF0000"));
            tvContent.setText(highlighted);
            LinkUtil.linkify(highlighted, new LinkUtil.LinkClickListener() {
                @Override
                public void onLinkTap(String url) {}

                @Override
                public void onLinkDismiss(String url) {}

                @Override
                public void onLinkClick(String url) {
                    if (tvContent.getTag(R.id.tag_on_long_clicked) == null) {
                        WebLauncher.open(ReplyAdapter.this.mContext, "", url);
                    }
                    tvContent.setTag(R.id.tag_on_long_clicked, null);
                }
            }, null);
            Spannable smiledHighlighted = SmileUtils.getSmiledText(this.mContext, highlighted);
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setText(smiledHighlighted);
        }
    }

    /**
     * Every occurrence of every non-empty display name gets a clickable span that reports the
     * mentioned user's uid and puid through onAvatarClick. A zero-width space is inserted after
     * each match, which shifts the positions of everything after it by one.
     */
    private void linkifyAtMentions(SpannableStringBuilder ssb, List<AtToInfo> atToList) {
        for (final AtToInfo atInfo : atToList) {
            String[] displayNames = atInfo.getDisplayNames();
            for (String name : displayNames) {
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                int searchFrom = 0;
                while (searchFrom < ssb.length()) {
                    // indexOf runs on a fresh toString() each pass because the earlier insert
                    // changed the text; an empty display name, skipped above, would match at
                    // every position and keep inserting characters.
                    int nameStart = ssb.toString().indexOf(name, searchFrom);
                    if (nameStart < 0) {
                        break;
                    }
                    int nameEnd = name.length() + nameStart;
                    // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so the zero-width space
                    // inserted exactly at nameEnd stays outside the span.
                    ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            // 长按后跳过点击，配合长按菜单互斥
                            if (v.getTag(R.id.tag_on_long_clicked) == null
                                    && ReplyAdapter.this.listener != null) {
                                ReplyAdapter.this.listener.onAvatarClick(
                                        atInfo.getUid(), atInfo.getPuid());
                            }
                            v.setTag(R.id.tag_on_long_clicked, null);
                            NBSActionInstrumentation.onClickEventExit();
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Mention spans draw only a custom color and keep the default
                            // underline from ClickableSpan.
                            ds.setColor(-16737793);
                        }
                    }, nameStart, nameEnd, 33);
                    // 在名字末尾插入零宽空格
                    ssb.insert(nameStart + name.length(), "\u200b");
                    // The search resumes past the name and the inserted character. For example,
                    // with "A Bob B Bob" and the name "Bob": the first match is 2 to 5, the insert
                    // goes at 5, the search restarts at 6 and finds the second match at 9
                    // (originally 8, shifted by one).
                    searchFrom = nameStart + name.length() + 1;
                }
            }
        }
    }

    private void bindTime(TopicReply topicReply, BaseViewHolder holder) {
        TextView tvTime = (TextView) holder.getView(R.id.tvReplyTime);
        // The window is 360000 ms, which is six minutes. A reply created 300000 ms ago gets the
        // highlight color, and one created 400000 ms ago gets the grey color. Timestamps in the
        // future give a negative difference and also get the highlight color.
        tvTime.setText(CommonUtils2.formatTimeWithDate(topicReply.getCreate_time()));
        if (System.currentTimeMillis() - topicReply.getCreate_time() > editWindowMs) {
            tvTime.setTextColor(Color.parseColor("#FFCCCCCC"));
        } else {
            tvTime.setTextColor(Color.parseColor("#FFFF3333"));
        }
    }

    private void bindPraise(final TopicReply topicReply, BaseViewHolder holder) {
        TextView btnPraise = (TextView) holder.getView(R.id.btnPraise);
        // Only isPraise 0 shows the empty icon; any other value shows the praised icon.
        if (topicReply.getIsPraise() == 0) {
            Drawable drawable = this.mContext.getResources().getDrawable(R.drawable.ic_do_praise_null_new);
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            Drawable drawable = this.mContext.getResources().getDrawable(R.drawable.ic_group_do_praised_new);
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        // A count of zero or less shows no text rather than "0". Positive counts are formatted by
        // CountFormatter.
        if (topicReply.getPraiseCount() <= 0) {
            btnPraise.setText("");
        } else {
            btnPraise.setText(CountFormatter.format(topicReply.getPraiseCount()));
        }
        btnPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (ReplyAdapter.this.listener != null) {
                    ReplyAdapter.this.listener.onPraiseClick(topicReply);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void bindAuthorRole(final TopicReply topicReply, BaseViewHolder holder) {
        // The reply object is stored as the button's tag first. The async callback in
        // loadAttention compares against it to detect that the holder was recycled.
        holder.getView(R.id.btnFriends).setTag(topicReply);
        // 匿名评论跳过所有后续查询
        if (topicReply.getIsAnonymous() == 1) {
            // setGone with false hides the button. Anonymous replies skip the friend lookup and
            // bind only the role and pin tags.
            holder.setGone(R.id.btnFriends, false);
            bindHeaderTags(topicReply, holder);
            return;
        }

        holder.setGone(R.id.btnFriends, false);
        // Without a contact helper the method returns before bindHeaderTags, so the role and pin
        // tags stay hidden for this row.
        if (this.friendHelper == null) {
            return;
        }
        boolean isSelf = false;
        // The reply counts as the user's own when either the uid or the puid matches the current
        // account.
        String currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (StringUtils3.equals(currentUid, "" + topicReply.getCreater_id())
                || StringUtils3.equals(AccountManager.getInstance().getCurrentAccount().getPuid(),
                "" + topicReply.getCreaterPuid())) {
            isSelf = true;
        }

        // 非本人评论需查询好友关系；本人评论直接绑定标签
        if (!isSelf) {
            loadAttention(topicReply, holder);
        } else {
            bindHeaderTags(topicReply, holder);
        }
    }

    private void loadAttention(final TopicReply topicReply, final BaseViewHolder holder) {
        BackgroundTask<Boolean> task = new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                // The uid check runs first, and the puid check runs only if it fails. The result
                // is written to the model as attention status 2 for a friend and 1 otherwise.
                String uid = topicReply.getCreater_id() + "";
                boolean isFriend = ReplyAdapter.this.friendHelper.isUidFriend(uid)
                        || ReplyAdapter.this.friendHelper.isPuidFriend(topicReply.getCreaterPuid() + "");
                topicReply.setAttentionStatus(isFriend ? 2 : 1);
                return Boolean.valueOf(isFriend);
            }
        };
        // The callback binds into the holder captured at call time only while that holder is
        // still bound to this reply; a recycled holder is left untouched.
        TaskExecutor.getInstance().execute(task, ReplyAdapter.replyExecutor)
                .addCallback(new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean isFriend) {
                        if (holder.getView(R.id.btnFriends).getTag() != topicReply) {
                            return;
                        }
                        // A non-friend gets the add-friend button. The role and pin tags are bound
                        // in both cases, after the button.
                        if (!isFriend.booleanValue()) {
                            ReplyAdapter.this.bindFriendsButton(topicReply, holder);
                        }
                        ReplyAdapter.this.bindHeaderTags(topicReply, holder);
                    }

                    // On failure nothing is bound, so the friend button and the header tags stay
                    // hidden for this row.
                    @Override
                    public void onError(Throwable throwable) {}
                });
    }

    private void bindFriendsButton(TopicReply topicReply, BaseViewHolder holder) {
        holder.setVisible(R.id.btnFriends, true);
        holder.getView(R.id.btnFriends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (ReplyAdapter.this.listener != null) {
                    ReplyAdapter.this.listener.onFriendsClick(topicReply);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void hideUserFlower(TopicReply topicReply, BaseViewHolder holder) {
        ((StatisUserDataView) holder.getView(R.id.userFlower)).setVisibility(View.GONE);
    }

    /**
     * 成员角色标签与置顶标签。
     */
    private void bindHeaderTags(TopicReply topicReply, BaseViewHolder holder) {
        bindMemberTag(topicReply, holder);
        bindTopTag(topicReply, holder);
    }

    /**
     * 成员角色标签：创建者/管理员。需要 group.showManager==1 才会显示。
     */
    private void bindMemberTag(TopicReply topicReply, BaseViewHolder holder) {
        // The role tag uses the topic's own group, not the field set through setGroup. Without a
        // topic nothing changes, and the tag stays hidden from the reset in bindItem.
        if (this.topic == null) {
            return;
        }
        Group group = this.topic.getGroup();
        TextView tvMemberTag = (TextView) holder.getView(R.id.tvMemberTag);
        if (group != null) {
            if (group.getShowManager() == 1) {
                tvMemberTag.setVisibility(View.VISIBLE);
                int role = 0;
                List<ManagersBean> managers = group.getManagers();
                if (managers != null && !managers.isEmpty()) {
                    // The creator's puid, as a decimal string, is compared with each manager's
                    // puid, and the first match supplies the role. With no match or no managers,
                    // the role stays 0 and the tag is hidden.
                    int creatorPuid = topicReply.getCreaterPuid();
                    Iterator<ManagersBean> it = managers.iterator();
                    while (it.hasNext()) {
                        ManagersBean mb = it.next();
                        if (TextUtils.equals("" + creatorPuid, mb.getPuid())) {
                            role = mb.getManager();
                            break;
                        }
                    }
                }
                // role=5 → 创建者；role=1 → 管理员
                if (role == 5) {
                    tvMemberTag.setText(this.mContext.getString(R.string.topiclist_code_Owner));
                    tvMemberTag.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
                    tvMemberTag.setVisibility(View.VISIBLE);
                } else if (role == 1) {
                    tvMemberTag.setText(this.mContext.getString(R.string.topiclist_code_Admin));
                    tvMemberTag.setBackgroundResource(R.drawable.bg_circular_administrators_flag);
                    tvMemberTag.setVisibility(View.VISIBLE);
                } else {
                    tvMemberTag.setVisibility(View.GONE);
                }
            } else {
                tvMemberTag.setVisibility(View.GONE);
            }
        } else {
            tvMemberTag.setVisibility(View.GONE);
        }
    }

    /**
     * 置顶标签，置顶评论时显示。
     */
    public void bindTopTag(TopicReply topicReply, BaseViewHolder holder) {
        holder.getView(R.id.tvTopTag).setVisibility(topicReply.getTop() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * 绑定评分标记：显示平均分，有评分权限时可点击评分。
     */
    private void bindScore(TopicReply topicReply, Topic topic, final int index) {
        // The shared mark view is reset first because it belongs to a recycled holder. If
        // scoreItem is null, no icon is set here.
        scoreView.setVisibility(View.GONE);
        scoreView.setText("");
        ScoreItem scoreItem = topicReply.getScore();
        if (scoreItem != null) {
            // With a non-zero average, the mark view becomes visible only to the reply's author,
            // matched by uid alone. The permission check below can make it visible to everyone.
            if (scoreItem.getAvg_score() != 0.0d) {
                String currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
                if (currentUid.equals("" + topicReply.getCreater_id())) {
                    scoreView.setVisibility(View.VISIBLE);
                }
                String scoreText = String.valueOf(scoreItem.getAvg_score());
                // String.valueOf on a double always has a decimal part, so a trailing ".0" is
                // removed: 4.0 is shown as "4", while 4.5 stays "4.5".
                if (scoreText.endsWith(".0")) {
                    int endIndex = scoreText.indexOf(".0");
                    scoreText = scoreText.substring(0, endIndex);
                }
                if (scoreItem.getAvg_score() == 0.0d) {
                    scoreText = "";
                }
                scoreView.setText(scoreText);
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_res_marked);
                scoreView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_res_unmark);
                scoreView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
        // When the topic has user permissions and scoreSet is 1, the mark is visible to every
        // viewer and clickable. Otherwise the method returns with the visibility decided above.
        if (topic.getUserAuth() == null
                || topic.getUserAuth().getOperationAuth().getScoreSet() != 1) {
            // 只有开启了评分权限的话题才可点击评分
            return;
        }
        scoreView.setVisibility(View.VISIBLE);
        scoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (ReplyAdapter.this.listener != null) {
                    ReplyAdapter.this.listener.onScoreClick(topicReply, index);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    // ==================== 菜单与辅助动作 ====================

    /**
     * 统一菜单弹窗，按消息上下文（文本/图片/附件）动态拼装按钮项。
     */
    public void showMoreMenu(final TopicReply topicReply, final TopicReply parentReply,
                             final View anchor, final TopicImage topicImage, final View coverView, final int index) {
        // Entries are added in this order: copy, which is already in the layout, then edit, pin,
        // delete, forward and report, each only when its condition holds. The anchor's view type
        // selects what copy and forward act on.
        View menuView = this.inflater.inflate(R.layout.pw_toolbar_5, null);
        final LinearLayout llItems = (LinearLayout) menuView.findViewById(R.id.llItems);

        // WRAP_CONTENT for both sizes; focusable true plus a background lets outside taps dismiss
        // the window.
        final PopupWindow window = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(this.mContext.getResources().getColor(android.R.color.transparent)));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing the popup hides the cover that was shown over the reply text when the
                // menu opened.
                if (coverView != null) {
                    coverView.setVisibility(View.GONE);
                }
            }
        });

        // ---------- 复制 ----------
        Button btnCopy = (Button) menuView.findViewById(R.id.btn);
        btnCopy.setText(R.string.topiclist_code_Copy);
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                window.dismiss();
                // Copy depends on the anchor: a TextView copies the reply text as plain text, an
                // ImageView copies the image URL when an image was passed, and an AttachmentView
                // copies its attachment.
                if (anchor instanceof TextView) {
                    ClipboardHelper.from(ReplyAdapter.this.mContext)
                            .setClip(ClipData.newPlainText(null, topicReply.getContent()));
                    ToastUtils2.show(ReplyAdapter.this.mContext, R.string.copy_success_tip);
                } else if (anchor instanceof ImageView) {
                    if (topicImage != null) {
                        AttachmentActions.copyText(ReplyAdapter.this.mContext, topicImage.getImgUrl());
                    }
                } else if (anchor instanceof AttachmentView) {
                    AttachmentView av = (AttachmentView) anchor;
                    AttachmentActions.copyAttachment(ReplyAdapter.this.mContext, av.getAttachment());
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Permissions are read from the topic at each menu open and cached in fields; with no
        // topic or no user permissions the values from an earlier open stay in effect.
        if (this.topic != null && this.topic.getUserAuth() != null) {
            UserAuth userAuth = this.topic.getUserAuth();
            this.replyAuth = userAuth.getReplyAuth();
            this.operationAuth = userAuth.getOperationAuth();
        }
        // 是否可删除：本人评论或 replyAuth.delete==1
        boolean canDelete = false;
        // The author is matched by uid or by puid, and the same test decides edit access below and
        // the report entry at the end. Any matched author may delete and edit without extra
        // permissions.
        if (StringUtils3.equals("" + topicReply.getCreater_id(), AccountManager.getInstance().getCurrentAccount().getUid())
                || StringUtils3.equals("" + topicReply.getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())
                || (this.replyAuth != null && this.replyAuth.getDelete() == 1)) {
            canDelete = true;
        }

        // 是否可编辑：本人评论 或 replyAuth.update==1
        boolean canEdit = false;
        if (StringUtils3.equals("" + topicReply.getCreater_id(), AccountManager.getInstance().getCurrentAccount().getUid())
                || StringUtils3.equals("" + topicReply.getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())
                || (this.replyAuth != null && this.replyAuth.getUpdate() == 1)) {
            canEdit = true;
        }

        // ---------- 编辑按钮 ----------
        if (canEdit) {
            View editItem = this.inflater.inflate(R.layout.pw_toolbar_item, null);
            Button editBtn = (Button) editItem.findViewById(R.id.btn1);
            editItem.findViewById(R.id.show_divler);
            llItems.addView(editItem);
            editBtn.setText(R.string.topiclist_code_Edit);
            editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    window.dismiss();
                    if (ReplyAdapter.this.listener != null) {
                        ReplyAdapter.this.listener.onEdit(topicReply, parentReply, index);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // ---------- 置顶/取消置顶 ----------
        boolean canPin = (this.replyAuth != null
                && this.replyAuth.getTopSet() == 1
                && parentReply == null);
        if (canPin) {
            View pinItem = this.inflater.inflate(R.layout.pw_toolbar_item, null);
            llItems.addView(pinItem);
            pinItem.findViewById(R.id.show_divler);
            Button pinBtn = (Button) pinItem.findViewById(R.id.btn1);
            int top = topicReply.getTop();
            // Top 0 shows the pin label and 1 the unpin label. Any other value keeps the layout's
            // default text.
            if (top == 0) {
                pinBtn.setText(this.mContext.getString(R.string.topic_Top));
            } else if (top == 1) {
                pinBtn.setText(this.mContext.getString(R.string.topic_Unpin));
            }
            pinBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    window.dismiss();
                    if (ReplyAdapter.this.listener != null) {
                        ReplyAdapter.this.listener.onTopToggle(topicReply);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // ---------- 删除 ----------
        if (canDelete) {
            View deleteItem = this.inflater.inflate(R.layout.pw_toolbar_item, null);
            Button deleteBtn = (Button) deleteItem.findViewById(R.id.btn1);
            deleteItem.findViewById(R.id.show_divler);
            llItems.addView(deleteItem);
            deleteBtn.setText(R.string.common_delete);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    window.dismiss();
                    // deleteReply decides between the delete-with-reason flow and a confirmation
                    // dialog.
                    ReplyAdapter.this.deleteReply(topicReply);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // ---------- 转发（图片/附件） ----------
        if (anchor instanceof ImageView || anchor instanceof AttachmentView) {
            View forwardItem = this.inflater.inflate(R.layout.pw_toolbar_item, null);
            Button forwardBtn = (Button) forwardItem.findViewById(R.id.btn1);
            llItems.addView(forwardItem);
            forwardBtn.setText(this.mContext.getString(R.string.forward_shard));
            forwardBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    window.dismiss();
                    if (anchor instanceof ImageView) {
                        AttachmentActions.saveTopicImage(ReplyAdapter.this.mContext, topicImage);
                    } else if (anchor instanceof AttachmentView) {
                        AttachmentView av = (AttachmentView) anchor;
                        AttachmentActions.forwardAttachment(ReplyAdapter.this.mContext, av.getAttachment());
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // ---------- 举报 ----------
        View reportItem = this.inflater.inflate(R.layout.pw_toolbar_item, null);
        Button reportBtn = (Button) reportItem.findViewById(R.id.btn1);
        reportBtn.setText(this.mContext.getString(R.string.topic_Report));
        reportItem.findViewById(R.id.show_divler);
        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                window.dismiss();
                if (ReplyAdapter.this.listener != null) {
                    ReplyAdapter.this.listener.onReport(topicReply);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        if (!StringUtils3.equals("" + topicReply.getCreater_id(), AccountManager.getInstance().getCurrentAccount().getUid())
                && !StringUtils3.equals("" + topicReply.getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
            llItems.addView(reportItem);
        }

        // Measuring with UNSPECIFIED gives the popup's natural size before it is shown. The
        // offsets below and the arrow's measured width depend on this.
        menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int menuWidth = menuView.getMeasuredWidth();
        int menuHeight = menuView.getMeasuredHeight();

        // With a null anchor the menu is built but never shown, and the cover stays hidden.
        if (anchor != null) {
            Rect anchorRect = new Rect();
            anchor.getGlobalVisibleRect(anchorRect);
            int screenWidth = DensityUtils.getScreenWidth(this.mContext);
            int dp15 = DensityUtils.dpToPx(mContext, 15.0f);
            int centerX = (anchorRect.right + anchorRect.left) / 2;
            // Example: screen 1080 px, 15 dp is 45 px, anchor spans 100 to 500, menu width 400.
            // centerX is 300 and left is 100, and the right edge 500 is below 1035, so xOffset is
            // 0. With the anchor at 0 to 200, left is -100, so xOffset is 45 and the menu starts
            // 45 px from the screen edge.
            int left = centerX - menuWidth / 2;
            // centerX + halfMenuWidth is the menu's right edge if centred on the anchor.
            int halfMenuWidth = menuWidth / 2;
            int xOffset;
            if (left > dp15 && centerX + halfMenuWidth < screenWidth - dp15) {
                xOffset = (anchorRect.right - anchorRect.left - menuWidth) / 2;
            } else if (left < dp15) {
                xOffset = dp15 - anchorRect.left;
            } else {
                xOffset = (screenWidth - dp15 - menuWidth) - anchorRect.left;
            }
            View arrowView = menuView.findViewById(R.id.vArrow);
            LinearLayout.LayoutParams arrowLp = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
            // Positions the arrow at the anchor's centre relative to the shifted menu. In the
            // second example: 100 minus 45 minus half the arrow width.
            arrowLp.leftMargin = ((anchorRect.right - anchorRect.left) / 2)
                    - xOffset - (arrowView.getMeasuredWidth() / 2);
            // The y offset of minus the anchor height minus the menu height lifts the drop-down
            // above the anchor instead of below it.
            window.showAsDropDown(anchor, xOffset, -anchor.getHeight() - menuHeight);
            if (coverView != null) {
                coverView.setVisibility(View.VISIBLE);
            }
            // The window is registered with PopupManager. The listener is told about it only if
            // the window actually ended up showing.
            PopupManager.getInstance().show(window);
            if (this.listener != null && window.isShowing()) {
                this.listener.onPopupShown(window);
            }
        }
    }

    public void deleteReply(final TopicReply topicReply) {
        String currentPuid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // The reason flow applies only when the group shows delete reasons and the current user is
        // not the author by puid. Authors, and all users in groups without that flag, get the
        // confirmation dialog.
        if (this.group != null && this.group.getGroupAuth() != null
                && this.group.getGroupAuth().getShowDelReason() == 1
                && !TextUtils.equals(currentPuid, topicReply.getCreaterPuid() + "")) {
            if (this.listener != null) {
                this.listener.onDeleteWithReason(topicReply);
            }
        } else {
            showDeleteDialog(topicReply);
        }
    }

    private void showDeleteDialog(final TopicReply topicReply) {
        final CustomerDialog dialog = new CustomerDialog(this.mContext);
        dialog.setMessage(this.mContext.getString(R.string.note_delete_reply));
        dialog.setCancelButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
        // Confirming only calls onDelete. Removing the row afterwards is left to the listener.
        dialog.setOkButton(R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (ReplyAdapter.this.listener != null) {
                    ReplyAdapter.this.listener.onDelete(topicReply);
                }
            }
        });
        dialog.show();
    }

    // ==================== 附件折叠 ====================

    /**
     * 附件区域绑定，支持折叠/展开：未展开时只展示首个附件 + 附件 fold 按钮。
     */
    private void bindAttachments(final TopicReply topicReply, BaseViewHolder holder, final int index) {
        final AttachmentViewLayout attachmentViewLayout =
                (AttachmentViewLayout) holder.getView(com.gartetor.R.id.attachmentLayout);
        // The field is reassigned for every row. bindAttachFold reads it, so it must be set before
        // that call, and it is hidden first so rows without attachments stay clean.
        attachFoldView = (TextView) holder.getView(R.id.tv_fj_fold);
        attachFoldView.setVisibility(View.GONE);
        if (topicReply.getAttachment() == null || topicReply.getAttachment().isEmpty()) {
            attachmentViewLayout.setVisibility(View.GONE);
            return;
        }
        final RelativeLayout rlContent = (RelativeLayout) holder.getView(R.id.rlReplyContent);
        TextView tvContent = (TextView) holder.getView(R.id.tvReplyContent);
        final View coverView = holder.getView(R.id.viewCover);
        List attachments = topicReply.getAttachment();
        attachmentViewLayout.setShowTailView(false);
        // There are three cases. If the fold flag is set, all attachments are shown with the
        // collapse icon. If the flag is clear and there are two or more, only the first is shown
        // with the expand icon; for example, 3 attachments show one item and a count of 3. A
        // single attachment shows no fold button.
        if (topicReply.isAttachmentFold()) {
            bindAttachFold(true, topicReply, attachments.size());
            attachmentViewLayout.setAttachmentList(attachments);
        } else if (attachments != null && attachments.size() > 1) {
            bindAttachFold(true, topicReply, attachments.size());
            List first = new ArrayList<>();
            first.add(attachments.get(0));
            attachmentViewLayout.setAttachmentList(first);
        } else {
            bindAttachFold(false, topicReply, 0);
            attachmentViewLayout.setAttachmentList(attachments);
        }
        // Long-pressing an attachment opens the menu with that attachment view as anchor and no
        // cover. Returning false leaves the event unconsumed.
        attachmentViewLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(boolean isLong, AttachmentView attachmentView) {
                ReplyAdapter.this.showMoreMenu(topicReply, null, attachmentView, null, null, index);
                return false;
            }
        });
        attachmentViewLayout.setVisibility(View.VISIBLE);
        // The click only notifies the listener. This adapter never changes isAttachmentFold
        // itself, so the new state appears on the next bind.
        this.attachFoldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (ReplyAdapter.this.listener != null) {
                    ReplyAdapter.this.listener.onAttachFoldClick(topicReply);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void bindAttachFold(boolean foldButtonVisibility, TopicReply topicReply, int attachmentCount) {
        if (foldButtonVisibility) {
            attachFoldView.setVisibility(View.VISIBLE);
            // The leading icon is always the attachment icon. The trailing icon shows collapse
            // when the fold flag is set and expand otherwise, with the label showing the given
            // count.
            Drawable iconDrawable = this.mContext.getResources().getDrawable(R.drawable.icon_more_atts);
            if (topicReply.isAttachmentFold()) {
                Drawable upDrawable = this.mContext.getResources().getDrawable(R.drawable.blue_ic_up_reply);
                attachFoldView.setCompoundDrawablesWithIntrinsicBounds(
                        iconDrawable, null, upDrawable, null);
            } else {
                Drawable downDrawable = this.mContext.getResources().getDrawable(R.drawable.blue_ic_down_reply);
                attachFoldView.setCompoundDrawablesWithIntrinsicBounds(
                        iconDrawable, null, downDrawable, null);
            }
            this.attachFoldView.setText("共" + attachmentCount + "个附件");
        } else {
            attachFoldView.setVisibility(View.GONE);
        }
    }

    // ==================== 图片预览 ====================

    private void previewImages(List<TopicImage> images, int selectedIndex) {
        // Every image in the list gets a new PreviewConfig with edit and options set to 1, on the
        // shared TopicImage objects. The viewer receives a copy of the list and opens at the
        // tapped position.
        for (TopicImage img : images) {
            PreviewConfig cfg = new PreviewConfig();
            cfg.setEdit(1);
            cfg.setShowOpt(1);
            img.setConfig(cfg);
        }
        TopicImageViewerActivity.startWithItemsAnim(
                this.mContext, new ArrayList<>(images), selectedIndex, true);
    }

    private void setScreenState(ImageView iv_screen, TextView tv_screen, boolean isSelected) {
        // The icon's selected state and the label's visibility both follow the same flag.
        iv_screen.setSelected(isSelected);
        if (isSelected) {
            tv_screen.setVisibility(View.VISIBLE);
        } else {
            tv_screen.setVisibility(View.GONE);
        }
    }

    /**
     * Converts the dp value, sets it as right padding on the organization view, and pulls the tag
     * layout left by the same amount so the tags sit in that padding. For example, 110 dp at
     * density 2 gives 220 px of padding and a left margin of -220. When the layout has no params,
     * new wrap-content margin params are created.
     */
    public void adjustOrganizationPadding(int margin, BaseViewHolder holder) {
        RelativeLayout tagLayout = (RelativeLayout) holder.getView(R.id.rlTag);
        ViewGroup.MarginLayoutParams lp =
                (ViewGroup.MarginLayoutParams) tagLayout.getLayoutParams();
        int marginPx = DensityUtils.dpToPx(this.mContext, (float) margin);
        if (lp == null) {
            lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        holder.getView(R.id.tvOrganization).setPadding(0, 0, marginPx, 0);
        lp.leftMargin = -marginPx;
        tagLayout.setLayoutParams(lp);
    }

}
