package com.calvodor.sdkbase;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the request type constants (BaseHttpRequestType, ChatHttpType, AVHttpRequestType,
 * MeetingHttpRequestType). Every subclass takes its values from the one shared counter, so the
 * type ids of all modules never collide.
 */
public class Type {

    protected static final AtomicInteger base = new AtomicInteger(1);
}
