/*
 * Parses a server-initiated room request into its method, request id and payload objects. Every
 * request keeps "appData" and "requestData", while only "newConsumer" requests also read the
 * consumer fields: id, peer, producer, kind, type, pause flag and RTP parameters. Public fields
 * and setters let callers adjust or build a request after parsing, and toString dumps every field
 * for logging.
 */
package app.rtc.protocol.model;

import org.json.JSONObject;

public class RoomRequest {
    public static final String TYPE = "ZalveToRoomRequest";
    public JSONObject appData;
    /**
     * id, rtpParameters, kind, producerPaused, peerId, type and producerId are filled only for
     * newConsumer requests; otherwise they stay null, or false for producerPaused, unless a setter
     * assigns them.
     */
    public String id;
    public JSONObject rtpParameters;
    public String kind;
    public boolean producerPaused;
    public String peerId;
    public JSONObject requestData;
    public String type;
    /**
     * requestId and method come from the constructor arguments, not from the JSON object, so the
     * caller must take them from the envelope first.
     */
    public String requestId;
    public String method;
    public String producerId;

    /**
     * method must not be null because it is dereferenced by equals, and request must not be null;
     * a missing or non-object appData or requestData becomes null.
     */
    public RoomRequest(String method, String requestId, JSONObject request) {
        this.method = method;
        this.requestId = requestId;
        this.appData = request.optJSONObject("appData");
        this.requestData = request.optJSONObject("requestData");
        // Consumer details are only read for "newConsumer" requests.
        if (method.equals("newConsumer")) {
            // Absent keys yield defaults: false for producerPaused, empty strings for the text
            // fields and null for rtpParameters; for example "newConsumer" with {"kind":"audio"}
            // gives kind "audio", id "" and producerPaused false.
            this.producerPaused = request.optBoolean("producerPaused");
            this.id = request.optString("id");
            this.peerId = request.optString("peerId");
            this.producerId = request.optString("producerId");
            this.kind = request.optString("kind");
            this.type = request.optString("type");
            this.rtpParameters = request.optJSONObject("rtpParameters");
            this.appData = request.optJSONObject("appData");
        }

    }

    /**
     * Setters only overwrite their field and never re-read the JSON or check the method, so a
     * caller can set consumer fields on a request of any method.
     */
    public void setProducerPaused(boolean producerPaused) {
        this.producerPaused = producerPaused;
    }

    public String getId() {
        return this.id;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return this.method;
    }

    public String getPeerId() {
        return this.peerId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public JSONObject getRtpParameters() {
        return this.rtpParameters;
    }

    public String getType() {
        return this.type;
    }

    public boolean isProducerPaused() {
        return this.producerPaused;
    }

    /**
     * Lists method first and requestData last; fields not parsed for this method print as null or
     * false.
     */
    public String toString() {
        return (new StringBuffer()).append(TYPE).append("{")
                .append("method=").append(this.method).append(", ")
                .append("producerPaused=").append(this.producerPaused).append(", ")
                .append("requestId=").append(this.requestId).append(", ")
                .append("id=").append(this.id).append(", ").append("peerId=")
                .append(this.peerId).append(", ").append("producerId=")
                .append(this.producerId).append(", ").append("kind=")
                .append(this.kind).append(", ")
                .append("type=").append(this.type).append(", ")
                .append("rtpParameters=").append(this.rtpParameters).append(", ")
                .append("appData=").append(this.appData).append(", ")
                .append("requestData=").append(this.requestData).append("}").toString();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getKind() {
        return this.kind;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public void setProducerId(String producerId) {
        this.producerId = producerId;
    }

    public String getProducerId() {
        return this.producerId;
    }

    public JSONObject getRequestData() {
        return this.requestData;
    }

    public JSONObject getAppData() {
        return this.appData;
    }

    public void setRequestData(JSONObject requestData) {
        this.requestData = requestData;
    }

    public void setRtpParameters(JSONObject rtpParameters) {
        this.rtpParameters = rtpParameters;
    }

    public void setAppData(JSONObject appData) {
        this.appData = appData;
    }
}
