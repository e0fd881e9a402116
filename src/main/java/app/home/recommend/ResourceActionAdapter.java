/*
 * Abstract adapter for two callback interfaces. It passes group actions, text actions, success and
 * message callbacks to four abstract methods, so a subclass only implements those four.
 */
package app.home.recommend;

import com.elnoren.mobile.group.Group;
import com.gartetor.to.TData;

import group.topic.detail.ChooserAction;
import group.topic.detail.GroupJoinHelper;

public abstract class ResourceActionAdapter implements ChooserAction.ChooserListener, GroupJoinHelper.GroupJoinCallback {
    @Override
    public void onGroupAction(Group group, String action) {
        handleGroup(group, action);
    }

    @Override
    public void onTextAction(String text) {
        handleAction(text);
    }

    @Override
    public void onSuccess() {
        performSuccess();
    }

    @Override
    public void onMessage(String message) {
        handleMessage(message);
    }

    /**
     * The remaining callbacks are deliberately empty.
     */
    @Override public void onEmpty() { }
    @Override public void onDataLoaded(TData<String> data) { }
    @Override public void onRequestStart() { }
    @Override public void onStart() { }
    @Override public void onFinish() { }

    /**
     * Called from onSuccess.
     */
    public abstract void performSuccess();
    public abstract void handleAction(String  text);
    public abstract void handleMessage(String message);
    public abstract void handleGroup(Group group, String action);
}
