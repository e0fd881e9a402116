/*
 * Builds one WebRTC PeerConnectionFactory, with a Java audio device module and video codec
 * factories on a static shared EGL context, and creates camera, microphone and screen-capture
 * sources and tracks from it. Each pipeline is built lazily: createVideoTrack goes through
 * createVideoSource and createCameraCapturer, createAudioTrack through createAudioSource, and
 * createDeskVideoTrack sets up the screen capturer, its source and its texture helper. The camera
 * name and video resolution must be set before the first camera track is requested. The close
 * methods each release one pipeline, and dispose releases all of them, then the factory, then the
 * singleton. The static portrait flag decides how getScreenSize scales screen-capture frames.
 */
package com.zalveto.rtcengine.tools;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.MainThread;

import com.zalveto.rtcengine.constants.ZalveToRTCEngineResolution;

import d.e0.engine.model.CaptureProcessor;
import app.rtc.util.Logger2;

import java.util.HashSet;
import java.util.Set;



import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;
import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioUtils;

/**
 * Tool class: Audio and video Capture encapsulation.
 */
public class ZalveToPeerConnectionUtils
{
    public static final String LOG_TAG = "ZalveToPeerConnectionUtils";

    /**
     * Only DEFAULT_WIDTH is read here, as the cap for the longer screen side when no screen
     * resolution is set.
     */
    public static final int DEFAULT_WIDTH = 1280;
    public static final int DEFAULT_HEIGHT = 720;
    /**
     * Frame rate passed to every startCapture call, for both camera and screen capture.
     */
    public static final int DEFAULT_FPS = 30;

    /**
     * Matched exactly against Build.MODEL in createJavaAudioDevice; a listed model has OpenSL ES
     * usage turned off.
     */
    public static final Set<String> openSlesBlacklist = new HashSet<String>(){
        {
            add("MIX 2S");
        }
    };

    /**
     * Created once when the class loads and shared by the encoder and decoder factories, both
     * texture helpers and any renderer that calls getEglBaseContext; dispose does not release it.
     */
    public static EglBase eglBase = EglBase.create();

    // Singleton model.
    public static ZalveToPeerConnectionUtils instance;

    // Video resolution
    public ZalveToRTCEngineResolution videoResolution;

    // Screen sharing resolution.
    public ZalveToRTCEngineResolution screenResolution;

    public Context context;
    public PeerConnectionFactory peerConnectionFactory;
    public AudioSource audioSource;
    public CameraVideoCapturer cameraCapturer;
    public VideoSource videoSource;
    /**
     * Must be non-empty before the first camera track is created, or createCameraCapturer throws.
     */
    public String cameraName;
    public ScreenCapturerAndroid screenCapturer = null;
    public VideoSource deskVideoSource = null;
    public VideoTrack deskVideoTrack = null;
    /**
     * Created together with the screen capturer and attached to the desk video source as its video
     * processor.
     */
    public CaptureProcessor videoProcessor = null;
    /**
     * Each helper owns the capture thread of one pipeline and is disposed by the matching close
     * method.
     */
    private SurfaceTextureHelper cameraTextureHelper = null;
    private SurfaceTextureHelper deskTextureHelper = null;
    /**
     * Static, so every instance shares it; updateScreenOrientation changes it and getScreenSize
     * reads it.
     */
    public static boolean isScreenPortrait = true;

    /**
     * The factory, and with it the audio device module, is built at construction, before any
     * source or track exists.
     */
    public ZalveToPeerConnectionUtils(Context context) {
        this.context = context;
        // Create the peer connection factory.
        createPeerConnectionFactory(context);
    }

