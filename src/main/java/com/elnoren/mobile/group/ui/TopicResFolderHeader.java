/*
 * Builds a header of resource-folder rows that can slide open to reveal actions. init adds an
 * inflated container with zero height, so the header takes no space until bindFolders has rows to
 * show. bindFolders clears the old rows and inflates one TopicFolderListItem per Resource. It
 * shows the update and delete actions according to the GroupAuth flags and sends open, update and
 * delete taps to the listener with that row's resource and view. An empty list collapses the
 * container again.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.resource.Resource;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.launch.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class TopicResFolderHeader extends LinearLayout {
    public static ArrayList<TopicFolderListItem> folderItems = new ArrayList<TopicFolderListItem>();

    public Context context;
    public RelativeLayout headerLayout;
    public LinearLayout folderContainer, itemsLayout;
    public View divider;
    public LayoutInflater inflater;
    /**
     * After bindFolders this holds the last row inflated; it is not a per-row reference.
     */
    public TopicFolderListItem currentItem;

    /**
     * Every row's click handlers call this without a null check, so it has to be set before the
     * user can tap a row.
     */
    public TopicResFolderListener listener;

    public interface TopicResFolderListener {

        /**
         * 打开
         *
         */
        void onOpen(Resource folder, TopicFolderListItem item);

        /**
         * 删除
         *
         */
        void onDelete(Resource folder, TopicFolderListItem item);

        /**
         * 修改
         */
        void onUpdate(Resource folder, TopicFolderListItem item);
    }

    public TopicResFolderHeader(Context context) {
        super(context);
        init(context);
    }

    public void setOnTopicResFolderListener(TopicResFolderListener l) {
        listener = l;
    }


    private void init(Context context) {
        this.context = context;
        setOrientation(VERTICAL);

        inflater = LayoutInflater.from(context);

        // Inflated with no parent; the layout params it uses come from the addView call below.
        folderContainer = (LinearLayout) inflater.inflate(R.layout.header_group_res_folder, null);

        itemsLayout = (LinearLayout) folderContainer.findViewById(R.id.ll_items);

        // Zero height hides the folder block until bindFolders sets WRAP_CONTENT.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        addView(folderContainer, params);
    }

    public TopicResFolderHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Rebuilds all rows on each call. Null or empty data clears the rows and sets the height to 0.
     * A null authority with data leaves the rows cleared and the height as it was.
     */
    public void bindFolders(List<Resource> data, GroupAuth authority) {
        itemsLayout.removeAllViews();
        if (data == null || data.isEmpty()) {
            // These are the LinearLayout params given in init, so the cast matches.
            LayoutParams p = (LayoutParams) folderContainer.getLayoutParams();
            p.height = 0;
            folderContainer.setLayoutParams(p);
            return;
        }
        final int len = data.size();
        if (authority == null) {
            return;
        }

        for (int i = 0; i < len; i++) {
            final Resource resource = data.get(i);
            // currentItem is one field overwritten on every pass, so the click handlers below use
            // a local copy holding their own row.
            currentItem = (TopicFolderListItem) inflater.inflate(R.layout.item_topiclist_folder, null);
            final TopicFolderListItem item = currentItem;

            View v_line = currentItem.findViewById(R.id.line);
            // The divider line is hidden on the first row only, so the list starts without a top
            // line; for three folders the lines show on rows 1 and 2.
            if (i == 0) {
                v_line.setVisibility(GONE);
            } else {
                v_line.setVisibility(VISIBLE);
            }
            TextView tv_name = (TextView) currentItem.findViewById(R.id.tv_name);
            ImageView iv_shared = (ImageView) currentItem.findViewById(R.id.ivFolder);
            iv_shared.setImageResource(R.drawable.group_res_collection);
            TextView tv_delete = (TextView) currentItem.findViewById(R.id.tv_topicfolder_delete);
            TextView tv_update = (TextView) currentItem.findViewById(R.id.tv_topicfolder_updata);
            tv_delete.setVisibility(View.GONE);
            tv_update.setVisibility(View.GONE);
            ImageView ivRedTag = (ImageView) currentItem.findViewById(R.id.ivRedTag);
            ivRedTag.setVisibility(View.GONE);
            View mainview = currentItem.findViewById(R.id.mainview);
            tv_name.setText(ResourceHelper.getInfo(resource).getFolderName());
            // A row can slide only when at least one flag is 1, and each action shows only for its
            // own flag; for example, modify 1 and delete 0 makes the row slide with only update
            // visible.
            if (authority.getModifyDataFolder() == 1 || authority.getDelDataFolder() == 1) {
                if (authority.getModifyDataFolder() == 1) {
                    tv_update.setVisibility(View.VISIBLE);
                }
                if (authority.getDelDataFolder() == 1) {
                    tv_delete.setVisibility(View.VISIBLE);
                }
                currentItem.setCanSlide(true);
            } else {
                currentItem.setCanSlide(false);
            }

            // resource and item are final per pass, so each handler reports its own row, not the
            // last one bound.
            mainview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    listener.onOpen(resource, item);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            tv_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    listener.onDelete(resource, item);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            tv_update.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    listener.onUpdate(resource, item);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            itemsLayout.addView(currentItem);
        }
        // Only reached with at least one row added, so the header grows to fit its rows.
        LayoutParams p = (LayoutParams) folderContainer.getLayoutParams();
        p.height = LayoutParams.WRAP_CONTENT;
        folderContainer.setLayoutParams(p);
    }
}
