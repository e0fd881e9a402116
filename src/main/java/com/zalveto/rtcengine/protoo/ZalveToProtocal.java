/*
 * Speaks the protoo request, response and notification protocol over one WebSocket and passes what
 * arrives to a RoomHandler. init opens the socket through connectWebSocket, whose client callbacks
 * move connectState between CONNECTING, CONNECTED and IDLE and report changes to the listener.
 * Each public send method checks its arguments, builds a JSON data object and hands it to
 * sendRequest. sendRequest stores that object in requestQueue under a fresh numeric id, then
 * queues the serialized message on the single-thread executor. Incoming text goes through
 * handleMessage, and onResponse uses the stored entry to recover the method name and pair each
 * reply with its request.
 */
package com.zalveto.rtcengine.protoo;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.rtc.protocol.RoomHandler;
import app.rtc.protocol.id.IdGenerator;
import app.rtc.protocol.model.RoomErrorResponse;
import app.rtc.protocol.model.RoomNotification;
import app.rtc.protocol.model.RoomRequest;
import app.rtc.protocol.model.RoomResponse;
import app.rtc.protocol.status.ResultCode;
import app.rtc.util.Logger2;

import java.net.URI;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

@NBSInstrumented
public class ZalveToProtocal {
    public static final String TAG = "ZalveToProtocal";

    public static final String VERSION = "1.0.0";

    /**
     * Lazily filled by getInstance; the check and assignment there are not synchronized, so the
     * first call should come from one thread.
     */
    public static ZalveToProtocal instance;

    /**
     * reConnect assigns RECONNECTING before reopening the socket; onOpen compares against
     * RECONNECTING to flag a reconnect.
     */
    public enum ConnectState {
        /**
         * Each constant passes its own name as the state string, so getName on CONNECTED returns
         * "CONNECTED" and toString returns "ConnectState{state=CONNECTED}".
         */
        IDLE("IDLE"),
        CONNECTING("CONNECTING"),
        RECONNECTING("RECONNECTING"),
        CONNECTED("CONNECTED");

        public final String state;

        ConnectState(String name) {
            this.state = name;
        }

        public String getName() {
            return this.state;
        }

        @Override
        public String toString() {
            return String.format("ConnectState{state=%s}", state);
        }
    }

    /**
     * Replaced with a new client on every connectWebSocket call that is not short-circuited;
     * reConnect and sendRaw always act on whichever client is stored here when their task runs.
     */
    public WebSocketClient webSocketClient;

    public RoomHandler listener;

    /**
     * Only the socket callbacks, connectWebSocket, reConnect and disconnectWebsocket write this;
     * sendRequest, sendSuccessResponse and sendFailedResponse refuse to send unless it is
     * CONNECTED.
     */
    public ConnectState connectState = ConnectState.IDLE;

    // Pending requests keyed by request id, matched against incoming responses.
    public HashMap<String, JSONObject> requestQueue = new HashMap<>();

    /**
     * Read in onClose to decide whether the listener hears about the close; disconnectWebsocket
     * sets it true before closing, and connectWebSocket and onOpen clear it.
     */
    public boolean closedByUser = false;
    /**
     * Reset to 0 in onOpen.
     */
    public long connectTime = 0;

    /**
     * Shared by reConnect and sendRaw; tasks run one at a time in submission order.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Returns the same object on every call after the first, so every caller shares one socket,
     * one listener and one request queue.
     */
    public static ZalveToProtocal getInstance() {
        if (instance == null) {
            instance = new ZalveToProtocal();
        }
        return instance;
    }

    public void setListener(RoomHandler listener) {
        this.listener = listener;
    }

    public int init(String connectUrl) {
        Logger2.logDebug(TAG, String.format("init--enter, connectUrl: %s", connectUrl));

        // The result is only about starting the connection; the socket opens later and onOpen
        // reports it through listener.onConnectionChanged.
        return connectWebSocket(connectUrl);
    }

