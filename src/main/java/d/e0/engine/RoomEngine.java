/*
 * Runs one client's session in a mediasoup room on Android as a process-wide singleton whose
 * public fields hold all session state. initialize() creates a main-thread and a work-thread
 * Handler and installs a RoomHandler whose callbacks pass server requests, responses, errors,
 * notifications and connection events through static bridges into synchronized handlers.
 * joinRoom() opens the websocket; on connect the engine requests router capabilities, loads a
 * Device, creates the transports the JoinParams ask for, then sends join. Publish methods produce
 * camera, microphone and screen tracks, and newConsumer requests attach remote video to registered
 * containers. Calls follow the order initialize, joinRoom, publish or subscribe, exitRoom,
 * uninitialize.
 */
package d.e0.engine;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.zalveto.rtcengine.constants.ZalveToRTCEngineAudio;
import com.zalveto.rtcengine.constants.ZalveToRTCEngineCamera;
import com.zalveto.rtcengine.constants.ZalveToRTCEngineResolution;
import com.zalveto.rtcengine.constants.ZalveToRTCEngineScalingType;
import com.zalveto.rtcengine.protoo.ZalveToProtocal;
import com.zalveto.rtcengine.tools.ZalveToPeerConnectionUtils;

import app.rtc.engine.error.ErrorMessages;
import d.e0.engine.model.JoinParams;
import d.e0.engine.model.Member;
import d.e0.engine.model.MemberState;
import d.e0.engine.model.PeerInfo;
import app.rtc.protocol.RoomHandler;
import app.rtc.protocol.model.RoomErrorResponse;
import app.rtc.protocol.model.RoomNotification;
import app.rtc.protocol.model.RoomRequest;
import app.rtc.protocol.model.RoomResponse;
import app.rtc.protocol.status.ResultCode;
import app.rtc.util.CameraUtils;
import app.rtc.util.Logger2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mediasoup.droid.Consumer;
import org.mediasoup.droid.Device;
import org.mediasoup.droid.Logger;
import org.mediasoup.droid.MediasoupClient;
import org.mediasoup.droid.MediasoupException;
import org.mediasoup.droid.Producer;
import org.mediasoup.droid.RecvTransport;
import org.mediasoup.droid.SendTransport;
import org.mediasoup.droid.Transport;
import org.webrtc.AudioTrack;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

/*
 * @Description: SDK的类
 */
public final class RoomEngine {
    /**
     * Tag passed to every Logger2 call in this class, so all engine logs can be filtered by one
     * value.
     */
    public final String logTag = "ZalveToRTCEngine";
    /**
     * Keyed by the consumer id taken from a newConsumer request; an entry is removed on a
     * consumerClosed notification or when its transport closes, and the whole map is cleared when
     * the room is left.
     */
    public HashMap<String, Consumer> consumers;//消费者的映射表
    /**
     * Created only when a createWebRtcTransport response carries a true produce flag; null before
     * that, and closed and nulled again by disposeTransports. Every publish method needs it.
     */
    public SendTransport sendTransport;//发送方信令
    /**
     * Created from the createWebRtcTransport response whose produce flag is false; newConsumer
     * requests consume on it, so it must exist before remote media can be received.
     */
    public RecvTransport receiveTransport;//接受方信令
    /**
     * Non-null means the camera is being published; enablePublishVideo refuses to start a second
     * camera producer while it is set, and changeCamera needs it to swap tracks.
     */
    public Producer camProducer;//视频流的生产者
    /**
     * Non-null means the microphone is being published; enablePublishAudio returns false rather
     * than producing a second audio producer.
     */
    public Producer micProducer;
    /**
     * Reused across publish calls: enablePublishVideo only builds a new track when this is null,
     * so camera name and resolution changes take effect on the next new track.
     */
    public VideoTrack localVideoTrack;//视频轨
    public AudioTrack localAudioTrack;//音频轨
    /**
     * Built from the screen-capture Intent in enablePublishDesktop and reused while non-null.
     */
    public VideoTrack deskVideoTrack;//共享桌面的视频轨
    /**
     * Set by setLocalVideoDisplay; enablePublishVideo returns false when it is still null, and
     * leaving the room with a normal exit releases its renderer.
     */
    public ViewGroup localVideoContainer;//本地视频的渲染SurfaceView的容器
    /**
     * Created on the first camera publish and kept as the container's single child; nulled on
     * unpublish and on a full leave so the next publish builds a fresh renderer.
     */
    public SurfaceViewRenderer localRenderer;//本地视频的SurfaceView
    /**
     * Filled lazily by getInstance; the constructor is public too, so a second object can exist if
     * it is called directly.
     */
    public static RoomEngine instance = null;
    public Context appContext;
    public ZalveToRTCEngineListener callback;//rtc事件回调
    /**
     * Posts every listener callback and every view change to the Android main thread; it is
     * created in initialize, so methods that post to it need initialize to have run.
     */
    public Handler mainHandler;//主线程循环器
    /**
     * Bound to the HandlerThread named "work" created in initialize; websocket setup and room
     * teardown run here, off the caller's thread.
     */
    public Handler workHandler;//子线程循环器
    /**
     * Set by joinRoom and read by the publish and subscribe paths; the publish methods call
     * isPublishing() on it directly, so they need joinRoom to have run first.
     */
    public JoinParams roomParams;//加入房间的参数
    /**
     * Maps each camera facing to the device names found for it; each lookup uses the first name in
     * the list. Filled by initialize and cleared by uninitialize.
     */
    public HashMap<ZalveToRTCEngineCamera, ArrayList<String>> cameraDevices;//设备支持的前后置摄像头
    /**
     * Null until setCameraDevice, enablePublishVideo or a camera switch sets it; changeCamera
     * returns false while it is null.
     */
    public String cameraDeviceName;
    /**
     * Read only when enablePublishVideo creates a new camera track, so changing it affects the
     * next track, not one already being sent.
     */
    public ZalveToRTCEngineResolution resolution = ZalveToRTCEngineResolution.R240P;//编码的分辨率
    /**
     * Obtained from a shared getInstance in initialize; sends every signalling request and
     * delivers server messages to the listener installed there.
     */
    public ZalveToProtocal protocal;//WSS通信协议
    /**
     * Set true just before the send transport is built; together with receiveTransportCreated it
     * decides when the join request can be sent.
     */
    public boolean sendTransportCreated = false;//用于标记发送方信令是否创建成功
    /**
     * Receive-side counterpart of sendTransportCreated; reset to false by disposeTransports.
     */
    public boolean receiveTransportCreated = false;//用于标记接收方信令是否创建成功
    /**
     * Non-null while the screen is being published; enablePublishDesktop refuses to start a second
     * one.
     */
    public Producer deskProducer;
    /**
     * Provides capture and track creation for camera, microphone and screen; obtained in
     * initialize and disposed in uninitialize.
     */
    public ZalveToPeerConnectionUtils peerConnectionUtils;//推拉流工具
    /**
     * Guards most public methods: they return false until initialize sets it, and uninitialize
     * clears it first so later calls are refused.
     */
    public boolean initialized = false;//是否进行了初始化
    /**
     * Created and loaded from the router capabilities response; canProduce checks and transport
     * creation go through it, and disposeTransports disposes it.
     */
    public Device mediasoupDevice;//数据通道的操作对象
    /**
     * Set true by joinRoom as soon as the connect is requested, not when the server accepts the
     * join, so handshake responses are not dropped; cleared at the start of leaveRoom2.
     */
    public boolean joinedRoom = false;//是否加入了房间
    /**
     * Applied once per new audio consumer in onRoomRequest; changing it does not affect consumers
     * that already exist.
     */
    public boolean autoMuteAudio = false;//是否自动禁止音频
    /**
     * Applied once per new camera consumer in onRoomRequest; screen-share consumers are never
     * muted by it.
     */
    public boolean autoMuteVideo = false;
    /**
     * Keyed by remote peer id; filled from the join response's peer list and newPeer
     * notifications, removed on peerClosed, cleared on leave. PeerInfo keeps that peer's consumer
     * ids.
     */
    public HashMap<String, PeerInfo> peers = new HashMap<>();//其它端的映射表
    /**
     * Keyed by "audio", "video" or "share" with the server's producer id from a produce response;
     * the unpublish paths send these ids in closeProducer requests.
     */
    public HashMap<String, String> producerIds;



    /**
     * Stays null until setLocalVideoDisplay runs; it is applied once, when enablePublishVideo
     * creates the local renderer.
     */
    public RendererCommon.ScalingType scalingType = null;//本地视频显示模式
    /**
     * Same "peerId-type" keys as displayViews, for example "p3-share"; read when a newConsumer
     * request builds the remote renderer, falling back to fit when absent.
     */
    public HashMap<String, ZalveToRTCEngineScalingType> scalingTypes = new HashMap<>();//远端视频显示模式
    /**
     * Consulted when a video or share consumer is created, so a container must be registered
     * before the consumer arrives for its video to appear.
     */
    public HashMap<String, ViewGroup> displayViews = new HashMap<>();//保存了远端成员视频的显示容器：key（peerId-type）--value(ViewGroup)


    /**
     * @Description: 创建SDK对象
     * @param context: android上下文
     * @return: //SDK对象（单例）
     */
    public static RoomEngine getInstance(Context context) {
        // Later calls return the existing object and ignore the context they pass.
        if (instance == null) {
            instance = new RoomEngine(context);
        }
        return instance;
    }

    /**
     * Keeps the application context rather than the passed one, so the long-lived engine holds no
     * reference to an Activity; also creates the consumer and producer id maps.
     */
    public RoomEngine(Context context) {
        consumers = new HashMap<>();
        producerIds = new HashMap<>();
        appContext = context.getApplicationContext();
        // The mediasoup native layer is set up here, before initialize can create any Device or
        // transport.
        MediasoupClient.initialize(appContext);
    }
    /**
     * @Description: 释放推流视频的资源
     * @param viewGroup: //视频的容器
     * @return: //
     */
    private void releaseDisplayView(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        SurfaceViewRenderer surfaceViewRenderer = null;
        // The first child is cast directly, so a container whose first child is not a
        // SurfaceViewRenderer makes this throw ClassCastException.
        if (viewGroup.getChildAt(0) != null) {
            surfaceViewRenderer = (SurfaceViewRenderer) viewGroup.getChildAt(0);
        }
        if (surfaceViewRenderer != null) {
            // The renderer is released before removal so its EGL resources are freed, not only its
            // view detached.
            surfaceViewRenderer.release();
        }
        viewGroup.removeAllViews();
    }

