// Stand-in for the Agora RTM SDK (io.agora.rtm.RtmMessage): a message of an RTM channel or peer.
package io.agora.rtm;

public abstract class RtmMessage {

    public abstract String getText();

    public abstract void setText(String text);

    public abstract int getMessageType();

    public abstract byte[] getRawMessage();

    public abstract void setRawMessage(byte[] data);

    public abstract void setRawMessage(byte[] data, String description);

    public abstract long getServerReceivedTs();

    public abstract boolean isOfflineMessage();
}
