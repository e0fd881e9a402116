// Stand-in for the Agora RTM SDK (io.agora.rtm.RtmChannelMember): a member of an RTM channel.
package io.agora.rtm;

public abstract class RtmChannelMember {

    public abstract String getUserId();

    public abstract String getChannelId();
}