    // Create Camera capture.
   private void createCameraCapturer(Context context) {
        // Prefers Camera2 when the device supports it and otherwise falls back to Camera1. Nothing
        // is created when cameraName is empty, and the method is only called while cameraCapturer
        // is null, so an empty name ends in the IllegalStateException below.
        Logger2.logDebug(LOG_TAG, "createCamCapture--enter");

        CameraEnumerator enumerator;
        if (Camera2Enumerator.isSupported(context)) {
            enumerator = new Camera2Enumerator(context);
        } else {
            enumerator = new Camera1Enumerator();
        }

        if (!TextUtils.isEmpty(cameraName)) {
            // The events handler only logs; a camera error or disconnect does not release anything
            // or change state here.
            cameraCapturer = enumerator.createCapturer(cameraName, new CameraVideoCapturer.CameraEventsHandler() {
                @Override
                public void onCameraError(String errorMsg) {
                    Logger2.logError(LOG_TAG, "createCamCapture--onCameraError--enter, errorMsg: " + errorMsg);
                }

                @Override
                public void onCameraDisconnected() {
                    Logger2.logWarn(LOG_TAG, "createCamCapture--onCameraDisconnected--enter");
                }

                @Override
                public void onCameraFreezed(String s) {
                    Logger2.logWarn(LOG_TAG, "createCamCapture--onCameraFreezed--enter, s: " + s);
                }

                @Override
                public void onCameraOpening(String s) {
                    Logger2.logDebug(LOG_TAG, "createCamCapture--onCameraOpening--enter, s: " + s);
                }

                @Override
                public void onFirstFrameAvailable() {
                    Logger2.logDebug(LOG_TAG, "createCamCapture--onFirstFrameAvailable--enter");
                }

                @Override
                public void onCameraClosed() {
                    Logger2.logWarn(LOG_TAG, "createCamCapture--onCameraClosed--enter");
                }
            });
        }

        if (cameraCapturer == null) {
            throw new IllegalStateException("Failed to create Camera Capture");
        }
    }

    // Create audio devices.
    private AudioDeviceModule createJavaAudioDevice(Context context) {
        // Turns on the WebRTC noise suppressor, gain control and echo canceler through static
        // WebRtcAudioUtils settings, which apply process-wide, then builds a JavaAudioDeviceModule
        // whose record and playback error callbacks only log.
        Logger2.logDebug(LOG_TAG, "createJavaAudioDevice--enter");

        // You can choose not to enable error logging according to the actual situation.
        JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback = new JavaAudioDeviceModule.AudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String errorMessage) {
                Logger2.logError(LOG_TAG, "createJavaAudioDevice--audioRecordErrorCallback--onWebRtcAudioRecordInitError--enter, errorMessage: " + errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
                Logger2.logError(LOG_TAG, String.format("createJavaAudioDevice--audioRecordErrorCallback--onWebRtcAudioRecordStartError--enter, errorCode: %s, errorMessage: %s", errorCode, errorMessage));
            }

            @Override
            public void onWebRtcAudioRecordError(String errorMessage) {
                Logger2.logError(LOG_TAG, "createJavaAudioDevice--audioRecordErrorCallback--onWebRtcAudioRecordError--enter, errorMessage: " + errorMessage);
            }
        };

        // You can choose not to enable error logging according to the actual situation.
        JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback = new JavaAudioDeviceModule.AudioTrackErrorCallback() {
            @Override
            public void onWebRtcAudioTrackInitError(String errorMessage) {
                Logger2.logError(LOG_TAG, "createJavaAudioDevice--audioTrackErrorCallback--onWebRtcAudioTrackInitError--enter, errorMessage: " + errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
                Logger2.logError(LOG_TAG, String.format("createJavaAudioDevice--audioTrackErrorCallback--onWebRtcAudioTrackStartError--enter, : errorCode=%s, errorMessage=%s", errorCode, errorMessage));
            }

            @Override
            public void onWebRtcAudioTrackError(String errorMessage) {
                Logger2.logError(LOG_TAG, "createJavaAudioDevice--audioTrackErrorCallback--onWebRtcAudioTrackError--enter, errorMessage: " + errorMessage);
            }
        };

        // Set to use the algorithm that comes with WebRTC.
        WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(true);
        WebRtcAudioUtils.setWebRtcBasedAutomaticGainControl(true);
        WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);
        // Devices in the blacklist do not use OpenSL ES.
        if (openSlesBlacklist.contains(Build.MODEL)) {
            // Model names not in the set leave the OpenSL ES setting as it was.
            WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(true);
        }

