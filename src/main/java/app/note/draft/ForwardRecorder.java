package app.note.draft;

import android.content.Context;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.EditRecord;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;

/**
 * Keeps the notebooks and groups the current account forwarded into as edit records, beside the
 * forward history that ForwardManager keeps.
 */
public class ForwardRecorder {

    /**
     * Records a forward into noteBook.
     */
    public void record(Context context, NoteBook noteBook) {
        if (noteBook == null) {
            return;
        }
        save(context, EditRecord.TYPE_NOTE_BOOK, noteBook.getCid());
    }

    /**
     * Records a forward into group.
     */
    public void recordGroup(Context context, Group group) {
        if (group == null) {
            return;
        }
        save(context, EditRecord.TYPE_GROUP, group.getId());
    }

    /**
     * Called for a history entry whose target is gone: drops the record of that target, as
     * ForwardManager drops the entry. History target type 1 is a group, 2 a notebook.
     */
    public void recordHistory(Context context, ForwardHistory history) {
        if (history == null) {
            return;
        }
        int type = history.getTargetType() == 1 ? EditRecord.TYPE_GROUP : EditRecord.TYPE_NOTE_BOOK;
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        EditRecordDao.getInstance(context).delete(puid, type, history.getId());
    }

    private void save(Context context, int type, String cid) {
        EditRecord record = new EditRecord();
        record.setType(type);
        record.setCid(cid);
        record.setCreaterPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        EditRecordDao.getInstance(context).save(record);
    }
}
