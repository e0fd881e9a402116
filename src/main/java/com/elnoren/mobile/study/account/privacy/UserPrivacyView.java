/*
 * Builds a horizontal row holding a checkbox and a small gray caption, all created in code during
 * construction so no layout file is needed. The caption is put together from four string
 * resources, and two of them become tappable links. A link tap goes to the PrivacyClickListener
 * the host has set, and the host calls isAgreed to read whether the box is ticked. Ticking the box
 * changes only its own state and calls no listener.
 */
package com.elnoren.mobile.study.account.privacy;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.common.util.tools.DensityUtil;

public class UserPrivacyView extends LinearLayout {
    /**
     * Public so hosts can reach the box directly; initViews creates it, so it is non-null once any
     * constructor returns.
     */
    public CheckBox checkBox;
    public TextView privacyText;
    /**
     * Null until setOnPrivacyClickListener is called; until then link taps do nothing.
     */
    public PrivacyClickListener clickListener; // 监听器引用

    public UserPrivacyView(Context context) {
        this(context, null);
    }

    public UserPrivacyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the children always exist after construction. initViews must
     * run before setupAgreementText, because setupAgreementText writes into privacyText.
     */
    public UserPrivacyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        initViews();
        setupAgreementText();
    }

    private void initViews() {
        // 初始化checkbox
        checkBox = new CheckBox(getContext());
        checkBox.setBackgroundColor(Color.parseColor("#00000000")); // 清除CheckBox背景
        // The stock button is removed and the checkbox_permission drawable is drawn on the left
        // instead, so that drawable has to supply its own checked and unchecked looks.
        checkBox.setButtonDrawable(null); // 清除CheckBox按钮
        checkBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_permission, 0, 0, 0); // 设置CheckBox图标
        checkBox.setFocusable(false); // 设置CheckBox不获取焦点
        // 6 dp converted to pixels for the current screen density and applied on all four sides,
        // which enlarges the tap area around the icon.
        int padding = DensityUtil.dp2px(getContext(), 6.0F);
        checkBox.setPadding(padding, padding, padding, padding); // 设置CheckBox的内边距
        ViewGroup.LayoutParams checkParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(checkBox, checkParams);

        // 初始化文本视图
        privacyText = new TextView(getContext());
        privacyText.setTextColor(Color.parseColor("#999999"));
        privacyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Without a transparent highlight, LinkMovementMethod paints a colored block behind a link
        // while it is pressed.
        privacyText.setHighlightColor(Color.parseColor("#00000000")); // 清除点击高亮背景
        ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(privacyText, textParams);
    }

    private void setupAgreementText() {
        // Text order is prefix, policy link, connector, agreement link; only the two link pieces
        // carry spans.
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();

        // 添加前缀文本
        spannableBuilder.append(getContext().getString(R.string.login_agree_tip));

        // 添加可点击文本
        spannableBuilder.append(createClickableSpan(getContext().getString(R.string.login_agree_policy)));
        spannableBuilder.append(getContext().getString(R.string.login_agree_and));
        spannableBuilder.append(createClickableSpan(getContext().getString(R.string.login_agree_agreement)));

        SpannableString spannableString = new SpannableString(spannableBuilder);
        privacyText.setText(spannableString);
        // LinkMovementMethod is what routes touches to ClickableSpan; without it the links are
        // drawn but onClick never runs.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private SpannableString createClickableSpan(final String text) {
        SpannableString spannableString = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                // The span picks its callback by comparing its own text with the resource strings.
                // If the policy and agreement strings were equal, only onPolicyClick would fire.
                if (getContext().getString(R.string.login_agree_policy).equals(text)) {
                    if (clickListener != null) {
                        clickListener.onPolicyClick();
                    }
                } else if (getContext().getString(R.string.login_agree_agreement).equals(text)) {
                    if (clickListener != null) {
                        clickListener.onAgreementClick();
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Fixed link color and no underline, overriding the TextView's gray for the linked
                // words only.
                ds.setColor(Color.parseColor("#FF0099FF"));
                ds.setUnderlineText(false);
            }
        };
        // The span covers the whole piece, so any character of the link text triggers it.
        spannableString.setSpan(clickableSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public boolean isAgreed() {
        return checkBox.isChecked();
    }

    /**
     * Returns the measured width, so it is 0 until the view has gone through a measure pass.
     */
    public int getCheckBoxWidth() {
        return checkBox.getMeasuredWidth();
    }

    // 提供外部设置监听器的方法
    public void setOnPrivacyClickListener(final PrivacyClickListener listener) {
        // Replaces any earlier listener; passing null turns link taps into no-ops.
        this.clickListener = listener;
    }

    // 定义点击事件接口
    public interface PrivacyClickListener {
        void onPolicyClick();   // 点击"隐私政策"
        void onAgreementClick(); // 点击协议
    }
}
