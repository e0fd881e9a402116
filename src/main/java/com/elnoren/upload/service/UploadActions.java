package com.elnoren.upload.service;

/**
 * Broadcast actions of the upload service: UPLOAD_UPDATE while a file uploads (progress, state),
 * ACTION_UPLOAD_COMPLETED once an upload has finished.
 */
public final class UploadActions {

    public static final String UPLOAD_UPDATE = "com.elnoren.upload.action.UPLOAD_UPDATE";

    public static final String ACTION_UPLOAD_COMPLETED = "com.elnoren.upload.action.UPLOAD_COMPLETED";

    private UploadActions() {
    }
}
