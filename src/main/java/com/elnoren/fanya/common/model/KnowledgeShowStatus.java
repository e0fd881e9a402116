package com.elnoren.fanya.common.model;

/**
 * How a chapter shows to a student: open, locked, read (all tasks done), with tasks left, or not
 * to be opened at all.
 */
public enum KnowledgeShowStatus {
    OPEN,
    LOCK,
    ALREADY_READ,
    JOB_NOT_OVER,
    CAN_NOT_LOOK
}
