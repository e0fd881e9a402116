package com.elnoren.mobile.webapp;

/**
 * The band's current operation: cmd and the data it came with, and lastCmd, the operation before
 * it. Connection events are reported against cmd.
 */
public class Cmd {
    public int cmd;
    public int lastCmd;
    public ExecutorData data;
}
