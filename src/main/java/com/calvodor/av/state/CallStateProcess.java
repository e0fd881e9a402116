/*
 * Base for the per-state call handlers. Each subclass reacts to CallEvent actions in
 * processCallEvent, reads payloads stored under the shared key constants, and drives the
 * CallStateMachine it holds.
 */
package com.calvodor.av.state;

import com.calvodor.av.entity.CallEvent;
import com.calvodor.av.impl.CallStateMachine;

/**
 * 呼叫通话状态Process抽象类，会根据State的不同，派生对应的State
 */
public abstract class CallStateProcess {
	public static final String KEY_REGISTER_RESULT = "key_register_event";
	public static final String KEY_RMC_MSG = "key_rmc_msg";
	public static final String KEY_RMC_ASR = "key_rmc_asr";
	public static final String KEY_RJC_MSG = "key_rjc_msg";
	public static final String KEY_NCR_MSG = "key_ncr_msg";
	
	public CallStateMachine callStateMachine;

	public abstract void processCallEvent(CallEvent callEvent);
	
}
