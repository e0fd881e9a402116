package group.topic.detail;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.PariseItem;
import com.elnoren.mobile.group.bean.PariseNote;
import com.elnoren.mobile.group.bean.PariseNoteReply;
import com.elnoren.mobile.group.bean.PariseNotice;
import com.elnoren.mobile.group.bean.PariseNoticeReply;
import com.elnoren.mobile.group.bean.PariseSpecial;
import com.elnoren.mobile.group.bean.PariseSpecialReply;
import com.elnoren.mobile.group.bean.PariseTopic;
import com.elnoren.mobile.group.bean.PariseTopicReply;
import com.elnoren.mobile.group.bean.PariseWeb;
import com.elnoren.mobile.note.NoteBook;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.util.List;

public class PraiseAdapter extends BaseAdapter {

    public static final int TYPE_TOPIC = 30001;                 //话题

    public static final int TYPE_TOPIC_REPLY = 30002;           //话题回复

    public static final int TYPE_NOTE = 30003;                  //笔记

    public static final int TYPE_NOTE_REPLY = 30004;            //笔记回复

    public static final int TYPE_NOTICE = 30005;                //公告

    public static final int TYPE_NOTICE_REPLY = 30006;          //公告回复

    public static final int TYPE_SPECIAL = 30007;               //专题

    public static final int TYPE_SPECIAL_REPLY = 30008;         //专题回复

    public static final int TYPE_WEB = 30009;                   //网页

    public Context context;

    public LayoutInflater inflater;

    public List<PariseItem> items;

    public OnPraiseActionListener listener;

    public long lastReadTime;

    public PraiseAdapter(Context context, List<PariseItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_unread_parise, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PariseItem item = items.get(position);

        bindActions(holder, item);

        bindAvatar(holder, item);

        bindPraiser(holder, item);

        bindTime(holder, item);

        bindContent(holder, item);

        bindSource(holder, item);

        bindDescription(holder, item);

        bindUnreadMark(holder, item);

        bindImage(holder, item);
        return convertView;
    }

    private void bindImage(ViewHolder holder, PariseItem item) {
        TopicImage image = null;
        if (item.getResourceType() == TYPE_TOPIC) {
            PariseTopic topic = item.getTopic();
            if (topic == null) {
                return;
            }
            List<TopicImage> images = topic.getContent_imgs();
            if (images == null || images.isEmpty()) {
                return;
            }
            image = images.get(0);
        } else if (item.getResourceType() == TYPE_NOTE) {
            PariseNote note = item.getNote();
            if (note == null) {
                return;
            }
            List<TopicImage> images = note.getImgData();
            if (images == null || images.isEmpty()) {
                return;
            }
            image = images.get(0);
        } else if (item.getResourceType() == TYPE_NOTE_REPLY) {
            PariseNoteReply noteReply = item.getNoteReply();
            if (noteReply == null) {
                return;
            }
            List<TopicImage> images = noteReply.getImgData();
            if (images == null || images.isEmpty()) {
                return;
            }
            image = images.get(0);
        } else if (item.getResourceType() == TYPE_TOPIC_REPLY) {
            PariseTopicReply topicReply = item.getTopicReply();
            if (topicReply == null) {
                return;
            }
            List<TopicImage> images = topicReply.getImgData();
            if (images == null || images.isEmpty()) {
                return;
            }
            image = images.get(0);
        } else if (item.getResourceType() == TYPE_NOTICE) {
            PariseNotice notice = item.getNotice();
            if (notice == null) {
                return;
            }
            List<TopicImage> images = notice.getImgData();
            if (images == null || images.isEmpty()) {
                return;
            }
            image = images.get(0);
        } else if (item.getResourceType() == TYPE_WEB) {
            PariseWeb web = item.getWeb();
            if (web == null) {
                return;
            }
            image = new TopicImage();
            image.setLitimg(web.getLogo());
        } else if (item.getResourceType() == TYPE_NOTICE_REPLY) {
            PariseNoticeReply noticeReply = item.getNoticeReply();
            if (noticeReply == null) {
                return;
            }
            List<TopicImage> images = noticeReply.getImgData();
            if (images == null || images.isEmpty()) {
                return;
            }
            image = images.get(0);
        } else if (item.getResourceType() == TYPE_SPECIAL) {
            PariseSpecial special = item.getSpecial();
            if (special == null) {
                return;
            }
            image = new TopicImage();
            image.setLitimg(special.getCover());
        } else if (item.getResourceType() == TYPE_SPECIAL_REPLY) {
            PariseSpecialReply specialReply = item.getSpecialReply();
            if (specialReply == null) {
                return;
            }
            List<TopicImage> images = specialReply.getImgData();
            if (images == null || images.isEmpty()) {
                return;
            }
            image = images.get(0);
        }
        if (image != null) {
            CommonUtils2.loadImage(context, image.getLitimg(), holder.replyImage, R.drawable.bg_img_default);
        } else {
            holder.replyImage.setImageResource(R.drawable.bg_img_default);
        }
        holder.replyImageLayout.setVisibility(View.VISIBLE);
    }

