/*
 * Holds a custom message built from its JSON payload: parse copies the whole object, the receiver
 * id given by the caller, and the payload's data and src strings into public fields, which are
 * read through simple getters and toString.
 */
package messages.model;

import org.json.JSONObject;

/**
 * 自定义消息实体类
 */

public class CustomMessage2 {
    public JSONObject data;
    public String sender;
    public String receiver;
    public String body;

    public static final String TYPE = "RKLPSCustomMessage";

    /**
     * 解析自定义消息 TYPE= "RKLPSCustomMessage";
     *
     * @param rcvs 接收者id
     * @param msg  自定义消息
     * @return CustomMessage2，解析失败时返回 null
     */
    public static CustomMessage2 parse(String rcvs, JSONObject msg) {
        // A missing data or src key makes getString throw, and the catch turns that into a null
        // return, so callers must check for null; a null msg ends the same way.
        try {
            CustomMessage2 message = new CustomMessage2();
            message.data = msg;
            message.receiver = rcvs;
            message.body = msg.getString("data");
            message.sender = msg.getString("src");
            return message;
        } catch (Exception ex) {

        }
        return null;
    }

    public CustomMessage2() {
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
