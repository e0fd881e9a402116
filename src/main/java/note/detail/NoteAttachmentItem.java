/*
 * Binds an attachment-list row for a multi-type list adapter. convert casts the item to
 * AttachmentList, hands its attachments to the layout, and keys the layout to the note set through
 * setNoteInfo. Long-click actions get a flag when the current account did not create the note.
 */
package note.detail;

import android.os.Parcelable;

import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.note.NoteInfo;
import d.g.w.e1.model.AttachmentList;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;

import app.core.util.lang.StringUtil;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import app.datalist.ListRequestCodes;
import app.attachment.menu.AttachmentActions;
import com.chad.library.adapter.base.BaseViewHolder;

public class NoteAttachmentItem extends BaseItemProvider<Parcelable, BaseViewHolder> {

    /**
     * May stay null; convert then skips setCurrentId and compares the account puid against null.
     */
    public NoteInfo noteInfo;

    @Override
    public void convert(BaseViewHolder helper, Parcelable data, int position) {
        AttachmentViewLayout attachmentLayout = (AttachmentViewLayout) helper.getView(R.id.attachmentLayout);
        // The cast requires every item bound through this provider to be an AttachmentList, or it
        // throws ClassCastException.
        AttachmentList attachmentList = (AttachmentList) data;
        attachmentLayout.setShowProgress(true);
        attachmentLayout.setAttachmentList(attachmentList.getAttachments());
        // true when the current account is not the note's creator
        boolean notCreator = !StringUtil.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), noteInfo != null ? noteInfo.getCreaterPuid() : null);
        AttachmentActions.setLayoutLongClickWithFlag(attachmentLayout, notCreator);
        attachmentLayout.setShowTailView(false);
        attachmentLayout.setVideoAttachmentExpend(true);
        if (noteInfo != null) {
            attachmentLayout.setCurrentId(noteInfo.getCid());
        }
        attachmentLayout.setFrom(ListRequestCodes.FROM_NOTE);
    }

    /**
     * Must be set before rows are bound, since convert reads it at bind time.
     */
    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    @Override
    public int viewType() {
        return 300;
    }

    @Override
    public int layout() {
        return com.elnoren.mobile.R.layout.view_note_body_attachment;
    }
}
