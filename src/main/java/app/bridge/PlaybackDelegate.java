/*
 * Maps each of the four lifecycle calls to one reporting call on NoteEventReporter and does
 * nothing else.
 */
package app.bridge;

import app.course.track.NoteEventReporter;
import app.window.controller.listener.PlaybackService;

public class PlaybackDelegate implements PlaybackService {

    @Override
    public void startService() {
        NoteEventReporter.reportGroupManagement();
    }

    @Override
    public void stopService() {
        NoteEventReporter.reportGroupAddMembers();
    }

    @Override
    public void pauseService() {
        NoteEventReporter.reportGroupCreate();
    }

    @Override
    public void resumeService() {
        NoteEventReporter.reportGroupSpecialFollow();
    }
}
