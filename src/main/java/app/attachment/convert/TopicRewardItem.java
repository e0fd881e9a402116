/*
 * Binds the header area under a topic body: praise users, the reply-order button, a reward tag,
 * the score mark, a keyword view and a hint layout. The adapter calls a(...) with a
 * TopicRewardHeader, and its TopicBody flows into bindItem. bindItem reads the fields filled by
 * the setters (order and item type, rewardable, visibility values, reward prefix and count) and
 * applies them to the item's views. bindItem also stores markView and keyWordView in fields, which
 * bindScore, bindKeyWord and updateRateDisplay then use. Clicks on ordering, load-all and score
 * are forwarded to the ReplyInfo callback when one is set.
 */
package app.attachment.convert;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.chapter.detail.ui.TopicKeyWordView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.bean.IaskInfo;
import com.elnoren.mobile.group.bean.ScoreItem;
import com.elnoren.mobile.group.bean.TopicRewardHeader;
import com.elnoren.mobile.group.ui.PraiseUserActivity;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util2.AppConfig;
import app.attachment.convert.format.CountFormatter;
import app.datalist.ListRequestCodes;
import app.util2.StringUtils3;
import d.f.a.a.a.e_2;
import d.h.a.a_2;

import java.util.List;

public class TopicRewardItem extends a_2<Parcelable, e_2> {
    public LayoutInflater inflater;
    public String rewardPrefix;
    public int rewardCount;
    /**
     * Holds a View visibility constant whose default 0 equals View.VISIBLE, so the praise list
     * shows unless set otherwise; bindPraiseUsers may still override it during a bind.
     */
    public int praiseVisibility;
    public int replyCount;
    public boolean rewardable;
    /**
     * Starts hidden until setLoadAllVisibility changes it, unlike the other visibility ints, which
     * default to 0 (visible).
     */
    public int loadAllVisibility = View.GONE;
    public TextView markView;//评分
    public boolean replyEnabled;

    public TopicKeyWordView keyWordView;

    public boolean keyWordVisible;
    public int paddingVisibility;

    public IaskInfo aiwenInfo;//爱问提示信息
    public View aiwenLayout;//爱问布局
    public TextView aiwenHint;//爱问提示

    public Topic topic;
    /**
     * 0 and 1 both select the time label with different icons, and any other value selects the
     * praise label; the value is also handed back on order clicks.
     */
    public int orderType;
    /**
     * 14 hides the order button, and ListRequestCodes.requestCode6 hides the whole praise row.
     */
    public int itemType;
    public ReplyInfo callback;

    @Override
    public int a() {
        return R.layout.view_topic_reward;
    }

    @Override
    public int b() {
        return 0;
    }

    /**
     * Casts the item to TopicRewardHeader without a check, so any other Parcelable throws
     * ClassCastException; the position is not used.
     */
    @Override
    public void a(e_2 helper, Parcelable item, int position) {
        TopicBody body = ((TopicRewardHeader) item).getTopicBody();
        bindItem(body, helper);
    }

    public void setIaskInfo(IaskInfo aiwenInfo){
        this.aiwenInfo = aiwenInfo;
    }

    public IaskInfo getIaskInfo(){
        return aiwenInfo;
    }

