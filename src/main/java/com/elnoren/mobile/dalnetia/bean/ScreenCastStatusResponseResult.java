package com.elnoren.mobile.dalnetia.bean;

/**
 * The cloud disk's answer to a request for screen cast status: result and message.
 */
public class ScreenCastStatusResponseResult extends CloudBaseResponse {
}
