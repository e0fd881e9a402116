package app.web;

/**
 * 推送给网页的消息（CMD_NOTIFY_WEB_MSG 的 webMsg）
 */
public class WebMessageEvent {
    private final String message;

    public WebMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
