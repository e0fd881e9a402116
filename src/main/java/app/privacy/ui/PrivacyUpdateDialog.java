/*
 * Shows a dialog announcing an updated privacy policy, with the policy title highlighted and two
 * buttons. onCreate styles the window, sets the layout, then binds views, builds rounded
 * backgrounds in code and fills in the texts. Either button stores the privacy version through
 * PrivacyPolicyHelper before dismissing, and the read button also opens the agreement page through
 * WebLinkRouter.
 */
package app.privacy.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.activity.PrivacyPolicyHelper;
import com.elnoren.webkit.WebLink;

import app.lib.weblink.route.WebLinkRouter;
import app.common.util.tools.DensityUtil;

public class PrivacyUpdateDialog extends Dialog {

    public LinearLayout container;
    public TextView titleView, contentView, knownButton, readButton;

    /**
     * Defaults to the StudyTheme_Dialog style; the second constructor lets callers pick another
     * theme.
     */
    public PrivacyUpdateDialog(@NonNull Context context) {
        super(context, R.style.StudyTheme_Dialog);
    }

    public PrivacyUpdateDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowStyle();
        setContentView(R.layout.dialog_privacy_update);
        // Must follow setContentView, because findViewById returns null until the layout is set.
        bindViews();
    }

    private void applyWindowStyle() {
        Window window = getWindow();
        if (window != null) {
            // Clearing the decor padding lets the MATCH_PARENT width reach the window edges, so
            // any side margins come from the layout itself.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.CENTER);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.dimAmount = 0.5f;
            window.setAttributes(lp);
        }

        // With both turned off, back presses and outside taps do nothing, so the dialog closes
        // only through its two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void bindViews() {
        container = findViewById(R.id.ll_container);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        knownButton = findViewById(R.id.tv_known);
        readButton = findViewById(R.id.tv_read);

        container.setBackground(
                createBackground(
                        "#FFFFFF",
                        DensityUtil.dp(getContext(), 12),
                        0,
                        null));
        // A white pill with a 25dp radius and a 0.5dp grey outline; readButton gets the same shape
        // filled blue, with no stroke.
        knownButton.setBackground(
                createBackground(
                        "#FFFFFF",
                        DensityUtil.dp(getContext(), 25),
                        DensityUtil.dp(getContext(), 0.5f),
                        "#CCCCCC"));
        readButton.setBackground(
                createBackground(
                        "#0099FF",
                        DensityUtil.dp(getContext(), 25),
                        0,
                        null));

        titleView.setText("隐私政策更新提示");
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("尊敬的用户，为了更好保护您的权益，我们近期对")
                .append(createColoredText("《隐私政策》", "#0099FF"))
                .append("进行了更新，请您在使用前仔细阅读，请点击阅读新版隐私政策内容。");
        contentView.setText(ssb);
        knownButton.setText("我知道了");
        readButton.setText("立即阅读");

        // Both buttons save the privacy version first, so the same record is written whichever one
        // the user picks.
        knownButton.setOnClickListener(v -> {
            PrivacyPolicyHelper.savePrivacyVersion(getContext());
            dismiss();
        });
        readButton.setOnClickListener(v -> {
            PrivacyPolicyHelper.savePrivacyVersion(getContext());
            WebLinkRouter.getInstance().getNavigator().open(getContext(),
                    new WebLink().setUrl("http://homewh.example/agree/agreement?appId=APP_ID&type=1"));

            dismiss();
        });
    }

    private Drawable createBackground(String color, int radius, int stroke, String strokeColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor(color));
        shape.setCornerRadius(radius);
        // strokeColor is parsed only for a positive stroke, so null is accepted when stroke is 0,
        // as it is for the container and readButton.
        if (stroke > 0) {
            shape.setStroke(stroke, Color.parseColor(strokeColor));
        }
        return shape;
    }

    private SpannableString createColoredText(String text, String color) {
        SpannableString spannable = new SpannableString(text);
        // The span covers the whole text, from 0 to its length. EXCLUSIVE_EXCLUSIVE keeps text
        // appended next to it in the builder from taking on the blue.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

}
