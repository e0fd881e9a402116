package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.RedCircleTipView;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.study.account.AccountManager;

import app.common.util.tools.DensityUtil;
import app.contacts.ContactManager2;
import app.mine.info.ProfileIntents;
import app.datalist.ListRequestCodes;
import app.notice.db.NoticeDao;
import app.image3.PreferenceUtils;
import app.image3.TextHighlighter;
import app.image3.TimeFormatter2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述： 通知列表自定义Item;
 */
public class ViewNoticeItem extends LinearLayout {
    public LayoutInflater inflater;
    public Context context;
    public GroupAvatar avatar;
    public TextView topView;
    public NoticeListItemView nameView;
    public TextView timeView;
    public TextView contentView;
    public TextView searchContentView; //搜索内容
    public TextView unreadView; //未读
    public TextView deleteView; //删除
    public TextView recallView; //撤销
    public TextView moveView; //移动
    public TextView stickView;  //置顶
    public TextView readView; //标为未读,标为已读
    public TextView unreadCountView; //未读数
    public RedCircleTipView redUnreadCountView;
    public View noticeBody;
    public CheckBox checkBox;
    public ImageView signView;
    public String keyword;
    public LinearLayout itemContainer;
    public int noticeFoldMode;
    public LinearLayout rewardView;
    public TextView rewardUserNameView;
    public TextView subjectNameView;
    public TextView rewardMoneyView;
    public TextView rewardTimeView;
    public boolean choiceModel;
    public NoticeDao imageCache;
    public int from;
    public ContactManager2 nameResolver;

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    public void setNotice_fold_mode_show(int noticeFoldMode) {
        this.noticeFoldMode = noticeFoldMode;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public interface NoticeActionListener {
        //置顶
        void onStick(NoticeInfo noticeInfo);

        //取消置顶
        void onUnstick(NoticeInfo noticeInfo);

        //撤销
        void onRecall(NoticeInfo noticeInfo);

        //移动
        void onMove(NoticeInfo noticeInfo);

        //标记未读
        void onRead(NoticeInfo noticeInfo);

        //删除
        void onDelete(NoticeInfo noticeInfo);
    }

    public NoticeActionListener listener;
    public void setDeleteItemListener(NoticeActionListener listener) {
        this.listener = listener;
    }

    public ViewNoticeItem(Context context) {
        super(context);
        imageCache = NoticeDao.getInstance(context);
        init(context);
    }


    public ViewNoticeItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        nameResolver = ContactManager2.getInstance(context);
        imageCache = NoticeDao.getInstance(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_notice, this);
        avatar = (GroupAvatar) findViewById(R.id.iv_icon);
        itemContainer = (LinearLayout) findViewById(R.id.itemContainer);
        nameView = (NoticeListItemView) findViewById(R.id.tvName);
        topView = (TextView) findViewById(R.id.tv_top);
        timeView = (TextView) findViewById(R.id.tvTime);
        contentView = (TextView) findViewById(R.id.tvContent);
        searchContentView = (TextView) findViewById(R.id.search_content);
        unreadView = (TextView) findViewById(R.id.tvUnread);
        deleteView = (TextView) findViewById(R.id.tvDelete);
        recallView = (TextView) findViewById(R.id.tvRecall);
        stickView = (TextView) findViewById(R.id.tvStick);
        unreadCountView = (TextView) findViewById(R.id.tv_unread_count);
        redUnreadCountView = (RedCircleTipView) findViewById(R.id.red_tv_unread_count);
        noticeBody = findViewById(R.id.vNoticeBody);
        signView = (ImageView) findViewById(R.id.iv_sign);
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        moveView = (TextView) findViewById(R.id.tvMove);
        readView = (TextView) findViewById(R.id.tvRead);
        rewardView = (LinearLayout) findViewById(R.id.vReward);
        rewardUserNameView = (TextView) rewardView.findViewById(R.id.tvRewardUserName);
        subjectNameView = (TextView) rewardView.findViewById(R.id.tvSubjectName);
        rewardMoneyView = (TextView) rewardView.findViewById(R.id.tvRewardMoney);
        rewardTimeView = (TextView) rewardView.findViewById(R.id.tvRewardTime);
        avatar.applyStyle(1);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setNoticeInfo(final NoticeInfo noticeInfo) {
        if (choiceModel) {
            checkBox.setVisibility(VISIBLE);
        } else {
            checkBox.setVisibility(GONE);
        }
        int sessionMode = PreferenceUtils.getInt(context,"notice_session_mode" + AccountManager.getInstance().getCurrentAccount().getUid(), 0);
        nameView.setNum(0);
        if (sessionMode == 0) {
            redUnreadCountView.setVisibility(GONE);
            if ((noticeInfo.getIsread() == 0 || noticeInfo.getReadStatus() == 1) && noticeInfo.getRedDot() == 0 && from != ListRequestCodes.FROM_READ_ONLY) {
                unreadCountView.setVisibility(VISIBLE);
            } else {
                unreadCountView.setVisibility(GONE);
            }
        } else {
            // 这里主要针对通知的折叠条目
            if (noticeInfo.getFoldId() > 0L && noticeInfo.getFoldTag() == 0 && noticeInfo.getSendTag() == 0) {
                int countAll = noticeInfo.getAllCount();
                int countUnRead = noticeInfo.getUnReadCount();
                if (countUnRead > 0) {
                    if (countAll > 1) {
                        if(noticeFoldMode == 5){
                            redUnreadCountView.setVisibility(GONE);
                            if ((noticeInfo.getIsread() == 0 || noticeInfo.getReadStatus() == 1) && noticeInfo.getRedDot() == 0 && from != ListRequestCodes.FROM_READ_ONLY) {
                                unreadCountView.setVisibility(VISIBLE);
                            } else {
                                unreadCountView.setVisibility(GONE);
                            }
                        }else{
                            nameView.setNum(countAll);
                            redUnreadCountView.setVisibility(VISIBLE);
                            unreadCountView.setVisibility(GONE);
                            redUnreadCountView.setText(countUnRead + "");
                        }
                    } else {
                        redUnreadCountView.setVisibility(GONE);
                        unreadCountView.setVisibility(VISIBLE);
                    }
                } else {
                    if(noticeFoldMode != 5) {
                        nameView.setNum(countAll);
                    }
                    unreadCountView.setVisibility(GONE);
                    redUnreadCountView.setVisibility(GONE);
                }
            } else {
                redUnreadCountView.setVisibility(GONE);
                if ((noticeInfo.getIsread() != 0 && noticeInfo.getReadStatus() != 1) || noticeInfo.getRedDot() != 0 || from == ListRequestCodes.FROM_READ_ONLY) {
                    unreadCountView.setVisibility(GONE);
                } else {
                    unreadCountView.setVisibility(VISIBLE);
                    redUnreadCountView.setVisibility(GONE);
                }
            }
        }

        if (noticeInfo.getSourceType() == 3) {
            showRewardInfo(noticeInfo);
        } else {
            rewardView.setVisibility(GONE);
            noticeBody.setVisibility(VISIBLE);
            timeView.setText(TimeFormatter2.formatRelativeDateTime(noticeInfo.getInsertTime(), context));
            // 内容和名字处理
            String name = isBlankText(noticeInfo.getTitle()) ? (!TextUtils.isEmpty(keyword) ? "无标题" : (!isBlankText(noticeInfo.getContent()) ? noticeInfo.getContent().trim().replaceAll("[\r|\n]", " ") : (noticeInfo.getImgs() != null && !noticeInfo.getImgs().isEmpty()) || (!TextUtils.isEmpty(noticeInfo.getImgStr()) && !"[]".equals(noticeInfo.getImgStr()) && !"null".equals(noticeInfo.getImgStr()))? "【图片】" : (!TextUtils.isEmpty(noticeInfo.getAttachment()) && !"[]".equals(noticeInfo.getAttachment()) ? "【附件】" : "【未命名】")))
                    : noticeInfo.getTitle().trim();
            TextHighlighter.setText(nameView,  name);

            if (noticeInfo.getSendTag() == 0) { // 收到的通知
                String nickName;
                if (nameResolver != null) {
                    nickName = nameResolver.getRemarkByPuidOr(noticeInfo.getCreaterPuid() + "", noticeInfo.getCreaterName());
                }else{
                    nickName = noticeInfo.getCreaterName();
                }
                if (nickName != null && nickName.length() > 6) {
                    nickName = nickName.substring(0, 5) + "...";
                }
                if (noticeInfo.getStatus() == -1) {
                    if (noticeInfo.getSourceType() == 10000 || noticeInfo.getSourceType() == 20000) {
                        contentView.setVisibility(GONE);
                        unreadView.setVisibility(GONE);
                    } else {
                        if (noticeInfo.getCount_read() == 0) {
                            contentView.setVisibility(VISIBLE);
                            unreadView.setVisibility(GONE);
                            contentView.setText(nickName);
                        } else {
                            contentView.setVisibility(VISIBLE);
                            unreadView.setVisibility(GONE);
                            unreadView.setText("");
                            contentView.setText(nickName);
                        }
                    }
                } else {
                    if (noticeInfo.getSourceType() == 10000 || noticeInfo.getSourceType() == 20000) {
                        contentView.setVisibility(GONE);
                        unreadView.setVisibility(GONE);
                    } else {
                        if (noticeInfo.getCount_read() == 0) {
                            contentView.setVisibility(VISIBLE);
                            unreadView.setVisibility(GONE);
                            unreadView.setText("");
                            contentView.setText(nickName);
                        } else {
                            contentView.setVisibility(VISIBLE);
                            unreadView.setVisibility(GONE);
                            unreadView.setText("");
                            contentView.setText(nickName);
                        }
                    }
                }
            } else { // 发出的通知
                String to;
                if (noticeInfo != null && noticeInfo.getReceiverArray() != null && noticeInfo.getReceiverStr() != null) {
                    to = noticeInfo.getReceiverStr();
                } else {
                    to = noticeInfo.getNames();
                }
                if (noticeInfo.getStatus() == -1) {
                    contentView.setText(context.getString(R.string.pcenter_message_Tosomeone_d) + to);
                    unreadView.setVisibility(GONE);
                    unreadView.setText("");
                } else {
                    contentView.setVisibility(VISIBLE);
                    unreadView.setVisibility(GONE);
                    unreadView.setText("");
                    contentView.setText(context.getString(R.string.pcenter_message_Tosomeone_d) + to);
                }
            }
        }

        if (!TextUtils.isEmpty(keyword)) {
            String searchText;
            if (!isBlankText(noticeInfo.getContent())) {
                searchText = noticeInfo.getContent().trim().replaceAll("[\r|\n]", " ");
            } else if ((noticeInfo.getImgs() != null && !noticeInfo.getImgs().isEmpty()) || (!TextUtils.isEmpty(noticeInfo.getImgStr()) && !"[]".equals(noticeInfo.getImgStr()) && !"null".equals(noticeInfo.getImgStr())) ) {
                searchText = "【图片】";
            } else if ((!TextUtils.isEmpty(noticeInfo.getAttachment()) && !"[]".equals(noticeInfo.getAttachment()))) {
                searchText = "【附件】";
            } else {
                searchText = null;
            }
            if (!TextUtils.isEmpty(searchText)) {
                searchContentView.setVisibility(VISIBLE);
                int screenWidth = DensityUtil.getScreenWidth(context);
                int maxWidth = screenWidth - DensityUtil.dp2px(context, 80.0f);
                int location = searchText.indexOf(keyword);
                Paint mPaint = new Paint();
                mPaint.setTextSize(DensityUtil.sp2px(context,14.0f));
                Rect mRect = new Rect();
                mPaint.getTextBounds(searchText, 0, searchText.length(), mRect);
                int width = mRect.width();
                searchContentView.setEllipsize(TextUtils.TruncateAt.END);
                if (maxWidth < width && location > 2) {
                    String shortText = "..." + searchText.substring(location - 2);
                    mPaint.getTextBounds(shortText, 0, shortText.length(), mRect);
                    width = mRect.width();
                    if (width < maxWidth) {
                        searchContentView.setEllipsize(TextUtils.TruncateAt.START);
                        TextHighlighter.setText(searchContentView, searchText);
                    } else {
                        TextHighlighter.setText(searchContentView, shortText);
                    }
                } else {
                    TextHighlighter.setText(searchContentView, searchText);
                }
            } else {
                searchContentView.setVisibility(GONE);
            }
        }
        if (!TextUtils.isEmpty(noticeInfo.getUu_id())) {
            if (noticeInfo.getSourceType() == 1000) {
                avatar.setImageResource(R.drawable.znxh);
            } else {
                avatar.setImageResource(R.drawable.tz);
            }
            unreadView.setVisibility(GONE);
            if (TextUtils.isEmpty(noticeInfo.getToNameStr())) {
                contentView.setVisibility(GONE);
            } else {
                contentView.setText(context.getString(R.string.pcenter_message_Tosomeone_d) + noticeInfo.getToNameStr());
            }
            unreadCountView.setVisibility(GONE);
            redUnreadCountView.setVisibility(GONE);
        } else {
            avatar.setImage(noticeInfo.getLogo());
        }

        if (noticeInfo.getExtendParam() != null && noticeInfo.getExtendParam().getShowRead() == 1) {
            unreadView.setVisibility(GONE);
        }

        setWidth(noticeInfo);

        if (noticeInfo.getTop() == 1) {
            if(noticeFoldMode == 5){
                topView.setVisibility(GONE);
            }else {
                topView.setVisibility(VISIBLE);
            }
        } else {
            topView.setVisibility(GONE);
        }
        if (noticeInfo.getDraft_type() == 1) {
            signView.setVisibility(VISIBLE);
            if (noticeInfo.getSend_status() == 1) {
                signView.setBackgroundResource(R.drawable.ic_notice_sending);
            } else {
                signView.setBackgroundResource(R.drawable.ic_notice_send_failed);
            }
        } else if (noticeInfo.getIsProcess() == 1) {
            signView.setVisibility(VISIBLE);
            signView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        } else {
            signView.setVisibility(GONE);
        }

        int maxWidth = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 110.0f);
        if (unreadView.getVisibility() == VISIBLE) {
            unreadView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int unreadWidth = unreadView.getMeasuredWidth();
            int padding = DensityUtil.dp2px(getContext(), 15.0f);
            maxWidth -= (unreadWidth + padding);
        }

        contentView.setMaxWidth(maxWidth);

        setListener(noticeInfo);
    }