    /**
     * @Description: 设置媒体log输出
     * @param enable: //true输出log，false不输出
     * @return: //
     */
    public static void setDebugLogging(boolean enable){
        if (enable) {
            // Debug level lets debug, warning and error messages reach the handler below.
            Logger.setLogLevel(Logger.LogLevel.LOG_DEBUG);
            Logger.setHandler(new Logger.LogHandlerInterface() {
                @Override
                public void OnLog(Logger.LogLevel level, String tag, String message) {
                    // Error, warning and debug keep their level; trace goes out as info. Any other
                    // level value has no case and is dropped.
                    switch (level) {
                        case LOG_ERROR:
                            // Chunk loop: a 5000-character message is logged as three pieces,
                            // characters 0 to 2047, 2048 to 4095 and 4096 to 4999; Math.min keeps
                            // the last end index inside the string, and an empty message logs
                            // nothing.
                            for (int index = 0; index < message.length(); index += 2048) {
                                Logger2.logError(tag, message.substring(index, Math.min(message.length(), index + 2048)));
                            }
                            break;
                        case LOG_WARN:
                            for (int index = 0; index < message.length(); index += 2048) {
                                Logger2.logWarn(tag, message.substring(index, Math.min(message.length(), index + 2048)));
                            }
                            break;
                        case LOG_DEBUG:
                            for (int index = 0; index < message.length(); index += 2048) {
                                Logger2.logDebug(tag, message.substring(index, Math.min(message.length(), index + 2048)));
                            }
                            break;
                        case LOG_TRACE:
                            for (int index = 0; index < message.length(); index += 2048) {
                                Logger2.logInfo(tag, message.substring(index, Math.min(message.length(), index + 2048)));
                            }
                            break;
                    }
                }
            });
        } else {
            // Disabling removes the handler only; the log level set earlier stays as it was.
            Logger.setHandler(null);
        }
    }
    /**
     * @Description: 释放信令资源
     * @param :
     * @return: //
     */
    private synchronized void disposeTransports() {
        Logger2.logDebug(logTag, "disposeTransportDevice--enter");
        // Flags drop to false before the close, so a response check made during teardown already
        // sees the transport as missing.
        sendTransportCreated = false;

        if (sendTransport != null) {
            // A transport already closed by the library is not closed a second time, but the
            // reference is still dropped.
            if (!sendTransport.isClosed()) {
                Logger2.logDebug(logTag, "disposeTransportDevice--execute sendTransport.close()");
                sendTransport.close();
            }
            Logger2.logDebug(logTag, "disposeTransportDevice--set sendTransport's value is null, and set sendTransportCreateFlag's value is false.");
            sendTransport = null;
        }
        receiveTransportCreated = false;
        if (receiveTransport != null) {
            if (!receiveTransport.isClosed()) {
                Logger2.logDebug(logTag, "disposeTransportDevice--execute receiveTransport.close()");
                receiveTransport.close();
            }
            Logger2.logDebug(logTag, "disposeTransportDevice--set receiveTransport's value is null, and set receiveTransportCreateFlag's value is false.");
            receiveTransport = null;
        }

        if (mediasoupDevice != null) {
            Logger2.logDebug(logTag, "disposeTransportDevice--execute mediasoupDevice.dispose()");
            mediasoupDevice.dispose();
            Logger2.logDebug(logTag, "disposeTransportDevice--set mediasoupDevice's value is null.");
            mediasoupDevice = null;
        }
    }
    /**
     * @Description: 与信令服务器连接成功
     * @param :
     * @return: //
     */
    private synchronized void onRoomConnected() {
        Logger2.logDebug(logTag, "onRoomConnected--enter, execute protocal.sendGetRouterRtpCapabilities()");
        protocal.sendGetRouterRtpCapabilities();
    }

    /**
     * @Description: 与信令服务器断开连接
     * @return: //
     */
    private synchronized void onRoomDisconnected() {
        Logger2.logDebug(logTag, "onRoomDisconnected--enter");
        // After exitRoom has already cleared joinedRoom, the disconnect it causes lands here and
        // is ignored, so no error is reported for a requested leave.
        if (!joinedRoom) {
            Logger2.logWarn(logTag, "onRoomDisconnected--hasn't join room, so return.");
            return;
        }
        Logger2.logDebug(logTag, "onRoomDisconnected--execute leaveRoom(true).");
        // True keeps displayViews, scalingTypes and the local container, so the app's views stay
        // registered for a later rejoin.
        leaveRoom2(true);
        if (callback != null) {
            mainHandler.post(() -> {
                callback.onError(502, ErrorMessages.getMessage(502));
            });
        }
    }
    /**
     * @Description: 设置前置或后置
     * @param cameraName:
     * @return:
     */
    public boolean setCameraDevice(ZalveToRTCEngineCamera cameraName) {
        if (!initialized) {
            return false;
        }
        Logger2.logDebug(logTag, "setCameraDevices--enter, cameraDeviceName: " + cameraName);
        // A facing missing from the map gives null here, which is how an unsupported camera is
        // detected.
        boolean isSupport = cameraDevices.get(cameraName) != null ? true : false;
        if (!isSupport) {
            Logger2.logWarn(logTag, "setCameraDevices--cameraDeviceName is not exists");
            return false;
        }
        this.cameraDeviceName = cameraDevices.get(cameraName).get(0);
        return true;
    }
    /**
     * @Description: 离开房间
     * @param isDisconnectLeave: //是否因断开连接而离开，为true时保留显示容器
     * @return: //返回true表示调用成功，返回false表示调用失败
     */
    public synchronized boolean leaveRoom2(boolean isDisconnectLeave) {
        Logger2.logWarn(logTag, "leaveRoom--enter, isDisconnectLeave: " + isDisconnectLeave);
        //至今还没加入房间，则直接返回
        if (!joinedRoom) {
            Logger2.logWarn(logTag, "leaveRoom--no joined room, so return false.");
            return false;
        }
        // Cleared before the posts, so handlers called from here on drop server messages and
        // joinRoom may be called again at once.
        joinedRoom = false;

        // Transports and Device go first, then the websocket, then the camera, screen and
        // microphone captures, and only afterwards are the track and producer references dropped.
        workHandler.post(() -> {
            disposeTransports();
            if (protocal != null) {
                Logger2.logWarn(logTag, "leaveRoom--execute protocal.disconnectWebsocket()");
                protocal.disconnectWebsocket();
            }

            Logger2.logWarn(logTag, "leaveRoom--execute peerConnectionUtils's function, contains closeCamareCapture()、closeDeskCapture()、closeAudioCapture().");
            peerConnectionUtils.closeCameraCapture();
            peerConnectionUtils.closeDeskCapture();
            peerConnectionUtils.closeAudioCapture();

            if (localAudioTrack != null) {
                Logger2.logWarn(logTag, "leaveRoom--set localAudioTrack's value is null.");
                localAudioTrack = null;
            }
            if (localVideoTrack != null) {
                Logger2.logWarn(logTag, "leaveRoom--set localVideoTrack's value is null.");
                localVideoTrack = null;
            }
            if (deskVideoTrack != null) {
                Logger2.logWarn(logTag, "leaveRoom--set deskVideoTrack's value is null.");
                deskVideoTrack = null;
            }
            if (camProducer != null) {
                camProducer.isClosed();
                Logger2.logWarn(logTag, "leaveRoom--set camProducer's value is null.");
                camProducer = null;
            }
            if (micProducer != null) {
                micProducer.isClosed();
                Logger2.logWarn(logTag, "leaveRoom--set micProducer's value is null.");
                micProducer = null;
            }
            if (deskProducer != null) {
                deskProducer.isClosed();
                Logger2.logWarn(logTag, "leaveRoom--set deskProducer's value is null.");
                deskProducer = null;
            }
            // Clearing the maps forgets every producer id, consumer and remote peer, so a rejoin
            // rebuilds them from the new join response.
            producerIds.clear();
            consumers.clear();
            peers.clear();
            // Takes the engine lock again: if joinRoom ran between the post and now, joinedRoom is
            // true and the new roomParams and camera name must survive.
            synchronized (RoomEngine.this) {
                if (!joinedRoom) {
                    roomParams = null;
                    cameraDeviceName = null;
                }
            }
        });
        // Views may only be touched on the main thread, so their release is posted there.
        mainHandler.post(() -> {
            if (!isDisconnectLeave) {
                //本地视频
                releaseDisplayView(localVideoContainer);

                // Every registered remote container loses its renderer, then the registrations and
                // scaling modes are dropped; with isDisconnectLeave true all of them stay.
                for (ViewGroup view : displayViews.values()) {
                    releaseDisplayView(view);
                }

                // Nulling the renderer makes the next enablePublishVideo build a new one instead
                // of reusing the released one.
                localRenderer = null;
                displayViews.clear();
                scalingTypes.clear();
            }
        });
        return true;
    }

    /**
     * @Description: 获取设备支持的所有摄像头
     * @param :
     * @return: //名称列表
     */
    public String[] getCameraNames() {
        // Reads names straight from the device; works without initialize.
        String [] deviceNames = CameraUtils.getDeviceNames2(appContext);
        return deviceNames;
    }

    /**
     * @Description: 销毁sdk
     * @param :
     * @return: //
     */
    public synchronized void uninitialize() {
        Logger2.logDebug(logTag, "unInitialize--enter");

        if (!initialized) {
            Logger2.logWarn(logTag, "unInitialize--hasn't init, so return.");
            return;
        }

        // Cleared first so public methods refuse new work while teardown is still queued.
        initialized = false;
        // exitRoom is called before the teardown below is posted, so its own work runs first on
        // the work thread, before the looper quits.
        if (joinedRoom) {
            Logger2.logWarn(logTag, "unInitialize--execute leaveRoom()");
            exitRoom();
        }
        // Runs after any queued leave work. quit() ends the loop once this runnable returns, so
        // the statements below still run, but nothing posted to workHandler afterwards is
        // processed until initialize creates a new thread.
        workHandler.post(() -> {
            Logger2.logDebug(logTag, "unInitialize--execute peerConnectionUtils.dispose()");
            peerConnectionUtils.dispose();
            workHandler.getLooper().quit();

            // The websocket is only disconnected if still connected; the reference is dropped
            // either way, and initialize fetches the protocol instance again.
            if (protocal != null && protocal.isConnected()) {
                protocal.disconnectWebsocket();
            }
            protocal = null;

            // initialize reloads the camera map, so clearing it here leaves no stale devices.
            cameraDevices.clear();
        });
    }

    /**
     * @Description: 离开房间：leaveRoom2的封装
     * @param :
     * @return: //
     */
    public synchronized boolean exitRoom() {
        return leaveRoom2(false);
    }

    /**
     * @Description: 设置是否自动禁止别人的音频（初始值：false）true：默认禁止音频，false：默认开启音频
     * @param mute: //布尔值
     * @return: //
     */
    public void setAutoMuteAudio(boolean mute) {
        autoMuteAudio = mute;
    }

    /**
     * @Description: 设置是否自动禁止别人的视频（初始值：false）true：默认禁止视频，false：默认开启视频
     * @param mute: //布尔值
     * @return: //
     */
    public void setAutoMuteVideo(boolean mute) {
        autoMuteVideo = mute;
    }

    /**
     * @Description: 设置回调
     * @param callback: //回调RKWBRTCEngineListener
     * @return: //
     */
    public void setRoomCallback(ZalveToRTCEngineListener callback) {
        this.callback = callback;
    }
    /**
     * @Description: 设置分辨率
     * @param resolution: 分辨率枚举，如R240P
     * @return: //
     */
    public void setResolution(ZalveToRTCEngineResolution resolution){
        this.resolution = resolution;
    }

