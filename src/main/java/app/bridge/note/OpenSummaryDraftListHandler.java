/*
 * Opens the summary draft list screen, ignoring the call's data. A NoteBook is built on the spot,
 * named from the draft-box string, with opened state 0 and cid "-2". It goes into the Bundle
 * together with requestCode62 as the extraFrom value, and the fragment is started with that
 * Bundle.
 */
package app.bridge.note;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.course.select.SummaryDraftListFragment;
import app.base.lifecycle.ActivityLauncher;
import app.datalist.ListRequestCodes;
import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_OPEN_SUMMARY_DRAFT_LIST")
public class OpenSummaryDraftListHandler extends BaseProtocol {

    public OpenSummaryDraftListHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        Bundle bundle = new Bundle();
        NoteBook noteBook = new NoteBook();
        noteBook.setName(activity.getString(R.string.comment_draftbox));
        noteBook.setOpenedState(0);
        noteBook.setCid("-2");
        bundle.putParcelable("noteBook", noteBook);
        bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode62);
        ActivityLauncher.startFragment(activity, SummaryDraftListFragment.class,bundle);
    }
}
