package app.im.connection;

/**
 * Connection events of the IM client, set as its delegate: the connection was lost, the client
 * was disconnected, or its connect state changed.
 */
public interface IMConnectionListener {

    void onConnectionLost();

    void onDisconnected(int state);

    void onConnectStateChanged(int state);
}
