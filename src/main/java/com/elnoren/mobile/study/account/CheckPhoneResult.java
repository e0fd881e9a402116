package com.elnoren.mobile.study.account;

/**
 * Data part of the apis/service/userRights answer (LoginConfigApi.getUserRights). No screen reads
 * its fields yet, so it holds none; Gson skips the members it does not know.
 */
public class CheckPhoneResult {
}
