/*
 * Lists downloadable book fonts in a RecyclerView, marks the selected one and drives each font's
 * download from its row. Row 0 is shown by name only and never offers a download; later rows show
 * a preview image and offer a download until FontRepository has a record and the font file on disk
 * is long enough. Tapping the download icon starts or cancels a FontDownloader task keyed by the
 * row position, and the BookFont's DownLoadState, kept in the shared list, decides which. Tapping
 * a row reports it to OnFontSelectedListener only when its font is available.
 */
package reader.pages;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.BookFont;
import com.elnoren.reader.util.FontUtil;

import reader.pages.fonts.FontRepository;
import d.g.reader.ReaderFiles;
import reader.common.DownloadListener;
import reader.common.FontDownloader;
import reader.common.NetworkUtil;
import reader.common.ListUtil;
import reader.common.ToastUtil;
import com.liulishuo.okdownload.DownloadTask;

import java.io.File;
import java.util.List;

public class FontDownloadAdapter extends RecyclerView.Adapter<FontDownloadAdapter.FontViewHolder> {

    /**
     * Caches the row's views once so binding does not repeat findViewById.
     */
    public static class FontViewHolder extends RecyclerView.ViewHolder {
        private final TextView sizeView;
        private final TextView nameView;
        private final ImageView downloadIcon;
        private final ImageView selectIcon;
        private final AppCompatImageView nameIcon;
        private final View itemView;