    private void bindDescription(ViewHolder holder, PariseItem item) {
        String description = item.getDesc();
        if (StringUtils3.isEmpty(description)) {
            description = praiseText(item);
        }
        holder.atContent.setText(description);
    }

    private void bindSource(ViewHolder holder, final PariseItem item) {
        String prefixFrom = context.getString(R.string.pcenter_replyme_from) + "  ";
        String sourceName = "";
        int showCircleLink = -1;
        if (item.getResourceType() == TYPE_TOPIC || item.getResourceType() == TYPE_TOPIC_REPLY) {
            Group group = item.getCircle();
            if (item.getTopic() != null && item.getTopic().getCircle() != null) {
                showCircleLink = item.getTopic().getCircle().getShowCircleLink();
            }
            if (group != null) {
                sourceName = group.getName();
            }
        } else if (item.getResourceType() == TYPE_NOTE || item.getResourceType() == TYPE_NOTE_REPLY) {
            NoteBook note = item.getNotebook();
            if (note != null) {
                sourceName = note.getName();
            }
        } else if (item.getResourceType() == TYPE_WEB) {
            PariseWeb web = item.getWeb();
            if (web != null) {
                sourceName = web.getTitle();
            }
        } else if (item.getResourceType() == TYPE_NOTICE || item.getResourceType() == TYPE_NOTICE_REPLY) {
            sourceName = "通知";
        } else if (item.getResourceType() == TYPE_SPECIAL_REPLY) {
            PariseSpecial special = item.getSpecial();
            if (special != null) {
                sourceName = special.getName();
            }
        } else if (item.getResourceType() == TYPE_SPECIAL) {
            PariseSpecial special = item.getSpecial();
            if (special == null) {
                holder.groupName.setVisibility(View.GONE);
                return;
            } else {
                holder.groupName.setTextColor(Color.parseColor("#FF999999"));
                holder.groupName.setText(special.getCreatorName());
                holder.groupName.setOnClickListener(null);
                holder.groupName.setVisibility(View.VISIBLE);
                return;
            }
        }
        if (item.getResourceType() == TYPE_TOPIC || item.getResourceType() == TYPE_TOPIC_REPLY) {
            if (showCircleLink == 0) {
                SpannableString spn = new SpannableString(prefixFrom + sourceName);
                spn.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, prefixFrom.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spn.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), prefixFrom.length(), spn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.groupName.setText(spn);
                // a recycled view may still carry the previous item's listener
                holder.groupName.setOnClickListener(null);
            } else {
                SpannableString spn = new SpannableString(prefixFrom + sourceName);
                spn.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, prefixFrom.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spn.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), prefixFrom.length(), spn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.groupName.setText(spn);
                holder.groupName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (listener != null) {
                            listener.onContentClick(item);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        } else {
            SpannableString spn = new SpannableString(prefixFrom + sourceName);
            spn.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, prefixFrom.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spn.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), prefixFrom.length(), spn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.groupName.setText(spn);
            holder.groupName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onContentClick(item);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }


