/*
 * Displays a data folder attachment as its folder name plus an optional remove button. bindData
 * acts only when the attachment has type 48 and folder data; otherwise it returns early and leaves
 * the views as they were. Tapping the row forwards the attachment to operationCallback, except
 * when StringUtils2.isFastClick returns true. The remove button calls notifyListeners when status
 * is 1.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttDataFolder;
import com.makeramen.roundedimageview.RoundedImageView;

import app.base2.util.StringUtils2;

public class AttachmentViewDataFolder extends AttachmentView {
    /**
     * Stored by the constructor before initViews runs, because initViews inflates with it.
     */
    public Context context;
    public RoundedImageView folderIcon;
    public TextView nameView;
    public View removeView;
    public ViewGroup contentContainer;

    public AttachmentViewDataFolder(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewDataFolder(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewDataFolder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // The two-argument inflate with a non-null root attaches the layout to this view, so the
        // lookups below find its children.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_data_folder, this);

        folderIcon = findViewById(R.id.ivIcon);
        nameView = findViewById(R.id.tvName);
        removeView = findViewById(R.id.iv_remove);
        contentContainer = findViewById(R.id.llContainer);
    }

    @Override
    public void bindData() {
        // 48 is the data folder attachment type
        if (attachment == null || attachment.getAttachmentType() != 48
                || attachment.getAtt_datafolder() == null) {
            return;
        }
        AttDataFolder folder = attachment.getAtt_datafolder();
        nameView.setText(folder.getFolderName());

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early whenever StringUtils2.isFastClick is true, so such a tap never
                // reaches operationCallback.
                if (StringUtils2.isFastClick()) {
                    return;
                }
                if (operationCallback != null) {
                    operationCallback.onOperation(attachment);
                }
            }
        });

        // Status 1 shows the remove view and wires it to notifyListeners. Other values hide it and
        // clear its listener before adjustMargin runs.
        if (status == 1) {
            removeView.setVisibility(VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyListeners();
                }
            });
        } else {
            removeView.setVisibility(GONE);
            removeView.setOnClickListener(null);
        }
        adjustMargin(removeView, contentContainer);
    }

    @Override
    public View getAttTitleView() {
        return nameView;
    }
}
