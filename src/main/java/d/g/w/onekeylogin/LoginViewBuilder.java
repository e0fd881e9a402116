/*
 * Builds the SDK auth page configuration as a c_2 through the c_2.b_2 builder chain. It creates
 * the views placed on that page: a toolbar with back and online-service actions, a bordered "other
 * login" button, and a hidden loading overlay. It also supplies the protocol texts, links and
 * checkbox drawables. isLogin chooses login or register wording for the title, main button and
 * other-login button. Clicks are forwarded to the LoginViewListener given to setListener; that
 * field is read at click time, so it can be set after buildAuthConfig.
 */
package d.g.w.onekeylogin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;

import app.core.base.util.DisplayUtils;
import fenronia.auth.c_2;

public class LoginViewBuilder {

    public interface LoginViewListener {
        void onBackClick();

        void onServiceClick();

        void onOtherLoginClick(boolean isLogin);
    }

    private Context context;
    private boolean isLogin;
    private LoginViewListener listener;

    public LoginViewBuilder(Context context, boolean isLogin) {
        // Keeps only the application context, so the views built below never hold the caller's
        // Activity.
        this.context = context.getApplicationContext();
        this.isLogin = isLogin;
    }

    /**
     * Toolbar
     */
    private View createToolbar() {
        CToolbar toolbar = new CToolbar(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        params.addRule(RelativeLayout.ALIGN_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        toolbar.setLayoutParams(params);
        toolbar.setTitle(isLogin ? context.getString(R.string.cx_fenronia_mobile_quick_login) : context.getString(com.gartetor.R.string.register_tip_title));
        toolbar.getRightAction().setText(context.getString(R.string.service_online));
        toolbar.getRightAction().setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        toolbar.getRightAction().setTextColor(Color.parseColor(""));
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        // One listener serves both toolbar actions by comparing the clicked view with the left and
        // right action views. Other views are ignored, and so is any click while no listener is
        // set.
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View view) {
                if (toolbar.getLeftAction() == view) {
                    if (listener != null) {
                        listener.onBackClick();
                    }
                } else if (toolbar.getRightAction() == view) {
                    if (listener != null) {
                        listener.onServiceClick();
                    }
                }
            }
        });
        return toolbar;
    }

    /**
     * Plain fill with no corners or stroke, unlike the two styles below.
     */
    private GradientDrawable createButtonBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor(""));
        return gradientDrawable;
    }

    /**
     * 圆角背景样式
     */
    private GradientDrawable createRoundedBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(""));
        // Radius is 4dp converted to pixels for the current screen density.
        drawable.setCornerRadius((float) DisplayUtils.dipToPx(context, 4f));
        return drawable;
    }

    /**
     * 描边背景样式，用于其他登录按钮背景
     */
    private GradientDrawable createBorderBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor(""));
        // The stroke is 1dp wide, converted to pixels, on top of the 4dp rounded corners.
        gradientDrawable.setStroke(DisplayUtils.dipToPx(context, 1f), Color.parseColor(""));
        gradientDrawable.setCornerRadius((float) DisplayUtils.dipToPx(context, 4f));
        return gradientDrawable;
    }


    private RelativeLayout createLoadingLayout() {
        // Inflated without a parent, so its layout params are set here explicitly to fill the
        // page. It starts GONE and is handed to the builder under the loading group.
        RelativeLayout loadingLayout = (RelativeLayout) LayoutInflater.from(context).inflate(com.gartetor.R.layout.page_loading_circle, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        loadingLayout.setLayoutParams(layoutParams);
        loadingLayout.setVisibility(View.GONE);
        return loadingLayout;
    }

    /**
     * Each call builds a fresh toolbar, other-login view and loading layout, so two configs never
     * share view instances.
     */
    public c_2 buildAuthConfig() {
        String loginText = isLogin ? context.getString(R.string.cx_fenronia_mobile_one_click_login) : context.getString(R.string.cx_fenronia_mobile_one_click_resister);

        int otherLoginMargin = 280 + 5;
        // otherLoginMargin is 280 + 5 = 285. For example, if dipToPx(context, 16) returns 48,
        // buttonTop = 285 + 48 * 3 = 429. That value goes into the login button group and also
        // sets the other-login view's offset.
        int buttonTop = otherLoginMargin + dipToPx(context, 16) * 3;
        // 设置 Toolbar
        View toolbar = createToolbar();
        // 设置其他登录方式
        View otherLoginView = createOtherLoginView(buttonTop);

        RelativeLayout loadingLayout = createLoadingLayout();

        // The fluent chain ends in a(), which returns the finished c_2. The toolbar and
        // otherLoginView are passed through the same four-argument call with false, false, null.
        // The login button width is the screen width in dp minus 60, so a 360dp-wide screen gives
        // 300.
        return new c_2.b_2()
                .H(true)
                .E(false)
                .j(true)
                .g(false)
                .a(createButtonBackground())
                .a(true)
                .a(toolbar, false, false, null)
                .x(156)
                .z(Color.parseColor(""))
                .A(36)
                .u(50)
                .y(DisplayUtils.getScreenHeightDp(context))
                .m(false)
                .W(206)
                .X(Color.parseColor(""))
                .Y(14)
                .D(false)
                // login button
                .C(false)
                .d(buttonTop)
                .g(DisplayUtils.getScreenWidthDp(context) - 60)
                .a(44)
                .c(createRoundedBackground())
                .e(-1)
                .f(16)
                .c(loginText)
                // other login method
                .a(otherLoginView, false, false, null)
                // protocol
                .a(
                        context.getString(R.string.cx_fenronia_agree_privacy),
                        context.getString(R.string.cx_fenronia_and),
                        context.getString(R.string.cx_fenronia_and2),
                        "",
                        context.getString(R.string.cx_fenronia_authorization)
                )
                .b(context.getString(R.string.cx_fenronia_privacy_policy),
                        "http://portal.example/agree/agreement?appId=YOUR_APP_ID&type=1")
                .d(context.getString(R.string.cx_fenronia_user_agreement),
                        "https://portal.example/html/agree/userAgreement.html")
                .a(android.graphics.Color.parseColor(""), android.graphics.Color.parseColor(""))
                .N(11)
                .v(false)
                .r(false)
                .u(false)
                .p(false)
                .K(30)
                .L(270)
                .n(true)
                .e(context.getString(R.string.cx_fenronia_privacy_toast))
                .d(false)
                .a(6, 7, 6, 7)
                .c(6, 7)
                .b(context.getDrawable(R.drawable.ic_login_checked))
                .g(context.getDrawable(R.drawable.ic_login_unchecked))
                .w(false)
                .s(false)
                // loading
                .A(true)
                .b(loadingLayout)
                // finish
                .a();
    }


    /**
     * The integer is run through spToDip before dipToPx, so the result follows the font-scale path
     * rather than a plain density conversion. For example, if spToDip returns 16 for 16 and the
     * density is 3, the result is 48.
     */
    public static int dipToPx(Context context, int dipValue) {
        return DisplayUtils.dipToPx(context, DisplayUtils.spToDip(context, (float) dipValue));
    }

    /**
     * Wraps one 44dp-tall, single-line, end-ellipsized 16sp text view with 30dp side margins in a
     * vertical LinearLayout. A click passes the builder's isLogin flag to the listener, so the
     * receiver can tell login from register.
     */
    private View createOtherLoginView(int top) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        AppCompatTextView otherLoginView = new AppCompatTextView(context);
        otherLoginView.setGravity(Gravity.CENTER);
        otherLoginView.setSingleLine(true);
        otherLoginView.setEllipsize(TextUtils.TruncateAt.END);
        otherLoginView.setTextColor(android.graphics.Color.parseColor(""));
        otherLoginView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        otherLoginView.setText(isLogin ? context.getString(R.string.cx_fenronia_other_mobile_login) : context.getString(R.string.cx_fenronia_other_mobile_register));
        otherLoginView.setBackgroundDrawable(createBorderBackground());
        otherLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOtherLoginClick(isLogin);
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.height = DisplayUtils.dipToPx(context, 44);
        params.setMargins(DisplayUtils.dipToPx(context, 30), 0, DisplayUtils.dipToPx(context, 30), 0);
        otherLoginView.setLayoutParams(params);
        layout.addView(otherLoginView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = DisplayUtils.dipToPx(context, 44);
        // The top offset is 44 + 15 + top, converted as dp. With top = 429 that is 488dp below the
        // top of the parent.
        layoutParams.setMargins(0, DisplayUtils.dipToPx(context, 44 + 15 + top), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.setLayoutParams(layoutParams);
        return layout;
    }

    /**
     * Passing null turns off toolbar and other-login click handling, because every click checks
     * the field first.
     */
    public void setListener(LoginViewListener listener) {
        this.listener = listener;
    }
}
