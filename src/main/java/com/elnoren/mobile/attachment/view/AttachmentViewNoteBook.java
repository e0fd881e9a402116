/*
 * Renders a folder attachment, either a notebook folder (type 10) or a resource folder (type 11),
 * as a name plus an optional folder icon. bindData sends each type to its own setter. Each setter
 * sets the name through applyTitleText on AttachmentManagerHolder's manager and chooses the icon
 * from the folder's opened state. For type 11, the folder data is read from JSON in the resource
 * content and placed in a new AttNoteBook. For any non-null attachment, bindData then adjusts the
 * margin and registers a card click with a fast-click guard.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttNoteBook;
import com.elnoren.mobile.attachment.model.AttResource;

import app.attachment.AttachmentManagerHolder;
import app.base2.util.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentViewNoteBook extends AttachmentView {
    public ImageView iconView;
    public ViewGroup rlContainer;
    public TextView nameView;
    public Context context;
    public ImageView closeButton;
    public ViewGroup contentContainer;

    public View getRlcontainer() {
        return rlContainer;
    }

    public AttachmentViewNoteBook(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewNoteBook(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewNoteBook(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the folder layout. The ids looked up below must exist in it.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_folder, this, true);

        this.context = context;
        iconView = (ImageView) findViewById(R.id.ivIcon);
        rlContainer = (ViewGroup) findViewById(R.id.rlcontainer);
        nameView = (TextView) findViewById(R.id.tvName);
        closeButton = (ImageView) findViewById(R.id.iv_remove);
        contentContainer = (ViewGroup) findViewById(R.id.rlContentContainer);
    }

    @Override
    public View getAttTitleView() {
        return nameView;
    }

    @Override
    public void bindData() {

        // A null attachment returns before any view or listener is touched.
        if (attachment == null) {
            return;
        }
        // 10: notebook folder, 11: resource folder
        if (attachment.getAttachmentType() == 10 && attachment.getAtt_notebook() != null) {
            setNoteBookData(attachment.getAtt_notebook());
            bindCloseButton();
        }
        // These are two separate ifs, but the type values differ, so at most one branch runs.
        if (attachment.getAttachmentType() == 11
                && attachment.getAtt_resource() != null) {
            setResourceFolderData(attachment.getAtt_resource());
            bindCloseButton();
        }
        // This runs for any non-null attachment, even one whose type matched neither branch.
        adjustMargin(closeButton, contentContainer);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When StringUtils2.isFastClick returns true, the click is dropped before it
                // reaches the callback.
                if (StringUtils2.isFastClick()) {
                    return;
                }
                if (operationCallback != null) {
                    operationCallback.onOperation(attachment);
                }
            }
        });
    }

    private void bindCloseButton() {
        if (status == 1) {
            closeButton.setVisibility(VISIBLE);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyListeners();
                }
            });
        } else {
            closeButton.setVisibility(GONE);
            closeButton.setOnClickListener(null);
        }
    }

    private void setNoteBookData(AttNoteBook noteBook) {
        // Calls setTop(0) on the notebook returned by the attachment before showing it.
        noteBook.setTop(0);
        setNoteBook(noteBook);
    }

    private void setNoteBook(AttNoteBook noteBook) {
        AttachmentManagerHolder.getManager().applyTitleText(nameView, noteBook.getName());
        int folderBg = R.drawable.lib_attachment_icon_public_folder;
        // State 0 and any unlisted value keep the first folder drawable. States 1, 2 and 3 use the
        // second one.
        if (noteBook.getOpenedState() == 0) {
            folderBg = R.drawable.lib_attachment_icon_public_folder;
        } else if (noteBook.getOpenedState() == 1) {
            folderBg = R.drawable.lib_attachment_icon_public_folder2;
        } else if (noteBook.getOpenedState() == 2) {
            folderBg = R.drawable.lib_attachment_icon_public_folder2;
        } else if (noteBook.getOpenedState() == 3) {
            folderBg = R.drawable.lib_attachment_icon_public_folder2;
        } else {
            noteBook.getOpenedState();
        }
        // When isShowIcon is false the icon is hidden, whatever the state.
        if (!noteBook.isShowIcon()) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(folderBg);
        }
    }

    private void setResourceFolderData(AttResource attResource) {
        AttNoteBook noteBook = new AttNoteBook();
        // The state is set to -1 first, so if the content fails to parse it stays -1, which the
        // setter maps to the first folder drawable.
        noteBook.setOpenedState(-1);
        try {
            JSONObject jsonObject = new JSONObject(attResource.getContent());
            // optString and optInt do not throw on a missing key. A missing shareType gives 0,
            // which picks the second drawable.
            noteBook.setName(jsonObject.optString("folderName"));
            noteBook.setOpenedState(jsonObject.optInt("shareType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResourceNoteBook(noteBook);
    }

    private void setResourceNoteBook(AttNoteBook noteBook) {
        AttachmentManagerHolder.getManager().applyTitleText(nameView, noteBook.getName());
        int folderBg = R.drawable.lib_attachment_icon_public_folder;
        // This mapping differs from setNoteBook. States 0, 1 and 3 use the second drawable, while
        // 2 and any other value keep the first. For example, shareType 2 shows the first drawable
        // here, but notebook state 2 shows the second.
        if (noteBook.getOpenedState() == 1) {
            folderBg = R.drawable.lib_attachment_icon_public_folder2;
        } else if (noteBook.getOpenedState() == 2) {
            folderBg = R.drawable.lib_attachment_icon_public_folder;
        } else if (noteBook.getOpenedState() == 3) {
            folderBg = R.drawable.lib_attachment_icon_public_folder2;
        } else if (noteBook.getOpenedState() == 0) {
            folderBg = R.drawable.lib_attachment_icon_public_folder2;
        }
        // The same visibility rule applies as for notebooks: isShowIcon on the built object
        // decides whether the icon appears.
        if (!noteBook.isShowIcon()) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(folderBg);
        }
    }

}
