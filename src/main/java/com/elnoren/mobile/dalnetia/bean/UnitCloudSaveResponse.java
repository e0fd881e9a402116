package com.elnoren.mobile.dalnetia.bean;

/**
 * The cloud disk's answer to a request for saving unit cloud resources: result and message.
 */
public class UnitCloudSaveResponse extends CloudBaseResponse {
}
