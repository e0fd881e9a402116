/*
 * Handles a topic's delete click in a TopicSubListFragment. It first dismisses the fragment's
 * popup if it is showing. When the group's auth has showDelReason set to 1 and the current account
 * did not create the topic, it stores a parcel copy of the topic as the selected topic and opens
 * TopicDeleteCauseFragment in choice mode. Otherwise it shows a CustomerDialog whose cancel and OK
 * buttons are CancelDialogListener and ConfirmDeleteListener.
 */
package group.topic.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Topic;
import com.elnoren.study.account.AccountManager;

import app.base.lifecycle.ActivityLauncher;
import app.image3.ParcelUtil;

public class TopicDeleteClickListener implements View.OnClickListener {

    public final TopicSubListFragment fragment;
    public final Topic topic;

    public TopicDeleteClickListener(TopicSubListFragment fragment, Topic topic) {
        this.fragment = fragment;
        this.topic = topic;
    }

    @Override
    public void onClick(View v) {
        if (TopicSubListFragment.getPopupWindow(fragment) != null && TopicSubListFragment.getPopupWindow(fragment).isShowing()) {
            TopicSubListFragment.getPopupWindow(fragment).dismiss();
        }
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // Appending "" turns the creator id into a string so it can be compared with the account
        // puid through TextUtils.equals.
        String createUid = topic.getCreate_puid() + "";
        // This check calls getGroup without a null test, so it requires the fragment to have a
        // group.
        if (TopicSubListFragment.getGroup(fragment).getGroupAuth() != null
                && TopicSubListFragment.getGroup(fragment).getGroupAuth().getShowDelReason() == 1 && !TextUtils.equals(puid, createUid)) {
            TopicSubListFragment.setSelectedTopic(fragment, (Topic) ParcelUtil.copyParcelable(topic));
            Bundle bundle = new Bundle();
            bundle.putParcelable("groupInfo", TopicSubListFragment.getGroup(fragment));
            bundle.putBoolean("choiceModel", true);
            ActivityLauncher.launch(TopicSubListFragment.getAttachedActivity(fragment), TopicDeleteCauseFragment.class, bundle, 4072);
        } else {
            String message = fragment.getResources().getString(R.string.common_delete_remind);
            // Unlike the reason check above, this branch also guards against a null group before
            // choosing the alternate message.
            if (TopicSubListFragment.getGroup(fragment) != null && TopicSubListFragment.getGroup(fragment).getGroupAuth() != null
                    && TopicSubListFragment.getGroup(fragment).getGroupAuth().getAddMem() == 1) {
                // An addMem value of 1 switches the dialog to the alternate message; any other
                // value keeps the default delete reminder.
                message = fragment.getResources().getString(R.string.comment__delete_message3);
            }
            CustomerDialog dialog = new CustomerDialog(TopicSubListFragment.getAttachedActivity(fragment));
            dialog.setMessage(message);
            dialog.setCancelButton(fragment.getString(R.string.topiclist_code_Cancel), new CancelDialogListener(this, dialog));
            dialog.setOkButton(fragment.getString(R.string.topiclist_code_Delete), new ConfirmDeleteListener(this));
            dialog.show();
        }
    }
}
