/*
 * Shows a group announcement from a ChatGroupPublicBean: its content, plus a line made of the
 * creator name and the formatted update time. initViews looks up the views once and resolves
 * several ids by name through ResourceUtils, and one ButtonClickListener handles all three
 * buttons. The title and button setters return the dialog so calls can be chained, and they work
 * only after construction because they write into views created there. Pressing OK opens the
 * bean's url in a titled web view and dismisses only when autoDismiss is set, while cancel and
 * neutral call their listeners and then dismiss. show also registers the dialog with PopupManager.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.BaseDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ChatGroupPublicBean;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.swipeback.ResourceUtils;
import app.swipeback.PopupManager;
import app.image3.TimeFormatter2;
import app.image3.WebViewLauncher;
import app.util2.StringUtils3;

/**
 * 弹窗公共发布
 */

public class GroupPublicDialog extends BaseDialog {

    public Context context;
    public ChatGroupPublicBean publicBean;
    public TextView titleView;
    public TextView nameView;
    public TextView contentView;
    public Button cancelButton;
    public Button okButton;
    public Button neutralButton;
    /**
     * When false, OK leaves the dialog open; cancel and neutral dismiss whatever this holds.
     */
    public boolean autoDismiss = true;

    public DialogInterface.OnClickListener cancelListener;
    public DialogInterface.OnClickListener okListener;
    public DialogInterface.OnClickListener neutralListener;

    /**
     * Leaves publicBean null, so bindContent fills nothing and the content and name views keep
     * their layout text.
     */
    public GroupPublicDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // The layout and most ids are resolved by name at run time, while tvName and tvContent
        // come from R; all of these must exist in dialog_group_public for findViewById to find the
        // views.
        super.setContentView(ResourceUtils.getResourceId(context, "layout", "dialog_group_public"));
        titleView = (TextView) findViewById(ResourceUtils.getResourceId(context, "id", "tvTitle"));
        nameView = (TextView) findViewById(R.id.tvName);
        contentView = (TextView) findViewById(R.id.tvContent);
        cancelButton = (Button) findViewById(ResourceUtils.getResourceId(context, "id", "btnCancel"));
        okButton = (Button) findViewById(ResourceUtils.getResourceId(context, "id", "btnOk"));
        neutralButton = (Button) findViewById(ResourceUtils.getResourceId(context, "id", "btnNeutral"));

        GroupPublicDialog.ButtonClickListener buttonClickListener = new GroupPublicDialog.ButtonClickListener();
        cancelButton.setOnClickListener(buttonClickListener);
        okButton.setOnClickListener(buttonClickListener);
        neutralButton.setOnClickListener(buttonClickListener);
        // Runs last, after every view field is assigned, because it writes to contentView and
        // nameView.
        bindContent();
    }

    /**
     * 绑定内容
     */
    private void bindContent() {
        if (publicBean != null) {
            contentView.setText(publicBean.getContent());
            // Example: creator "Admin" with formatted time "T" gives "Admin T"; an empty name
            // gives just "T", and an empty time leaves "Admin " with its trailing space.
            StringBuilder name = new StringBuilder();
            if (!StringUtils3.isEmpty(publicBean.getCreateName())) {
                name.append(publicBean.getCreateName() + " ");
            }
            String time = TimeFormatter2.formatSmartDateTime(publicBean.getUpdateTime());
            if (!StringUtils3.isEmpty(time)) {
                name.append(time);
            }
            nameView.setText(name.toString());
        }
    }

    public GroupPublicDialog(Context context, ChatGroupPublicBean chatGroupPublicBean) {
        super(context, R.style.customer_dialog);
        this.context = context;
        // Set before initViews so that bindContent can read it.
        publicBean = chatGroupPublicBean;
        initViews();
    }

    public GroupPublicDialog setTitleText(String text) {
        titleView.setText(text);
        // Makes the title visible whatever its visibility in the layout.
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public GroupPublicDialog setOkButton(int stringText, OnClickListener listener) {
        return applyOkButton(null, stringText, listener);
    }

    public GroupPublicDialog setCancelButton(int stringText, OnClickListener listener) {
        return applyCancelButton(null, stringText, listener);
    }

    /**
     * A non-null text takes precedence over the resource id; the int overloads pass null text so
     * the id is used.
     */
    private GroupPublicDialog applyOkButton(String text, int stringText, OnClickListener listener) {
        if (text != null) {
            okButton.setText(text);
        } else {
            okButton.setText(stringText);
        }
        this.okListener = listener;
        return this;
    }

    public TextView getContentView() {
        return contentView;
    }

    private GroupPublicDialog applyCancelButton(String text, int stringText, OnClickListener listener) {
        if (text != null) {
            cancelButton.setText(text);
        } else {
            cancelButton.setText(stringText);
        }
        this.cancelListener = listener;
        return this;
    }

    private GroupPublicDialog applyNeutralButton(String text, int stringText, OnClickListener neutralListener) {
        // Calling either setNeutralButton overload reveals the neutral button as well as labelling
        // it.
        neutralButton.setVisibility(View.VISIBLE);
        if (text != null) {
            neutralButton.setText(text);
        } else {
            neutralButton.setText(stringText);
        }
        this.neutralListener = neutralListener;
        return this;
    }

    public GroupPublicDialog setNeutralButton(String text, OnClickListener neutralListener) {
        return applyNeutralButton(text, 0, neutralListener);
    }

    public GroupPublicDialog setNeutralButton(int stringText, OnClickListener neutralListener) {
        return applyNeutralButton(null, stringText, neutralListener);
    }

    public GroupPublicDialog setCancelButton(String text, OnClickListener cancelListener) {
        return applyCancelButton(text, 0, cancelListener);
    }

    public GroupPublicDialog setOkButton(String text, OnClickListener okListener) {
        return applyOkButton(text, 0, okListener);
    }

    @Override
    public void show() {
        super.show();
        PopupManager.getInstance().register(this);
    }

    @Override
    public void dismiss() {
        // Skips the superclass call when the dialog is not showing, so calling dismiss on a closed
        // dialog does nothing.
        if (isShowing()) {
            super.dismiss();
        }
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public Button getOkButton() {
        return okButton;
    }

    /**
     * An inner class so it can read the enclosing dialog's buttons, listeners, bean and
     * autoDismiss; the NBS enter and exit calls wrap each click.
     */
    @NBSInstrumented
    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            if (view.equals(okButton)) {
                // With no bean, OK opens nothing and only dismisses, and only when autoDismiss is
                // true.
                if (publicBean != null) {
                    String title = context.getString(R.string.pcenter_wechat_group_public);
                    WebViewLauncher.openTitledUrl(getContext(), title, publicBean.getUrl());
                }
                if (autoDismiss) {
                    dismiss();
                }
            } else if (view.equals(cancelButton)) {
                if (cancelListener != null) {
                    // The listener gets this dialog and BUTTON_NEGATIVE, following the
                    // DialogInterface convention, and dismissal comes after the callback.
                    cancelListener.onClick(GroupPublicDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
            } else if (view.equals(neutralButton)) {
                if (neutralListener != null) {
                    neutralListener.onClick(GroupPublicDialog.this, DialogInterface.BUTTON_NEUTRAL);
                }
                dismiss();
            }
            // Reached on every click, including a view that matches none of the three buttons.
            NBSActionInstrumentation.onClickEventExit();
        }
    }

}
