/*
 * Builds a header strip of six entries inflated from one layout into this RelativeLayout:
 * bookshelf, collection, notes, downloads, creation and cloud. The constructor inflates the
 * layout, gives each entry its icon, label and click handler, and then applies theme colors. Each
 * click forwards to the single OnItemClickListener set from outside, and is ignored while none is
 * set. applyTheme can be run again later to recolor the background, labels and dividers.
 * hideContent and showContent toggle the inner content area.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.main.mobile.theme.ActivityResumeRegistry;

public class MineHeader extends RelativeLayout {
    /**
     * Toggles only the inner content_view, while the header view itself stays in place. It relies
     * on rootView, which the constructor always sets.
     */
    public void hideContent() {
        View content  = rootView.findViewById(R.id.content_view);
        content.setVisibility(GONE);
    }

    public void showContent() {
        View content  = rootView.findViewById(R.id.content_view);
        content.setVisibility(VISIBLE);
    }

    /**
     * Holds the result of inflating with attachToRoot true, which returns this view itself, so
     * every lookup searches the header's own children.
     */
    public View rootView;
    /**
     * May be null. Every entry's click handler checks it before forwarding.
     */
    public OnItemClickListener listener;

    /**
     * Both shorter constructors delegate to the three-argument one with null attributes and style
     * 0, so inflation and setup happen once whichever constructor is used.
     */
    public MineHeader(Context context) {
        this(context, null);
    }

    public MineHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must finish before setupItems, because each setup step finds its child views
        // by id.
        rootView = LayoutInflater.from(context).inflate(R.layout.header_my_collection, this, true);

        setupItems(rootView);
    }

    /**
     * Each step binds one entry's icon, label and click handler. applyTheme runs last because it
     * recolors labels and dividers that the inflated layout already contains.
     */
    private void setupItems(View headerView) {
        setupItem(headerView);
        setupItem2(headerView);
        setupItem3(headerView);
        setupItem5(headerView);
        setupItem6(headerView);
        setupItem7(headerView);

        applyTheme();
    }

    /**
     * Entry ids follow one pattern: the unsuffixed ids belong to the bookshelf entry, and the _2,
     * _3, _5, _6 and _7 suffixes belong to the other entries.
     */
    private void setupItem(View headerView) {
        View v = headerView.findViewById(R.id.item);
        ImageView iv = (ImageView) headerView.findViewById(R.id.iv_icon);
        iv.setImageResource(R.drawable.ic_collection_book_shelf);
        TextView tv = (TextView)headerView.findViewById(R.id.tv_label);
        tv.setText(getContext().getString(R.string.mine_title_collection));
        // Click handlers run on the main thread. With no listener set, the tap is consumed and
        // nothing happens.
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);if (listener != null) {
                    listener.onBookshelfClicked();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void setupItem2(View headerView) {
        View v = headerView.findViewById(R.id.item_2);
        ImageView iv = (ImageView) headerView.findViewById(R.id.iv_icon_2);
        iv.setImageResource(R.drawable.ic_collection);
        TextView tv = (TextView)headerView.findViewById(R.id.tv_label_2);
        tv.setText(getContext().getString(R.string.mine_header_collection));
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);if (listener != null) {
                    listener.onCollectionClicked();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void setupItem3(View headerView) {
        View v = headerView.findViewById(R.id.item_3);
        ImageView iv = (ImageView) headerView.findViewById(R.id.iv_icon_3);
        iv.setImageResource(R.drawable.ic_collection_note);
        TextView tv = (TextView)headerView.findViewById(R.id.tv_label_3);
        tv.setText(getContext().getString(R.string.mine_title_booknote));
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);if (listener != null) {
                    listener.onNoteClicked();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void setupItem4(View headerView) {

    }

    private void setupItem5(View headerView) {
        View v = headerView.findViewById(R.id.item_5);
        ImageView iv = (ImageView) headerView.findViewById(R.id.iv_icon_5);
        iv.setImageResource(R.drawable.ic_collection_download);
        TextView tv = (TextView)headerView.findViewById(R.id.tv_label_5);
        tv.setText(getContext().getString(R.string.mine_header_download));
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);if (listener != null) {
                    listener.onDownloadClicked();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void setupItem6(View headerView) {
        View v = headerView.findViewById(R.id.item_6);
        ImageView iv = (ImageView) headerView.findViewById(R.id.iv_icon_6);
        iv.setImageResource(R.drawable.ic_collection_creation);
        TextView tv = (TextView)headerView.findViewById(R.id.tv_label_6);
        // Unlike the other entries, this label is a literal string rather than a string resource,
        // so it is not localized through resources.
        tv.setText("创作");
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);if (listener != null) {
                    listener.onCreationClicked();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void setupItem7(View headerView) {
        View v = headerView.findViewById(R.id.item_7);
        ImageView iv = (ImageView) headerView.findViewById(R.id.iv_icon_7);
        iv.setImageResource(R.drawable.ic_collection_cloud);
        TextView tv = (TextView)headerView.findViewById(R.id.tv_label_7);
        tv.setText(getContext().getString(R.string.mine_header_clond));
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);if (listener != null) {
                    listener.onCloudClicked();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void setupItem8(View headerView) {
    }

    /**
     * The background and dividers take resource ids, and the labels take color values. Both are
     * looked up through ActivityResumeRegistry from base color resources, so the result follows
     * the theme active when this runs. Running it again reapplies the current colors.
     */
    public void applyTheme() {
        View content  = rootView.findViewById(R.id.content_view);
        content.setBackgroundResource(ActivityResumeRegistry.getResourceId(getContext(), R.color.background));

        TextView tvbookShelf = (TextView)rootView.findViewById(R.id.tv_label);
        tvbookShelf.setTextColor(ActivityResumeRegistry.getColor(getContext(), R.color.mineHeaderTextColor));

        TextView tvCollection = (TextView)rootView.findViewById(R.id.tv_label_2);
        tvCollection.setTextColor(ActivityResumeRegistry.getColor(getContext(), R.color.mineHeaderTextColor));

        TextView tvBook_Note = (TextView)rootView.findViewById(R.id.tv_label_3);
        tvBook_Note.setTextColor(ActivityResumeRegistry.getColor(getContext(), R.color.mineHeaderTextColor));

        TextView tvDownload = (TextView)rootView.findViewById(R.id.tv_label_5);
        tvDownload.setTextColor(ActivityResumeRegistry.getColor(getContext(), R.color.mineHeaderTextColor));

        TextView tvCreateSpace = (TextView)rootView.findViewById(R.id.tv_label_6);
        tvCreateSpace.setTextColor(ActivityResumeRegistry.getColor(getContext(), R.color.mineHeaderTextColor));

        TextView tvCloud = (TextView)rootView.findViewById(R.id.tv_label_7);
        tvCloud.setTextColor(ActivityResumeRegistry.getColor(getContext(), R.color.mineHeaderTextColor));

        View v1 = rootView.findViewById(R.id.view_d1);
        v1.setBackgroundResource(ActivityResumeRegistry.getResourceId(getContext(), R.color.mineHeaderDividerColor));
        View v2 = rootView.findViewById(R.id.view_d2);
        v2.setBackgroundResource(ActivityResumeRegistry.getResourceId(getContext(), R.color.mineHeaderDividerColor));
        View v4 = rootView.findViewById(R.id.view_d4);
        v4.setBackgroundResource(ActivityResumeRegistry.getResourceId(getContext(), R.color.mineHeaderDividerColor));
        View v5 = rootView.findViewById(R.id.view_d5);
        v5.setBackgroundResource(ActivityResumeRegistry.getResourceId(getContext(), R.color.mineHeaderDividerColor));
        View v6 = rootView.findViewById(R.id.view_d6);
        v6.setBackgroundResource(ActivityResumeRegistry.getResourceId(getContext(), R.color.mineHeaderDividerColor));
        View v8 = rootView.findViewById(R.id.view_d8);
        v8.setBackgroundResource(ActivityResumeRegistry.getResourceId(getContext(), R.color.mineHeaderDividerColor));
    }

    /**
     * Replaces any previous listener. Passing null makes every entry ignore taps.
     */
    public void setOnItemClickedListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for header taps. Each tap on a wired entry makes one call on the listener.
     */
    public interface OnItemClickListener {
        void onExtraItem1();

        void onBookshelfClicked();

        void onExtraItem2();

        void onCloudClicked();

        void onExtraItem3();

        void onDownloadClicked();

        void onCollectionClicked();

        void onExtraItem4();

        void onCreationClicked();

        void onExtraItem5();

        void onExtraItem6();

        void onNoteClicked();
    }

}
