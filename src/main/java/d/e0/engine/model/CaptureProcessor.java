/*
 * Sits between a capturer and its sink, passing each frame on and keeping an I420 copy of the
 * latest one. A timer thread starts with the capturer and checks the time since the last frame
 * once every frameTimeoutMs. When that time reaches the timeout, it starts a frame thread that
 * re-sends the stored copy every frameIntervalMs. When frames flow again, it stops that thread.
 * Stopping the capturer interrupts both threads.
 */
package d.e0.engine.model;

import androidx.annotation.Nullable;

import app.rtc.util.Logger2;

import org.webrtc.VideoFrame;
import org.webrtc.VideoProcessor;
import org.webrtc.VideoSink;

public class CaptureProcessor implements VideoProcessor {
    public String tag = "ZalveToRTCVideoProcessor";
    /**
     * setSink must set this before the first captured frame, because onFrameCaptured passes frames
     * to it directly.
     */
    public VideoSink sink = null;
    public Thread timerThread;
    public Thread frameThread;
    /**
     * This class owns the latest frame as an I420 buffer, and storeFrame replaces it and releases
     * the old one under the object lock.
     */
    public VideoFrame.Buffer buffer = null;
    public int rotation = 0;
    /**
     * Zero means no frame has arrived yet, so the timer skips its check until the first frame.
     */
    public long lastCaptureTime = 0;
    /**
     * For example, with the last frame at t=1000, a check at t=1700 gives 700 >= 600 and starts
     * resending. A check at t=1300 gives 300 < 600 and stops any resend thread.
     */
    public long frameTimeoutMs = 600;
    /**
     * A 100 ms gap means about ten repeated frames per second while the camera is silent.
     */
    public int frameIntervalMs = 100;

    @Override
    public void onCapturerStarted(boolean b) {
        Logger2.logDebug(tag, "onCapturerStarted");

        timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        if (0 == lastCaptureTime || buffer == null) {
                            continue;
                        }

                        Long timeSince = System.currentTimeMillis() - lastCaptureTime;
                        // 超时
                        if (timeSince >= frameTimeoutMs) {
                            if(frameThread == null) {
                                startFrameThread();
                            }
                        } else {
                            if (frameThread != null) {
                                stopFrameThread();
                            }
                        }
                        // The check runs once per timeout period, so resending can start up to
                        // almost twice the timeout after the last frame.
                        Thread.sleep(frameTimeoutMs);
                    } catch (InterruptedException e) {
                        Logger2.logDebug(tag, "timer exit");
                        e.printStackTrace();
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        timerThread.start();
    }

    @Override
    public void onCapturerStopped() {
        Logger2.logDebug(tag, "onCapturerStopped");
        if (timerThread != null) {
            // The interrupt ends the timer loop, either through its InterruptedException branch
            // while sleeping or through the loop condition.
            timerThread.interrupt();
            timerThread = null;
        }
        stopFrameThread();
    }

    @Override
    public void onFrameCaptured(VideoFrame videoFrame) {
        lastCaptureTime = System.currentTimeMillis();
        if (frameThread != null) {
            // The interrupt ends the frame thread's loop, but the field stays set until the
            // timer's next check calls stopFrameThread.
            frameThread.interrupt();
        }

        storeFrame(videoFrame);
        sink.onFrame(videoFrame);
    }

    @Override
    public void setSink(@Nullable VideoSink videoSink) {
        sink = videoSink;
    }

    private void startFrameThread() {
        Logger2.logDebug(tag, "startOnFrame");
        frameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        // Holds the lock so storeFrame cannot release this copy while it is sent.
                        synchronized (CaptureProcessor.this) {
                            if (buffer != null && sink != null) {
                                // Each resend wraps the same stored buffer with a fresh nanoTime
                                // timestamp, so the sink receives it as a new frame.
                                VideoFrame videoFrame = new VideoFrame(buffer, rotation, System.nanoTime());
                                sink.onFrame(videoFrame);
                            }
                        }
                        Thread.sleep(frameIntervalMs);
                    } catch (InterruptedException e) {
                        Logger2.logDebug(tag, "frameThread exit");
                        e.printStackTrace();
                        break;
                    } catch (Exception e) {
                        // Any other error also interrupts the thread held in the field, so that
                        // loop ends at its next condition check.
                        if (frameThread != null) {
                            frameThread.interrupt();
                        }
                        e.printStackTrace();
                    }
                }
            }
        });
        frameThread.start();
    }

    private void stopFrameThread() {
        Logger2.logDebug(tag, "stopOnFrame");
        if (frameThread != null) {
            frameThread.interrupt();
            frameThread = null;
        }
    }

    private synchronized void storeFrame(VideoFrame videoFrame) {
        VideoFrame.Buffer tmpBuff = videoFrame.getBuffer();
        VideoFrame.Buffer oldBuff = buffer;
        // toI420 keeps a copy that outlives the captured frame, which the frame thread can resend
        // later.
        buffer = tmpBuff.toI420();
        rotation = videoFrame.getRotation();
        // The old copy is released only after the new one is stored, so buffer never points at a
        // released copy.
        if (oldBuff != null) {
            oldBuff.release();
        }
    }
}
