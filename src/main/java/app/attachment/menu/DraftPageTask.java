/*
 * Runnable started by DraftListObserver that takes the data of one successful draft-list response
 * and passes it, with the observer's puid, to NoteDraftManager.handleDraftPage off the observer's
 * thread; handleDraftPage accepts null data.
 */
package app.attachment.menu;

import com.elnoren.mobile.note.NoteDraft;
import com.gartetor.to.TDataList;

import app.net.Resource2;

public class DraftPageTask implements Runnable {

    public final DraftListObserver draftListObserver;
    public final Resource2<TDataList<NoteDraft>> response;

    public DraftPageTask(DraftListObserver draftListObserver,
                         Resource2<TDataList<NoteDraft>> resource) {
        this.draftListObserver = draftListObserver;
        this.response = resource;
    }

    @Override
    public void run() {
        TDataList<NoteDraft> dataList = response.data;
        draftListObserver.noteDraftManager.handleDraftPage(dataList, draftListObserver.puid);
    }
}
