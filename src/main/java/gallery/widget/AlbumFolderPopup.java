/*
 * Shows album folders in a drop-down popup list with thin divider lines; tapping a row makes it
 * the only selected folder, reports it to the AlbumFolderListener and closes the popup. The popup
 * owns its adapter, and setFolders hands the list straight to it. The listener also hears every
 * dismissal, whether after a selection, a tap on the backdrop or a touch outside. Width fills the
 * parent and height is the topHeight given at construction.
 */
package gallery.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import d.g.n.image.GlideImageLoader;
import d.g.n.image.ImageLoader2;
import app.core.base.util.DisplayUtils;
import com.elnoren.gallery.R;
import com.elnoren.gallery.album.bean.AlbumFolder;

import java.util.List;

public class AlbumFolderPopup {

    public PopupWindow popupWindow;
    public AlbumFolderAdapter adapter;
    public AlbumFolderListener listener;

    public AlbumFolderPopup(Context context, int topHeight) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.cx_gallery_window_album_folder, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, topHeight);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#77000000")));
        // Being focusable and outside-touchable with a background set lets outside touches and the
        // back key close the popup.
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.cx_gallery_anim_popwindow);
        popupWindow.setOutsideTouchable(true);

        RecyclerView folderListView = contentView.findViewById(R.id.rv_folder);
        folderListView.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.VERTICAL, false));
        // The 0.5 dp height is converted to pixels; HorizontalDivider replaces a result of 0 or
        // less with 2 px.
        folderListView.addItemDecoration(new HorizontalDivider(DisplayUtils.dipToPx(context, 0.5f), Color.parseColor("#e5e5e5")));
        folderListView.setHasFixedSize(true);
        adapter = new AlbumFolderAdapter();
        folderListView.setAdapter(adapter);

        // The selection is reported before dismiss, so onAlbumFolderSelected always comes before
        // onDismiss.
        adapter.setItemListener(folder -> {
            if (listener != null) {
                listener.onAlbumFolderSelected(folder);
            }
            dismiss();
        });

        // Taps on the content view itself, outside any row, close the popup.
        contentView.setOnClickListener(v -> dismiss());

        // Runs on every dismissal path, so callers can reset state in one place.
        popupWindow.setOnDismissListener(() -> {
            if (listener != null) {
                listener.onDismiss();
            }
        });
    }

    public void show(View view) {
        if (popupWindow != null) {
            // Anchored directly below the given view with no offset.
            popupWindow.showAsDropDown(view, 0, 0);
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void setFolders(List<AlbumFolder> folders) {
        // The adapter keeps this same list, so selecting a row changes the selected flag on the
        // caller's AlbumFolder objects.
        adapter.setFolders(folders);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setListener(AlbumFolderListener listener) {
        this.listener = listener;
    }

    public interface AlbumFolderListener {
        void onAlbumFolderSelected(AlbumFolder folder);

        void onDismiss();
    }

    /**
     * Binds folders to rows and keeps a single-selection state stored in the AlbumFolder objects
     * themselves.
     */
    public static class AlbumFolderAdapter extends RecyclerView.Adapter<AlbumFolderViewHolder> {

        public OnFolderSelectedListener itemListener;
        public List<AlbumFolder> folders;
        public ImageLoader2 imageLoader = new GlideImageLoader();

        @NonNull
        @Override
        public AlbumFolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AlbumFolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cx_gallery_item_album_folder, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AlbumFolderViewHolder holder, int position) {
            // folders is non-null here, since getItemCount reports 0 rows for a null list.
            AlbumFolder folder = folders.get(position);
            holder.nameView.setText(folder.getBucketName());
            holder.countView.setText(String.valueOf(folder.getAlbumCount()));
            holder.selectedView.setVisibility(folder.isSelected() ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setSelected(folder.isSelected());
            Context context = holder.coverView.getContext();
            // The no-pictures drawable is passed as the fallback image for the cover.
            imageLoader.load(context, holder.coverView, folder.getCoverUri(), R.drawable.cx_gallery_bg_no_pictures);

            // The click uses the position captured at bind time; selectItem redraws the whole
            // list, so rows are rebound with fresh positions.
            holder.itemView.setOnClickListener(v -> {
                selectItem(position);
            });
        }

        @Override
        public int getItemCount() {
            return folders == null ? 0 : folders.size();
        }

        public void setFolders(List<AlbumFolder> folders) {
            this.folders = folders;
            notifyDataSetChanged();
        }

        public void setItemListener(OnFolderSelectedListener itemListener) {
            this.itemListener = itemListener;
        }

        /**
         * Only the item at position ends up selected and all others are cleared; e.g. tapping row
         * 2 of 4 leaves items 0, 1 and 3 unselected.
         */
        private void selectItem(int position) {
            for (int i = 0; i < folders.size(); i++) {
                folders.get(i).setSelected(position == i);
            }
            notifyDataSetChanged();
            if (itemListener != null) {
                itemListener.onFolderSelected(folders.get(position));
            }
        }

        public interface OnFolderSelectedListener {
            void onFolderSelected(AlbumFolder folder);
        }

    }

    public static class AlbumFolderViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView nameView;
        public TextView countView;
        public ImageView selectedView;

        public AlbumFolderViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            nameView = itemView.findViewById(R.id.tv_folder_name);
            countView = itemView.findViewById(R.id.tv_file_num);
            selectedView = itemView.findViewById(R.id.iv_selected);
        }
    }

    public static class HorizontalDivider extends RecyclerView.ItemDecoration {

        public int dividerHeight;
        public Paint paint;

        public HorizontalDivider(int dividerHeight, int color) {
            // A height of 0 or less becomes 2 px, so a divider is always drawn.
            this.dividerHeight = dividerHeight <= 0 ? 2 : dividerHeight;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Reserves dividerHeight below every row and nothing on the other sides.
            outRect.set(0, 0, 0, dividerHeight);
        }

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDraw(c, parent, state);
            drawHorizontal(c, parent);
        }

        private void drawHorizontal(Canvas canvas, RecyclerView parent) {
            // The line spans the list's width between its left and right padding.
            final int left = parent.getPaddingLeft();
            final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Drawn in the gap reserved by getItemOffsets, starting below the child's bottom
                // margin.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + dividerHeight;
                if (paint != null) {
                    canvas.drawRect(left, top, right, bottom, paint);
                }
            }
        }

    }

}
