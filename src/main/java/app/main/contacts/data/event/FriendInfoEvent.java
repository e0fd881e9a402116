package app.main.contacts.data.event;

/**
 * Posted on the EventBus when a friend's information has changed, so that lists showing friends
 * redraw their rows.
 */
public class FriendInfoEvent {
    public String puid;

    public FriendInfoEvent(String puid) {
        this.puid = puid;
    }

    public String getPuid() {
        return puid;
    }
}
