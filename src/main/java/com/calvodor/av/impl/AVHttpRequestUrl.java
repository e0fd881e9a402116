/*
 * Holds the request paths for the AV HTTP calls, each built by appending an endpoint name to the
 * BASE prefix.
 */
package com.calvodor.av.impl;

import com.calvodor.sdkbase.Type;

public class AVHttpRequestUrl extends Type {
	public final static String BASE = "/3.0/";
	public final static String NEW_CALL = BASE + "newCall.do";
	public final static String GET_RS = BASE + "getRs.do";
	public final static String PUSH_MESSAGE = BASE + "pushMessage.do";
}
