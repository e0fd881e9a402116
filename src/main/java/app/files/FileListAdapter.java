/*
 * Binds a list of UriFile entries into RecyclerView rows showing an icon, the name, an arrow when
 * the row can be opened, and a checkbox during selection mode. Selection state, check events,
 * folder clicks and the mode flag come from collaborators set through the setters. Files are
 * opened through the shared FileOpener in ResolverHolder, which returns a launch Intent or null.
 * Icons load through Glide, with the type icon from getIconResId as placeholder for thumbnails.
 */
package app.files;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.files.R;
import com.elnoren.files.UriFile;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;
import java.util.Objects;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read on every bind, so a mode change shows on a row only after that row is rebound.
     */
    public interface SelectionChecker {
        boolean isSelectionMode();
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView nameView;
        public ImageView arrowView;
        public CheckBox checkBox;

        public FileViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            arrowView = itemView.findViewById(R.id.iv_next);
            checkBox = itemView.findViewById(R.id.cb_selector);
        }

    }

    /**
     * May be null, giving a count of zero; getItem does no range check of its own.
     */
    public List<UriFile> files;
    public HolderPredicate selectionState;
    public ItemCheckListener selectionListener;
    public ItemClickListener folderClickListener;
    public SelectionChecker selectionChecker;

    /**
     * selectionChecker, selectionState, selectionListener and the resolver are used without null
     * checks, so all must be set before the first bind.
     */
    private void bindFileItem(FileViewHolder holder, final UriFile file) {
        bindFileIcon(holder, file);

        holder.nameView.setText(file.getName());

        FileOpener resolver = ResolverHolder.getInstance().resolver;
        boolean directory = file.isDirectory();
        // Folders can always be opened; files only when some app can handle them.
        boolean canClick = directory
                || resolver.resolveIntent(holder.itemView.getContext(), file.getUri(), file.getName()) != null;
        holder.arrowView.setVisibility(canClick ? View.VISIBLE : View.GONE);

        // Directories never get a checkbox, even in selection mode.
        boolean showCheckBox = file.isFile() && selectionChecker.isSelectionMode();

        holder.checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
        // The old listener is removed first so that setting the recycled checkbox's state does not
        // report a check event.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selectionState.matches(holder));
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> selectionListener.onItemChecked(holder, isChecked));
        // A box can show as checked yet be disabled, since matches and accepts are asked
        // separately.
        holder.checkBox.setEnabled(selectionState.accepts(holder));

        // Rows that cannot be opened get a null listener, which leaves them without a click
        // action.
        holder.itemView.setOnClickListener(canClick ? view -> {
            if (file.isDirectory()) {
                folderClickListener.onItemClick(holder);
            } else {
                // The intent is resolved again at click time with the clicked view's context; a
                // null result makes the click do nothing.
                Intent intent = resolver.resolveIntent(view.getContext(), file.getUri(), file.getName());
                if (intent != null) {
                    holder.itemView.getContext().startActivity(intent);
                }
            }
        } : null);
    }

    public UriFile getItem(int i) {
        return files.get(i);
    }

    @Override
    public int getItemCount() {
        return files != null ? files.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates FileViewHolder.
        bindFileItem((FileViewHolder) holder, getItem(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so layout params come from it.
        return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cx_files_item_file, parent, false));
    }

    private void bindFileIcon(FileViewHolder holder, UriFile file) {
        if (file.isDirectory()) {
            Glide.with(holder.itemView)
                    .load(R.mipmap.cx_files_ic_file_folder_40dp)
                    .into(holder.iconView);
        } else {
            String extension = FileTypes.getExtension(file.getName());
            final int iconResId = FileListAdapter.getIconResId(extension);

            // Images and videos load a thumbnail from the URI, showing the type icon until it
            // arrives.
            if (FileTypes.isImage(extension)) {
                Glide.with(holder.itemView)
                        .load(file.getUri())
                        .apply(RequestOptions.placeholderOf(iconResId))
                        .into(holder.iconView);
            } else if (FileTypes.isVideo(extension)) {
                Glide.with(holder.itemView)
                        .load(file.getUri())
                        .apply(RequestOptions.placeholderOf(iconResId))
                        .into(holder.iconView);
            } else if (FileTypes.isApk(extension)) {
                // The APK icon is read during bind, before Glide is called, and the URI's path is
                // handed to the package manager as a file path.
                Drawable drawable = loadApkIcon(holder.itemView.getContext(), file.getUri().getPath());
                Glide.with(holder.itemView).load(drawable)
                        .apply(RequestOptions.placeholderOf(iconResId))
                        .into(holder.iconView);
            } else {
                // Other files show only the static type icon.
                Glide.with(holder.itemView)
                        .load(iconResId)
                        .into(holder.iconView);
            }
        }
    }

    /**
     * Returns null when the archive cannot be parsed or decoding the icon runs out of memory.
     */
    private Drawable loadApkIcon(Context context, String filePath) {
        Drawable icon = null;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (packageArchiveInfo != null) {
            ApplicationInfo applicationInfo = packageArchiveInfo.applicationInfo;
            // loadIcon reads resources from sourceDir and publicSourceDir, which are unset for an
            // uninstalled archive, so both are pointed at the file.
            applicationInfo.sourceDir = filePath;
            applicationInfo.publicSourceDir = filePath;
            try {
                icon = applicationInfo.loadIcon(packageManager);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
        }
        return icon;
    }

    public void setFiles(List<UriFile> files) {
        this.files = files;
    }

    public void setSelectionState(HolderPredicate selectionState) {
        this.selectionState = selectionState;
    }

    public void setSelectionListener(ItemCheckListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setFolderClickListener(ItemClickListener folderClickListener) {
        this.folderClickListener = folderClickListener;
    }

    public void setSelectionChecker(SelectionChecker selectionChecker) {
        this.selectionChecker = selectionChecker;
    }

    /**
     * The first matching branch wins, so order matters: "wps" gets the Word icon and "pdz" its own
     * icon. The last five checks compare exactly, so case counts there: "txt" gets the text icon,
     * "TXT" the generic one. A null extension matches nothing and also gets the generic icon.
     */
    @DrawableRes
    public static int getIconResId(String extension) {
        if (FileTypes.isWord(extension) || FileTypes.isWps(extension)) {
            return R.mipmap.cx_files_ic_file_word_75dp;
        } else if (FileTypes.isExcel(extension)) {
            return R.mipmap.cx_files_ic_file_excel_75dp;
        } else if (FileTypes.isPpt(extension)) {
            return R.mipmap.cx_files_ic_file_ppt_75dp;
        } else if (FileTypes.isImage(extension)) {
            return R.mipmap.cx_files_ic_file_image_75dp;
        } else if (FileTypes.isVideo(extension)) {
            return R.mipmap.cx_files_ic_file_video_75dp;
        } else if (FileTypes.isAudio(extension)) {
            return R.mipmap.cx_files_ic_file_audio_75dp;
        } else if (FileTypes.isArchive(extension)) {
            return R.mipmap.cx_files_ic_file_zip_75dp;
        } else if (FileTypes.isPdz(extension)) {
            return R.mipmap.cx_files_ic_file_pdz_75dp;
        } else if (Objects.equals(extension, "pdf")) {
            return R.mipmap.cx_files_ic_file_pdf_75dp;
        } else if (Objects.equals(extension, "epub")) {
            return R.mipmap.cx_files_ic_file_epub_75dp;
        } else if (Objects.equals(extension, "txt")) {
            return R.mipmap.cx_files_ic_file_txt_75dp;
        } else if (Objects.equals(extension, "que")) {
            return R.mipmap.cx_files_ic_file_que_75dp;
        } else if (Objects.equals(extension, "ti")) {
            return R.mipmap.cx_files_ic_file_que_75dp;
        }
        return R.mipmap.cx_files_ic_file_75dp;
    }

}
