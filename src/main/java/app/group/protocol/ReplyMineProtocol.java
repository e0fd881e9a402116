/*
 * Opens the reply screen with its top bar shown in response to a page request; the argument string
 * is ignored, so every call starts the same activity with the same extra.
 */
package app.group.protocol;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.group.ui.ReplyMeAndMyReplyActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 我的评论
 */
@Protocol(name = "CLIENT_REPLY_MINE")
public class ReplyMineProtocol extends BaseProtocol {
    public ReplyMineProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private void openReplyMine() {
        Intent intent = new Intent(context, ReplyMeAndMyReplyActivity.class);
        intent.putExtra("isShowTopBar", true);
        context.startActivity(intent);
    }

    @Override
    public void execute(String args) {
        openReplyMine();
    }
}
