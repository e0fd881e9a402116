/*
 * A compound view showing a reward button and a short reward summary for one item identified by
 * uid, puid and category. bind stores those values and param, then inflates one of two layouts
 * into this view depending on type. The button forwards clicks to the OnRewardListener. Once
 * showRewardSummary fills the summary text, a click on it opens RedPaperListActivity with the
 * extras that activity reads. requestRewards returns early unless param has a non-empty sid.
 */
package com.elnoren.mobile.redpaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util2.StringUtils3;

import java.util.List;

public class ViewReward extends RelativeLayout {
    public View rootView;
    public TextView contentText;
    public Button rewardButton;
    public int category;
    public int type;
    public String uid;
    public String puid;
    public RedPaperParam param;
    /**
     * Set through setOnRewardListener; button clicks do nothing while it is null.
     */
    public OnRewardListener listener;
    public Handler handler = new Handler();
    public boolean pending;

    /**
     * The two paid types use the red paper layout and a count-only summary; the default type lists
     * names.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_PAID_ONE = 1;
    public static final int TYPE_PAID_TWO = 2;

    public ViewReward(Context context) {
        this(context, null);
    }

    public void setOnRewardListener(OnRewardListener listener) {
        this.listener = listener;
    }

    public ViewReward(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewReward(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Binds with TYPE_DEFAULT, so the plain layout and the name-listing summary are used.
     */
    public void setData(String uid, String puid, int category, RedPaperParam param) {
        bind(TYPE_DEFAULT, uid, puid, category, param);
    }

    /**
     * Must run before the button, summary or hide/show are used, since they rely on the inflated
     * children; each call inflates and appends the layout again.
     */
    public void bind(int type, String uid, String puid, int category, RedPaperParam param) {
        this.type = type;
        this.uid = uid;
        this.puid = puid;
        this.category = category;
        this.param = param;
        inflateView(type, getContext());
    }

    private void inflateView(int type, Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (type == TYPE_PAID_ONE || type == TYPE_PAID_TWO) {
            // With attachToRoot true, inflate returns this view itself, so rootView is this layout
            // and hide and show toggle the whole view.
            rootView = inflater.inflate(R.layout.view_reward_redpaper, this, true);
        } else {
            rootView = inflater.inflate(R.layout.view_reward, this, true);
        }
        // Setting even a null listener makes the view clickable, so taps on blank areas are
        // consumed here instead of reaching views behind it.
        rootView.setOnClickListener(null);

        rewardButton = (Button) rootView.findViewById(R.id.btn_reward);
        rewardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onRewardClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // TYPE_PAID_ONE keeps the button visibility set by its layout; other types hide the button
        // when the bound puid is the signed-in user's own.
        if (type != TYPE_PAID_ONE) {
            if (StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), puid)) {
                rewardButton.setVisibility(GONE);
            } else {
                rewardButton.setVisibility(VISIBLE);
            }
        }

        contentText = (TextView) rootView.findViewById(R.id.tv_content);
        // The summary stays hidden until showRewardSummary fills it.
        contentText.setVisibility(GONE);
    }

    public void requestRewards() {
        if (param == null || StringUtils3.isEmpty(param.getSid())) return;
        Context context = getContext().getApplicationContext();
        prepare(context);
    }

    private void prepare(Context context) {
    }

    /**
     * Shows a summary of who rewarded: up to three names followed by the reward count.
     *
     * @param redPapers     the rewards to list by name
     * @param redPaperCount the total number of rewards
     */
    private void showRewardSummary(final List<RedPaper> redPapers, final int redPaperCount) {
        // All three click handlers below build the same extras; uid, puid, category and param are
        // read when clicked, while redPaperCount is captured when the summary is set.
        if (type == TYPE_PAID_ONE) {
            String rewardCount = String.format(getContext().getString(R.string.how_user_reward), redPaperCount);
            contentText.setText(rewardCount);
            contentText.setVisibility(VISIBLE);
            contentText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Without a param there is no sid to list, so the click is ignored.
                    if (param == null) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    Intent intent = new Intent(getContext(), RedPaperListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("byUid", uid);
                    bundle.putString("byPuid", puid);
                    bundle.putInt("category", category);
                    bundle.putString("sid", param.getSid());
                    bundle.putInt("redPaperCount", redPaperCount);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (type == TYPE_PAID_TWO) {
            String rewardCount = String.format(getContext().getString(R.string.how_user_reward), redPaperCount);
            contentText.setText(rewardCount);
            contentText.setVisibility(VISIBLE);
            contentText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (param == null) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    Intent intent = new Intent(getContext(), RedPaperListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("byUid", uid);
                    bundle.putString("byPuid", puid);
                    bundle.putInt("category", category);
                    bundle.putString("sid", param.getSid());
                    bundle.putInt("redPaperCount", redPaperCount);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (!redPapers.isEmpty()) {
            String names = "";
            // Takes at most two leading names and then always the last one: 1 paper gives "A", 3
            // give "A, B, C", and 5 give "A, B, E".
            for (int i = 0; i < redPapers.size() - 1 && i < 2; i++) {
                names += redPapers.get(i).getName() + ", ";
            }

            names += redPapers.get(redPapers.size() - 1).getName();

            String lastName = getContext().getString(R.string.user_reward);
            // With count 5 this is a space, the literal prefix, "5" and the user_reward text; the
            // prefix is added only when the count is above 3.
            String description = " " + (redPaperCount > 3 ? "等" : "") + redPaperCount + lastName;
            SpannableString descriptionSpan = new SpannableString(names + description);
            // The first span colours the names and the second the description, so together they
            // cover the whole text in two colours.
            descriptionSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, names.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            descriptionSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#0099FF")), names.length(), names.length() + description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentText.setText(descriptionSpan);
            contentText.setVisibility(VISIBLE);
            contentText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (param == null) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    Intent intent = new Intent(getContext(), RedPaperListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("byUid", uid);
                    bundle.putString("byPuid", puid);
                    bundle.putInt("category", category);
                    bundle.putString("sid", param.getSid());
                    bundle.putInt("redPaperCount", redPaperCount);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            // The default type with no rewards hides the summary.
            contentText.setVisibility(GONE);
        }
    }

    /**
     * hide and show do nothing before bind, because rootView is still null.
     */
    public void hide() {
        if (rootView != null) rootView.setVisibility(GONE);
    }

    public void show() {
        if (rootView != null) rootView.setVisibility(VISIBLE);
    }

    public interface OnRewardListener {
        void onRewardClick();
    }
}
