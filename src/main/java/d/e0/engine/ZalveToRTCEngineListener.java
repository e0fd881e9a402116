/*
 * These are the callbacks the engine raises to the app: error codes with messages, the member
 * list, single member state changes, method result codes and stats.
 */
package d.e0.engine;

import d.e0.engine.model.Member;
import d.e0.engine.model.MemberState;
import d.e0.engine.model.Stats;

import java.util.ArrayList;

public interface ZalveToRTCEngineListener {
    void onError(int errorCode, final String msg);

    void onMemberList(final ArrayList<Member> memberList);

    void onMemberState(final MemberState memberState);

    void onEventCode(String method, final int result);

    void onStats(final Stats peerStats);
}