    public int leaveRoom() {
        Logger2.logWarn(TAG, "sendLeaveRoom--enter, and execute disconnectWebsocket()");

        return disconnectWebsocket();
    }

    public int disconnectWebsocket() {
        Logger2.logDebug(TAG, "disconnectWebsocket--enter");

        // Must be set before close() so the onClose callback sees it and skips listener.onEvent
        // for a close the caller asked for.
        closedByUser = true;

        if (webSocketClient != null) {
            webSocketClient.close();

            // State is set to IDLE here and again by onClose; with no client, only the flag
            // changes and CODE_SUCCESS is still returned.
            connectState = ConnectState.IDLE;
        }

        return ResultCode.CODE_SUCCESS;
    }

    /**
     * Reconnects the existing web socket on the worker thread.
     */
    public void reConnect() {
        Logger2.logDebug(TAG, "reConnect--enter");

        // Set before the task is queued, so onOpen can tell a reconnect from a first connect and
        // pass true to onConnectionChanged.
        connectState = ConnectState.RECONNECTING;

        // Running on the shared single-thread executor puts the reconnect after any sends already
        // queued by sendRaw, which then go to the old connection.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logger2.logDebug(TAG, "reConnect--execute webSocketClient.reconnect()");

                getWebSocketClient().reconnect();
            }
        });
    }

    public int sendCreateWebRtcTransport(boolean forceTcp, boolean isProducing) {
        Logger2.logDebug(TAG, String.format("sendCreateWebRtcTransport--enter, parameters--forceTcp: %s, isProducing: %s", forceTcp, isProducing));

        int result = ResultCode.CODE_SUCCESS;
        JSONObject data = new JSONObject();

        try {
            // Producing transports get producing=true, consuming=false plus produce=true;
            // otherwise the reverse flags and consume=true. Both carry forceTcp.
            if (isProducing) {
                data.put("producing", true);
                data.put("consuming", false);

                data.put("produce", true);
            } else {
                data.put("producing", false);
                data.put("consuming", true);

                data.put("consume", true);
            }
            data.put("forceTcp", forceTcp);
        } catch (JSONException e) {
            Logger2.logError(TAG, "sendCreateWebRtcTransport--build json object exception, so return, exception info: " + e.getMessage());
            result = ResultCode.CODE_CANCELED;
            return result;
        }
        // The result of sendRequest is not passed back, so CODE_SUCCESS here only means the
        // payload was built, not that it was sent; the same holds for the other send methods that
        // call sendRequest this way.
        sendRequest("createWebRtcTransport", data);

        return result;
    }

    public int sendConnectWebRtcTransport(String transportId, JSONObject dtlsParameters, String type) {
        Logger2.logDebug(TAG, String.format("sendConnectWebRtcTransport--enter, parameters--transportId: %s, type: %s, dtlsParameters: %s",
                transportId, type, dtlsParameters));

        int result = ResultCode.CODE_SUCCESS;
        JSONObject data = new JSONObject();

        // A null or empty transportId or null dtlsParameters returns CODE_ERROR before anything is
        // built; type is not checked.
        if ((transportId == null || transportId.isEmpty()) || dtlsParameters == null) {
            Logger2.logWarn(TAG, "sendConnectWebRtcTransport--paramenters are error, so return.");
            result = ResultCode.CODE_ERROR;
            return result;
        }

        try {
            data.put("dtlsParameters", dtlsParameters);
            data.put("transportId", transportId);
            data.put("type", type);
        } catch (JSONException e) {
            Logger2.logError(TAG, "sendConnectWebRtcTransport--build json object exception, so return, exception info: " + e.getMessage());
            result = ResultCode.CODE_CANCELED;

            return result;
        }
        sendRequest("connectWebRtcTransport", data);

        return result;
    }

    public int sendProduce(String transportId, String produceKind, JSONObject rtpParameters, JSONObject appData) {
        Logger2.logDebug(TAG, String.format("sendProduce--enter, parameters--transportId: %s, produceKind: %s, rtpParameters: %s, appData: %s",
                transportId, produceKind, rtpParameters, appData));

        int result = ResultCode.CODE_SUCCESS;
        JSONObject data = new JSONObject();

        // All four arguments are required; any null or empty one returns CODE_ERROR and nothing is
        // sent.
        if ((transportId == null || transportId.isEmpty())
                || (produceKind == null || produceKind.isEmpty())
                || rtpParameters == null
                || appData == null) {
            Logger2.logWarn(TAG, "sendProduce--parameter is error, so return.");
            result = ResultCode.CODE_ERROR;

            return result;
        }

        try {
            data.put("transportId", transportId);
            data.put("kind", produceKind);
            data.put("rtpParameters", rtpParameters);
            data.put("appData", appData);
        } catch (JSONException e) {
            Logger2.logError(TAG, "sendProduce--build json object exception, so return, exception info: " + e.getMessage());
            result = ResultCode.CODE_CANCELED;

            return result;
        }
        sendRequest("produce", data);

        return result;
    }

    public int sendResumeProducer(String producerId) {
        Logger2.logDebug(TAG, String.format("sendResumeProducer--enter, parameters--producerId: %s", producerId));

        int result = ResultCode.CODE_SUCCESS;
        JSONObject data = new JSONObject();

        if (producerId == null || producerId.isEmpty()) {
            Logger2.logWarn(TAG, "sendResumeProducer--parameter is error, so return.");
            result = ResultCode.CODE_ERROR;

            return result;
        }

        try {
            data.put("producerId", producerId);
        } catch (JSONException e) {
            Logger2.logError(TAG, "sendResumeProducer--build json object exception, so return, exception info: " + e.getMessage());
            result = ResultCode.CODE_CANCELED;

            return result;
        }
        sendRequest("resumeProducer", data);

        return result;
    }

    public int sendPauseProducer(String producerId) {
        Logger2.logDebug(TAG, String.format("sendPauseProducer--enter, parameters--producerId: %s", producerId));

        int result = ResultCode.CODE_SUCCESS;
        JSONObject data = new JSONObject();

        if (producerId == null || producerId.isEmpty()) {
            Logger2.logWarn(TAG, "sendPauseProducer--parameter is error, so return.");
            result = ResultCode.CODE_ERROR;

            return result;
        }

        try {
            data.put("producerId", producerId);
        } catch (JSONException e) {
            Logger2.logError(TAG, "sendPauseProducer--build json object exception, so return, exception info: " + e.getMessage());
            result = ResultCode.CODE_CANCELED;

            return result;
        }
        sendRequest("pauseProducer", data);

        return result;
    }

    public int sendCloseProducer(String producerId) {
        Logger2.logDebug(TAG, String.format("sendCloseProducer--enter, parameters--producerId: %s", producerId));

        int result = ResultCode.CODE_SUCCESS;
        JSONObject data = new JSONObject();

        if (producerId == null || producerId.isEmpty()) {
            Logger2.logWarn(TAG, "sendCloseProducer--parameter is error, so return.");
            result = ResultCode.CODE_ERROR;

            return result;
        }

        try {
            data.put("producerId", producerId);
        } catch (JSONException e) {
            Logger2.logError(TAG, "sendCloseProducer--build json object exception, so return, exception info: " + e.getMessage());
            result = ResultCode.CODE_CANCELED;

            return result;
        }
        sendRequest("closeProducer", data);

        return result;
    }

    public int sendPauseConsumer(String consumerId) {
        Logger2.logDebug(TAG, String.format("sendPauseConsumer--enter, parameters--consumerId: %s", consumerId));

        int result = ResultCode.CODE_SUCCESS;
        JSONObject data = new JSONObject();

        if (consumerId == null || consumerId.isEmpty()) {
            Logger2.logWarn(TAG, "sendPauseConsumer--parameter is error, so return.");
            result = ResultCode.CODE_ERROR;

            return result;
        }

        try {
            data.put("consumerId", consumerId);
        } catch (JSONException e) {
            Logger2.logError(TAG, "sendPauseConsumer--build json object exception, so return, exception info: " + e.getMessage());
            result = ResultCode.CODE_CANCELED;

            return result;
        }
        sendRequest("pauseConsumer", data);

        return result;
    }

    public int sendResumeConsumer(String consumerId) {
        Logger2.logDebug(TAG, String.format("sendResumeConsumer--enter, parameters--consumerId: %s", consumerId));

        int result = ResultCode.CODE_SUCCESS;
        JSONObject data = new JSONObject();

        if (consumerId == null || consumerId.isEmpty()) {
            Logger2.logWarn(TAG, "sendResumeConsumer--parameter is error, so return.");
            result = ResultCode.CODE_ERROR;

            return result;
        }

        try {
            data.put("consumerId", consumerId);
        } catch (JSONException e) {
            Logger2.logError(TAG, "sendResumeConsumer--build json object exception, so return, exception info: " + e.getMessage());
            result = ResultCode.CODE_CANCELED;

            return result;
        }
        sendRequest("resumeConsumer", data);

        return result;
    }

    public int sendCloseConsumer(String consumerId) {
        Logger2.logDebug(TAG, String.format("sendCloseConsumer--enter, parameters--consumerId: %s", consumerId));

        int result = ResultCode.CODE_SUCCESS;
        JSONObject data = new JSONObject();

        if (consumerId == null || consumerId.isEmpty()) {
            Logger2.logWarn(TAG, "sendCloseConsumer--parameter is error, so return.");
            result = ResultCode.CODE_ERROR;

            return result;
        }

        try {
            data.put("consumerId", consumerId);
        } catch (JSONException e) {
            Logger2.logError(TAG, "sendCloseConsumer--build json object exception, so return, exception info: " + e.getMessage());
            result = ResultCode.CODE_CANCELED;

            return result;
        }
        sendRequest("closeConsumer", data);

        return result;
    }

    public int sendRestartIce(String transportId) {
        Logger2.logDebug(TAG, String.format("sendRestartIce--enter, parameters--transportId: %s", transportId));

        int result = ResultCode.CODE_SUCCESS;
        JSONObject data = new JSONObject();

        if (transportId == null || transportId.isEmpty()) {
            Logger2.logWarn(TAG, "sendRestartIce--parameter is error, so return.");
            result = ResultCode.CODE_ERROR;

            return result;
        }

        try {
            data.put("transportId", transportId);
        } catch (JSONException e) {
            Logger2.logError(TAG, "sendRestartIce--build json object exception, so return, exception info: " + e.getMessage());
            result = ResultCode.CODE_CANCELED;

            return result;
        }
        sendRequest("restartIce", data);

        return result;
    }

    /**
     * Unlike the other senders, result starts as CODE_ERROR, so both the argument check and a JSON
     * build failure return CODE_ERROR rather than CODE_CANCELED.
     */
    public int sendJoin(String displayName, String device, JSONObject rtpCapabilities) {
        Logger2.logDebug(TAG, String.format("sendJoin--enter, displayName: %s, deviceName: %s, rtpCapabilities: %s",
                displayName, device, rtpCapabilities));

        int result = ResultCode.CODE_ERROR;
        JSONObject data = new JSONObject();

        if ((displayName == null || displayName.isEmpty())
                || (device == null || device.isEmpty())
                || rtpCapabilities == null) {
            Logger2.logWarn(TAG, "SendJoin--parameters are error, so return.");
            return result;
        }

        try {
            data.put("displayName", displayName);
            data.put("device", device);
            data.put("rtpCapabilities", rtpCapabilities);
        } catch (JSONException e) {
            Logger2.logError(TAG, "SendJoin--build json object exception, so return, exception info: " + e.getMessage());
            return result;
        }
        sendRequest("join", data);

        return ResultCode.CODE_SUCCESS;
    }

    public int sendGetRouterRtpCapabilities() {
        // Passing null makes sendRequest create an empty data object, and this method returns
        // sendRequest's own code, so an unconnected socket gives CODE_TIMEOUT here.
        return sendRequest("getRouterRtpCapabilities", null);
    }

    public int sendConsumer(JSONArray consumers) {
        Logger2.logDebug(TAG, String.format("sendConsumer--enter, parameters--producerPeers: %s", consumers));

        int result = ResultCode.CODE_SUCCESS;
        JSONObject data = new JSONObject();

        // An empty array counts as an error just like null, so at least one entry is needed before
        // the request is sent under the key producerPeers.
        if (consumers == null || consumers.length() == 0) {
            Logger2.logWarn(TAG, "sendConsumer--parameter is error, so return.");
            result = ResultCode.CODE_ERROR;

            return result;
        }

        try {
            data.put("producerPeers", consumers);
        } catch (JSONException e) {
            Logger2.logError(TAG, "sendConsumer--build json object exception, so return, exception info: " + e.getMessage());
            result = ResultCode.CODE_CANCELED;

            return result;
        }
        sendRequest("consumer", data);

        return result;
    }

    /**
     * Answers a request the server sent to us: errorCode equal to CODE_SUCCESS sends an ok
     * response with an empty data object, and any other code sends an error response carrying
     * errorCode and pReason. responseId must be the decimal id from that request, because both
     * helpers parse it as an int.
     */
    public int sendNewConsumerResponse(String responseId, int errorCode, String pReason) {
        Logger2.logDebug(TAG, String.format("sendNewConsumerResponse--enter, parameters--responseId: %s, code: %s, pReason: %s",
                responseId, errorCode, pReason));

        int result;
        JSONObject data = new JSONObject();

        if (responseId == null || responseId.isEmpty()) {
            Logger2.logWarn(TAG, "sendNewConsumerResponse--parameter is error, so return.");
            result = ResultCode.CODE_ERROR;

            return result;
        }

        if(errorCode == ResultCode.CODE_SUCCESS)
        {
            return sendSuccessResponse(responseId, new JSONObject());
        }
        else
        {
            return sendFailedResponse(responseId, errorCode, pReason);
        }
    }

    public boolean isConnected() {
        return connectState == ConnectState.CONNECTED;
    }

    public String getVersion() {
        return VERSION;
    }

    private int connectWebSocket(final String connectUrl) {
        Logger2.logDebug(TAG, String.format("connectWebSocket--enter, connectUrl: %s", connectUrl));

        if (connectUrl == null || connectUrl.isEmpty()) {
            Logger2.logWarn(TAG, String.format("ConnectWebSocket--parameter is empty, so return."));
            return ResultCode.CODE_ERROR;
        }

        // A second init while connected keeps the current client and reports success; in any other
        // state, including CONNECTING, a new client replaces the old one.
        if (connectState == ConnectState.CONNECTED) {
            Logger2.logWarn(TAG, "ConnectWebSocket--Current webSocket's status has been connect, so return.");
            return ResultCode.CODE_SUCCESS;
        }
        connectState = ConnectState.CONNECTING;

        URI uri = URI.create(connectUrl);

        // Cleared before the client exists so a close callback from this new connection is treated
        // as unexpected unless disconnectWebsocket runs first.
        closedByUser = false;

        webSocketClient = new WebSocketClient(uri) {

            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                // Must be read before connectState is overwritten below, otherwise every open
                // would look like a first connect.
                boolean reconnect = (connectState == ConnectState.RECONNECTING);
                Logger2.logDebug(TAG, "ConnectWebSocket--onOpen--enter, reconectFlag: " + reconnect);

                connectTime = 0;

                connectState = ConnectState.CONNECTED;
                closedByUser = false;

                if (listener != null) {
                    listener.onConnectionChanged(reconnect);
                }
            }

            @Override
            public void onMessage(String message) {
                handleMessage(message);
            }

            @Override
            public void onClose( int code,  String reason,  boolean b) {
                Logger2.logWarn(TAG, String.format("ConnectWebSocket--onClose--enter, isActivedLeave:%s, parameters--code:%d, reason: %s, b: %s", closedByUser, code, reason, b));

                // Both branches end in IDLE; only a close not requested through
                // disconnectWebsocket notifies the listener through onEvent.
                if (closedByUser) {
                    Logger2.logWarn(TAG, "ConnectWebSocket--onClose--enter, close by user, so needn't to send onDisconnected callback.");

                    connectState = ConnectState.IDLE;
                } else {
                    connectState = ConnectState.IDLE;

                    if (listener != null) {
                        listener.onEvent();
                    }
                }
            }

            @Override
            public void onError( Exception ex) {
                // Only logs; the state is left to onClose.
                Logger2.logError(TAG, "ConnectWebSocket--onError--enter, exception info: " + ex.getMessage());
            }
        };
        // The protoo subprotocol header is added before connect(), which is when the handshake is
        // built.
        webSocketClient.addHeader("Sec-WebSocket-Protocol", "protoo");

        Logger2.logDebug(TAG, "ConnectWebSocket--execute webSocketClient.connect().");
        // WebSocketClient.connect() starts its own thread and returns at once, so CODE_SUCCESS
        // below only means the attempt started.
        webSocketClient.connect();

        return ResultCode.CODE_SUCCESS;
    }


    private WebSocketClient getWebSocketClient(){
        return webSocketClient;
    }

    // Dispatches an incoming protoo message by its request/response/notification flag.
    private void handleMessage(String text) {
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(text);
        } catch (JSONException e) {
            Logger2.logError(TAG, String.format("onMessage--parse received msg to json object exception, so return, exception info: %s", e.getMessage()));
            return;
        }

        // Keys are tested in this order, so a message carrying more than one flag is handled as a
        // request first, then as a response.
        if (jsonObject.has("request")) {
            onRequest(jsonObject);
        } else if (jsonObject.has("response")) {
            onResponse(jsonObject);
        } else if (jsonObject.has("notification")) {
            onNotification(jsonObject);
        } else {
            Logger2.logWarn(TAG, "onMessage--received unvalid message, so return.");
            return;
        }
    }

    private void onRequest(JSONObject request) {
        Logger2.logDebug(TAG, "onRequest--enter, request: " + request);

        // Missing fields become null data and empty strings through the opt getters, so the
        // listener can receive a RoomRequest with an empty id or method.
        JSONObject data = request.optJSONObject("data");
        String id_ = request.optString("id");
        String method = request.optString("method");

        RoomRequest roomRequest = new RoomRequest(method, id_, data);
        if (listener != null) {
            listener.onRoomRequest(roomRequest);
        }
    }

    private void onResponse(JSONObject resposne) {
        Logger2.logDebug(TAG, "onResponse--enter, response: " + resposne);

        // optString turns a numeric id into its string, so a reply with "id":7 finds the entry
        // stored under "7" by sendRequest.
        String id = resposne.optString("id");
        JSONObject extData;
        synchronized (requestQueue) {
            extData = requestQueue.get(id);
        }

        // Replies to unknown or already answered ids are dropped here, so each request is reported
        // at most once.
        if (extData == null) {
            Logger2.logWarn(TAG, String.format("onResponse--can't find data by id[%s] in requestQueue, so return.", id));
            return;
        }

        // The method name comes from the stored request data, where sendRequest put it, because
        // the protoo response itself does not carry it.
        String method = extData.optString("method");
        synchronized (requestQueue) {
            extData = requestQueue.get(id);
            requestQueue.remove(id);
        }

        // The presence of errorCode alone picks the error path; for any other reply its data
        // object, possibly null, goes to onRoomResponse, and both paths include the original
        // request data.
        if (resposne.has("errorCode"))
        {
            int errorCode = resposne.optInt("errorCode");
            String errorInfo = resposne.optString("errorReason");

            if (listener != null) {
                Logger2.logDebug(TAG, "onResponse--response contains errorCode, so callback onError().");
                listener.onRoomErrorResponse(new RoomErrorResponse(method, id, errorCode, errorInfo, extData));
            }
        } else {
            JSONObject data = resposne.optJSONObject("data");
            RoomResponse roomResponse = new RoomResponse(method, id, data, extData);

            if (listener != null)
                listener.onRoomResponse(roomResponse);
        }
    }

    private int sendSuccessResponse(String responseId, JSONObject data) {
        Logger2.logDebug(TAG, String.format("sendSuccessResponse--enter, parameters--responseId: %s, data: %s", responseId, data));

        int result = ResultCode.CODE_SUCCESS;

        // Needs both an id and a data object; sendNewConsumerResponse always passes a new empty
        // JSONObject.
        if ((responseId == null || responseId.isEmpty()) || data == null) {
            Logger2.logWarn(TAG, "sendSuccessResponse--method is empty, so return.");
            result = ResultCode.CODE_ERROR;

            return result;
        }

        // Not connected gives CODE_TIMEOUT, the same code sendRequest uses, without queuing
        // anything.
        if (connectState != ConnectState.CONNECTED) {
            Logger2.logWarn(TAG, String.format("sendSuccessResponse--websocket hasn't connect, so return."));
            result = ResultCode.CODE_TIMEOUT;

            return result;
        }

        JSONObject modifyData = new JSONObject();

        try {
            modifyData.put("response", true);
            modifyData.put("ok", true);
            modifyData.put("data", data);
            // The id is written as a number to match the numeric ids in requests; a responseId
            // that is not a decimal integer makes Integer.parseInt throw NumberFormatException,
            // which this catch does not handle.
            modifyData.put("id", Integer.parseInt(responseId));
        } catch (JSONException e) {
            Logger2.logError(TAG, "sendSuccessResponse--build json object exception, so return, exception info: " + e.getMessage());
            result = ResultCode.CODE_ERROR;

            return result;
        }

        if (requestQueue.containsKey("responseId")) {
            requestQueue.remove(responseId);
        }

        // The message is only queued on the executor, so CODE_SUCCESS does not confirm delivery.
        sendRaw(NBSJSONObjectInstrumentation.toString(modifyData));

        return result;
    }

    private int sendFailedResponse(String responseId, int errorCode, String pReason) {
        Logger2.logDebug(TAG, String.format("sendFailedResponse--enter, parameters--responseId: %s, code: %d, pReason: %s", responseId, errorCode, pReason));

        int result = ResultCode.CODE_SUCCESS;

        if (responseId == null || responseId.isEmpty()) {
            Logger2.logWarn(TAG, "sendFailedResponse--method is empty, so return.");
            result = ResultCode.CODE_ERROR;
            return result;
        }

        if (connectState != ConnectState.CONNECTED) {
            Logger2.logWarn(TAG, String.format("sendFailedResponse--websocket hasn't connect, so return."));
            result = ResultCode.CODE_TIMEOUT;

            return result;
        }

        // An error response carries errorCode and errorReason instead of ok and data, the same
        // fields onResponse looks for in replies from the server.
        JSONObject data = new JSONObject();
        try {
            data.put("response", true);
            data.put("errorCode", errorCode);
            data.put("errorReason", pReason);
            data.put("id", Integer.parseInt(responseId));
        } catch (JSONException e) {
            Logger2.logError(TAG, "sendFailedResponse--build json object exception, so return, exception info: " + e.getMessage());
            result = ResultCode.CODE_ERROR;

            return result;
        }

        if (requestQueue.containsKey("responseId")) {
            requestQueue.remove(responseId);
        }

        sendRaw(NBSJSONObjectInstrumentation.toString(data));

        return result;
    }

    /**
     * Builds a protoo notification, which has no id, so nothing is added to requestQueue and no
     * reply is expected; unlike sendRequest it does not check connectState.
     */
    private int sendNotification(String method, JSONObject data) {
        Logger2.logDebug(TAG, String.format("sendNotification--enter, parameters--method: %s, data: %s", method, data));

        int result = ResultCode.CODE_SUCCESS;

        if ((method == null || method.isEmpty())
                || data == null) {
            Logger2.logWarn(TAG, "sendNotification--method is empty, so return.");
            result = ResultCode.CODE_ERROR;

            return result;
        }

        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("notification", true);
            dataObj.put("method", method);
            dataObj.put("data", data);
        } catch (JSONException e) {
            Logger2.logError(TAG, "sendNotification--build json object exception, so return, exception info: " + e.getMessage());
            result = ResultCode.CODE_ERROR;

            return result;
        }

        sendRaw(NBSJSONObjectInstrumentation.toString(dataObj));

        return result;
    }

    private void onNotification(JSONObject notification) {
        String method = notification.optString("method");

        // The listener gets the whole message, flag and method included, not just its data object.
        RoomNotification roomNotification = new RoomNotification(method, notification);

        if (listener != null)
            listener.onRoomNotification(roomNotification);
    }

    private int sendRequest(String method, JSONObject data) {
        Logger2.logDebug(TAG, String.format("sendRequest--enter, parameters--method: %s, data: %s", method, data));

        // A fresh object is made for a null data argument because the method name is added to it
        // below and it becomes the requestQueue entry.
        if (data == null) data = new JSONObject();

        // The connection is checked before the method name, so an empty method while disconnected
        // gives CODE_TIMEOUT, not CODE_ERROR.
        if (connectState != ConnectState.CONNECTED) {
            Logger2.logWarn(TAG, String.format("SendRequest--websocket hasn't connected, so return."));
            return ResultCode.CODE_TIMEOUT;
        }

        if (method == null || method.isEmpty()) {
            Logger2.logWarn(TAG, "sendRequest--method is empty, so return.");
            return ResultCode.CODE_ERROR;
        }

        try {
            data.put("method", method);
        } catch (JSONException e) {
            Logger2.logError(TAG, "sendRequest--build json object exception 1, so return, exception info: " + e.getMessage());
            return ResultCode.CODE_ERROR;
        }

        // For example, if IdGenerator.next() returns 7, the entry is stored under "7" and the wire
        // message is {"request":true,"method":"produce","data":{...,"method":"produce"},"id":7}.
        int reqId = IdGenerator.next();
        Logger2.logDebug(TAG, String.format("sendRequest--method: %s, create requestId: %s", method, reqId));

        // The entry is stored before the send is queued, so a fast reply can always find it in
        // onResponse.
        synchronized (requestQueue) {
            requestQueue.put("" + reqId, data);
        }

        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("request", true);
            dataObj.put("method", method);
            dataObj.put("data", data);
            dataObj.put("id", reqId);
        } catch (JSONException e) {
            Logger2.logError(TAG, "sendRequest--build json object exception 2, so return, exception info: " + e.getMessage());
            // On this path the entry is already stored under reqId and is not removed.
            return ResultCode.CODE_ERROR;
        }

        sendRaw(NBSJSONObjectInstrumentation.toString(dataObj));

        return ResultCode.CODE_SUCCESS;
    }

    private void sendRaw(String message) {

        // All writes go through the one worker thread, so messages leave in the order they were
        // queued and callers never block on the socket.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logger2.logDebug(TAG, String.format("send--enter, execute webSocketClient.send(message), message: %s", message));
                // The client is read when the task runs, not when it was queued, so a send queued
                // before a new init goes out on the newer client.
                getWebSocketClient().send(message);
            }
        });
    }

}
