/*
 * RtmMessage subclass that only keeps a text string in a field. The message type is reported as 1,
 * the raw payload is an empty array, the server timestamp is 0, it is never offline, and the raw
 * setters ignore their input.
 */
package app.course.agora;

import io.agora.rtm.RtmMessage;

public class TextRtmMessage extends RtmMessage {
    public String text;

    @Override
    public String getText(){
        return this.text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int getMessageType() {
        return 1;
    }

    @Override
    public byte[] getRawMessage(){
        // Returns a new empty array on each call, never null.
        return new byte[0];
    }

    @Override
    public long getServerReceivedTs()
    {
        return 0;
    }

    @Override
    public boolean isOfflineMessage()
    {
        return false;
    }

    @Override
    public void setRawMessage(byte[] data){
        //Do nothing
    }

    @Override
    public void setRawMessage(byte[] data, String description){

    }
}