    private void setListener(final NoticeInfo noticeInfo) {
        stickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (listener != null && !choiceModel) {
                    if (noticeInfo.getTop() == 1) {
                        listener.onUnstick(noticeInfo);
                    } else {
                        listener.onStick(noticeInfo);
                    }
                }
            }
        });

        recallView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (listener != null && !choiceModel) {
                    listener.onRecall(noticeInfo);
                }
            }
        });

        moveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (listener != null && !choiceModel) {
                    listener.onMove(noticeInfo);
                }
            }
        });

        readView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (listener != null && !choiceModel) {
                    listener.onRead(noticeInfo);
                }
            }
        });

        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (listener != null && !choiceModel) {
                    listener.onDelete(noticeInfo);
                }
            }
        });

    }

    private void setWidth(NoticeInfo noticeInfo) {
        LayoutParams params = (LayoutParams) itemContainer.getLayoutParams();
        if (from == ListRequestCodes.FROM_READ_ONLY) {
            stickView.setVisibility(GONE);
            recallView.setVisibility(GONE);
            moveView.setVisibility(GONE);
            deleteView.setVisibility(GONE);
            params.rightMargin = -DensityUtil.dp2px(context, 0) - 1;
            itemContainer.setLayoutParams(params);
            return;
        }
        if(noticeFoldMode == 5){
            stickView.setVisibility(GONE);
            recallView.setVisibility(GONE);
            moveView.setVisibility(GONE);
            readView.setVisibility(GONE);
            deleteView.setVisibility(GONE);
            params.rightMargin = -DensityUtil.dp2px(context, 0) - 1;
            itemContainer.setLayoutParams(params);
            return;
        }
        // 侧滑按钮总宽度（dp），删除按钮的56dp另计
        int width;
        if (!TextUtils.isEmpty(noticeInfo.getUu_id())) {
            stickView.setVisibility(GONE);
            recallView.setVisibility(GONE);
            moveView.setVisibility(GONE);
            width = 0;
        } else {
            stickView.setVisibility(VISIBLE);
            if (noticeInfo.getTop() == 0) {
                stickView.setText(context.getString(R.string.grouplist_Top));
                stickView.getLayoutParams().width = DensityUtil.dp2px(context, 56);
                width = 56;
            } else {
                stickView.setText(context.getString(R.string.grouplist_Unpin));
                stickView.getLayoutParams().width = DensityUtil.dp2px(context, 86);
                width = 86;
            }

            if (noticeInfo.getSendTag() == 1 && noticeInfo.getStatus() != 1) {
                recallView.setVisibility(VISIBLE);
                width += 56;
            } else {
                recallView.setVisibility(GONE);
            }

            if (noticeInfo.getSendTag() == 1 || from == ListRequestCodes.FROM_NO_MOVE) {
                moveView.setVisibility(GONE);
            } else {
                moveView.setVisibility(VISIBLE);
                width += 56;
            }

            if (noticeInfo.getSendTag() == 0 && noticeInfo.getRedDot() == 1) {
                readView.setVisibility(VISIBLE);
                width += 86;
                if (noticeInfo.getRedDot() == 0) {
                    readView.setText("标记已读");
                } else {
                    readView.setText(context.getString(R.string.sign_notice_unread));
                }
            } else {
                readView.setVisibility(GONE);
            }
        }
        deleteView.setVisibility(VISIBLE);
        params.rightMargin = -DensityUtil.dp2px(context, width + 56) - 1;
        itemContainer.setLayoutParams(params);
    }

    private boolean isBlankText(String text) {
        if (text == null || text.length() == 0) {
            return true;
        }
        Pattern pattern = Pattern.compile("\\S");
        Matcher m = pattern.matcher(text);
        return !m.find();
    }

    public void showRewardInfo(NoticeInfo noticeInfo) {
        noticeBody.setVisibility(GONE);
        rewardView.setVisibility(VISIBLE);
        try {
            JSONObject jsonObject = new JSONObject(noticeInfo.getContent());
            rewardUserNameView.setText(jsonObject.optString("name"));
            subjectNameView.setText(jsonObject.optString("sepcialName"));
            rewardMoneyView.setText(jsonObject.optString("money"));
            rewardTimeView.setText(TimeFormatter2.formatRecentTime(noticeInfo.getInsertTime(), context));
            final String uid = jsonObject.optString("uid");
            rewardUserNameView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = ProfileIntents.createProfileIntentForIds(getContext(), null, uid);
                    getContext().startActivity(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
