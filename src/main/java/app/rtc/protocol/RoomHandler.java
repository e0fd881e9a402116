/*
 * Callback contract a room client implements to hear about connection state changes, incoming room
 * notifications and requests, successful responses and error responses, each delivered as a parsed
 * model object; onEvent carries no data.
 */
package app.rtc.protocol;

import app.rtc.protocol.model.RoomErrorResponse;
import app.rtc.protocol.model.RoomNotification;
import app.rtc.protocol.model.RoomRequest;
import app.rtc.protocol.model.RoomResponse;

public abstract class RoomHandler {
    public RoomHandler() {
    }

    public abstract void onConnectionChanged(boolean connected);

    public abstract void onEvent();

    public abstract void onRoomErrorResponse(RoomErrorResponse errorResponse);

    public abstract void onRoomNotification(RoomNotification notification);

    public abstract void onRoomRequest(RoomRequest request);

    public abstract void onRoomResponse(RoomResponse response);
}