    private void bindPraiser(final ViewHolder holder, final PariseItem item) {
        holder.author.setText(item.getPraiserName());
        holder.author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onPraiserClick(item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void bindContent(final ViewHolder holder, final PariseItem item) {
        String user = "";
        String quoteContent = "";
        if (item.getResourceType() == TYPE_TOPIC) {
            PariseTopic topic = item.getTopic();
            if (topic != null) {
                user = topic.getCreatorName();
                String topicTitle = topic.getTitle();
                String topicContent = topic.getContent();
                List<TopicImage> contentImages = topic.getContent_imgs();
                List<Attachment> contentAtt = topic.getAttachment();
                if (StringUtils3.isEmpty(topicTitle)) {
                    if (StringUtils3.isEmpty(topicContent)) {
                        //图片或者附件内容
                        if (contentImages != null && !contentImages.isEmpty()) {
                            topicTitle = "[图片]";
                        } else if (contentAtt != null && !contentAtt.isEmpty()) {
                            topicTitle = "[附件]";
                        } else {
                            topicTitle = "";
                        }
                    } else {
                        topicTitle = topicContent;
                    }
                }
                quoteContent = topicTitle;
            }
        } else if (item.getResourceType() == TYPE_WEB) {
            PariseWeb web = item.getWeb();
            if (web != null) {
                String content = web.getContent();
                if (StringUtils3.isEmpty(content)) {
                    content = "";
                }
                quoteContent = content;
            }
        } else if (item.getResourceType() == TYPE_NOTE) {
            PariseNote note = item.getNote();
            if (note != null) {
                user = note.getCreatorName();
                String topicContent = note.getContent();
                String topicTitle = note.getTitle();
                List<?> contentImages = note.getImgs();
                List<Attachment> contentAtt = note.getAttachment();
                if (StringUtils3.isEmpty(topicTitle)) {
                    //图片或者附件内容
                    if (StringUtils3.isEmpty(topicContent)) {
                        if (contentImages != null && !contentImages.isEmpty()) {
                            topicTitle = "[图片]";
                        } else if (contentAtt != null && !contentAtt.isEmpty()) {
                            topicTitle = "[附件]";
                        } else {
                            topicTitle = "";
                        }
                    } else {
                        topicTitle = topicContent;
                    }
                }
                quoteContent = topicTitle;
            }
        } else if (item.getResourceType() == TYPE_TOPIC_REPLY) {
            PariseTopicReply topicReply = item.getTopicReply();
            if (topicReply != null) {
                user = topicReply.getCreatorName();
                String topicContent = topicReply.getContent();
                List<TopicImage> contentImages = topicReply.getImgData();
                List<Attachment> contentAtt = topicReply.getAttachment();
                if (StringUtils3.isEmpty(topicContent)) {
                    //图片或者附件内容
                    if (contentImages != null && !contentImages.isEmpty()) {
                        topicContent = "[图片]";
                    } else if (contentAtt != null && !contentAtt.isEmpty()) {
                        topicContent = "[附件]";
                    } else {
                        topicContent = "";
                    }
                }
                quoteContent = topicContent;
            }
        } else if (item.getResourceType() == TYPE_NOTE_REPLY) {
            PariseNoteReply noteReply = item.getNoteReply();
            if (noteReply != null) {
                user = noteReply.getName();
                String topicContent = noteReply.getContent();
                List<TopicImage> contentImages = noteReply.getImgData();
                List<Attachment> contentAtt = noteReply.getAttachment();
                if (StringUtils3.isEmpty(topicContent)) {
                    //图片或者附件内容
                    if (contentImages != null && !contentImages.isEmpty()) {
                        topicContent = "[图片]";
                    } else if (contentAtt != null && !contentAtt.isEmpty()) {
                        topicContent = "[附件]";
                    } else {
                        topicContent = "";
                    }
                }
                quoteContent = topicContent;
            }
        } else if (item.getResourceType() == TYPE_NOTICE) {
            PariseNotice notice = item.getNotice();
            if (notice != null) {
                user = notice.getName();
                String topicContent = notice.getContent();
                List<TopicImage> contentImages = notice.getImgData();
                List<?> contentAtt = notice.getList_attachment();
                if (StringUtils3.isEmpty(topicContent)) {
                    //图片或者附件内容
                    if (contentImages != null && !contentImages.isEmpty()) {
                        topicContent = "[图片]";
                    } else if (contentAtt != null && !contentAtt.isEmpty()) {
                        topicContent = "[附件]";
                    } else {
                        topicContent = "";
                    }
                }
                quoteContent = topicContent;
            }
        } else if (item.getResourceType() == TYPE_NOTICE_REPLY) {
            PariseNoticeReply noticeReply = item.getNoticeReply();
            if (noticeReply != null) {
                user = noticeReply.getName();
                String topicContent = noticeReply.getContent();
                List<TopicImage> contentImages = noticeReply.getImgData();
                List<?> contentAtt = noticeReply.getList_attachment();
                if (StringUtils3.isEmpty(topicContent)) {
                    //图片或者附件内容
                    if (contentImages != null && !contentImages.isEmpty()) {
                        topicContent = "[图片]";
                    } else if (contentAtt != null && !contentAtt.isEmpty()) {
                        topicContent = "[附件]";
                    } else {
                        topicContent = "";
                    }
                }
                quoteContent = topicContent;
            }
        } else if (item.getResourceType() == TYPE_SPECIAL) {
            PariseSpecial special = item.getSpecial();
            if (special == null) {
                holder.replyContent.setVisibility(View.GONE);
                return;
            } else {
                holder.replyContent.setText(special.getName());
                holder.replyContent.setVisibility(View.VISIBLE);
                return;
            }
        } else if (item.getResourceType() == TYPE_SPECIAL_REPLY) {
            PariseSpecialReply specialReply = item.getSpecialReply();
            if (specialReply != null) {
                String top = specialReply.getTitle();
                user = specialReply.getCreatorName();
                String topicContent = specialReply.getContent();
                List<TopicImage> contentImages = specialReply.getImgData();
                if (!StringUtils3.isEmpty(top)) {
                    quoteContent = top;
                } else {
                    if (StringUtils3.isEmpty(topicContent)) {
                        //图片或者附件内容
                        if (contentImages != null && !contentImages.isEmpty()) {
                            topicContent = "[图片]";
                        } else {
                            topicContent = "";
                        }
                    }
                    quoteContent = topicContent;
                }
            }
        }
        if (user == null) {
            user = "";
        }
        if (!StringUtils3.isEmpty(user)) {
            user += "：";
        }
        String msg = user + quoteContent;
        SpannableString span = new SpannableString(msg);
        ClickableSpan clickableSpanUser = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                if (listener != null) {
                    listener.onPraiserClick(item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF0099FF"));
                ds.setUnderlineText(false);
            }
        };
        span.setSpan(clickableSpanUser, 0, user.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpanTopic = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                if (listener != null) {
                    listener.onTopicClick(item);
                    holder.readStatus.setVisibility(View.GONE);
                }
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#FF666666"));
            }
        };
        span.setSpan(clickableSpanTopic, user.length(), msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable spann = SmileUtils.getSmiledText(context, span);
        holder.replyContent.setText(spann);
        holder.replyContent.setVisibility(View.VISIBLE);
    }

    private void bindTime(ViewHolder holder, PariseItem item) {
        holder.publishTime.setText(CommonUtils2.formatTimeShort(item.getCreateTime()));
    }

    private void bindUnreadMark(ViewHolder holder, PariseItem item) {
        if (item.getCreateTime() > lastReadTime) {
            holder.readStatus.setVisibility(View.VISIBLE);
        } else {
            holder.readStatus.setVisibility(View.GONE);
        }
    }

    private void bindActions(final ViewHolder holder, final PariseItem item) {
        holder.organization.setVisibility(View.GONE);
        holder.replyImageLayout.setVisibility(View.GONE);
        holder.body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onItemHide(item);
                    holder.readStatus.setVisibility(View.GONE);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void bindAvatar(final ViewHolder holder, final PariseItem item) {
        CommonUtils2.loadImage(context, item.getPraiserPic(), holder.avatar);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onPraiserClick(item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    private String praiseText(PariseItem item) {
        if (item.getResourceType() == TYPE_TOPIC) {
            return "赞了你的话题";
        } else if (item.getResourceType() == TYPE_NOTE) {
            return "赞了你的笔记";
        } else if (item.getResourceType() == TYPE_NOTE_REPLY || item.getResourceType() == TYPE_TOPIC_REPLY || item.getResourceType() == TYPE_NOTICE_REPLY || item.getResourceType() == TYPE_SPECIAL_REPLY) {
            return "赞了你的回复";
        } else if (item.getResourceType() == TYPE_NOTICE) {
            return "赞了你的通知";
        } else if (item.getResourceType() == TYPE_SPECIAL) {
            return "赞了你的专题";
        } else if (item.getResourceType() == TYPE_WEB) {
            return "赞了你的视频";
        }
        return "";
    }

    public void setListener(OnPraiseActionListener listener) {
        this.listener = listener;
    }

    public interface OnPraiseActionListener {
        void onPraiserClick(PariseItem item);

        void onItemHide(PariseItem item);

        void onContentClick(PariseItem item);

        void onTopicClick(PariseItem item);
    }

    public static class ViewHolder {

        public CircleImageView avatar;
        public TextView author;
        public TextView publishTime;
        public TextView organization;

        public TextView atFrom;
        public RelativeLayout atLayout;
        public TextView atTitle;
        public TextView atContent;
        public RelativeLayout atImageLayout;
        public ImageView image0;
        public ImageView image1;
        public ImageView image2;
        public ImageView moreImage;

        public RelativeLayout replyLayout;
        public TextView replyContent;
        public RelativeLayout replyImageLayout;
        public ImageView replyImage;
        public TextView replyImageAuthor;

        public TextView groupName;
        public RelativeLayout readStatus;
        public View body;

        public ViewHolder(View view) {
            avatar = (CircleImageView) view.findViewById(R.id.ivAvatar);
            author = (TextView) view.findViewById(R.id.tvAuthor);
            publishTime = (TextView) view.findViewById(R.id.tvPublishTime);
            organization = (TextView) view.findViewById(R.id.tvOrganization);
            atLayout = (RelativeLayout) view.findViewById(R.id.rlAtMe);
            atContent = (TextView) view.findViewById(R.id.tvAtContent);
            atImageLayout = (RelativeLayout) view.findViewById(R.id.rlAtImage);
            replyLayout = (RelativeLayout) view.findViewById(R.id.rlReply);
            replyContent = (TextView) view.findViewById(R.id.tvReplyContent);
            replyImageLayout = (RelativeLayout) view.findViewById(R.id.rlReplyImage);
            replyImage = (ImageView) view.findViewById(R.id.ivReplyImage);
            replyImageAuthor = (TextView) view.findViewById(R.id.tvReplyImageAuth);
            groupName = (TextView) view.findViewById(com.gartetor.R.id.tvGroup);
            readStatus = (RelativeLayout) view.findViewById(R.id.rlReadStatus);
            atFrom = (TextView) view.findViewById(R.id.tvAtFrom);
            atTitle = (TextView) view.findViewById(R.id.tvAtTitle);
            image0 = (ImageView) view.findViewById(R.id.ivImage0);
            image1 = (ImageView) view.findViewById(R.id.ivImage1);
            image2 = (ImageView) view.findViewById(R.id.ivImage2);
            moreImage = (ImageView) view.findViewById(R.id.ivMore);
            body = view.findViewById(R.id.rlBody);
        }
    }
}
