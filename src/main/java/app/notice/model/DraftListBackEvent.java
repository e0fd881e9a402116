package app.notice.model;

/**
 * 消息：草稿列表返回。Posted on the EventBus when the user leaves the notice draft list.
 */
public class DraftListBackEvent {

    public DraftListBackEvent() {
    }
}
