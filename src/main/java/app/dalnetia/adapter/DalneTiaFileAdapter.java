/*
 * Lists cloud entries, folders and files together, in one RecyclerView, picking the row layout by
 * whether each entry is a file. Folder rows take their text colour and enter button from a
 * DalneTiaFolderListener. That listener decides which folders can be selected and entered, and it
 * is told when one is entered. Long presses on either row type go to a DalneTiaActionListener. The
 * list passed to the constructor is held by reference, so a caller that changes it must notify the
 * adapter itself. File rows show only an icon and a name, with the checkbox hidden.
 */
package app.dalnetia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.study.account.AccountManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.cloud.audio.DalneTiaFileHelper;
import app.base2.util.StringUtils2;
import app.util2.StringUtils3;

import java.util.List;
import java.util.Objects;

public class DalneTiaFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Returned by getItemViewType and matched in onCreateViewHolder; any type other than
     * TYPE_FOLDER gets the file layout.
     */
    public static final int TYPE_FOLDER = 0;
    public static final int TYPE_FILE = 1;

    public static final int REQUEST_SELECT_FOLDER = 0x8098;
    public static final int REQUEST_MOVE_FILE = 0x8099;
    public static final int REQUEST_COPY_FILE = 0x8097;
    public static final int REQUEST_RENAME_FILE = 0x8100;

    public Context context;
    public List<DalneTiaFile1> files;
    public DalneTiaFolderListener selectionListener;
    public DalneTiaActionListener listener;

    public DalneTiaFileAdapter(Context context, List<DalneTiaFile1> files) {
        this.context = context;
        this.files = files;
    }

    public DalneTiaFile1 getItem(int position) {
        return files.get(position);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public int getItemViewType(int position) {
        DalneTiaFile1 item = getItem(position);
        // Example: an entry whose isIsfile() is true yields TYPE_FILE (1), the item_cloud_file
        // layout and a CloudFileViewHolder; false yields TYPE_FOLDER (0) and the folder layout.
        return item.isIsfile() ? TYPE_FILE : TYPE_FOLDER;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class follows from getItemViewType, so every holder that is not a folder
        // holder is cast to a file holder.
        if (holder instanceof CloudFolderViewHolder) {
            bindFolderItem(((CloudFolderViewHolder) holder), getItem(position));
        } else {
            bindFileItem(((CloudFileViewHolder) holder), getItem(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOLDER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_cloud_folder_move, parent, false);
            return new CloudFolderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_cloud_file, parent, false);
            return new CloudFileViewHolder(view);
        }
    }

    private void bindFileItem(CloudFileViewHolder viewHolder, final DalneTiaFile1 file) {
        // The checkbox listener is cleared on every bind so a recycled row carries no earlier
        // handler; the box is then hidden.
        viewHolder.checkBox.setOnCheckedChangeListener(null);

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                if (listener != null) {
                    listener.onItemLongClick(file);
                }
                NBSActionInstrumentation.onLongClickEventExit();
                // Returning true marks the long press as consumed.
                return true;
            }
        });

        viewHolder.checkBox.setVisibility(View.GONE);

        //设置图标和名字
        viewHolder.nameView.setText(file.getName());
        // The helper chooses the icon resource from the context and the file.
        int res = DalneTiaFileHelper.getCloudFileIconRes(context, file);
        viewHolder.iconView.setImageResource(res);

    }


    private void bindFolderItem(final CloudFolderViewHolder viewHolder, final DalneTiaFile1 folder) {
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                if (listener != null) {
                    listener.onItemLongClick(folder);
                }
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });

        // Both flags start false, so with no selectionListener the enter button is hidden and the
        // name colour is left as the recycled row last had it.
        boolean canSelect = false;
        boolean canEnter = false;

        if (selectionListener != null) {
            canSelect = selectionListener.isSelectable(folder);
            canEnter = selectionListener.canEnter(folder);
            if (canSelect) {
                viewHolder.nameView.setTextColor(context.getResources().getColor(com.gartetor.R.color.color_333333));
            } else {
                viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.color_cccccc));
            }
        }

        viewHolder.nameView.setText(folder.getName());

        // Dividers and subtitle are reset on every bind because rows are recycled; the root folder
        // swaps the dividers below.
        viewHolder.topDivider.setVisibility(View.VISIBLE);
        viewHolder.bottomDivider.setVisibility(View.GONE);

        viewHolder.subtitleView.setVisibility(View.GONE);

        //设置图标
        if (Objects.equals("-1", folder.getObjectId())) {
            viewHolder.iconView.setVisibility(View.GONE);
        } else {
            viewHolder.iconView.setVisibility(View.VISIBLE);

            // The root directory gets the root share icon, a blank enter label, and a bottom
            // divider in place of the top one.
            if (DalneTiaFileHelper.isRootDirectory(folder)) {
                viewHolder.enterButton.setText("");
                viewHolder.iconView.setImageResource(com.gartetor.R.drawable.ic_cloud_other_share_folder);
                viewHolder.bottomDivider.setVisibility(View.VISIBLE);
                viewHolder.topDivider.setVisibility(View.GONE);
            } else {
                // Shared read-write folders get the shared icon when the owner is the current
                // account, when no owner is known, or when share info is absent; they get the
                // private icon only when another account owns them. Every other folder type gets
                // the private icon.
                if (StringUtils3.equals(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(), folder.getRestype())) {
                    if (folder.getShareInfo() != null) {
                        if (StringUtils2.isNotEmpty(folder.getShareInfo().getOwner())) {
                            // Needs a current account, since getPuid is called on it with no null
                            // check.
                            if (Objects.equals(folder.getShareInfo().getOwner(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
                                viewHolder.iconView.setImageResource(com.gartetor.R.drawable.ic_cloud_share_folder);
                            } else {
                                viewHolder.iconView.setImageResource(com.gartetor.R.drawable.ic_folder_private);
                            }
                        } else {
                            viewHolder.iconView.setImageResource(com.gartetor.R.drawable.ic_cloud_share_folder);
                        }
                    } else {
                        viewHolder.iconView.setImageResource(com.gartetor.R.drawable.ic_cloud_share_folder);
                    }
                } else {
                    viewHolder.iconView.setImageResource(com.gartetor.R.drawable.ic_folder_private);
                }
            }
        }

        //是否显示进入按钮
        if (folder.isIsempty() || !canEnter) {
            viewHolder.enterButton.setVisibility(View.GONE);
        } else {
            if (DalneTiaFileHelper.isRootDirectory(folder)) {
                // The root row shows a blank enter button and its click handler is cleared so a
                // recycled row's handler is not kept.
                viewHolder.enterButton.setText("");
                viewHolder.enterButton.setVisibility(View.VISIBLE);
                viewHolder.enterButton.setOnClickListener(null);
            } else {
                // Non-root rows get the enter label and a click handler; the handler reads
                // selectionListener at click time, so a listener replaced after binding is the one
                // called.
                viewHolder.enterButton.setText(context.getResources().getString(R.string.common_enter));
                viewHolder.enterButton.setVisibility(View.VISIBLE);
                viewHolder.enterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (selectionListener != null) {
                            selectionListener.onEnterFolder(folder);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }
    }


    public void setListener(DalneTiaActionListener loader) {
        this.listener = loader;
    }

    public void setSelectionListener(DalneTiaFolderListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public interface DalneTiaFolderListener {
        boolean isSelectable(DalneTiaFile1 file);

        boolean canEnter(DalneTiaFile1 file);

        void onEnterFolder(DalneTiaFile1 file);
    }

    public interface DalneTiaActionListener {
        boolean isFileChecked(DalneTiaFile1 file);

        void onFileChecked(boolean checked, DalneTiaFile1 file);

        void onItemLongClick(DalneTiaFile1 file);
    }

    public class CloudFileViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public RoundedImageView iconView;
        public TextView nameView;
        public CheckBox checkBox;

        public CloudFileViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            checkBox = itemView.findViewById(R.id.cb_selector);
        }
    }


    public class CloudFolderViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView iconView;
        public TextView nameView;
        public View topDivider, bottomDivider;
        public TextView subtitleView;
        public Button enterButton;

        public CloudFolderViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            enterButton = itemView.findViewById(R.id.btn_next);
            subtitleView = itemView.findViewById(com.gartetor.R.id.tv_subtitle);
            topDivider = itemView.findViewById(R.id.divier1);
            bottomDivider = itemView.findViewById(R.id.divier2);
        }
    }
}
