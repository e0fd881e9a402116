package note.detail;

import android.os.Parcelable;

import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.AttachmentList;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;

import app.core.util.lang.StringUtil;
import app.list.provider.ItemProvider;
import app.datalist.ListRequestCodes;
import app.attachment.menu.AttachmentActions;
import app.widget.recycler.adapter.base.ItemViewHolder;

/**
 * Renders a note's attachment list as one row type, using the note set through setNoteInfo to
 * decide long-press behaviour and the current id.
 */
public class NoteAttachmentItem extends ItemProvider<Parcelable, ItemViewHolder> {

    public NoteInfo noteInfo;

    @Override
    public void bindViewHolder(ItemViewHolder helper, Parcelable data, int position) {
        AttachmentViewLayout attachmentLayout = (AttachmentViewLayout) helper.getView(R.id.attachmentLayout);
        AttachmentList attachmentList = (AttachmentList) data;
        attachmentLayout.setShowProgress(true);
        attachmentLayout.setAttachmentList(attachmentList.getAttachmentList());
        // true when the current account is not the note's creator
        boolean notCreator = !StringUtil.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), noteInfo.getCreaterPuid());
        // The flag is the result of the creator comparison above, so the long-press menu depends
        // on whether the viewer created the note.
        AttachmentActions.setLayoutLongClickWithFlag(attachmentLayout, notCreator);
        attachmentLayout.setShowTailView(false);
        attachmentLayout.setVideoAttachmentExpend(true);
        // Without a note no current id is passed on to the layout.
        if (noteInfo != null) {
            attachmentLayout.setCurrentId(noteInfo.getCid());
        }
        attachmentLayout.setFrom(ListRequestCodes.FROM_NOTE);
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    @Override
    public int getItemType() {
        return 300;
    }

    @Override
    public int getLayoutId() {
        return com.elnoren.mobile.R.layout.view_note_body_attachment;
    }
}
