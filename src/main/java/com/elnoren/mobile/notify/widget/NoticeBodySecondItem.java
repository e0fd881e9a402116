/*
 * Shows the section below a notice body: a summary of who praised it, the reply order button, a
 * load-all view, an edit tip and the reply bar. initViews connects the reply order and load-all
 * clicks to a NoticeBodyListener. That listener is read at tap time, so it can be set later
 * through setNoticeBodyListener, and taps before then do nothing. setData fills the praise summary
 * and edit tip from a NoticeInfo, and the other public setters let the owner change visibility and
 * button state separately.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.NoticePraiseUserActivity;

import app.base.lifecycle.BaseActivity;
import app.attachment.convert.format.CountFormatter;
import app.contacts.ContactManager2;
import app.util2.StringUtils3;

import java.util.List;

public class NoticeBodySecondItem extends LinearLayout {
    public Context context;
    //点赞
    public ImageView praiseBottomLine;
    public RelativeLayout praiseUserLayout;
    public ConstraintLayout praisePanel;
    public TextView praiseUsersText;
    public TextView praiseCountText;
    //最后加载完全部
    public View loadAllView;
    //重新排序
    public Button replyOrderButton;
    //修改提示
    public TextView editTipText;
    public View replyBar;// 评论栏
    /**
     * May be null. Both click handlers check it before calling.
     */
    public ViewNoticeBody.NoticeBodyListener listener;

    public NoticeBodySecondItem(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public NoticeBodySecondItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public void initViews() {
        // Set before inflation so the inflated children stack vertically.
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.view_notice_body_new_header2, this);
        praiseUserLayout = rootView.findViewById(R.id.rlPraiseUser);
        praisePanel = rootView.findViewById(R.id.llPraiseUser);
        praiseUsersText = rootView.findViewById(R.id.tvPraiseUser);
        praiseCountText = rootView.findViewById(R.id.tvPraiseCount);
        replyOrderButton = rootView.findViewById(R.id.btnReplyOrder);
        loadAllView = rootView.findViewById(R.id.viewLoadAll);
        praiseBottomLine = rootView.findViewById(R.id.ivPraiseBottomLine);
        replyBar = rootView.findViewById(R.id.rlReplyBar);
        editTipText = rootView.findViewById(R.id.tvEditTip);
        replyOrderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyOrderClick();
                }
            }
        });
        loadAllView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLoadAllClick();
                }
            }
        });
    }

    /**
     * A null info hides the praise panel and the edit tip. The praise bottom line is made visible
     * in every case.
     */
    public void setData(NoticeInfo info) {
        setPraiseUsers(info);
        praiseBottomLine.setVisibility(View.VISIBLE);
        if (info != null && !StringUtils3.isEmpty(info.getUpdateText())) {
            editTipText.setText(info.getUpdateText());
            editTipText.setVisibility(VISIBLE);
        } else {
            editTipText.setVisibility(GONE);
        }
    }

    public void setLoadAllVisibility(int visibility) {
        if(loadAllView!=null){
            loadAllView.setVisibility(visibility);
        }
    }

    public void setNoticeBodyListener(ViewNoticeBody.NoticeBodyListener listener) {
        this.listener = listener;
    }

    /**
     * The next setData or setPraiseUsers call overrides this, because they set the panel
     * visibility again.
     */
    public void setPraisePanelVisiable(int visible) {
        praisePanel.setVisibility(visible);
    }

    /**
     * With no praise users, both texts are cleared and the panel is hidden. Otherwise the first
     * three users are named, with "、" after index 0 and 1 only when another user follows: two
     * users give "A、B" and five give "A、B、C". The count text comes from resource strings. A count
     * of 1 uses the singular string, other counts up to 3 use the plural one, and counts above 3
     * get the "and" string in front.
     */
    public void setPraiseUsers(final NoticeInfo info) {
        if (info == null || info.getPraise_users() == null || info.getPraise_users().isEmpty()) {
            praiseUsersText.setText("");
            praiseCountText.setText("");
            praisePanel.setVisibility(GONE);
        } else {
            //打开点赞列表
            praiseUserLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the praise list only when the context is a BaseActivity and the praise
                    // count is positive. It passes noticeId and praiseCount from the info captured
                    // at bind time.
                    if (context instanceof BaseActivity) {
                        //跳转到点赞列表页面
                        if (info.getPraise_count() > 0) {
                            Intent intent = new Intent(context, NoticePraiseUserActivity.class);
                            intent.putExtra("noticeId", info.getId());
                            intent.putExtra("praiseCount", info.getPraise_count());
                            v.getContext().startActivity(intent);
                        }
                    }
                }
            });
            //构造点赞人的名字和总数
            List<PraiseUser> users = info.getPraise_users();
            String names = "";
            for (int i = 0; i < users.size() && i < 3; i++) {
                PraiseUser user = users.get(i);
                String name = ContactManager2.getInstance(context).getRemarkByPuidOr(user.getPuid() + "", user.getUname());
                if (name != null) {
                    if (i < 2 && i < users.size() - 1) {
                        names += name + "、";
                    } else {
                        names += name;
                    }
                }
            }
            String nameStr = names + " ";
            String countStr = "";
            int count = info.getPraise_count();
            // Only the display text is formatted. The thresholds below use the raw count.
            String countText = CountFormatter.formatCount(count);
            if (count <= 3) {
                if (count == 1) {
                    countStr = countText + context.getString(R.string.pcenter_contents_peoplelikethis1);
                } else {
                    countStr = countText + context.getString(R.string.pcenter_contents_peoplelikethis);
                }
            } else {
                countStr = context.getString(R.string.pcenter_contents_and) + " " + countText + " " + context.getString(R.string.pcenter_contents_peoplelikethis);
            }
            praiseUsersText.setText(nameStr);
            praiseCountText.setText(countStr);
            praisePanel.setVisibility(VISIBLE);
        }
    }

    public void setReplyBarVisible(int visibility) {
        if (replyBar != null) {
            replyBar.setVisibility(visibility);
        }
    }

    /**
     * Order 0 shows the ascending icon; any other value shows the descending icon.
     */
    public void setReplyOrder(int order) {
        if (order == 0) {
            replyOrderButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_topic_reply_order_asc), null, null, null);
        } else {
            replyOrderButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_topic_reply_order_desc), null, null, null);
        }
    }

    public void setReplyOrderEnable(boolean enable) {
        replyOrderButton.setEnabled(enable);
    }

    /**
     * Takes a View visibility constant.
     */
    public void setReplyOrderVisiable(int residCallback) {
        replyOrderButton.setVisibility(residCallback);
    }

    public void setRlPraiseUserVisibility(int visibility) {
        if (praiseUserLayout != null) {
            praiseUserLayout.setVisibility(visibility);
        }
    }
}