    /**
     * @Description: 初始化SDK，加载完成后才能加入房间
     * @param :
     * @return: //true: 能够加入房间，false:不能够加入房间
     */
    public synchronized boolean initialize() {
        Logger2.logDebug(logTag, "initialize--enter");
        if (initialized) {
            Logger2.logWarn(logTag, "initialize--has been inited, so return true.");
            return true;
        }
        //主线程
        mainHandler = new Handler(Looper.getMainLooper());
        //子线程
        HandlerThread workThread = new HandlerThread("work");
        // The thread must be started before getLooper() is called, or the work Handler cannot be
        // built.
        workThread.start();
        workHandler = new Handler(workThread.getLooper());

        //准备推拉流
        peerConnectionUtils = ZalveToPeerConnectionUtils.getInstance(appContext);

        //创建WSS协议
        protocal = ZalveToProtocal.getInstance();

        //WSS监听回调
        RoomEngine engine = this;
        //设置监听者对象
        protocal.setListener(new RoomHandler() {
            /**
             * @Description: 接收服务器发过来的请求消息
             * @param roomRequest: 服务器请求包装类
             * @return: //
             */
            @Override
            public void onRoomRequest(RoomRequest roomRequest) {
                // Each callback goes through a static bridge into a synchronized handler, so
                // server messages are processed one at a time under the engine lock.
                handleRoomRequest(engine, roomRequest);
            }

            /**
             * @Description: 接收服务器发过来的响应消息
             * @param roomResponse: 服务器响应包装类
             * @return: //
             */
            @Override
            public void onRoomResponse(RoomResponse roomResponse) {
                // A mediasoup or JSON failure in one response is logged and swallowed, so the
                // listener keeps receiving later messages.
                try {
                    handleRoomResponse(engine, roomResponse);
                } catch (MediasoupException e) {
                    e.printStackTrace();
                    Logger2.logError(logTag, "initialize--ZalveToProtocalClientEvent--onResponse--execute exception 1, info:" + e.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger2.logError(logTag, "initialize--ZalveToProtocalClientEvent--onResponse--execute exception 2, info:" + e.getMessage());
                }
            }

            /**
             * @Description: 接收服务器发过来的发生错误消息
             * @param roomErrorResponse： 接收服务器发过来的错误消息包装类
             * @return: //
             */
            @Override
            public void onRoomErrorResponse(RoomErrorResponse roomErrorResponse) {
                handleRoomError(engine, roomErrorResponse);
            }

            /**
             * @Description: 接收服务器发过来的房间状态
             * @param roomNotification: 接收服务器发过来的房间状态包装类
             * @return: //
             */
            @Override
            public void onRoomNotification(RoomNotification roomNotification) {
                handleRoomNotification(engine, roomNotification);
            }

            /**
             * @Description: 连接状态通知
             * @param flag： true:表示连接成功，false：表示连接失败
             * @return: //
             */
            @Override
            public void onConnectionChanged(boolean flag) {
                // Any connection change starts the handshake by requesting router capabilities.
                notifyRoomConnected(engine);
            }

            /**
             * @Description: 与信令服务器断开连接
             * @param :
             * @return: //
             */
            @Override
            public void onEvent() {
                notifyRoomDisconnected(engine);
            }
        });


        //获取设备的摄像头列表
        cameraDevices = CameraUtils.getCameraDevices(appContext);

        // Reset on every fresh initialize, so values set before an uninitialize and re-initialize
        // are not kept.
        autoMuteAudio = false;//默认不自动禁止音频
        autoMuteVideo = false;//默认不自动禁止视频
        initialized = true;
        return initialized;
    }
    /**
     * @Description: 接收服务器发过来的房间状态依据信令类型进行具体的分类处理
     * @param notification: 服务器发过来的信令消息包装类
     * @return: //
     */
    private synchronized void onRoomNotification(RoomNotification notification) {
        if (!joinedRoom) {
            Logger2.logWarn(logTag, "onRoomNotification--hasn't join room, so return.");
            return;
        }
        switch (notification.getMethod()) {
            case "newPeer":
                String newPeerId = notification.getData().optString("id");
                String newPeerName = notification.getData().optString("displayName");
                Logger2.logDebug(logTag, String.format("onRoomNotification--enter, method[%s], peerId[%s], displayName[%s]", "newPeer", newPeerId, newPeerName));
                //如果已经存储有该peerId对象，则忽略
                if (peers.containsKey(newPeerId)) {
                    Logger2.logWarn(logTag, String.format("onRoomNotification--method[%s], peers has contain peerId[%s], so return.", "newPeer", newPeerId));
                    return;
                }

                //实例操作对象
                MemberState memberState1 = new MemberState(newPeerId, newPeerName, "Join");
                // The peer is stored on this thread at once; only the listener call waits for the
                // main thread.
                PeerInfo peer1 = new PeerInfo(newPeerId, newPeerName);
                peers.put(newPeerId, peer1);
                if (callback != null) {
                    mainHandler.post(() -> {
                        callback.onMemberState(memberState1);
                    });
                }

                break;
            case "newProducer":
                JSONObject jsonObject = notification.getData();
                String type = jsonObject.optString("type");
                String peerId = jsonObject.optString("peerId");
                String peerName = jsonObject.optString("displayName");

                PeerInfo peer2 = peers.get(peerId);
                if (peer2 == null) {
                    Logger2.logWarn(logTag, String.format("onRoomNotification--method[%s], can't find peerId[%s] object, so return.", "newProducer", peerId));
                    return;
                }

                // An unknown type leaves the action empty, and a MemberState with an empty action
                // is still reported. A newProducer does not subscribe automatically.
                String action2 = "";
                switch (type) {
                    case "audio":
                        action2 = "PublishAudio";
                        break;
                    case "video":
                        action2 = "PublishVideoCamera";
                        break;
                    case "share":
                        action2 = "PublishVideoShare";
                        break;
                }
                Logger2.logDebug(logTag, String.format("onRoomNotification--enter, method[%s], type[%s], state[%s], peerId[%s], displayName[%s]", "newProducer", type, action2, peerId, peerName));
                MemberState memberState2 = new MemberState(peerId, peerName, action2);
                if (callback != null) {
                    mainHandler.post(() -> {
                        callback.onMemberState(memberState2);
                    });
                }

                break;
            case "peerClosed":
                String data3PeerId = notification.getData().optString("peerId");
                Logger2.logDebug(logTag, String.format("onRoomNotification--enter, method[%s], peerId[%s]", "peerClosed", data3PeerId));
                PeerInfo peer3 = peers.get(data3PeerId);
                if (peer3 == null) {
                    Logger2.logWarn(logTag, String.format("onRoomNotification--method[%s], can't find peerId[%s] object, so return.", "peerClosed", data3PeerId));
                    return;
                }
                String peerName3 = peer3.getDisplayName();
                MemberState memberState3 = new MemberState(data3PeerId, peerName3, "Leave");
                // The peer is removed before its views, so later messages for it find no peer.
                peers.remove(data3PeerId);
                // Both possible containers are looked up: for peer "p7" the keys are "p7-share"
                // and "p7-video".
                String localViewKey = String.format("%s-%s", data3PeerId, "share");
                String remoteViewKey = String.format("%s-%s", data3PeerId, "video");
                ViewGroup remoteLocalView = displayViews.get(localViewKey);
                ViewGroup remoteRemoteView = displayViews.get(remoteViewKey);
                if (callback != null) {
                    // View release and map removal run together on the main thread before the
                    // Leave state is delivered.
                    mainHandler.post(() -> {
                        if (remoteLocalView != null) {
                            releaseDisplayView(remoteLocalView);
                            displayViews.remove(localViewKey);
                            scalingTypes.remove(localViewKey);
                        }
                        if (remoteRemoteView != null) {
                            releaseDisplayView(remoteRemoteView);
                            displayViews.remove(remoteViewKey);
                            scalingTypes.remove(remoteViewKey);
                        }
                        callback.onMemberState(memberState3);
                    });
                }
                break;
            case "producerClosed":
                String data4PeerId = notification.getData().optString("peerId");
                String type4 = notification.getData().optString("type");
                String action4 = "";
                PeerInfo peer4 = peers.get(data4PeerId);
                if (peer4 == null) {
                    Logger2.logWarn(logTag, String.format("onRoomNotification--method[%s], can't find peerId[%s] object, so return.", "producerClosed", data4PeerId));
                    return;
                }

                switch (type4) {
                    case "audio":
                        action4 = "UnPublishAudio";
                        // Empty strings reset the consumer ids; muteConsumerAudio and
                        // muteConsumerVideo treat an empty id as absent.
                        peer4.setPublishAudioState("");
                        peer4.setPublicAudioConsumerId("");
                        break;
                    case "video":
                    case "share":
                        // Camera and screen differ only in which PeerInfo fields are reset; the
                        // view cleanup below is shared.
                        if (type4.equals("video")) {
                            action4 = "UnPublishVideoCamera";
                            peer4.setPublishVideoState("");
                            peer4.setPublishVideoConsumerId("");
                        } else {
                            action4 = "UnPublishVideoShare";
                            peer4.setPublishSharedState("");
                            peer4.setPublishSharedConsumerId("");
                        }

                        // The key is peerId, dash, type, the same form setVideoDisplay builds, for
                        // example "p7-video".
                        ViewGroup videoView = displayViews.get(data4PeerId + "-" + type4);
                        if (videoView != null) {
                            mainHandler.post(() -> {
                                releaseDisplayView(videoView);
                            });
                        }

                        String key = String.format("%s-%s", data4PeerId, type4);
                        // Map entries are removed now, while the renderer itself is released later
                        // on the main thread.
                        displayViews.remove(key);
                        scalingTypes.remove(key);
                        break;
                }

                Logger2.logDebug(logTag, String.format("onRoomNotification--enter, method[%s], type[%s], state[%s], peerId[%s]", "producerClosed", type4, action4, data4PeerId));
                MemberState memberState4 = new MemberState(data4PeerId, peer4.getDisplayName(), action4);
                // Here the callback is checked inside the posted runnable, so a listener set or
                // cleared after posting is honoured.
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onMemberState(memberState4);
                    }
                });
                break;
            case "consumerClosed":
                String data5ConsumerId = notification.getData().optString("consumerId");
                Consumer consumer5 = consumers.get(data5ConsumerId);
                if (consumer5 == null) {
                    Logger2.logWarn(logTag, String.format("onRoomNotification--method[%s], can't find consumerId[%s] object, so return.", "consumerClosed", data5ConsumerId));
                    return;
                }
                Logger2.logDebug(logTag, String.format("onRoomNotification--enter, method[%s], consumerId[%s]", "consumerClosed", data5ConsumerId));
                // The consumer is only dropped from the map; nothing here closes it.
                consumers.remove(data5ConsumerId);
                break;
            case "consumerPaused":
                Logger2.logDebug(logTag, String.format("onRoomNotification--enter, method[%s], notification[%s]", "consumerPaused", notification));
                break;
            case "consumerResumed":
                Logger2.logDebug(logTag, String.format("onRoomNotification--enter, method[%s], notification[%s]", "consumerResumed", notification));
                break;
            case "consumerScore":
                Logger2.logDebug(logTag, String.format("onRoomNotification--enter, method[%s], notification[%s]", "consumerScore", notification));
                break;
            case "activeSpeaker":
                JSONObject data8 = notification.getData();
                String speakerPeerId = data8.optString("peerId");
                // optString gives "" when the key is missing, and a JSON null comes back as the
                // text "null"; both mean no speaker and nothing is reported.
                if (speakerPeerId.equals("") || speakerPeerId.equals("null")) {
                    return;
                }
                // The raw volume passes through CameraUtils.normalizeLevel before being reported
                // with the peer id.
                int level = CameraUtils.normalizeLevel(data8.optInt("volume"));
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onEventCode(speakerPeerId, level);
                    }
                });
                break;
            default:
                // Every other unhandled method is logged; downlinkBwe alone is skipped.
                if (!notification.getMethod().equals("downlinkBwe")) {
                    Logger2.logDebug(logTag, String.format("onRoomNotification--enter default, method[%s], notification[%s]", notification.getMethod(), notification));
                }
        }
    }

    /**
     * @Description: 接收服务器发过来的发生错误消息
     * @param roomError： 接收服务器发过来的错误信令包装类
     * @return: //
     */
    private synchronized void onRoomError(RoomErrorResponse roomError) {
        Logger2.logWarn(logTag, String.format("onRoomError--enter, method[%s], responseId[%s], errorCode[%s], errorReason[%s], extData[%s]",
                roomError.getMethod(), roomError.getResponseId(), roomError.getErrorCode(), roomError.getErrorReason(), roomError.getExtData()));
        JSONObject extData = roomError.getExtData();
        int type = -1;
        // An unknown method keeps the index at -1, which falls to the default below and reports
        // nothing.
        switch (roomError.getMethod()) {
            case "join":
                type = 0;
                break;
            case "getRouterRtpCapabilities":
                type = 1;
                break;
            case "createWebRtcTransport":
                type = 2;
                break;
            case "connectWebRtcTransport":
                type = 3;
                break;
            case "produce":
                type = 4;
                break;
            case "closeProducer":
                type = 5;
                break;
            case "pauseProducer":
                type = 6;
                break;
            case "resumeProducer":
                type = 7;
                break;
            case "consumer":
                type = 8;
                break;
            case "closeConsumer":
                type = 9;
                break;
            case "pauseConsumer":
                type = 10;
                break;
            case "resumeConsumer":
                type = 11;
                break;
            case "restartIce":
                type = 12;
                break;
            default:
                break;
        }

        int errorCode = 0;
        switch (type) {
            // A failure anywhere in the join handshake leaves the room, keeping the display
            // containers, and reports 503.
            case 0://join
            case 1://get-router-rtp-capability
            case 2://create-transport
            case 3://connect-transport
                Logger2.logWarn(logTag, "onRoomError--execute leaveRoom(true)");
                leaveRoom2(true);
                errorCode = 503;
                break;
            case 4://produce
                // Example: a produce error whose extData has kind "video" and an appData object
                // with a share key becomes "share" and reports 506; kind "audio" reports 504.
                String errorKind = extData.optString("kind");
                if (extData.optString("kind").equals("video")) {
                    // has() is checked before optJSONObject, so an extData without appData stays
                    // classified as plain video.
                    if (extData.has("appData") && extData.optJSONObject("appData").has("share")) {
                        errorKind = "share";
                    }
                }
                switch (errorKind) {
                    case "audio":
                        errorCode = 504;
                        break;
                    case "video":
                        errorCode = 505;
                        break;
                    case "share":
                        errorCode = 506;
                        break;
                }
                break;
            case 5://close-produce
                String consumerKind = extData.optString("kind");
                if (extData.optString("kind").equals("video")) {
                    if (extData.has("appData") && extData.optJSONObject("appData").has("share")) {
                        consumerKind = "share";
                    }
                }
                switch (consumerKind) {
                    case "audio":
                        errorCode = 507;
                        break;
                    case "video":
                        errorCode = 508;
                        break;
                    case "share":
                        errorCode = 515;
                        break;
                }
                break;
            // Pause, resume, consume and close-consumer errors are only logged by the line above;
            // errorCode stays 0.
            case 6://pause-produce
                break;
            case 7://resume-produce
                break;
            case 8://consume
                break;
            case 9://close-consumer
                break;
            case 10://paused-consumer
                break;
            case 11://resume-consumer
                break;
            case 12://restart-ice
                errorCode = 517;
                break;
            default:
        }

        // Zero marks the cases above that report nothing, and a null callback silences every case.
        if (callback != null && errorCode != 0) {
            int finalErrorCode = errorCode;
            mainHandler.post(() -> {
                callback.onError(finalErrorCode, ErrorMessages.getMessage(finalErrorCode));
            });
        }
    }
    /**
     * @Description: 接收服务器发过来的响应消息
     * @param response: 服务器发过来的信令消息包装类
     * @return: //
     */
    private synchronized void onRoomResponse(RoomResponse response) throws MediasoupException, JSONException {
        if (!joinedRoom) {
            Logger2.logWarn(logTag, "onRoomResponse--hasn't join room, so return.");
            return;
        }
        Object data = response.getData();//响应信令附带的JSON参数
        JSONObject extData = response.getExtData();
        switch (response.getMethod()) {
            case "getRouterRtpCapabilities":
                // The payload may be a JSONObject or another value; both are turned into text with
                // toString().
                Logger2.logDebug(logTag, String.format("onRoomResponse--enter, method[%s], data[%s]", "getRouterRtpCapabilities", data instanceof JSONObject ? ((JSONObject) data).toString() : data.toString()));

                // Each capabilities response builds and loads a fresh Device; load throws
                // MediasoupException on unusable capabilities, which the listener logs.
                mediasoupDevice = new Device();
                String rtpCapabilities = data instanceof JSONObject ? ((JSONObject) data).toString() : data.toString();
                mediasoupDevice.load(rtpCapabilities);

                // With no JoinParams, for instance after a leave cleared them, the handshake stops
                // after loading the Device.
                if (roomParams == null) {
                    Logger2.logDebug(logTag, String.format("onRoomResponse--method[%s], current userInfo is null, so return.", "getRouterRtpCapabilities"));
                    return;
                }
                //发送方信令：创建发送方信令
                if (roomParams.isPublishing()) {
                    // The two requests differ only in their second argument; each response's
                    // extData produce flag later tells which transport to build.
                    protocal.sendCreateWebRtcTransport(false, true);
                }
                //接收方信令：创建接收端信令
                if (roomParams.isSubscribing()) {
                    protocal.sendCreateWebRtcTransport(false, false);
                }
                break;

            case "createWebRtcTransport":

                String transportId = ((JSONObject) data).optString("id");
                String iceParameters = ((JSONObject) data).optString("iceParameters");
                String iceCandidates = ((JSONObject) data).optString("iceCandidates");
                String dtlsParameters = ((JSONObject) data).optString("dtlsParameters");

                //创建信令
                boolean isProduce = response.getExtData().optBoolean("produce");
                // The produce flag in extData selects the transport; the receive transport also
                // receives the whole response payload as text.
                if (isProduce) {
                    sendTransportCreated = true;
                    sendTransport = mediasoupDevice.createSendTransport(sendTransportListener, transportId, iceParameters, iceCandidates, dtlsParameters);
                } else {
                    receiveTransportCreated = true;
                    receiveTransport = mediasoupDevice.createRecvTransport(receiveTransportListener, transportId, iceParameters, iceCandidates, dtlsParameters, response.getData().toString());
                }
                Logger2.logDebug(logTag, String.format("onRoomResponse--enter, method[%s], isProducer: %s, isReceiver: %s, id: %s, iceParameters: %s, iceCandidates: %s, dtlsParameters: %s, data: %s",
                        "createWebRtcTransport", sendTransportCreated, receiveTransportCreated, transportId, iceParameters, iceCandidates, dtlsParameters, response.getData().toString()));
                // A role that is not requested counts as ready. Example: publishing only, so join
                // goes out after the send transport; with both roles the first response sets one
                // flag and join waits for the second.
                boolean isCreateProduce = roomParams.isPublishing() ? sendTransportCreated : true;
                boolean isCreateReceive = roomParams.isSubscribing() ? receiveTransportCreated : true;

                //建立连接
                if (isCreateProduce && isCreateReceive) {
                    try {
                        // Join carries the peer name, the device label "android" and the loaded
                        // Device's capabilities; a JSON failure is logged and join is not sent.
                        protocal.sendJoin(roomParams.getPeerName(), "android", new JSONObject(mediasoupDevice.getRtpCapabilities()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger2.logError(logTag, String.format("onRoomResponse--method[%s], execute protocal.sendJoin() exception, info: %s", "createWebRtcTransport", e.getMessage()));
                    }

                }

                break;
            case "connectWebRtcTransport":
                Logger2.logDebug(logTag, String.format("onRoomResponse--method[%s], data[%s], extData[%s]",
                        "connectWebRtcTransport",
                        data instanceof JSONObject ? ((JSONObject) data).toString() : data.toString(),
                        extData instanceof JSONObject ? extData.toString() : extData.toString()));
                break;
            case "join":

                Logger2.logDebug(logTag, String.format("onRoomResponse--method[%s], data[%s], extData[%s]",
                        "join",
                        data instanceof JSONObject ? ((JSONObject) data).toString() : data.toString(),
                        extData instanceof JSONObject ? extData.toString() : extData.toString()));

                /**
                 * 1.前端接收到当前房间人员列表
                 */
                JSONArray peersInfo = response.getData().optJSONArray("peers");
                ArrayList<Member> withJoinList = new ArrayList<>();

                for (int index = 0; index < peersInfo.length(); index++) {
                    JSONObject peerObject = peersInfo.optJSONObject(index);
                    String name = peerObject.optString("displayName");
                    String device = peerObject.optString("device");
                    JSONObject val = peerObject.optJSONObject("stream");
                    String id = peerObject.optString("id");
                    boolean isPublishAudio = false;
                    boolean isPublishVideo = false;
                    boolean isPublishShare = false;
                    if (val != null){
                        isPublishAudio = val.optBoolean("audio");//返回的是true/false
                        isPublishVideo = val.optBoolean("video");
                        isPublishShare = val.optBoolean("share");
                    }
                    Member member = new Member(id,name,device,isPublishAudio,isPublishVideo,isPublishShare);
                    withJoinList.add(member);
                    PeerInfo peer = new PeerInfo(id, name);
                    // An id already in peers is replaced by a fresh PeerInfo without consumer ids.
                    peers.put(id, peer);

                }

                if (callback != null) {
                    mainHandler.post(() -> {
                        callback.onMemberList(withJoinList);
                    });
                }
                break;
            case "produce":

                String publishId = response.getData().optString("id");
                // Example: kind "video" with appData {"share":true} is stored under "share",
                // matching the marker enablePublishDesktop sets; without it the id is stored under
                // "video".
                String publishType = extData.optString("kind");
                if (extData.optString("kind").equals("video")) {
                    if (extData.has("appData") && extData.optJSONObject("appData").has("share")) {
                        publishType = "share";
                    }
                }
                Logger2.logDebug(logTag, String.format("onRoomResponse--enter, method[%s], publishId[%s], type[%s]", "produce", publishId, publishType));
                // A second produce of the same type overwrites the earlier id, and the unpublish
                // paths send whichever id is stored last.
                producerIds.put(publishType, publishId);//key:type,value:producerId
                break;
            case "closeProducer":
                Logger2.logDebug(logTag, String.format("onRoomResponse--method[%s], data[%s], extData[%s]",
                        "closeProducer",
                        data instanceof JSONObject ? ((JSONObject) data).toString() : data.toString(),
                        extData instanceof JSONObject ? extData.toString() : extData.toString()));
                break;
            case "pauseProducer":
                Logger2.logDebug(logTag, String.format("onRoomResponse--method[%s], data[%s], extData[%s]",
                        "pauseProducer",
                        data instanceof JSONObject ? ((JSONObject) data).toString() : data.toString(),
                        extData instanceof JSONObject ? extData.toString() : extData.toString()));
                break;
            case "resumeProducer":
                Logger2.logDebug(logTag, String.format("onRoomResponse--method[%s], data[%s], extData[%s]",
                        "resumeProducer",
                        data instanceof JSONObject ? ((JSONObject) data).toString() : data.toString(),
                        extData instanceof JSONObject ? extData.toString() : extData.toString()));
                break;
            case "consumer":
                Logger2.logDebug(logTag, String.format("onRoomResponse--method[%s], data[%s], extData[%s]",
                        "consumer",
                        data instanceof JSONObject ? ((JSONObject) data).toString() : data.toString(),
                        extData instanceof JSONObject ? extData.toString() : extData.toString()));
                break;
            case "closeConsumer":
                Logger2.logDebug(logTag, String.format("onRoomResponse--method[%s], data[%s], extData[%s]",
                        "closeConsumer",
                        data instanceof JSONObject ? ((JSONObject) data).toString() : data.toString(),
                        extData instanceof JSONObject ? extData.toString() : extData.toString()));
                break;
            case "pauseConsumer":
                Logger2.logDebug(logTag, String.format("onRoomResponse--method[%s], data[%s], extData[%s]",
                        "pauseConsumer",
                        data instanceof JSONObject ? ((JSONObject) data).toString() : data.toString(),
                        extData instanceof JSONObject ? extData.toString() : extData.toString()));
                break;
            case "resumeConsumer":
                Logger2.logDebug(logTag, String.format("onRoomResponse--method[%s], data[%s], extData[%s]",
                        "resumeConsumer",
                        data instanceof JSONObject ? ((JSONObject) data).toString() : data.toString(),
                        extData instanceof JSONObject ? extData.toString() : extData.toString()));
                break;
            case "restartIce":
                Logger2.logDebug(logTag, String.format("onRoomResponse--method[%s], data[%s], extData[%s]",
                        "restartIce",
                        data instanceof JSONObject ? ((JSONObject) data).toString() : data.toString(),
                        extData instanceof JSONObject ? extData.toString() : extData.toString()));
                // The same ICE parameters text is applied to every transport that exists.
                if (sendTransport != null) {
                    sendTransport.restartIce(data instanceof JSONObject ? ((JSONObject) data).toString() : data.toString());
                }
                if (receiveTransport != null) {
                    receiveTransport.restartIce(data instanceof JSONObject ? ((JSONObject) data).toString() : data.toString());
                }
                break;
            default:
                Logger2.logDebug(logTag, String.format("onRoomResponse--enter default, method[%s], data[%s], extData[%s]",
                        response.getMethod(),
                        data instanceof JSONObject ? ((JSONObject) data).toString() : data.toString(),
                        extData instanceof JSONObject ? extData.toString() : extData.toString()));
        }
    }

    /**
     * @Description: 信令通道的接收方默认监听回调
     */
    public RecvTransport.Listener receiveTransportListener = new RecvTransport.Listener() {
        /**
         * @Description: 角色确定和Dtls参数
         * @param transport: 信令自身对象
         * @param dtlsParameters： 关键参数
         * @return: //
         */
        @Override
        public void onConnect(Transport transport, String dtlsParameters) {
            try {
                // The DTLS text is parsed twice, once for the log and once for the request;
                // invalid JSON throws before anything is sent.
                Logger2.logDebug(logTag, String.format("receiveTransportListener--onConnect--enter, parameters: transportId=%s, dtlsParameters=%s, type=%s",
                        transport.getId(), new JSONObject(dtlsParameters), "consume"));
                protocal.sendConnectWebRtcTransport(transport.getId(), new JSONObject(dtlsParameters), "consume");
            } catch (JSONException e) {
                e.printStackTrace();
                Logger2.logError(logTag, "receiveTransportListener--onConnect, execute protocal.sendConnectWebRtcTransport() exception, info: " + e.getMessage());
            }
        }


        /**
         * @Description: //信令的状态变化
         * @param transport: //信令自身对象
         * @param connectionState: //信令连接状态
         * @return: //
         */
        @Override
        public void onConnectionStateChange(Transport transport, String connectionState) {
            Logger2.logDebug(logTag, String.format("receiveTransportListener--onConnectionStateChange--enter, parameters: transportId=%s, connectionState=%s",
                    transport.getId(), connectionState));
            // Only "failed" acts; every other state is just logged.
            if (connectionState.equals("failed")) {
                processMediaFail(false);
            }
        }
    };

    /**
     * @Description: 接收流是否失败
     * @param isSendPort： true：表示发送失败，false:表示接受失败
     * @return: //
     */
    private synchronized void processMediaFail(boolean isSendPort) {
        Logger2.logDebug(logTag, "processSendOrReceivedPortMediaFail--enter, isSendPort: " + isSendPort);

        // When both transports fail, the first call leaves and reports; the second sees joinedRoom
        // false and returns, so one error reaches the listener.
        if (!joinedRoom) {
            Logger2.logWarn(logTag, "processSendOrReceivedPortMediaFail--hasn't join room, so return.");
            return;
        }
        Logger2.logDebug(logTag, "processSendOrReceivedPortMediaFail--execute leaveRoom(true).");
        leaveRoom2(true);

        int errorCode = isSendPort ? 518 : 519;
        if (callback != null) {
            mainHandler.post(() -> {
                callback.onError(errorCode, ErrorMessages.getMessage(errorCode));
            });
        }
    }
    /**
     * @Description: 信令通道的发送方默认监听回调
     */
    public SendTransport.Listener sendTransportListener = new SendTransport.Listener() {
        /**
         * @Description: 角色确定和Dtls参数
         * @param transport: //信令自身对象
         * @param dtlsParameters： 关键参数
         * @return: //
         */
        @Override
        public void onConnect(Transport transport, String dtlsParameters) {
            try {
                Logger2.logDebug(logTag, String.format("sendTransportListener--onConnect--enter, parameters: transportId=%s,dtlsParameters=%s,type=%s",
                        transport.getId(), new JSONObject(dtlsParameters), "produce"));
                protocal.sendConnectWebRtcTransport(transport.getId(), new JSONObject(dtlsParameters), "produce");
            } catch (JSONException e) {
                e.printStackTrace();
                Logger2.logError(logTag, "sendTransportListener--onConnect, execute protocal.sendConnectWebRtcTransport() exception, info: " + e.getMessage());
            }
        }
        /**
         * @Description: 信令状态改变回调
         * @param transport:信令自身对象
         * @param connectionState：信令连接状态
         * @return: //
         */
        @Override
        public void onConnectionStateChange(Transport transport, String connectionState) {
            Logger2.logDebug(logTag, String.format("sendTransportListener--onConnectionStateChange--enter: transportId=%s, connectionState=%s",
                    transport.getId(), connectionState));
            // Only "failed" acts; other states are logged.
            if (connectionState.equals("failed")) {
                processMediaFail(true);
            }
        }

        /**
         * @Description: //向服务端发送请求，通知生产者准备就绪
         * @param transport: //信令自身对象
         * @param kind： //媒体类型
         * @param rtpParameters： //RTP参数
         * @param appData：//自定义数据
         * @return: //
         */
        @Override
        public String onProduce(Transport transport, String kind, String rtpParameters, String appData) {
            // Sends the produce request for the new track with its kind, RTP parameters and app
            // data.
            try {
                Logger2.logDebug(logTag, String.format("sendTransportListener--onProduce--enter, parameters: transportId=%s, rtpParameters=%s, appData=%s", transport.getId(), kind, new JSONObject(rtpParameters), new JSONObject(appData)));
                protocal.sendProduce(transport.getId(), kind, new JSONObject(rtpParameters), new JSONObject(appData));
            } catch (JSONException e) {
                e.printStackTrace();
                Logger2.logError(logTag, "sendTransportListener--onProduce, execute protocal.sendProduce() exception, info: " + e.getMessage());
            }
            // The transport id is returned to mediasoup at once; the server's producer id arrives
            // later in the produce response and is stored in producerIds.
            return transport.getId();
        }
    };
    /**
     * @Description: 加入房间
     * @param member: 对应权限设置类对象
     * @return: //
     */
    public synchronized boolean joinRoom(JoinParams member) {
        Logger2.logDebug(logTag, "joinRoom--enter");

        //校验设备是否初始化
        if (!initialized) {
            Logger2.logWarn(logTag, "joinRoom--RTC SDK has not init, so return false.");
            return false;
        }
        //校验是否已经加入房间
        if (joinedRoom) {
            Logger2.logWarn(logTag, "joinRoom--has join room, so return false.");
            return false;
        }

        roomParams = member;
        StringBuffer url = new StringBuffer();
        // Query string built by plain appending: room URL U, room "r1", peer "p1", token "t" give
        // U followed by "/?roomId=r1&peerId=p1&token=t"; no value is URL-encoded.
        url.append(member.getRoomUrl()).append("/?roomId=").append(member.getRoomId()).append("&peerId=").append(member.getPeerId()).append("&token=").append(member.getAccessToken());
        String roomUrl = url.toString();
        // The websocket is opened on the work thread; its connect event triggers the capabilities
        // request.
        workHandler.post(() -> {
            protocal.init(roomUrl);
        });
        // Set before the connection exists, so this true only means a join was requested; failures
        // arrive later as listener errors.
        joinedRoom = true;
        return true;
    }
    /**
     * @Description: 选择前置或者后置
     * @param cameraName: 枚举 FRONT BACK
     * @return: //布尔值
     */
    public synchronized boolean changeCamera(ZalveToRTCEngineCamera cameraName) {
        Logger2.logDebug(logTag, "changeCamera--enter, camera: " + cameraName);

        if (!initialized) {
            Logger2.logWarn(logTag, "changeCamera--RTC SDK has not init, so return false.");
            return false;
        }

        if (!joinedRoom) {
            Logger2.logWarn(logTag, "changeCamera--no joined room, so return false.");
            return false;
        }

        if (cameraDeviceName == null) {
            Logger2.logWarn(logTag, "changeCamera--cameraDeviceName is null, can not set camera device, so return false.");
            return false;
        }

        // When the requested facing's first device is already the current one, nothing changes and
        // true is returned.
        if (cameraDevices.get(cameraName).get(0) == cameraDeviceName) {
            Logger2.logWarn(logTag, "changeCamera--device is not change, so return true.");
            return true;
        }

        if (camProducer == null) {
            Logger2.logWarn(logTag, "changeCamera--camProducer is null, so return false.");
            return false;
        }

        // Example: one front and one back camera take the asynchronous switch; two front cameras,
        // or a missing facing, take the explicit path in the else branch.
        if (cameraDevices.get(ZalveToRTCEngineCamera.FRONT) != null && cameraDevices.get(ZalveToRTCEngineCamera.FRONT).size() <= 1 && cameraDevices.get(ZalveToRTCEngineCamera.BACK) != null && cameraDevices.get(ZalveToRTCEngineCamera.BACK).size() <= 1) {
            workHandler.post(() -> {
                // The switch runs on the work thread and returns true before it finishes;
                // CameraSwitchListener receives the engine and the requested facing.
                peerConnectionUtils.switchCamera(new CameraSwitchListener(RoomEngine.this, cameraName));
            });
        } else {
            try {
                peerConnectionUtils.setCameraName(cameraDevices.get(cameraName).get(0));
                peerConnectionUtils.closeCameraCapture();
                // Capture is closed before a new track is built on the chosen device; the new
                // track feeds the local renderer and replaces the producer's track in place.
                localVideoTrack = peerConnectionUtils.createVideoTrack(appContext, "cam");
                localVideoTrack.setEnabled(true);
                localVideoTrack.addSink(localRenderer);
                camProducer.replaceTrack(localVideoTrack);
                // The stored name changes only after every step above succeeded.
                cameraDeviceName = cameraDevices.get(cameraName).get(0);
            } catch (MediasoupException e) {
                Logger2.logError(logTag, "changeCamera----1 change camera exception, info:" + e.getMessage());
                e.printStackTrace();
                if (callback != null) {
                    mainHandler.post(() -> {
                        callback.onError(516, ErrorMessages.getMessage(516));
                    });
                }
                return false;
            } catch (Exception e) {
                Logger2.logError(logTag, "changeCamera----2 change camera exception, info:" + e.getMessage());
                e.printStackTrace();
                if (callback != null) {
                    mainHandler.post(() -> {
                        callback.onError(516, ErrorMessages.getMessage(516));
                    });
                }
                return false;
            }
        }
        return true;
    }
    /**
     * @Description: 设置和切换说话设备
     * @param :
     * @return: //
     */
    public synchronized void setAudioRoute(ZalveToRTCEngineAudio audioType){
        Logger2.logDebug(logTag, "setOrSwitchSpeaker--enter, audio: " + audioType);
        //设置声音播放设备
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        switch (audioType) {
            case PHONE:
                // SCO is stopped before turning the speakerphone off, so sound goes to the
                // earpiece.
                audioManager.stopBluetoothSco();
                audioManager.setSpeakerphoneOn(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                } else {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                }
                break;
            case SPEAKER:
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
                audioManager.setSpeakerphoneOn(true);
                break;
            case BLUETOOTH:
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                // SCO is started before being marked on, and the speakerphone is turned off so
                // sound is not also played loudly.
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
                audioManager.setSpeakerphoneOn(false);
                break;
        }
    }

    /**
     * @Description: 设置视频显示SurfaceViewRender
     * @param container: 用于放置SurfaceViewRender
     * @param memberId: 远端成员的Id，不能为空
     * @param type: 必须为video或者share，否则不执行
     * @return: 成功：true，失败：false
     */
    public synchronized boolean setVideoDisplay(ViewGroup container, String memberId, String type) {
        Logger2.logDebug(logTag, String.format("setVideoDisPlay--enter, parameters: memberId=%s,type=%s", memberId, type));

        //校验设备是否初始化
        if (!initialized) {
            Logger2.logWarn(logTag, "setVideoDisPlay--RTC SDK has not init, so return false.");
            return false;
        }

        //校验参数
        if (memberId.isEmpty() || !(type.equals("video") || type.equals("share"))) {
            Logger2.logWarn(logTag, "setVideoDisPlay--params is error, so return false.");
            return false;
        }

        //设置显示容器
        String key = String.format("%s-%s", memberId, type);
        displayViews.put(key, container);
        // Fill is the default here, whereas a consumer with no registration at all renders with
        // fit.
        scalingTypes.put(key, ZalveToRTCEngineScalingType.SCALE_ASPECT_FILL);

        return true;
    }

    /**
     * @Description: 设置视频显示SurfaceViewRender的显示模式
     * @param container: 用于放置SurfaceViewRender
     * @param memberId: 远端成员的Id，不能为空
     * @param type: 必须为video或者share，否则不执行
     * @param engineScalingType: 枚举三种模式 "SCALE_ASPECT_FIT","SCALE_ASPECT_FILL","SCALE_ASPECT_BALANCED"
     * @return: 成功：true，失败：false
     */
    public synchronized boolean setVideoDisplayScaled(ViewGroup container, String memberId, String type, ZalveToRTCEngineScalingType engineScalingType) {
        Logger2.logDebug(logTag, String.format("setVideoDisPlay--enter, parameters: memberId=%s, type=%s, ZalveToRTCEngineScalingType=%s ", memberId, type, engineScalingType));
        //校验设备是否初始化
        if (!initialized) {
            Logger2.logWarn(logTag, "setVideoDisPlay--RTC SDK has not init, so return false.");
            return false;
        }
        //校验参数
        if (memberId.isEmpty() || !(type.equals("video") || type.equals("share"))) {
            Logger2.logWarn(logTag, "setVideoDisPlay--params is error, so return false.");
            return false;
        }
        //设置显示容器
        String key = String.format("%s-%s", memberId, type);
        displayViews.put(key, container);
        scalingTypes.put(key, engineScalingType);

        return true;
    }

    /**
     * @Description: 设置本地视频的显示容器和显示模式
     * @param container: 用于放置本地SurfaceViewRender
     * @param engineScalingType: 显示模式，为空时使用SCALE_ASPECT_FIT
     * @return: //
     */
    public void setLocalVideoDisplay(ViewGroup container, ZalveToRTCEngineScalingType engineScalingType) {
        localVideoContainer = container;
        if (engineScalingType != null) {
            switch (engineScalingType) {
                case SCALE_ASPECT_FIT:
                    scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
                    break;
                case SCALE_ASPECT_FILL:
                    scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
                    break;
                case SCALE_ASPECT_BALANCED:
                    scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
                    break;
            }
        } else {
            // A null mode falls back to fit.
            scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
        }
    }

    /**
     * @Description: 移除远端成员的视频显示容器
     * @param memberId: 远端成员的Id
     * @param isShare: true：屏幕共享，false：摄像头视频
     * @return: 恒为true
     */
    public boolean removeVideoDisplay(String memberId, boolean isShare) {
        String key = String.format("%s-%s", memberId, isShare ? "share" : "video");
        ViewGroup container = displayViews.get(key);
        if (container != null) {
            mainHandler.post(() -> {
                releaseDisplayView(container);
            });
            displayViews.remove(key);
            scalingTypes.remove(key);
        }
        return true;
    }

    /**
     * @Description: 设置是否推送摄像头视频
     * @param enablePublish: true:推送，false不推送
     * @return:
     */
    public synchronized boolean enablePublishVideo(boolean enablePublish) {
        Logger2.logDebug(logTag, String.format("enablePublishVideo--enter, isEnable: %s", enablePublish));
        //校验媒体权限
        if (!roomParams.isPublishing()) {
            Logger2.logWarn(logTag, "enablePublishVideo--user is not publish media, so return false.");
            return false;
        }
        //未设置摄像头时，优先使用前置，其次后置
        if (cameraDeviceName == null) {
            Logger2.logDebug(logTag, "enablePublishVideo--do not set camera device, then set it is default.");
            // An empty camera map means the device has no camera, so video cannot start.
            if (cameraDevices.isEmpty()) {
                Logger2.logWarn(logTag, "enablePublishVideo--this device has no camera. can not start video, so return false.");
                return false;
            }
            // Front is preferred; back is used only when no front camera was found.
            if (cameraDevices.containsKey(ZalveToRTCEngineCamera.FRONT)) {
                cameraDeviceName = cameraDevices.get(ZalveToRTCEngineCamera.FRONT).get(0);
            } else {
                if (!cameraDevices.containsKey(ZalveToRTCEngineCamera.BACK)) {
                    Logger2.logWarn(logTag, "enablePublishVideo--can not find front or back camera, so return false.");
                    return false;
                }
                cameraDeviceName = cameraDevices.get(ZalveToRTCEngineCamera.BACK).get(0);
            }
        }
        if (enablePublish) {
            if (camProducer != null) {
                Logger2.logWarn(logTag, "enablePublishVideo--producer has been started, so return false.");
                return false;
            }
            try {
                // A null mediasoupDevice, before the handshake reached capabilities, throws here
                // and ends in the catch below with false.
                if (!mediasoupDevice.isLoaded()) {
                    Logger2.logWarn(logTag, "enablePublishVideo--mediasoupDevice is not loaded");
                    return false;
                }
                if (!mediasoupDevice.canProduce("video")) {
                    Logger2.logWarn(logTag, "enablePublishVideo--cannot produce video, so return false.");
                    return false;
                }
                // An existing track is reused, so camera name and resolution are only applied when
                // the track is first created.
                if (localVideoTrack == null) {
                    peerConnectionUtils.setCameraName(cameraDeviceName);
                    peerConnectionUtils.setVideoResolution(resolution);
                    localVideoTrack = peerConnectionUtils.createVideoTrack(appContext, "cam");
                    localVideoTrack.setEnabled(true);
                }
                // Checked after the track is built, so a missing container leaves the new track
                // for a later call to reuse.
                if (localVideoContainer == null) {
                    Logger2.logWarn(logTag, "enablePublishVideo--has not set localVideoParentViewGroup, so return false.");
                    return false;
                }
                // Start time used to log how long the first local frame takes to render.
                long enterTime = System.currentTimeMillis();
                Logger2.logDebug(logTag, String.format("enablePublishVideo--do publish, enterTime: %d", enterTime));
                if (localRenderer == null) {
                    localRenderer = new SurfaceViewRenderer(appContext);
                    localRenderer.init(ZalveToPeerConnectionUtils.getEglBaseContext(), new RendererCommon.RendererEvents() {
                        @Override
                        public void onFirstFrameRendered() {
                            Logger2.logDebug(logTag, String.format("enablePublishVideo--localRender onFirstFrameRendered--enter, duration: %d", System.currentTimeMillis() - enterTime));
                        }

                        @Override
                        public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                            Logger2.logDebug(logTag, String.format("enablePublishVideo--localRender onFirstFrameRendered--enter, parameters: i=%s, i1=%s, i2=%s", videoWidth, videoHeight, rotation));
                        }
                    });
                    localRenderer.setZOrderMediaOverlay(true);
                    localRenderer.setScalingType(scalingType);
                    // The track feeds the renderer only while its surface exists: the sink is
                    // added on surface creation and removed on destruction.
                    localRenderer.getHolder().addCallback(new SurfaceHolder.Callback() {
                        @Override
                        public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
                            Logger2.logDebug(logTag, String.format("enablePublishVideo--localRenderSurfaceView--surfaceCreated--enter, current PeerId: %s, type: video", roomParams.getPeerId()));
                            localVideoTrack.addSink(localRenderer);
                        }

                        @Override
                        public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
                            Logger2.logDebug(logTag, String.format("enablePublishVideo--localRenderSurfaceView--surfaceDestroyed--enter, current PeerId: %s, type: video", roomParams.getPeerId()));
                            if (localVideoTrack != null && localRenderer != null) {
                                localVideoTrack.removeSink(localRenderer);
                            }
                        }

                        @Override
                        public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int format, int width, int height) {

                        }
                    });
                } else {
                    // An existing renderer is taken back from the container's first child and
                    // detached, because adding a view that still has a parent throws.
                    localRenderer = (SurfaceViewRenderer) localVideoContainer.getChildAt(0);
                    localVideoContainer.removeAllViews();
                }
                // Both LinearLayout and RelativeLayout get a wrap-content renderer centred in the
                // container; any other ViewGroup uses default layout parameters.
                if (localVideoContainer instanceof LinearLayout) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    localVideoContainer.addView(localRenderer, params);
                } else if (localVideoContainer instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    localVideoContainer.addView(localRenderer, params);
                } else {
                    localVideoContainer.addView(localRenderer);
                }
                // A null sendTransport throws here and is handled by the catch with false;
                // encodings and codec options are left null.
                camProducer = sendTransport.produce(new Producer.Listener() {
                    @Override
                    public void onTransportClose(Producer producer) {
                        Logger2.logWarn(logTag, String.format("enablePublishVideo--camProducer onTransportClose--enter, parameters: producerId=%s", producer.getId()));
                    }
                }, localVideoTrack, null, null);
            } catch (Exception e) {
                Logger2.logError(logTag, "enablePublishVideo--exception, info: " + e.getMessage());
                e.printStackTrace();
                if (localVideoTrack != null) {
                    Logger2.logError(logTag, "enablePublishVideo--exception, because localVideoTrack is not null, so exceute localVideoTrack.dispose()");
                    localVideoTrack.dispose();
                    localVideoTrack = null;
                }
                return false;
            }
        } else {
            // Teardown order: producer closed, sink removed and track disposed, renderer released,
            // capture closed, then the server is told using the id recorded from the produce
            // response under "video".
            if (camProducer != null) {
                Logger2.logDebug(logTag, "enablePublishVideo--execute camProducer.close(), and set camProducer's value is null.");
                camProducer.close();
                camProducer = null;
            }
            if (localVideoTrack != null) {
                localVideoTrack.removeSink(localRenderer);
                Logger2.logDebug(logTag, "enablePublishVideo--execute localVideoTrack.dispose(), and set localVideoTrack's value is null.");
                localVideoTrack.dispose();
                localVideoTrack = null;
            }
            releaseDisplayView(localVideoContainer);
            // Nulled after release so the next enable builds a new renderer rather than reusing
            // the released one.
            localRenderer = null;
            peerConnectionUtils.closeCameraCapture();
            protocal.sendCloseProducer(producerIds.get("video"));
        }
        return true;
    }
    /**
     * @Description: 设置是否推流/推送音频流
     * @param enablePublish: true:推送，false不推送
     * @return:
     */
    public synchronized boolean enablePublishAudio(boolean enablePublish) {
        Logger2.logDebug(logTag, "enablePublishAudio--enter, isEnable=" + enablePublish);
        //校验媒体权限
        if (!roomParams.isPublishing()) {
            Logger2.logWarn(logTag, "enablePublishAudio--user is not publish media, so return false.");
            return false;
        }
        if (enablePublish) {
            try {
                if (micProducer != null) {
                    Logger2.logWarn(logTag, "enablePublishAudio--audio has been started, so return false.");
                    return false;
                }
                // Unlike enablePublishVideo, a null Device is checked here and returns false.
                if (mediasoupDevice == null || !mediasoupDevice.isLoaded()) {
                    Logger2.logWarn(logTag, "enablePublishAudio--mediasoupDevice has not loaded, so return false.");
                    return false;
                }
                if (!mediasoupDevice.canProduce("audio")) {
                    Logger2.logWarn(logTag, "enablePublishAudio--cannot produce audio, so return false.");
                    return false;
                }
                if (sendTransport == null) {
                    Logger2.logWarn(logTag, "enablePublishAudio--SendTransport hasn't ready, so return false.");
                    return false;
                }
                // An existing audio track is reused; only a fresh one is created and enabled here.
                if (localAudioTrack == null) {
                    Logger2.logDebug(logTag, "enablePublishAudio--localAudioTrack is null, so execute createAudioTrace().");
                    localAudioTrack = peerConnectionUtils.createAudioTrack(appContext, "mic");
                    localAudioTrack.setEnabled(true);
                }
                micProducer = sendTransport.produce(new Producer.Listener() {
                    @Override
                    public void onTransportClose(Producer producer) {
                        Logger2.logWarn(logTag, "enablePublishAudio--onTransportClose--enter");
                    }
                }, localAudioTrack, null, null);
                Logger2.logDebug(logTag, String.format("enablePublishAudio--micProducer id=%s", micProducer.getId()));
            } catch (MediasoupException e) {
                e.printStackTrace();
                Logger2.logError(logTag, "enablePublishAudio--exception, info: " + e.getMessage());
                if (localAudioTrack != null) {
                    Logger2.logError(logTag, "enablePublishAudio--exception, because localAudioTrack is not null, so execute localAudioTrack.dispose()");
                    localAudioTrack.dispose();
                    localAudioTrack = null;
                }
                return false;
            }
        } else {
            if (micProducer != null) {
                Logger2.logDebug(logTag, "enablePublishAudio--execute micProducer.close(), and set micProducer's value is null.");
                micProducer.close();
                micProducer = null;
            }
            if (localAudioTrack != null) {
                Logger2.logDebug(logTag, "enablePublishAudio--execute localAudioTrack.dispose(), and set localAudioTrack's value is null.");
                localAudioTrack.dispose();
                localAudioTrack = null;
            }

            Logger2.logDebug(logTag, "enablePublishAudio--execute peerConnectionUtils.closeAudioCapture().");
            // Capture is closed after the track is disposed, so the track no longer reads from it.
            peerConnectionUtils.closeAudioCapture();

            Logger2.logDebug(logTag, "enablePublishAudio--execute protocal.sendCloseProducer().");
            protocal.sendCloseProducer(producerIds.get("audio"));
        }
        return true;
    }

    /**
     * @Description: 设置是否推送/推流屏幕分享 isEnable:true:表示推送，false：表示不推送
     * @param intent: 屏幕采集所用的Intent
      * @param isEnable:是否推送
     * @param engineResolution: 枚举
     * @return: 布尔值：同上
     */
    public synchronized boolean enablePublishDesktop(boolean isEnable, Intent intent, ZalveToRTCEngineResolution engineResolution) {
        Logger2.logDebug(logTag, "enablePublishDesktop--enter, parameters: isEnable=" + isEnable);
        //校验是否有权限推流
        if (!roomParams.isPublishing()) {
            Logger2.logWarn(logTag, "enablePublishDesktop--user is not publish media, so return false.");
            return false;
        }

        if (isEnable) { //开启屏幕推流

            // Only the enable path needs the Intent; disabling accepts null.
            if (intent == null) {
                Logger2.logWarn(logTag, "enablePublishDesktop--intent is null, so return false.");
                return false;
            }

            if (deskProducer != null) {
                Logger2.logWarn(logTag, "enablePublishDesktop--producer has been started, so return false.");
                return false;
            }

            try {
                if (mediasoupDevice == null || !mediasoupDevice.isLoaded()) {
                    Logger2.logWarn(logTag, "enablePublishDesktop--mediasoupDevice is not loaded, so return false.");
                    return false;
                }
                if (!mediasoupDevice.canProduce("video")) {
                    Logger2.logWarn(logTag, "enablePublishDesktop--cannot produce video, so return false.");
                    return false;
                }
                if (sendTransport == null) {
                    Logger2.logWarn(logTag, "enablePublishDesktop--SendTransport hasn't ready, so return false.");
                    return false;
                }
                if (deskVideoTrack == null) {
                    Logger2.logDebug(logTag, "enablePublishDesktop--deskVideoTrack is null, so execute peerConnectionUtils.createDeskVideoTrack().");
                    // engineResolution applies only to this screen track; the camera resolution
                    // field is not used here.
                    deskVideoTrack = peerConnectionUtils.createDeskVideoTrack(intent, engineResolution);
                    deskVideoTrack.setEnabled(true);
                }
                JSONObject appData = new JSONObject();
                try {
                    // This marker is what onRoomResponse and receiving clients read to tell screen
                    // video from camera video.
                    appData.put("share", true);//是否是共享屏幕
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //生产者实体对象--监听对象回调函数，自定义AppData数据

                deskProducer = sendTransport.produce(new Producer.Listener() {
                    /**
                     * @Description: 视频通道关闭消息回调
                     * @param producer: //角色的生产者
                     * @return: //
                     */
                    @Override
                    public void onTransportClose(Producer producer) {
                        Logger2.logWarn(logTag, "enablePublishDesktop--onTransportClose--enter, producerId: " + producer.getId());
                    }
                }, deskVideoTrack, null, null, appData.toString());

            } catch (MediasoupException e) {
                e.printStackTrace();
                Logger2.logError(logTag, "enablePublishDesktop--exception, info: " + e.getMessage());
                if (deskVideoTrack != null) {
                    Logger2.logError(logTag, "enablePublishDesktop--exception, execute deskVideoTrack.dispose(), and set deskVideoTrack is null.");
                    deskVideoTrack.dispose();
                    deskVideoTrack = null;
                }
            }

        } else {
            //取消屏幕推流
            if (deskProducer != null) {
                Logger2.logWarn(logTag, "enablePublishDesktop--execute deskProducer.close(), and set deskProducer's value is null.");
                deskProducer.close();
                deskProducer = null;
            }
            Logger2.logDebug(logTag, "enablePublishDesktop--execute peerConnectionUtils.closeDeskCapture().");
            peerConnectionUtils.closeDeskCapture();
            if (deskVideoTrack != null) {
                Logger2.logDebug(logTag, "enablePublishDesktop--set deskVideoTrack's value is null.");
                deskVideoTrack = null;
            }

            // The id recorded under "share" from the produce response identifies which producer
            // the server closes.
            protocal.sendCloseProducer(producerIds.get("share"));
        }
        return true;
    }
    /**
     * @Description: 是否订阅他人的音频
     * @param enableSubscribe: 是否订阅
     * @param memberId: 远端角色Id
     * @return:
     */
    public synchronized boolean enableSubscribeAudio(boolean enableSubscribe, String memberId) {
        Logger2.logDebug(logTag, String.format("enableSubscribeAudio--enter, parameters: isEnable=%s, memberId=%s", enableSubscribe, memberId));

        //校验sdk是否初始化
        if (!initialized) {
            Logger2.logWarn(logTag, "enableSubscribeAudio--RTC SDK has not init, so return false.");
            return false;
        }

        //校验参数
        if (memberId.isEmpty()) {
            Logger2.logWarn(logTag, "enableSubscribeAudio--params is error, so return false.");
            return false;
        }

        JSONArray consumerArray = new JSONArray();
        JSONObject consumer = new JSONObject();
        try {
            // The request is a one-element array, for example [{"peerId":"p3","type":"audio"}].
            consumer.put("peerId", memberId);//音频流对应的peerId
            consumer.put("type", "audio");//此处类型是语音流
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        consumerArray.put(consumer);
        if (enableSubscribe) {//订阅:
            protocal.sendConsumer(consumerArray);
        } else {//取消订阅
            // The peer is looked up only when unsubscribing, so a subscribe request can be sent
            // for an id not yet in peers.
            PeerInfo peer = peers.get(memberId);
            if (peer == null) {
                Logger2.logWarn(logTag, "enableSubscribeAudio--can't find peer object, so return false, peerId: " + memberId);
                return false;
            }

            String audioConsumerId = peer.getPublicAudioConsumerId();
            if (audioConsumerId == null) {
                Logger2.logWarn(logTag, "enableSubscribeAudio--can't find consumerId, so return false.");
                return false;
            }
            Logger2.logDebug(logTag, "enableSubscribeAudio--execute protocal.sendCloseConsumer().");
            protocal.sendCloseConsumer(audioConsumerId);
        }
        return true;
    }
    
    /**
     * @Description: 是否订阅远端的视频或屏幕共享
     * @param enableSubscribe：是否订阅
     * @param memberId： 远端角色Id
     * @param type： 必须为video或者share，否则不执行
     * @return:
     */
    public synchronized boolean enableSubscribeVideo(boolean enableSubscribe, String memberId, String type) {
        Logger2.logDebug(logTag, String.format("enableSubscribeVideo--enter, parameters: isEnable=%s, memberId=%s, type=%s", enableSubscribe, memberId, type));

        //校验sdk是否初始化
        if (!initialized) {
            Logger2.logWarn(logTag, "enableSubscribeVideo--RTC SDK has not init, so return false.");
            return false;
        }

        //参数校验
        if (memberId.isEmpty() || !(type.equals("video") || type.equals("share"))) {
            Logger2.logWarn(logTag, "enableSubscribeVideo--params is error, so return false.");
            return false;
        }

        JSONArray consumerArray = new JSONArray();
        JSONObject consumer = new JSONObject();
        try {
            consumer.put("peerId", memberId);
            consumer.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        consumerArray.put(consumer);

        if (enableSubscribe) {//订阅
            protocal.sendConsumer(consumerArray);
        } else {//取消订阅
            PeerInfo peer = peers.get(memberId);
            if (peer == null) {
                Logger2.logWarn(logTag, "enableSubscribeVideo--can't find peer object, so return false, peerId: " + memberId);
                return false;
            }

            // Type "video" selects the camera consumer id; "share" selects the screen consumer id.
            String videoId = type.equals("video") ? peer.getPublishVideoConsumerId() : peer.getPublishSharedConsumerId();
            if (videoId == null) {
                Logger2.logWarn(logTag, "enableSubscribeVideo--can't find consumerId, so return false.");
                return false;
            }
            Logger2.logDebug(logTag, "enableSubscribeVideo--execute protocal.sendCloseConsumer().");
            protocal.sendCloseConsumer(videoId);
        }
        return true;
    }
    /**
     * @Description: 禁止消费者音频：是否禁止
     * @param memberId: 远端角色Id
     * @param isMute: 是否禁止
     * @return: 成功 本次协议交互成功返回true，失败返回false
     */
    public synchronized boolean muteConsumerAudio(String memberId, boolean isMute) {
        Logger2.logDebug(logTag, String.format("muteConsumerAudio--enter, parameters: memberId=%s, isMute=%s", memberId, isMute));

        //校验sdk是否初始化
        if (!initialized) {
            Logger2.logWarn(logTag, "muteConsumerAudio--RTC SDK has not init, so return false.");
            return false;
        }
        //校验参数
        if (memberId == null || memberId.isEmpty()) {
            Logger2.logWarn(logTag, "muteConsumerAudio--params is empty, so return false.");
            return false;
        }

        PeerInfo peer = peers.get(memberId);
        if (peer == null) {
            Logger2.logWarn(logTag, "muteConsumerAudio--can't find peer object, so return false, peerId: " + memberId);
            return false;
        }

        String audioId = peer.getPublicAudioConsumerId();
        if (audioId == null || audioId.isEmpty()) {
            Logger2.logWarn(logTag, "muteConsumerAudio--peer object's audioConsumerId is null, so return false, peerId: " + memberId);
            return false;
        }

        // Mute maps to pause and unmute to resume; both return a ResultCode value compared below.
        int result = isMute ? protocal.sendPauseConsumer(audioId) : protocal.sendResumeConsumer(audioId);

        Logger2.logWarn(logTag, String.format("muteConsumerAudio--execute sendPauseConsumer() or sendResumeConsumer(), memberId: %s, consumerId: %s, isMute: %s, result: %s", memberId, audioId, isMute, result));
        //是否发送成功
        return result == ResultCode.CODE_SUCCESS;
    }

    /**
     * @Description: 禁止消费者视频
     * @param memberId: 对方的Id
     * @param isMute: 是否禁止
     * @return: 是否成功
     */
    public synchronized boolean muteConsumerVideo(String memberId, boolean isMute) {
        Logger2.logDebug(logTag, String.format("muteConsumerVideo--enter, parameters: memberId=%s, isMute=%s", memberId, isMute));

        //校验sdk是否初始化
        if (!initialized) {
            Logger2.logWarn(logTag, "muteConsumerVideo--RTC SDK has not init, so return false.");
            return false;
        }

        //校验参数
        if (memberId == null || memberId.isEmpty()) {
            Logger2.logWarn(logTag, "muteConsumerVideo--params is empty, so return false.");
            return false;
        }

        PeerInfo peer = peers.get(memberId);
        if (peer == null) {
            Logger2.logWarn(logTag, "muteConsumerVideo--can't find peer object, so return false, peerId: " + memberId);
            return false;
        }

        String videoId = peer.getPublishVideoConsumerId();
        if (videoId == null || videoId.isEmpty()) {
            Logger2.logWarn(logTag, "muteConsumerVideo--peer object's videoConsumerId is null, so return false, peerId: " + memberId);
            return false;
        }

        int result = isMute ? protocal.sendPauseConsumer(videoId) : protocal.sendResumeConsumer(videoId);
        Logger2.logWarn(logTag, String.format("muteConsumerVideo--execute sendPauseConsumer() or sendResumeConsumer(), memberId: %s, consumerId: %s, isMute: %s, result: %s", memberId, videoId, isMute, result));

        //是否发送成功
        return result == ResultCode.CODE_SUCCESS;
    }

    private void clearPeerState(String peerId) {

    }

    /**
     * @Description: 接收服务器发过来的请求消息
     * @param request: 服务器发过来的信令消息包装类
     * @return: //
     */
    private synchronized void onRoomRequest(RoomRequest request) {
        // Arrival time, passed to RemoteRendererEvents together with the peer, producer and kind.
        long time = System.currentTimeMillis();
        switch (request.getMethod()) {
            case "newConsumer":
                Logger2.logDebug(logTag, String.format("onRoomRequest--enter, method[%s], request[%s], enterTime[%d]", "newConsumer", request.toString(), time));

                if (!roomParams.isSubscribing()) {
                    Logger2.logWarn(logTag, String.format("onRoomRequest--method[%s], user isn't subscript, so return.", "newConsumer"));
                    // A non-subscribing client declines every consumer, so the server is not left
                    // waiting for an answer.
                    protocal.sendNewConsumerResponse(request.getRequestId(), 403, "I do not want to consume for android");
                    return;
                }
                try {
                    // The returned value is not used; the getters below read the request's fields.
                    request.getRequestData();
                    String peerId = request.getPeerId();
                    String id = request.getId();
                    String producerId = request.getProducerId();
                    String kind = request.getKind();//type
                    JSONObject rtpParameters = request.getRtpParameters();
                    JSONObject appData = request.getAppData();

                    PeerInfo peerInfo2 = peers.get(peerId);
                    // An unknown peer ends handling before any consume, and no answer is sent for
                    // this request.
                    if (peerInfo2 == null) {
                        Logger2.logWarn(logTag, String.format("onRoomRequest--method[%s], can't find peer[%s] object, so return. ", "newConsumer", peerId));
                        return;
                    }

                    Consumer newConsumer = receiveTransport.consume(new Consumer.Listener() {
                        @Override
                        public void onTransportClose(Consumer consumer) {
                            Logger2.logWarn(logTag, String.format("onRoomRequest--onTransportClose--enter, parameters: id=%s, kind=%s, appData=%s", consumer.getId(), consumer.getKind(), consumer.getAppData()));
                            // A consumer whose transport closes is dropped from the map by its own
                            // listener.
                            consumers.remove(consumer.getId());
                        }
                    }, id, producerId, kind, rtpParameters.toString(), appData.toString());

                    // Success is answered only after the local consumer exists; if consume throws,
                    // the catch logs it and no answer is sent.
                    protocal.sendNewConsumerResponse(request.getRequestId(), ResultCode.CODE_SUCCESS, "");


                    consumers.put(id, newConsumer);
                    // Video whose appData has a share key is treated as a screen share, the same
                    // marker enablePublishDesktop sets.
                    if (kind.equals("video")) {
                        if (appData.has("share")) {
                            kind = "share";
                        }
                    }

                    switch (kind) {
                        case "audio":
                            peerInfo2.setPublishAudioState("PublishAudio");
                            peerInfo2.setPublicAudioConsumerId(id);
                            if (autoMuteAudio) {
                                // muteConsumerAudio is synchronized too; Java locks are reentrant,
                                // so calling it while this handler holds the lock does not block.
                                muteConsumerAudio(peerId, true);
                            }
                            break;
                        case "video":
                            peerInfo2.setPublishVideoState("PublishVideoCamera");
                            peerInfo2.setPublishVideoConsumerId(id);
                            // Screen shares have no auto-mute; only the camera consumer is paused
                            // here.
                            if (autoMuteVideo) {
                                muteConsumerVideo(peerId, true);
                            }
                            break;
                        case "share":
                            peerInfo2.setPublishSharedState("PublishVideoShare");
                            peerInfo2.setPublishSharedConsumerId(id);
                            break;
                    }

                    // Copied into a final local because lambdas can capture only effectively final
                    // variables and kind is reassigned above.
                    String finalKind = kind;
                    if (finalKind.equals("video") || finalKind.equals("share")) {
                        VideoTrack remoteVideoTrack = (VideoTrack) newConsumer.getTrack();
                        //初始化渲染器
                        mainHandler.post(() -> {
                            SurfaceViewRenderer remoteRender = new SurfaceViewRenderer(appContext);
                            remoteRender.setZOrderMediaOverlay(true);

                            // Fit is used when no scaling mode was registered for this peer and
                            // kind.
                            RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;

                            String key = String.format("%s-%s", peerId, finalKind);
                            ZalveToRTCEngineScalingType type = scalingTypes.get(key);
                            if (type != null) {
                                switch (type) {
                                    case SCALE_ASPECT_FIT:
                                        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
                                        break;
                                    case SCALE_ASPECT_FILL:
                                        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
                                        break;
                                    case SCALE_ASPECT_BALANCED:
                                        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
                                        break;
                                }
                            }

                            //设置显示模式
                            remoteRender.setScalingType(scalingType);
                            remoteRender.init(ZalveToPeerConnectionUtils.getEglBaseContext(), new RemoteRendererEvents(RoomEngine.this, time, peerId, producerId, finalKind));



                            // No sink is added here, unlike the local renderer; the track and
                            // renderer are both handed to RemoteSurfaceCallback.
                            remoteRender.getHolder().addCallback(new RemoteSurfaceCallback(RoomEngine.this, peerId, finalKind, remoteVideoTrack, remoteRender));
                            remoteRender.setEnabled(true);

                            // Without a registered container the renderer is built but never
                            // attached, while the consumer stays active.
                            ViewGroup videoView = displayViews.get(peerId + "-" + finalKind);
                            if (videoView == null) {
                                Logger2.logWarn(logTag, String.format("onRoomRequest--method[%s], can't find peer[%s]'s displayView object.", "newConsumer", peerId));
                            } else {
                                // Existing children are removed so the new renderer becomes the
                                // first child, which releaseDisplayView relies on.
                                videoView.removeAllViews();
                                if (videoView instanceof LinearLayout) {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    params.gravity = Gravity.CENTER;
                                    videoView.addView(remoteRender, params);
                                } else if (videoView instanceof RelativeLayout) {
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    videoView.addView(remoteRender, params);
                                } else {
                                    videoView.addView(remoteRender);
                                }
                            }
                        });
                    }
                } catch (MediasoupException e) {
                    e.printStackTrace();
                    Logger2.logError(logTag, "onRoomRequest--method[newConsumer], exceute exception, info:" + e.getMessage());
                }
                break;
        }
    }

    /**
     * Static accessors return the engine's live fields rather than copies, so changes made through
     * them affect the running session.
     */
    public static ZalveToProtocal getProtocal(RoomEngine engine) {
        return engine.protocal;
    }

    public static SurfaceViewRenderer getLocalRenderer(RoomEngine engine) {
        return engine.localRenderer;
    }

    public static VideoTrack getLocalVideoTrack(RoomEngine engine) {
        return engine.localVideoTrack;
    }

    public static HashMap<ZalveToRTCEngineCamera, ArrayList<String>> getCameraDevices(RoomEngine engine) {
        return engine.cameraDevices;
    }

    public static ZalveToRTCEngineListener getCallback(RoomEngine engine) {
        return engine.callback;
    }

    public static Handler getMainHandler(RoomEngine engine) {
        return engine.mainHandler;
    }

    public static HashMap getPeers(RoomEngine engine) {
        return engine.peers;
    }

    public static HashMap getProducerIds(RoomEngine engine) {
        return engine.producerIds;
    }

    public static HashMap getDisplayViews(RoomEngine engine) {
        return engine.displayViews;
    }

    public static HashMap getConsumers(RoomEngine engine) {
        return engine.consumers;
    }

    public static JoinParams getRoomParams(RoomEngine engine) {
        return engine.roomParams;
    }

    /**
     * Sets the camera name directly, bypassing the facing checks in setCameraDevice, and returns
     * the value it was given.
     */
    public static String setCameraDeviceName(RoomEngine engine, String cameraDeviceName) {
        engine.cameraDeviceName = cameraDeviceName;
        return cameraDeviceName;
    }

    /**
     * Bridge from the protocol listener into the synchronized response handler, passing its
     * exceptions up to the listener's catch blocks.
     */
    public static void handleRoomResponse(RoomEngine engine, RoomResponse roomResponse) throws MediasoupException, JSONException {
        engine.onRoomResponse(roomResponse);
    }

    /**
     * Bridge into the synchronized request handler, so newConsumer work runs under the engine
     * lock.
     */
    public static void handleRoomRequest(RoomEngine engine, RoomRequest roomRequest) {
        engine.onRoomRequest(roomRequest);
    }

    /**
     * Bridge into the synchronized error handler that maps failures to listener error codes.
     */
    public static void handleRoomError(RoomEngine engine, RoomErrorResponse roomErrorResponse) {
        engine.onRoomError(roomErrorResponse);
    }

    /**
     * Bridge into the synchronized notification handler; despite its parameter name it carries a
     * notification.
     */
    public static void handleRoomNotification(RoomEngine engine, RoomNotification roomErrorResponse) {
        engine.onRoomNotification(roomErrorResponse);
    }

    /**
     * Static route into processMediaFail, letting code outside the transport listeners end the
     * session with 518 or 519.
     */
    public static void forwardMediaFail(RoomEngine engine, boolean isSendPort) {
        engine.processMediaFail(isSendPort);
    }

    /**
     * Bridge used by the listener's onEvent; leaves the room only if one is joined.
     */
    public static void notifyRoomDisconnected(RoomEngine engine) {
        engine.onRoomDisconnected();
    }

    /**
     * Bridge used on connection change; it sends the router capabilities request that starts the
     * handshake.
     */
    public static void notifyRoomConnected(RoomEngine engine) {
        engine.onRoomConnected();
    }
}
