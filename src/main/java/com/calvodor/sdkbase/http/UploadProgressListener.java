package com.calvodor.sdkbase.http;

/**
 * Listener that receives progress updates.
 */
public interface UploadProgressListener {
    /**
     * Progress callback.
     * @param readedLength number of bytes processed so far
     */
	public void progress(long readedLength);
}
