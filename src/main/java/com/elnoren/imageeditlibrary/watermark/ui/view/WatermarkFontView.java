/*
 * Shows watermark fonts as preview images in a four-column grid, with item animations turned off.
 * Each cell loads its preview from the font's image URL. A cell shows a download icon when
 * progress is negative, or a circular progress view while progress is between 0 and 99. A tap
 * makes the tapped font the only selected one, rebinds just the affected rows, then tells the
 * listener. refreshFont lets the caller redraw one font's row, for example after its progress
 * changes. FontItemDecoration spaces the cells so the gaps between columns are even and the first
 * and last rows get extra margin.
 */
package com.elnoren.imageeditlibrary.watermark.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFont;

import lib.image.loader.ImageLoader2;
import app.core.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class WatermarkFontView extends FrameLayout {

    public RecyclerView recyclerView;
    public FontAdapter adapter;

    public WatermarkFontView(Context context) {
        this(context, null);
    }

    public WatermarkFontView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkFontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = new RecyclerView(getContext());
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // All four durations are zero and change animations are off, so notifyItemChanged rebinds
        // the row in place without a crossfade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            // 禁止RecyclerView动画
            itemAnimator.setChangeDuration(0);
            itemAnimator.setAddDuration(0);
            itemAnimator.setMoveDuration(0);
            itemAnimator.setRemoveDuration(0);
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // Gives the grid 15dp of padding on the left and right; the decoration leaves no extra
        // margin at the outer columns.
        int paddingHorizontal = DisplayUtils.dpToPx(getContext(), 15f);
        recyclerView.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The span count of 4 must match the one given to FontItemDecoration, or its column and
        // row math will not match the layout.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.addItemDecoration(new FontItemDecoration(getContext(), 4));
        adapter = new FontAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    public void setFonts(List<WatermarkFont> fonts) {
        adapter.setFonts2(fonts);
    }

    public void setOnItemClickListener(OnFontSelectListener listener) {
        adapter.setOnFontSelectListener(listener);
    }

    public void refreshFont(WatermarkFont font) {
        adapter.refreshFont(font);
    }

    public static class FontItemDecoration extends RecyclerView.ItemDecoration {

        public int spanCount;
        public int rowSpacing;
        public int firstRowTopSpacing;
        public int lastRowBottomSpacing;
        public int horizontalSpacing;

        public FontItemDecoration(Context context, int spanCount) {
            this.spanCount = spanCount;
            rowSpacing = DisplayUtils.dpToPx(context, 15f);
            firstRowTopSpacing = DisplayUtils.dpToPx(context, 20f);
            lastRowBottomSpacing = DisplayUtils.dpToPx(context, 20f);
            horizontalSpacing = DisplayUtils.dpToPx(context, 15f);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // The column comes from the position alone, so this assumes every item takes up one
            // span.
            int col = position % spanCount;
            // The horizontal spacing is split across the columns so that every gap between columns
            // equals horizontalSpacing and the outer edges get 0. With a spacing of 15 and 4
            // columns, the left and right offsets are 0/12, 3/8, 7/4 and 11/0, so each adjacent
            // pair adds up to 15.
            outRect.left = col * horizontalSpacing / spanCount;
            outRect.right = horizontalSpacing - (col + 1) * horizontalSpacing / spanCount;
            // Items in the first spanCount positions form the top row and get the larger top
            // margin.
            if (position < spanCount) {
                outRect.top = firstRowTopSpacing;
            } else {
                outRect.top = rowSpacing;
            }
            if (parent.getAdapter() != null) {
                // The row count is the item count divided by the span count, rounded up; 10 items
                // give 2 + 1 = 3 rows. The last row then starts at 4 × 2 = 8, so positions 8 and 9
                // get the bottom margin.
                int rowCount = parent.getAdapter().getItemCount() / spanCount + ((parent.getAdapter().getItemCount() % spanCount) > 0 ? 1 : 0);
                if (position >= spanCount * (rowCount - 1)) {
                    outRect.bottom = lastRowBottomSpacing;
                }
            }
        }
    }

    public interface OnFontSelectListener {
        void onFontSelected(WatermarkFont font);
    }

    public static class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

        /**
         * Entries may be null; a null entry binds as an unselected cell with no image.
         */
        public List<WatermarkFont> fonts = new ArrayList<>();
        public Context context;
        public OnFontSelectListener listener;

        public FontAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FontViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_edit_watermark_item_font, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
            // Recycled holders keep the previous font's icon, progress and image, so these are
            // reset before anything is shown.
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
            WatermarkFont font = fonts.get(position);
            holder.itemView.setSelected(font != null && font.isSelected());
            holder.fontImage.setImageBitmap(null);
            if (font != null) {
                ImageLoader2.from(context)
                        .request()
                        .load(font.getImgUrl())
                        .into(holder.fontImage);
                // A negative progress means the font has not been downloaded yet, 0 to 99 means it
                // is downloading, and 100 or more shows neither view.
                if (font.getProgress() < 0) {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                } else if (font.getProgress() < 100) {
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setProgress(font.getProgress());
                }
            }
            // A tap on a null entry changes no selection, but the listener is still called with
            // null.
            holder.itemView.setOnClickListener(v -> {
                updateSelection(font);
                if (listener != null) {
                    listener.onFontSelected(font);
                }
            });
        }

        @Override
        public int getItemCount() {
            return fonts == null ? 0 : fonts.size();
        }

        public void setFonts2(List<WatermarkFont> list) {
            // The fonts are copied into the adapter's own list, and a null list leaves it empty.
            // Selection is kept only in each font's flag.
            fonts.clear();
            if (list != null) {
                fonts.addAll(list);
            }
            notifyDataSetChanged();
        }

        /**
         * The lookup uses List.indexOf, so matching follows WatermarkFont's equals. A font not in
         * the list is ignored.
         */
        public void refreshFont(WatermarkFont font) {
            if (font != null && fonts != null) {
                int index = fonts.indexOf(font);
                if (index != -1) {
                    notifyItemChanged(index);
                }
            }
        }

        /**
         * Fonts are matched by identity here, unlike refreshFont. Only the rows that were and are
         * now selected are rebound; if the tapped font was already selected, that row is rebound
         * twice.
         */
        private void updateSelection(WatermarkFont font) {
            if (font == null) {
                return;
            }
            int preIndex = -1;
            int curIndex = -1;
            for (int i = 0; i < fonts.size(); i++) {
                WatermarkFont f = fonts.get(i);
                if (f.isSelected()) {
                    // This records the last entry flagged as selected before the tap, which is the
                    // row that must be redrawn unselected.
                    preIndex = i;
                }
                if (f == font) {
                    f.setSelected(true);
                    curIndex = i;
                } else {
                    f.setSelected(false);
                }
            }
            if (preIndex > -1) {
                notifyItemChanged(preIndex);
            }
            if (curIndex > -1) {
                notifyItemChanged(curIndex);
            }
        }

        public void setOnFontSelectListener(OnFontSelectListener listener) {
            this.listener = listener;
        }

        /**
         * Holds the preview image, the download icon and the progress view from the item layout;
         * onBindViewHolder fills them in.
         */
        public static class FontViewHolder extends RecyclerView.ViewHolder {

            public ImageView fontImage;
            public ImageView downloadIcon;
            public CircleProgressView progressView;

            public FontViewHolder(@NonNull View itemView) {
                super(itemView);
                fontImage = itemView.findViewById(R.id.iv_font);
                downloadIcon = itemView.findViewById(R.id.iv_download);
                progressView = itemView.findViewById(R.id.progress_view);
            }
        }
    }
}