        public FontViewHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
            sizeView = itemView.findViewById(R.id.fontSizeTv);
            nameView = itemView.findViewById(R.id.fontNameTv);
            downloadIcon = itemView.findViewById(R.id.downloadIv);
            selectIcon = itemView.findViewById(R.id.selectIv);
            nameIcon = itemView.findViewById(R.id.fontNameIv);
        }
    }


    /**
     * Row drawn as selected; changing it does not refresh rows, so the caller must notify the
     * adapter.
     */
    private int selectedPosition;
    private final List<BookFont> fonts;
    private OnFontSelectedListener listener;
    /**
     * Screen scale factor, used to choose between the 2x and 3x preview images.
     */
    private final float scale;

    public FontDownloadAdapter(List<BookFont> fonts, float scale) {
        this.fonts = fonts;
        this.scale = scale;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }


    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new FontViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.lib_reader_item_font_download, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
        // An empty or null list binds nothing, so the row keeps whatever a recycled holder showed.
        if (ListUtil.isEmpty(fonts)) {
            return;
        }
        BookFont font = fonts.get(position);
        holder.nameView.setText(font.getName());
        holder.sizeView.setText(NetworkUtil.formatSize(font.getSize(), 2));
        // Row 0 shows its name as text; every other row shows the name as an image loaded further
        // down.
        if (position == 0) {
            holder.nameIcon.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.VISIBLE);
        } else {
            holder.nameIcon.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.GONE);
        }
        // The selected row hides size and download controls and tints the name image with the
        // primary colour.
        if (position == selectedPosition) {//选中下载
            holder.nameView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.lib_reader_colorPrimary));
            holder.selectIcon.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.nameIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(holder.itemView.getContext(), R.color.lib_reader_colorPrimary)));
                holder.nameIcon.setImageTintMode(PorterDuff.Mode.SRC_IN);
            }
            holder.sizeView.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
        } else {//未选中下载
            // Row 0 has no download controls even when unselected.
            if (position == 0) {
                holder.sizeView.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                holder.sizeView.setVisibility(View.VISIBLE);
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
            holder.selectIcon.setVisibility(View.GONE);
            holder.nameView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.lib_reader_color_333333));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.nameIcon.setImageTintList(null);
            }
        }
        // Availability is checked after the selection styling and overrides its download and size
        // visibility for rows after 0.
        if (position > 0) {
            // Example: scale 2.0 loads the 2x image, scale 2.75 loads the 3x image.
            com.bumptech.glide.Glide.with(holder.itemView.getContext()).load(NetworkUtil.getImageUrl(scale <= 2 ? font.getImage_2x() : font.getImage_3x())).into(holder.nameIcon);
            holder.downloadIcon.setTag(position);
            BookFont downloaded = FontRepository.getInstance(holder.itemView.getContext()).findFont(font.getObjectId());
            if (downloaded != null) {
                File file = FontUtil.getFontFile(holder.itemView.getContext(), downloaded.getObjectId() + "." + downloaded.getSuffix());
                // A font counts as downloaded when the file exists and is at least the recorded
                // size; a shorter file shows the download controls again.
                if (file != null && file.exists() && file.length() >= downloaded.getFileSize()) {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.sizeView.setVisibility(View.GONE);
                } else {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.sizeView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.sizeView.setVisibility(View.VISIBLE);
            }
        }

        // The icon toggles on the font's stored state: Normal starts a download, DownLoading
        // cancels it, and any other state does nothing.
        holder.downloadIcon.setOnClickListener(v -> {
            if (NetworkUtil.isConnected(holder.itemView.getContext())) {
                // Despite its name, this holds the font's download state ordinal, not a position.
                int position1 = fonts.get(position).getDownLoadState();
                if (position1 == BookFont.DownLoadState.Normal.ordinal()) {
                    //还未下载
                    startDownload(position, holder);
                } else if (position1 == BookFont.DownLoadState.DownLoading.ordinal()) {
                    resetDownload(position, holder);
                }
            } else {
                ToastUtil.show(holder.itemView.getContext(), holder.itemView.getContext().getResources().getString(R.string.lib_reader_network_unconnected));
            }
        });

        // Selection is reported only for a different row whose download icon is hidden, meaning
        // row 0 or an available font.
        holder.itemView.setOnClickListener(v -> {
            if (position != selectedPosition) {
                if (holder.downloadIcon.getVisibility() != View.VISIBLE) {
                    if (listener != null) {
                        listener.onFontSelected(position);
                    }
                }
            }
        });
    }

    private void startDownload(int position, final FontDownloadAdapter.FontViewHolder holder) {
        // The state check stops a second download of the same font while one is running.
        if (fonts.get(position).getDownLoadState() == BookFont.DownLoadState.Normal.ordinal()) {
            fonts.get(position).setDownLoadState(BookFont.DownLoadState.DownLoading.ordinal());
            holder.downloadIcon.setImageResource(R.mipmap.lib_reader_font_pause);
            holder.sizeView.setText(String.format(holder.itemView.getContext().getResources().getString(R.string.lib_reader_font_downloading), 0) + "%");
            // The row position is passed as the task id; resetDownload later cancels by that same
            // position.
            FontDownloader.getInstance().download(holder.itemView.getContext(), position, fonts.get(position), new DownloadListener() {

                @Override
                public void onProgress(DownloadTask task, int progress) {
                    // Progress is shown only while still DownLoading, so a late callback after a
                    // reset cannot overwrite the restored size text.
                    if (fonts.get(position).getDownLoadState() == BookFont.DownLoadState.DownLoading.ordinal()) {
                        holder.sizeView.setText(String.format(holder.itemView.getContext().getResources().getString(R.string.lib_reader_font_downloading), progress) + "%");
                    }
                }

                @Override
                public void onPaused(DownloadTask task) {
                    resetDownload(position, holder);
                }

                @Override
                public void onCanceled(DownloadTask task) {
                    resetDownload(position, holder);
                }

                @Override
                public void onCompleted(DownloadTask task) {
                    // The task tag is read back as an Integer row position to find the finished
                    // font.
                    int taskPosition = (Integer) task.getTag();
                    BookFont font = fonts.get(taskPosition);
                    String fontPath = ReaderFiles.getFontDir(holder.itemView.getContext()) + File.separator + font.getObjectId() + "." + font.getSuffix();
                    font.setFontPath(fontPath);
                    File file = new File(fontPath);
                    if (file.exists()) {
                        // Completion needs an exact length match, stricter than the at-least check
                        // used when binding; a mismatched file is deleted and the font returns to
                        // Normal.
                        if (file.length() == font.getFileSize()) {
                            holder.sizeView.setVisibility(View.GONE);
                            holder.downloadIcon.setVisibility(View.GONE);
                            fonts.get(position).setDownLoadState(BookFont.DownLoadState.Complete.ordinal());
                            // Saving the font lets FontRepository find it on later binds, where it
                            // is then shown as downloaded.
                            FontRepository.getInstance(holder.itemView.getContext()).saveFont(font);
                        } else {
                            fonts.get(position).setDownLoadState(BookFont.DownLoadState.Normal.ordinal());
                            holder.sizeView.setVisibility(View.VISIBLE);
                            holder.sizeView.setText(NetworkUtil.formatSize(font.getSize(), 2));
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                            file.delete();
                        }
                    }
                }

                @Override
                public void onError(DownloadTask task, String e) {
                    ToastUtil.show(holder.itemView.getContext(), "下载失败:" + e);
                    resetDownload(position, holder);
                }
            });
        }
    }

    /**
     * Shared by the cancel tap, pause, cancel and error: restores the download icon and size text,
     * sets the state to Normal and cancels the task for that position.
     */
    private void resetDownload(int position, FontDownloadAdapter.FontViewHolder holder) {
        holder.downloadIcon.setImageResource(R.mipmap.lib_reader_font_download);
        holder.sizeView.setVisibility(View.VISIBLE);
        holder.sizeView.setText(NetworkUtil.formatSize(fonts.get(position).getSize(), 2));
        fonts.get(position).setDownLoadState(BookFont.DownLoadState.Normal.ordinal());
        FontDownloader.getInstance().cancel(position);
    }

    public void setOnFontSelectedListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnFontSelectedListener {
        void onFontSelected(int position);
    }

}
