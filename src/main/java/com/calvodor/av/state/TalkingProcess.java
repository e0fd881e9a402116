/*
 * Talking-state handler that reacts only to action 32, hanging up the native call identified by
 * CallInfo.iaxNo; every other action is ignored.
 */
package com.calvodor.av.state;

import com.calvodor.av.entity.CallEvent;
import com.calvodor.av.impl.CallStateMachine;

public class TalkingProcess extends CallStateProcess {
    public TalkingProcess(CallStateMachine callStateMachine) {
        this.callStateMachine = callStateMachine;
    }

    @Override
    public void processCallEvent(CallEvent event) {
        switch (event.action) {
            case 32: {
                callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);

                break;
            }
        }
    }
}
