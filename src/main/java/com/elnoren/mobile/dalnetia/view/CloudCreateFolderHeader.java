/*
 * Builds a header view for a create-folder form: a file-name field, a public/private radio group,
 * and add and delete icons. Clicks on four child views and every text edit are routed to one
 * OnOptionListener. Each dispatch checks the listener for null, so it may be set at any time or
 * not at all. Callers read the trimmed name through getEditContent and drive the radio group
 * through setPublicChecked and setPublicVisibility.
 */
package com.elnoren.mobile.dalnetia.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class CloudCreateFolderHeader extends RelativeLayout {

    public EditText fileNameEdit;
    public RadioGroup publicStateGroup;
    public View privateState;
    public View shareState;
    public ImageView deleteIcon;
    public ImageView addIcon;

    /**
     * Single receiver for all five callbacks; it may stay null.
     */
    public OnOptionListener optionListener;

    public interface OnOptionListener {

        /**
         * 分享状态
         */
        void onShareStateClick();

        /**
         * 非分享状态
         */
        void onPrivateStateClick();

        /**
         * 添加
         */
        void onAddClick();

        /**
         * 删除
         */
        void onDeleteClick();

        /**
         * 文件名输入变化
         */
        void onEditTextChanged();


    }

    public CloudCreateFolderHeader(Context context) {
        this(context, null);
    }

    /**
     * Both shorter constructors funnel into the three-argument one, so initView runs exactly once
     * however the view is created.
     */
    public CloudCreateFolderHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudCreateFolderHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout's children directly under this view,
        // which is why findViewById finds them.
        inflate(getContext(), R.layout.header_cloud_create_folder, this);
        deleteIcon = findViewById(R.id.iv_delete);
        addIcon = findViewById(R.id.iv_add);
        // clickListener and textWatcher are field initializers, which run before the constructor
        // body calls initView, so they are not null here.
        addIcon.setOnClickListener(clickListener);
        deleteIcon.setOnClickListener(clickListener);
        fileNameEdit = findViewById(R.id.editFileName);
        // The name field takes focus as soon as the header is built.
        fileNameEdit.requestFocus();
        fileNameEdit.addTextChangedListener(textWatcher);
        publicStateGroup = (RadioGroup) findViewById(R.id.rg_public_state);
        privateState = findViewById(R.id.private_state);
        privateState.setOnClickListener(clickListener);
        shareState = findViewById(R.id.share_state);
        shareState.setOnClickListener(clickListener);
    }

    public String getEditContent() {
        // The text is trimmed, so "  a " returns "a" and whitespace-only input returns an empty
        // string.
        return fileNameEdit.getText().toString().trim();
    }

    public OnOptionListener getOnOptionListener() {
        return optionListener;
    }

    public void setEditContent(String edit) {
        fileNameEdit.setText(edit);
        // Moves the cursor to the end of the new text. setText also fires the watcher, so
        // onEditTextChanged runs for changes made in code as well.
        fileNameEdit.setSelection(fileNameEdit.getText().length());
    }

    public void setEditHint(String s) {
        fileNameEdit.setHint(getResources().getString(R.string.rename_cloud_folder));
    }

    public void setOnOptionListener(OnOptionListener optionListener) {
        this.optionListener = optionListener;
    }


    public void setPublicChecked(int id) {
        // id is the id of a button within the group; RadioGroup.check(-1) clears the selection.
        publicStateGroup.check(id);
    }

    public void setPublicVisibility(int visibility) {
        publicStateGroup.setVisibility(visibility);
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires once per edit with no text argument, so listeners read the value through
            // getEditContent.
            if (optionListener != null) {
                optionListener.onEditTextChanged();
            }
        }
    };

    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The enter and exit calls bracket the dispatch for the monitoring agent. Views are
            // matched by identity, and a click from any other view records only these two calls.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v == deleteIcon) {
                if (optionListener != null) {
                    optionListener.onDeleteClick();
                }
            } else if (v == shareState) {
                if (optionListener != null) {
                    optionListener.onShareStateClick();
                }
            } else if (v == privateState) {
                if (optionListener != null) {
                    optionListener.onPrivateStateClick();
                }
            } else if (v == addIcon) {
                if (optionListener != null) {
                    optionListener.onAddClick();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
}
