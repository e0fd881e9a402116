/*
 * Gives each AV HTTP request kind a distinct int, drawn in declaration order from the inherited
 * counter base.
 */
package com.calvodor.av.impl;

import com.calvodor.sdkbase.Type;

public class AVHttpRequestType extends Type {
	public final static int AV_NEW_CALL = base.getAndIncrement();
	public final static int AV_GET_RS = base.getAndIncrement();
	public final static int AV_PUSH_AV_CMD = base.getAndIncrement();
}
