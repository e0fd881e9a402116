/*
 * Declares a single no-argument callback, onDone, for implementers.
 */
package app.watermark;

/**
 * 水印编辑信息回调
 */
public interface WatermarkCallback {

    void onDone();
}
