/*
 * Receives each call of WebMeetingBridge, one method per bridge method, on the handler's thread.
 */
package app.course;

public interface WebMeetingCallback {
    void onAgreeMeeting(String params);

    void onApplyTimeout();

    void onMeetingEvent(int eventId);

    void onPostMsg(String msg);

    void onNativeMsg(String msg);

    void onPushStatus(boolean status);

    void onShowView(boolean show);
}
