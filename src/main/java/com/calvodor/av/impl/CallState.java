/*
 * Lists the states the call state machine moves between, from IDLE to TALKING.
 */
package com.calvodor.av.impl;

public enum CallState
{
    IDLE,
    CALLING_PREPARE,
    CALLED_PREPARE,
    CALLED_CONNECTING,
    TALKING;
    
    private CallState()
    {
        
    }
}
