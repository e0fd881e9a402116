/*
 * Resumes a chat-course open after login: onConfirm passes the retry callback's opener, context,
 * resource and course info to ResourceOpener.dispatchChatResource.
 */
package app.launch;

import account.ConfirmCallback;

public class ChatLoginResumeCallback implements ConfirmCallback {

    public final ChatLoginRetryCallback retry;

    public ChatLoginResumeCallback(ChatLoginRetryCallback retry) {
        this.retry = retry;
    }

    @Override
    public void onConfirm() {
        ResourceOpener.dispatchChatResource(retry.opener, retry.context, retry.resource, retry.info);
    }
}