        // Set audio record and audio track error callbacks.
        return JavaAudioDeviceModule.builder(context)
                .setAudioRecordErrorCallback(audioRecordErrorCallback)
                .setAudioTrackErrorCallback(audioTrackErrorCallback)
                .createAudioDeviceModule();
    }

    /**
     * Create the peer connection factory.
     *
     * @param context
     */
    private void createPeerConnectionFactory(Context context) {
        // The audio device module and both codec factories are fixed when the factory is created,
        // so changing them needs a new factory.
        Logger2.logDebug(LOG_TAG, "createPeerConnectionFactory--enter");

        final PeerConnectionFactory.Builder builder = PeerConnectionFactory.builder();
        AudioDeviceModule audioDeviceModule;

        // No Options object is built; the builder is given null.
        PeerConnectionFactory.Options options = null;
        builder.setOptions(options);
        audioDeviceModule = createJavaAudioDevice(context);

        // Use both hardware codec and dedicated software codec on android.
        DefaultVideoEncoderFactory videoEncoderFactory = new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true, true);
        // Uses the same EGL context as the encoder factory, so both codecs work on that one shared
        // context.
        DefaultVideoDecoderFactory videoDecoderFactory = new DefaultVideoDecoderFactory(eglBase.getEglBaseContext());

        peerConnectionFactory = builder
                .setAudioDeviceModule(audioDeviceModule)
                .setVideoEncoderFactory(videoEncoderFactory)
                .setVideoDecoderFactory(videoDecoderFactory)
                .createPeerConnectionFactory();
    }

    /**
     * Renderers given this context share the EGL context used by the codec factories and the
     * capture texture helpers.
     */
    public static EglBase.Context getEglBaseContext() {
        return eglBase.getEglBaseContext();
    }

    /**
     * get ZalveToPeerConnectionUtils instance.
     * @param context
     * @return
     */
    public static ZalveToPeerConnectionUtils getInstance(Context context) {
        // The context argument is used only when no instance exists; later calls return the
        // existing instance and ignore it.
        if (instance == null) {
            instance = new ZalveToPeerConnectionUtils(context);
        }

        return instance;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    /**
     * Create a video source.
     * @param context
     */
    @MainThread
    private void createVideoSource(Context context) {
        // Requires videoResolution to be set first, because its width and height are read for
        // startCapture.
        Logger2.logDebug(LOG_TAG, "createVideoSource--enter");

        // If there is no camera capturer yet, create one.
        if (cameraCapturer == null) {
            createCameraCapturer(context);
        }

        // false marks the camera source as not a screencast.
        videoSource = peerConnectionFactory.createVideoSource(false);
        // Every call makes a new helper thread named "CaptureThread"; closeCameraCapture disposes it.
        cameraTextureHelper = SurfaceTextureHelper.create("CaptureThread", this.eglBase.getEglBaseContext());
        // initialize ties the capturer to the helper thread and routes frames into the source's
        // capturer observer; it must come before startCapture.
        cameraCapturer.initialize(cameraTextureHelper, context, videoSource.getCapturerObserver());

        // FPS is the number of times capture per second.
        cameraCapturer.startCapture(this.videoResolution.getWidth(), this.videoResolution.getHeight(), DEFAULT_FPS);
    }

    public void setVideoResolution(ZalveToRTCEngineResolution videoResolution) {
        this.videoResolution = videoResolution;
    }

    /**
     * Create an audio source.
     * @param context
     */
    private void createAudioSource(Context context) {
        // Recreates the factory if it is null; the source is then built with constraints that ask
        // for echo cancellation, gain control, noise suppression, typing-noise detection and a
        // high-pass filter, with audio mirroring off.
        Logger2.logDebug(LOG_TAG, "createAudioSource--enter");

        // Determine whether to create a peerConnectionFactory.
        if (peerConnectionFactory == null) {
            createPeerConnectionFactory(context);
        }

        // The algorithm used for audio input processing.
        MediaConstraints audioConstraints = new MediaConstraints();
        // Echo cancellation.
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation2", "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googDAEchoCancellation", "true"));
        // Automatic gain control.
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl2", "true"));
        // Noise suppression.
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression2", "true"));
        // Key pressing sounds filter.
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googTypingNoiseDetection", "true"));
        // Audio mirror
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAudioMirroring", "false"));
        // FilterBand (decide for yourself according to the actual situation).
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));

        // Create audio source.
        audioSource = peerConnectionFactory.createAudioSource(audioConstraints);
    }

    /**
     * Scales the display size so its longer side, picked by the static portrait flag and not by
     * the measured sizes, is no more than the screen-resolution width, or DEFAULT_WIDTH when none
     * is set. For example, in portrait with a 1080x2340 display and R720P (width 1280), height
     * 2340 exceeds 1280, giving 1280 and 1280*1080/2340 = 590 after integer division, so {590,
     * 1280}.
     */
    private int[] getScreenSize() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        // Starts as the full display size, which is returned unchanged when the capped side
        // already fits.
        int[] data = new int[] {width, height};

        // Limit the longer side to the screen sharing resolution width, keeping the aspect ratio.
        final int radio = this.screenResolution != null ? this.screenResolution.getWidth() : DEFAULT_WIDTH;
        if (isScreenPortrait) {
            if (height > radio) {
                data[1] = radio;
                data[0] = radio * width / height;
            }
        } else {
            if (width > radio) {
                data[0] = radio;
                data[1] = radio * height / width;
            }
        }
        Logger2.logDebug(LOG_TAG, String.format("getScreenSize--isScreenPortrait=%s, width=%d, height=%d, realWidth=%s, realHeight=%s", isScreenPortrait, width, height, data[0], data[1]));
        return data;
    }

    /**
     * Create a video track.
     */
    public VideoTrack createVideoTrack(Context context, String videoTrackId) {
        // The camera source is built only once; each later call returns a new track on that same
        // source while capture keeps running.
        Logger2.logDebug(LOG_TAG, "createVideoTrack--enter");

        if (videoSource == null) {
            createVideoSource(context);
        }

        return peerConnectionFactory.createVideoTrack(videoTrackId, videoSource);
    }

    /**
     * Releases screen, audio and camera capture first and the factory last, then clears the static
     * instance, so the next getInstance builds a new factory.
     */
    public void dispose() {
        Logger2.logWarn(LOG_TAG, "dispose--enter");

        // Each close method null-checks its own fields, so dispose also works when only some
        // pipelines were started.
        closeDeskCapture();
        closeAudioCapture();
        closeCameraCapture();

        if (peerConnectionFactory != null) {
            peerConnectionFactory.dispose();
            peerConnectionFactory = null;
        }

        this.instance = null;
    }

    /**
     * Also called from the media projection's onStop callback. The track and video processor
     * references are left in place, but because the capturer and helper are cleared, the next
     * createDeskVideoTrack starts over.
     */
    public void closeDeskCapture() {
        Logger2.logWarn(LOG_TAG, "closeDeskCapture--enter");
        // Stop sharing screen.
        if (this.screenCapturer != null) {
            // Capture is stopped before the capturer is disposed; the helper and source are
            // released after it.
            this.screenCapturer.stopCapture();
            this.screenCapturer.dispose();
            this.screenCapturer = null;
        }
        if (this.deskTextureHelper != null) {
            this.deskTextureHelper.dispose();
            this.deskTextureHelper = null;
        }
        if (this.deskVideoSource != null) {
            this.deskVideoSource.dispose();
            this.deskVideoSource = null;
        }
    }

    public void closeCameraCapture() {
        // Releases the capturer first, then its helper thread, then the source, so the next
        // createVideoTrack builds the whole camera pipeline again.
        Logger2.logWarn(LOG_TAG, "closeCamareCapture--enter");
        if (cameraCapturer != null) {
            cameraCapturer.dispose();
            cameraCapturer = null;
        }
        if (cameraTextureHelper != null) {
            cameraTextureHelper.dispose();
            cameraTextureHelper = null;
        }
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
    }

    /**
     * Does nothing, and never calls the handler, when no camera capturer exists.
     */
    public void switchCamera(CameraVideoCapturer.CameraSwitchHandler cameraSwitchHandler) {
        Logger2.logDebug(LOG_TAG, "switchCam--enter");
        if (cameraCapturer != null) {
            cameraCapturer.switchCamera(cameraSwitchHandler);
        }
    }

    public AudioTrack createAudioTrack(Context context, String audioTrackId) {
        // The audio source is created once and reused; each call returns a new track on it.
        Logger2.logDebug(LOG_TAG, "createAudioTrack--enter");

        // If there is no audio device, create one.
        if (audioSource == null) {
            createAudioSource(context);
        }
        return peerConnectionFactory.createAudioTrack(audioTrackId, audioSource);
    }

    public void closeAudioCapture() {
        // Only the source is released; tracks already created from it are not touched here.
        Logger2.logWarn(LOG_TAG, "closeAudioCapture--enter");
        if (this.audioSource != null) {
            this.audioSource.dispose();
            this.audioSource = null;
        }
    }

    /**
     * 创建视频track
     *
     * @param intent  Screencast Permission
     * @param screenResolution Screencast resolution.
     */
    public VideoTrack createDeskVideoTrack(final Intent intent, ZalveToRTCEngineResolution screenResolution) {
        // The capturer, source and texture helper are each built only when missing, so repeated
        // calls reuse a running capture and only produce a new track.
        Logger2.logDebug(LOG_TAG, "createDeskVideoTrack--enter");

        if (screenCapturer == null) {
            // The intent is the screen-capture permission result passed to the capturer for its
            // media projection.
            screenCapturer = new ScreenCapturerAndroid(intent, new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    super.onStop();
                    Logger2.logWarn(LOG_TAG,"createDeskVideoTrack--onStop--enter");
                    // Tears the screen pipeline down when the projection stops, so a later call
                    // must supply a new permission intent.
                    closeDeskCapture();
                }
            });

            // The processor gets the screen capturer as its sink and is attached to the desk
            // source just below.
            videoProcessor = new CaptureProcessor();
            videoProcessor.setSink(this.screenCapturer);
        }

        if (deskVideoSource == null) {
            Logger2.logDebug(LOG_TAG, "createDeskVideoTrack--shareVideoSource is null, so execute mPeerConnectionFactory.createVideoSource()");
            // Passes the capturer's own screencast flag instead of the fixed false used for the
            // camera source.
            deskVideoSource = peerConnectionFactory.createVideoSource(screenCapturer.isScreencast());
            deskVideoSource.setVideoProcessor(videoProcessor);
        }

        // initialize and startCapture run only once per capturer; a reused capturer keeps capturing.
        final boolean startNeeded = deskTextureHelper == null;
        if (startNeeded) {
            deskTextureHelper = SurfaceTextureHelper.create("CaptureThread", this.eglBase.getEglBaseContext());
            screenCapturer.initialize(deskTextureHelper, context, deskVideoSource.getCapturerObserver());
        }
        // Must be stored before getScreenSize, which reads screenResolution to cap the frame size.
        this.screenResolution = screenResolution;
        // FPS is the number of times capture per second.
        final int[] widthAndHeight = getScreenSize();
        if (startNeeded) {
            // For a reused capturer the size computed above is not applied; only
            // updateScreenOrientation restarts capture at a new size.
            screenCapturer.startCapture(widthAndHeight[0], widthAndHeight[1], DEFAULT_FPS);
        }

        // Every track uses the fixed id "desk" and is stored in deskVideoTrack, replacing the
        // earlier reference.
        deskVideoTrack = peerConnectionFactory.createVideoTrack("desk", deskVideoSource);
        return deskVideoTrack;
    }

    /**
     * Used to update the screen capture when the screen orientation changes.
     * @param isPortrait Whether it is vertical screen or not.
     */
    public void updateScreenOrientation(boolean isPortrait, boolean networkLost) {
        // Returns early when the orientation is unchanged, so repeated calls with the same value
        // neither resize nor restart capture.
        if (isScreenPortrait == isPortrait) {
            return;
        }
        // Updated even when the network is lost, so the next restart uses the new orientation.
        // Nothing is restarted when screenCapturer is null.
        ZalveToPeerConnectionUtils.isScreenPortrait = isPortrait;
        // Computed after the flag changes, so the capped side follows the new orientation.
        final int[] widthAndHeight = getScreenSize();

        if (!networkLost && screenCapturer != null) {
            // Capture is stopped and started again at the new width and height with the same frame
            // rate.
            screenCapturer.stopCapture();
            screenCapturer.startCapture(widthAndHeight[0], widthAndHeight[1], DEFAULT_FPS);
        }
    }
}
