/*
 * Holds a plain message parsed from JSON, taking the body from the msg key and the sender from the
 * opt key, with the raw object and the caller-given receiver kept alongside.
 */
package messages.model;

import org.json.JSONObject;

/**
 * 消息实体 TYPE= "RKLPSMessage";
 */

public class Message2 {
    public static final String TYPE = "RKLPSMessage";
    public JSONObject data;
    public String sender;
    public String receiver;
    public String body;

    /**
     * 解析消息
     *
     * @param rcvs 接收者id
     * @param msg  消息 JSON
     * @return Message2，解析失败时返回 null
     */
    public static Message2 parse(String rcvs, JSONObject msg) {
        // getString throws when msg or opt is absent, and the catch maps that, or a null msg
        // object, to a null return; callers must check for null before use.
        try {
            Message2 message = new Message2();
            message.data = msg;
            message.receiver = rcvs;
            message.body = msg.getString("msg");
            message.sender = msg.getString("opt");
            return message;
        } catch (Exception ex) {

        }
        return null;
    }

    public Message2() {
    }

    public String getBody() {
        return body;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getSender() {
        return sender;
    }

    @Override
    public String toString() {
        // Prints the TYPE tag followed by every field, the raw JSON included.
        return new StringBuffer()
                .append(TYPE).append("{")
                .append("data=").append(data).append(", ")
                .append("sender=").append(sender).append(", ")
                .append("receiver=").append(receiver).append(", ")
                .append("msgBody=").append(body)
                .append("}")
                .toString();
    }

    public JSONObject getData() {
        return data;
    }
}
