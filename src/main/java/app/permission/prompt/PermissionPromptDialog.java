/*
 * Shows a dialog that cannot be cancelled. It lists permissions as text rows, each with a bold
 * name followed by a description, and reports the OK button and dismissal to one listener. Both
 * constructors build the view through initView. showPermissions appends a row per entry to
 * contentLayout and then shows the dialog. onDismiss notifies the listener and then clears it, so
 * later events reach nobody unless setListener is called again.
 */
package app.permission.prompt;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.permissions.CPermissions;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.core.base.util.DisplayUtils;

import java.util.List;

/**
 * 权限说明弹框
 */
@NBSInstrumented
public class PermissionPromptDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    public Context context;
    public LinearLayout contentLayout;
    /**
     * Called on OK clicks and on dismissal; null means both events are ignored.
     */
    public PermissionPromptListener listener;


    public PermissionPromptDialog(@NonNull Context context) {
        super(context, R.style.cx_cpermission_prompt);
        this.context = context;
        initView();
    }

    public PermissionPromptDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        // initView calls setCancelable(false) after this, so the cancelable argument passed here
        // is overridden.
        initView();
    }

    private GradientDrawable createBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#FFFFFF"));
        // The radius is converted from dp so the rounded corners scale with screen density.
        drawable.setCornerRadius(DisplayUtils.dp2px(context, 13));
        return drawable;
    }

    private void initView() {
        // The three findViewById lookups below depend on this layout being set first; otherwise
        // they return null and the next calls fail.
        super.setContentView(R.layout.dialog_global_cpermissions_prompt);
        LinearLayout container = findViewById(R.id.ll_container);
        container.setBackground(createBackground());

        View okBtn = findViewById(R.id.bt_ok);
        okBtn.setOnClickListener(this);

        // Permission rows are added to this container, not to ll_container, which only receives
        // the rounded background.
        contentLayout = findViewById(R.id.ll_content);
        setCancelable(false);
        setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        int id = v.getId();
        // Only the OK button is handled. The click does not dismiss the dialog itself, so closing
        // it is left to onConfirm.
        if (id == R.id.bt_ok) {
            if (listener != null) {
                listener.onConfirm();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismiss();
        }
        // Cleared after notifying, so a listener is not called again once the dialog has closed.
        listener = null;
    }

    private SpannableStringBuilder buildPermissionText(CPermissions.Permission permission) {
        String name = context.getString(permission.resId);
        String desc = context.getString(permission.descResId);
        SpannableStringBuilder span = new SpannableStringBuilder()
                .append(name)
                .append(desc);
        // The bold span covers only the name: a 6-character name gives bold at 0–5, and the
        // description stays regular.
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }

    private void addPermissionItems(List<CPermissions.Permission> list) {
        for (int i = 0; i < list.size(); i++) {
            CPermissions.Permission permission = list.get(i);
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setLineSpacing(DisplayUtils.dp2px(context, 2), 1);
            textView.setText(buildPermissionText(permission));

            LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Only gaps between rows get 12dp: the first row has no top margin, so two rows yield
            // a single 12dp gap.
            textLp.topMargin = i == 0 ? 0 : DisplayUtils.dp2px(context, 12);
            contentLayout.addView(textView, textLp);
        }
    }

    /**
     * Rows are appended without clearing contentLayout, so a second call adds rows after the
     * existing ones.
     */
    public void showPermissions(List<CPermissions.Permission> list) {
        addPermissionItems(list);
        this.show();
    }

    public void setListener(PermissionPromptListener listener) {
        this.listener = listener;
    }

    public interface PermissionPromptListener {
        void onConfirm();
        void onDismiss();
    }
}
