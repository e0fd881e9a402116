/*
 * OK-button handler for the delete dialog. It passes the click listener's fragment and topic, with
 * an empty string, to TopicSubListFragment.requestDelete.
 */
package group.topic.detail;

import android.content.DialogInterface;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    public final TopicDeleteClickListener clickListener;

    public ConfirmDeleteListener(TopicDeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TopicSubListFragment.requestDelete(clickListener.fragment, clickListener.topic, "");
    }
}
