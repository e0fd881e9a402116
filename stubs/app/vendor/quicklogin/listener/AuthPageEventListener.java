// Stand-in for the one-key (carrier) login SDK's AuthPageEventListener: told the events of the
// authorisation page (cmd 1000 with the token, 1011 when the user goes back).
package app.vendor.quicklogin.listener;

public interface AuthPageEventListener {
    void onEvent(int cmd, String msg);
}
