/*
 * Idle-state handler: it reads each event's action but acts on none, so every event is ignored
 * while idle.
 */
package com.calvodor.av.state;

import com.calvodor.av.entity.CallEvent;
import com.calvodor.av.impl.CallStateMachine;

public class IdleProcess extends CallStateProcess {
    public IdleProcess(CallStateMachine callStateMachine) {
        this.callStateMachine = callStateMachine;
    }

    @Override
    public void processCallEvent(CallEvent event) {
        int action = event.action;
    }
}
