/*
 * An error panel that inflates the reload view into itself, shows an error message and forwards
 * taps on its reload button to an optional ReloadListener.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class RkReloadLayout extends RelativeLayout {
    public interface ReloadListener {
        void onReload();
    }

    public ReloadListener reloadListener;
    public TextView errorInfoView;

    public RkReloadLayout(Context context) {
        super(context);
        initView();
    }

    public RkReloadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RkReloadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        RelativeLayout.inflate(getContext(), R.layout.view_rk_reload, this);
        TextView reloadButton = findViewById(R.id.reload);
        errorInfoView = findViewById(R.id.error_info);
        // The lambda reads reloadListener when tapped, so a listener set after construction still
        // gets the tap, and with none set the tap does nothing.
        reloadButton.setOnClickListener(v -> {
            if (reloadListener != null) {
                reloadListener.onReload();
            }
        });
    }

    public void setOnReloadListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public CharSequence getErrorInfo() {
        return errorInfoView.getText();
    }

    public RkReloadLayout setErrorInfo(CharSequence errorInfo) {
        errorInfoView.setText(errorInfo);
        return this;
    }

    public RkReloadLayout setErrorTextColor(int color) {
        // The argument is a color resource id resolved through getResources; a raw ARGB value
        // would be looked up as a resource id.
        errorInfoView.setTextColor(getResources().getColor(color));
        return this;
    }
}
