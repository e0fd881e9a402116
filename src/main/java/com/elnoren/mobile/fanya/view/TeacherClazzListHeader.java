package com.elnoren.mobile.fanya.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.HeaderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Header of the teacher's class list: the course cover (with a cloud-video play button when the
 * course has a video), the row of course entries, and the search and create-class operations.
 */
public class TeacherClazzListHeader extends LinearLayout {

    private ImageView coverView;
    private ImageView playView;
    private LinearLayout itemsLayout;
    private LinearLayout operationsLayout;
    private final List<HeaderItem> items = new ArrayList<>();
    private OnItemOperationListener listener;
    private boolean hasVideo;

    public TeacherClazzListHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);

        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        playView = new ImageView(context);
        playView.setImageResource(R.drawable.ic_course_video);
        playView.setVisibility(GONE);
        playView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloudVideoClick();
                }
            }
        });
        addView(playView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(HORIZONTAL);
        addView(itemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        operationsLayout = new LinearLayout(context);
        operationsLayout.setOrientation(HORIZONTAL);
        TextView searchView = new TextView(context);
        searchView.setText(context.getString(R.string.search_clazz));
        searchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSearchClick();
                }
            }
        });
        TextView createView = new TextView(context);
        createView.setText(context.getString(R.string.create_class_title));
        createView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCreateClick();
                }
            }
        });
        operationsLayout.addView(searchView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        operationsLayout.addView(createView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(operationsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnItemOperationListener(OnItemOperationListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the given entries, one view each, in order.
     */
    public void setUp(List<HeaderItem> headerItems) {
        items.addAll(headerItems);
        for (final HeaderItem item : headerItems) {
            TextView itemView = new TextView(getContext());
            itemView.setGravity(Gravity.CENTER);
            itemView.setText(item.getTitle());
            itemView.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
            itemsLayout.addView(itemView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void clearItems() {
        items.clear();
        itemsLayout.removeAllViews();
    }

    public List<HeaderItem> getItems() {
        return items;
    }

    /**
     * Loads the cover; the play button shows only when the course has a video.
     */
    public void setCoverImage(String url, boolean hasVideo) {
        Glide.with(getContext()).load(url).into(coverView);
        this.hasVideo = hasVideo;
        playView.setVisibility(hasVideo ? VISIBLE : GONE);
    }

    public void showCover() {
        coverView.setVisibility(VISIBLE);
        playView.setVisibility(hasVideo ? VISIBLE : GONE);
    }

    public void hideCover() {
        coverView.setVisibility(GONE);
        playView.setVisibility(GONE);
    }

    public void showOperations() {
        operationsLayout.setVisibility(VISIBLE);
    }

    public void hideOperations() {
        operationsLayout.setVisibility(GONE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public interface OnItemOperationListener {

        void onItemClick(HeaderItem item);

        void onSearchClick();

        void onCloudVideoClick();

        void onCreateClick();
    }
}
