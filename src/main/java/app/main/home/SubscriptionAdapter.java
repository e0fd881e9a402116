/*
 * Binds a list of AppInfo items into grid cells for the subscription screen, reusing each cell's
 * child views through a ViewHolder stored in the view's tag. A null entry is drawn as the "add"
 * placeholder cell; real items get a logo, a title and, in edit mode, a delete button. Delete taps
 * are throttled by one flag shared by all rows and passed on to the OnDeleteListener. Logos come
 * from a bitmap cache when present; otherwise the default icon is shown, the image is downloaded,
 * saved as PNG to the cache path and the whole list is redrawn so the cell is bound again.
 */
package app.main.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.common.adapter.BaseListAdapter;
import app.common.file.PathUtils;
import common.imageloader.ImageLoadListener;
import common.imageloader.ImageLoadOptions;
import common.imageloader.ImageLoader2;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.util.List;

/**
 * 订阅列表适配器
 */
public class SubscriptionAdapter extends BaseListAdapter<AppInfo> {

    /**
     * Called with the item and position captured when the row was last bound, not the row's
     * current contents at tap time.
     */
    public interface OnDeleteListener {
        void onDelete(AppInfo info, int pos);
    }

    /**
     * One flag for the whole adapter, so a delete tap on any row blocks delete on every row for
     * 500 ms.
     */
    private boolean clickable = true;
    /**
     * Read only while binding; after changing it the caller must call notifyDataSetChanged for
     * rows to redraw, since setEditMode does not notify.
     */
    private boolean editMode = false;
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();
    private OnDeleteListener listener;

    public SubscriptionAdapter(Context context, List<AppInfo> list) {
        super(context, list);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editing) {
        this.editMode = editing;
    }

    public void setListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new cell; otherwise the holder created for the recycled cell
        // is reused, so every field set below must be reset on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.subscription_content_item, null);
            holder = new ViewHolder();
            holder.container = convertView.findViewById(R.id.vContainer);
            holder.cover = (ImageView) convertView.findViewById(R.id.ivSubscriptionItemCover);
            holder.title = (TextView) convertView.findViewById(R.id.tvSubscriptionItemTitle);
            holder.addNotice = convertView.findViewById(R.id.llSubscriptionAddNotice);
            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.ibtnSubscriptionDelete);
            holder.addIcon = (ImageView) convertView.findViewById(R.id.ivSubscriptionItemAdd);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AppInfo info = items.get(position);
        // 空项是“添加”占位图标
        if (info == null) {
            holder.cover.setVisibility(View.GONE);
            holder.title.setText("");
            holder.title.setBackgroundResource(0);
            holder.addNotice.setVisibility(View.VISIBLE);
            holder.addIcon.setImageResource(R.drawable.grid_add_icon);
            holder.deleteButton.setVisibility(View.GONE);
            // INVISIBLE rather than GONE, so the placeholder keeps its grid cell in edit mode and
            // the other cells do not shift.
            if (editMode) {
                convertView.setVisibility(View.INVISIBLE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }
        } else if (info != null) {
            convertView.setVisibility(View.VISIBLE);
            showItem(holder, info);
        }
        // The listener is set on every bind so that a recycled cell captures the current info and
        // position instead of those of the item it showed before.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Drops repeat taps until the posted Runnable sets the flag back to true 500 ms
                // later; the instrumentation exit call must still run on this early return.
                if (!clickable) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                clickable = false;
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickable = true;
                    }
                }, 500);
                if (listener != null) {
                    listener.onDelete(info, position);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return convertView;
    }

    public void showItem(ViewHolder holder, AppInfo info) {
        holder.cover.setVisibility(View.VISIBLE);
        bindView(holder, info);
    }

    /**
     * Fills the cell from info and decides delete visibility: the button appears only when
     * editMode is on and getFocus() is 0, so an item with focus 1 never shows it, even in edit
     * mode.
     */
    public void bindView(ViewHolder holder, AppInfo info) {
        loadLogo(holder, info, 0);
        holder.title.setText(info.getName());

        holder.addNotice.setVisibility(View.GONE);

        holder.deleteButton.setVisibility(View.GONE);

        if (editMode && info.getFocus() == 0) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Removes first, then inserts at the index as counted in the shortened list: with [A,B,C],
     * moveItem(0,2) removes A to give [B,C], then inserts it at 2, giving [B,C,A].
     */
    public void moveItem(int from, int to) {
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }

    /**
     * A defResId of zero or less falls back to home_icon_default; bindView always passes 0. An
     * empty logo URL shows the fallback with no cache lookup or download.
     */
    private void loadLogo(final ViewHolder holder, AppInfo info, int defResId) {
        if (defResId <= 0) {
            defResId = R.drawable.home_icon_default;
        }
        if (StringUtils3.isEmpty(info.getLogoUrl())) {
            holder.cover.setImageResource(defResId);
            return;
        }

        // The cache path is derived from the URL with its placeholders still in it, while the
        // download below uses the URL with the size substituted, so both calls must use the same
        // key.
        String filePath = PathUtils.getCachePath(info.getLogoUrl());

        Bitmap bitmap = imageLoader.getCachedBitmap(filePath);
        if (bitmap != null) {
            holder.cover.setImageBitmap(bitmap);
        } else {
            holder.cover.setImageResource(defResId);
            final int w = context.getResources().getDimensionPixelSize(R.dimen.home_image_size_width);
            final int h = context.getResources().getDimensionPixelSize(R.dimen.home_image_size_height);
            ImageLoadOptions options = new ImageLoadOptions(w, h);
            // Fills the {WIDTH} and {HEIGHT} placeholders with the pixel sizes from dimension
            // resources, the same sizes given to ImageLoadOptions.
            String url = info.getLogoUrl().replace("{WIDTH}", "" + w).replace("{HEIGHT}", "" + h);
            imageLoader.loadImage(url, options, null, new ImageLoadListener() {

                @Override
                public void onComplete(String imageUri, View v, Bitmap bitmap) {
                    // 缓存下载的图标后刷新列表
                    CommonUtils2.saveBitmapAsPng(bitmap, filePath);
                    // Redraws every row; the cell is bound again and loadLogo repeats the
                    // getCachedBitmap lookup for the same filePath.
                    notifyDataSetChanged();
                }
            }, null);
        }

    }

    /**
     * Inner (non-static) class holding the child views of one cell; an instance is stored as the
     * cell's tag in getView.
     */
    public class ViewHolder {
        public View container;
        public ImageView cover;
        public TextView title;
        public View addNotice;
        public ImageButton deleteButton;
        public ImageView addIcon;
    }
}
