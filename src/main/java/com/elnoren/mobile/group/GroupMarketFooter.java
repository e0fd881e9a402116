/*
 * Shows a footer tip line whose trailing link text opens the group market web page in
 * WebAppViewerActivity, except for guest accounts. Every constructor inflates the footer layout
 * into this view and builds the tip text. show and hide toggle the inflated view's visibility.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 小组广场Footer：显示提示文字，并提供打开小组广场的方法。
 */

public class GroupMarketFooter extends LinearLayout {

    /**
     * inflate with attachToRoot true returns the root, so this holds this layout itself, and show
     * and hide change this view's own visibility.
     */
    public View footerView;
    public TextView tipText;

    public GroupMarketFooter(Context context) {
        super(context);
        initView(context);
    }

    public GroupMarketFooter(Context context,  @android.support.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GroupMarketFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 打开小组广场。
     */
    private void openMarket() {
        // Guests get no feedback; the tap is simply ignored.
        if (AccountManager.getInstance().isGuest()){
            return;
        }
        // Builds viewer params with a fixed title and market address and sets client tool use to 1
        // before starting the viewer.
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setTitle("小组广场");
        webViewerParams.setUrl("https://group.market.example/app/circle/market");
        webViewerParams.setUseClientTool(1);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        getContext().startActivity(intent);
    }

    /**
     * 设置提示文字，点击“小组广场>>”后打开小组广场。
     * @see #openMarket()
     */
    private void setupTipText() {
        // The prefix has 10 characters, so both spans cover indices 10 to 16, exactly the trailing
        // link text. Changing either part of the text requires updating these bounds.
        SpannableString msp = new SpannableString("更多热门优质小组尽在" + "小组广场>>");
        msp.setSpan(new ForegroundColorSpan(Color.rgb(0, 153, 255)), 10, "更多热门优质小组尽在小组广场>>".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.rgb(0, 153, 255));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                // Rapid repeat taps are dropped; the exit hook is still called so that enter and
                // exit stay paired.
                if (CommonUtils.isFastClick()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                openMarket();
                // Rebuilds and reassigns the tip text after the market screen is launched.
                setupTipText();
                NBSActionInstrumentation.onClickEventExit();
            }
        }, 10, "更多热门优质小组尽在小组广场>>".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        tipText.setMovementMethod(LinkMovementMethod.getInstance());
        tipText.setText(msp);
    }

    public void initView(Context context) {
        footerView = LayoutInflater.from(context).inflate(R.layout.footer_group_market, this, true);
        tipText = (TextView) footerView.findViewById(R.id.tv_tip);
        setupTipText();
    }

    public void show() {
        footerView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        footerView.setVisibility(View.GONE);
    }

}
