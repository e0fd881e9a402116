package com.elnoren.mobile.dalnetia.bean;

/**
 * The cloud disk's answer to a request for folder member permissions: result and message.
 */
public class CloudUserAuthResponse extends CloudBaseResponse {
}