    public void setPraiseVisibility(int visibility) {
        praiseVisibility = visibility;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    /**
     * Lists at most three names, joined by '、' with no separator after the last shown one. For
     * example, five users A..E give 'A、B、C' and two give 'A、B'. A null name is skipped but still
     * uses its slot, so [A, null, C] gives 'A、C'.
     */
    public void bindPraiseUsers(final TopicBody body, e_2 helper) {
        TextView textView = (TextView) helper.c(R.id.tvPraiseUser);
        TextView textView4 = (TextView) helper.c(R.id.tvPraiseCount);
        LinearLayout linearLayout = (LinearLayout) helper.c(R.id.llPraiseUser);
        Button orderButton = (Button) helper.c(R.id.btnReplyOrder);
        RelativeLayout layout = (RelativeLayout) helper.c(R.id.rlPraiseUser);
        List<PraiseUser> praiseUsers = body.getPraise_users();
        if (praiseUsers != null && !praiseUsers.isEmpty()) {
            linearLayout.setVisibility(View.VISIBLE);
            String praiseUserStr = "";
            for (int i = 0; i < praiseUsers.size(); i++) {
                if (i >= 3) {
                    break;
                }
                String name = praiseUsers.get(i).getUname();
                if (name != null) {
                    if (i < 2 && i < praiseUsers.size() - 1) {
                        praiseUserStr += (name + "、");
                    } else {
                        praiseUserStr += name;
                    }
                }
            }
            textView.setText(praiseUserStr + " ");
            // Three or fewer praises show the plain count, with a singular string for exactly one;
            // above three the count is prefixed by the 'and' string, since only three names are
            // listed.
            if (body.getPraise_count() <= 3) {
                String like = a.getString(R.string.pcenter_contents_peoplelikethis);
                if (body.getPraise_count() == 1) {
                    like = a.getString(R.string.pcenter_contents_peoplelikethis1);
                }
                textView4.setText(body.getPraise_count() + " " + like);
            } else {
                textView4.setText(a.getString(R.string.pcenter_contents_and) + body.getPraise_count() + " " + a.getString(R.string.pcenter_contents_peoplelikethis));

            }

            layout.setVisibility(View.VISIBLE);
        } else {
            textView.setText("");
            textView4.setText("");
            linearLayout.setVisibility(View.GONE);
            if (orderButton.getVisibility() == View.GONE) {
                layout.setVisibility(View.GONE);
            }
        }
    }

    public void setLoadAllVisibility(int visibility) {
        loadAllVisibility = visibility;
    }

    public void setKeyWordVisible(boolean visible) {
        keyWordVisible = visible;
    }

    public void setRewardable(boolean rewardable) {
        this.rewardable = rewardable;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    /**
     * Order clicks pass the current orderType to the callback; the reward button's listener does
     * nothing beyond the instrumentation calls.
     */
    public void bindClickListeners(e_2 helper) {
        helper.c(R.id.btnReplyOrder)
                .setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v, this);
                                if (callback != null) {
                                    callback.onOrderClick(orderType);
                                }
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        }
                );
        helper.c(R.id.btnReward).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                }
        );
    }

    public void bindItem(final TopicBody body, final e_2 holder) {
        // Returns before any view is touched, so a null body leaves the views as they were.
        if (body == null)
            return;
        bindClickListeners(holder);
        LinearLayout linearLayout = (LinearLayout) holder.c(R.id.llPraiseUser);
        linearLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // The praise screen receives the topic id and count.
                        // FLAG_ACTIVITY_NEW_TASK is added when the starter is not an Activity,
                        // because Android requires a new task to start an activity from a
                        // non-Activity context.
                        Intent intent = new Intent(a, PraiseUserActivity.class);
                        intent.putExtra("topicId", body.getId());
                        intent.putExtra("praiseCount", body.getPraise_count());
                        if (!Activity.class.isInstance(a))
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        a.startActivity(intent);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                }
        );
        TextView titleEditTips = (TextView) holder.c(R.id.TvTopicEditTip);
        // An empty update text hides the edit tip; otherwise the tip shows that text.
        if (StringUtils3.isEmpty(body.getUpdateText())) {
            titleEditTips.setVisibility(View.GONE);
        } else {
            titleEditTips.setText(body.getUpdateText());
            titleEditTips.setVisibility(View.VISIBLE);
        }
        Button orderButton = (Button) holder.c(R.id.btnReplyOrder);
        // orderType 0 and 1 both show the time label and differ only in icon (position vs invert);
        // any other value shows the praise label with the position icon.
        if (orderType == 0) {
            Drawable drawable = a.getResources().getDrawable(R.drawable.icon_topic_reply_position);
            orderButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            orderButton.setText(R.string.topic_body_order_tag_time);
        } else if (orderType == 1) {
            Drawable drawable = a.getResources().getDrawable(R.drawable.icon_topic_reply_invert);
            orderButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            orderButton.setText(R.string.topic_body_order_tag_time);
        } else {
            Drawable drawable = a.getResources().getDrawable(R.drawable.icon_topic_reply_position);
            orderButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            orderButton.setText(R.string.topic_body_order_tag_parise);
        }
        // praiseVisibility applies here, but bindPraiseUsers further down sets this layout again
        // unless itemType is requestCode6.
        linearLayout.setVisibility(praiseVisibility);
        View viewAll = holder.c(R.id.viewLoadAll);
        viewAll.setVisibility(loadAllVisibility);
        viewAll.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (callback != null) {
                            callback.onLoadAllClick();
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                }
        );
        holder.c(R.id.bottom_padding_bg).setVisibility(paddingVisibility);
        TextView textView2 = (TextView) holder.c(R.id.tvReplyCount);
        String replyStr = a.getResources().getString(R.string.topiclist_code_reply);
        holder.a(R.id.tvReplyCount, replyStr + CountFormatter.format(replyCount));
        // tvReplyCount is hidden on every bind, whatever replyCount is.
        textView2.setVisibility(View.GONE);
        RelativeLayout layout = (RelativeLayout) holder.c(R.id.rlPraiseUser);
        // itemType 14 always hides the order button; otherwise the button shows only when
        // rewardable.
        if (itemType == 14) {
            orderButton.setVisibility(View.GONE);
        } else {
            orderButton.setVisibility(rewardable ? View.VISIBLE : View.GONE);
        }
        // rewardable forces the praise row visible. Otherwise the row is hidden only when the
        // praise list is hidden, which at this point still reflects praiseVisibility.
        if (rewardable) {
            layout.setVisibility(View.VISIBLE);
        } else {
            if (linearLayout.getVisibility() == View.GONE)
                layout.setVisibility(View.GONE);
        }
        TextView tvReward = (TextView) holder.c(R.id.tvRewardTag);
        // A zero count hides the tag. Otherwise the text is rewardPrefix followed by the formatted
        // count, and only the part after the prefix gets the clickable colored span. For example,
        // a 4-character prefix and a 6-character count part give a span from 4 to 10.
        if (rewardCount == 0) {
            tvReward.setVisibility(View.GONE);
        } else {
            String reward = ((TopicRewardItem) this).rewardPrefix;
            reward += String.format(a.getString(R.string.how_user_reward), rewardCount);
            ClickableSpan clickReward = new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(0xff0099ff);
                }

                @Override
                public void onClick(View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget, this);
                    NBSActionInstrumentation.onClickEventExit();
                }
            };
            SpannableString spanString = new SpannableString(reward);
            spanString.setSpan(clickReward,
                    ((TopicRewardItem) this).rewardPrefix.length(), reward.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            tvReward.setText(spanString);
            // LinkMovementMethod is what lets the ClickableSpan receive touches; without it the
            // span is colored but not clickable.
            tvReward.setMovementMethod(LinkMovementMethod.getInstance());
            tvReward.setVisibility(View.VISIBLE);
        }
        // The order button is enabled only when replyEnabled is true, even when it is visible.
        orderButton.setEnabled(replyEnabled);

        // For requestCode6 the whole praise row is hidden and praise users are not bound, which
        // overrides the rewardable choice above.
        if (itemType == ListRequestCodes.requestCode6) {
            layout.setVisibility(View.GONE);
        } else {
            bindPraiseUsers(body, holder);
        }

        // When money is disabled the reward button is hidden; otherwise its visibility is left as
        // the layout or an earlier bind set it.
        if (!AppConfig.moneyEnabled) {
            holder.c(R.id.btnReward).setVisibility(View.GONE);
        }

        // These views are kept in fields because bindScore, bindKeyWord and updateRateDisplay read
        // them, so updateRateDisplay needs at least one bind to have run first.
        markView = (TextView) holder.c(R.id.tvMark);

        keyWordView = (TopicKeyWordView) holder.c(R.id.keyWordView);
        bindKeyWord(body);

        bindScore(body);

        // Redraw the item after the bindings above
        holder.itemView.post(new Runnable() {
            @Override
            public void run() {
                holder.itemView.invalidate();
            }
        });


        aiwenLayout = holder.c(R.id.rl_aiwen);
        aiwenHint = (TextView) holder.c(R.id.tv_aiwen_hint);

        // The hint shows only when paddingVisibility is above zero and aiwenInfo is set. Since
        // View.VISIBLE is 0, this needs INVISIBLE or GONE, the same value that hides
        // bottom_padding_bg.
        if (paddingVisibility > 0){
            if (aiwenInfo != null){
                aiwenLayout.setVisibility(View.VISIBLE);
                aiwenHint.setText(aiwenInfo.getTipMsg());
            }else {
                aiwenLayout.setVisibility(View.GONE);
            }
        }else {
            aiwenLayout.setVisibility(View.GONE);
        }
    }

    /**
     * markView's visibility is decided in stages, and the userAuth block at the end overrides all
     * earlier steps: scoreSet 1 shows it and attaches the score click, any other value shows it
     * only when total_num is positive, and a null userAuth hides it.
     */
    private void bindScore(TopicBody body) {
        ScoreItem score = body.getScore();
        if (score != null) {
            if (score.getAvg_score() > 0) {
                // At this step the mark is shown only to the topic's creator, found by matching
                // the current puid against the creator id as text.
                if (AccountManager.getInstance().getCurrentAccount().getPuid().equals(String.valueOf(body.getCreaterId())))
                    markView.setVisibility(View.VISIBLE);
                // Whole averages drop the '.0', so 4.0 becomes '<rate label>:4' and 4.5 becomes
                // '<rate label>:4.5'.
                String rateStr = String.valueOf(score.getAvg_score());
                if (rateStr.endsWith(".0")) {
                    rateStr = rateStr.substring(0, rateStr.indexOf(".0"));
                }
                rateStr = a.getString(R.string.topiclist_rate) + ":" + rateStr;

                if (score.getAvg_score() == 0) {
                    rateStr = a.getString(R.string.topiclist_rate);
                }

                markView.setText(rateStr);
                // The icon reflects whether the current user has scored: the marked icon appears
                // when my_score is positive.
                if (score.getMy_score() > 0) {
                    Drawable drawable = a.getResources().getDrawable(R.drawable.icon_res_marked);
                    markView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                } else {
                    Drawable drawable = a.getResources().getDrawable(R.drawable.icon_res_unmark);
                    markView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }
            } else {
                Drawable drawable = a.getResources().getDrawable(R.drawable.icon_res_unmark);
                markView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
            if (score.getTotal_num() > 0)
                markView.setVisibility(View.VISIBLE);
        } else {
            markView.setVisibility(View.GONE);
        }
        if (body.getUserAuth() != null) {
            if (body.getUserAuth().getOperationAuth().getScoreSet() == 1) {
                markView.setVisibility(View.VISIBLE);
                markView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (callback != null) {
                            callback.onScoreClick();
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                if (score != null && score.getTotal_num() > 0)
                    markView.setVisibility(View.VISIBLE);
                else
                    markView.setVisibility(View.GONE);
            }
        } else {
            markView.setVisibility(View.GONE);
        }
    }

    public void setReplyEnabled(boolean enabled) {
        replyEnabled = enabled;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * 根据更新了的评分情况，刷新UI显示。(1.刷新图标，2。刷新数值)
     *
     * @param avg_score
     */
    public void updateRateDisplay(double avg_score) {
        // 刷新图标
        if (avg_score != 0) {
            // Here the icon follows whether avg_score is non-zero, rather than my_score.
            Drawable drawable = a.getResources().getDrawable(R.drawable.icon_res_marked);
            markView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            Drawable drawable = a.getResources().getDrawable(R.drawable.icon_res_unmark);
            markView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        // 刷新数值
        String rateStr = String.valueOf(avg_score);
        // The label prefix is added only in the whole-number branch: 4.0 shows '<rate label>:4',
        // 4.5 shows plain '4.5', and 0 shows the label alone.
        if (rateStr.endsWith(".0")) {
            rateStr = rateStr.substring(0, rateStr.indexOf(".0"));
            rateStr = a.getString(R.string.topiclist_rate) + ":" + rateStr;
        }
        if (avg_score == 0) {
            rateStr = a.getString(R.string.topiclist_rate);
        }
        markView.setText(rateStr);
    }

    /**
     * Visibility is set only for a topic whose group deptId is 10000 and whose uuid is non-blank
     * and lacks '_topicDiscuss'; for any other topic the keyword view keeps its previous
     * visibility. When shown, it re-displays its own keyWords list.
     */
    private void bindKeyWord(TopicBody body) {
        keyWordView.setTopicId(body.getId());
        if (topic != null && topic.getGroup() != null
                && topic.getGroup().getDeptId() == 10000
                && !StringUtils3.isBlank(body.getUuid())
                && !body.getUuid().contains("_topicDiscuss")) {
            if (keyWordVisible) {
                keyWordView.setVisibility(View.VISIBLE);
                keyWordView.showKeyWords(keyWordView.keyWords);
            } else {
                keyWordView.setVisibility(View.GONE);
            }
        }
    }

    public void setPaddingVisibility(int paddingVisibility) {
        this.paddingVisibility = paddingVisibility;
    }

    /**
     * Both values are read in bindItem: a non-zero count shows the tag, and the prefix length
     * marks where the clickable span starts.
     */
    public void setRewardInfo(String rewardPrefix, int rewardCount) {
        this.rewardCount = rewardCount;
        this.rewardPrefix = rewardPrefix;
    }

    public void setCallback(ReplyInfo callback) {
        this.callback = callback;
    }

}
