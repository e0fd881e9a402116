package com.elnoren.mobile.mobileoa.approval;

/**
 * The newest approval, parsed from the "approveNewest" text of the office server's reminder tip
 * and handed to ApprovalCallback.onApprovalLoaded. Its callers read none of its fields, so it
 * holds none.
 */
public class ApprovalInfo {
}
