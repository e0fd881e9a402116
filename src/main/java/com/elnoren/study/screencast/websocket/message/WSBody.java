/*
 * Common base for outgoing cast websocket messages: cmd names the feature, type names the action,
 * and each subclass builds its own JSON in json().
 */
package com.elnoren.study.screencast.websocket.message;

import app.lib.json.JsonMessage;

import java.io.Serializable;

public abstract class WSBody<T> implements Serializable {

    public static final String SPOT_LIGHT = "spotLight";
    public static final String LASER_PAINTER = "laserPPT";
    public static final String TEACH_PLAN_CHANGE_TAG = "teachPlan";

    public String cmd;
    public String type;
    public T content;

    public abstract JsonMessage json();
}
