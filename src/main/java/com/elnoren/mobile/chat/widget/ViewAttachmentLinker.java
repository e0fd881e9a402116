package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttLinker;
import com.elnoren.mobile.webapp.WebViewerParams;

import app.attachment.AttachmentOpener;
import com.elnoren.mobile.group.ViewAttachmentCardBase;

/**
 * Attachment view of a shared link (type 31): its title; a tap opens the link.
 */
public class ViewAttachmentLinker extends ViewAttachmentCardBase {

    public ViewAttachmentLinker(Context context) {
        super(context);
    }

    public ViewAttachmentLinker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindAttachment(Attachment att, boolean enableOpenBroswer) {
        if (att == null || att.getAtt_linker() == null) {
            return;
        }
        AttLinker linker = att.getAtt_linker();
        showCard(linker.getImgUrl(), R.drawable.item_chat_linkers, linker.getTitle(), linker.getTextContent());
        bindClicks(att, enableOpenBroswer);
    }

    @Override
    public void openAttachment(Attachment attachment) {
        AttLinker linker = attachment.getAtt_linker();
        if (linker == null || android.text.TextUtils.isEmpty(linker.getUrl())) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setTitle(linker.getTitle());
        params.setUrl(linker.getUrl());
        AttachmentOpener.openWebViewer(getContext(), params);
    }
}
