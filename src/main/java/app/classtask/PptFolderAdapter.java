/*
 * Binds a list of ClassPPT folders to RecyclerView rows, with one row layout for every entry. A
 * FolderActionListener, when set, decides for each folder whether the next button appears and
 * whether the title is dark or gray, and it receives the folder when that button is clicked. The
 * logo shows a private or shared folder icon based on the share type.
 */
package app.classtask;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassPPT;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class PptFolderAdapter extends RecyclerView.Adapter {
    public Context context;

    /**
     * Held by reference; getItemCount reads its size directly.
     */
    public List<ClassPPT> items;
    public FolderActionListener listener;

    public PptFolderAdapter(Context context, List<ClassPPT> items) {
        this.context = context;
        this.items = items;
    }

    public interface FolderActionListener {
        void onFolderClick(ClassPPT folder);

        boolean canOpenFolder(ClassPPT folder);

        boolean isHighlighted(ClassPPT folder);
    }

    public FolderActionListener getListener() {
        return listener;
    }

    /**
     * Returns null when no list was given; otherwise index bounds follow List.get.
     */
    public ClassPPT getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ClassPPT folder = items.get(position);
        // onCreateViewHolder always returns a FolderViewHolder, so this check passes for every
        // holder this adapter creates.
        if (viewHolder instanceof FolderViewHolder) {
            bindFolder((FolderViewHolder) viewHolder, folder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.ppt_folder_item, null);
        return new FolderViewHolder(root);
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public ImageView logoView;
        public TextView titleView;
        public TextView subtitleView;
        public Button nextButton;

        public FolderViewHolder(View itemView) {
            super(itemView);
            logoView = (ImageView) itemView.findViewById(com.gartetor.R.id.iv_logo);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            subtitleView = (TextView) itemView.findViewById(com.gartetor.R.id.tv_subtitle);
            nextButton = (Button) itemView.findViewById(com.gartetor.R.id.btnNext);
        }
    }

    private void bindFolder(FolderViewHolder viewHolder, final ClassPPT folder) {
        viewHolder.titleView.setText(folder.getTitle());

        // Without a listener, button visibility and title color keep whatever the row's previous
        // binding set, since holders are recycled.
        if (listener != null) {
            if (listener.canOpenFolder(folder)) {
                viewHolder.nextButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.nextButton.setVisibility(View.GONE);
            }

            if (listener.isHighlighted(folder)) {
                viewHolder.titleView.setTextColor(context.getResources().getColor(com.gartetor.R.color.color_333333));
            } else {
                viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.gray_b2b2b2));
            }
        }

        // For an aid of -1 the icon is hidden and the subtitle text is left as it was.
        if (folder.getAid() == -1L) {
            viewHolder.logoView.setVisibility(View.GONE);
        } else {
            viewHolder.logoView.setVisibility(View.VISIBLE);
            // Share type 2 gets the private icon and text; every other value gets the
            // shared-with-teacher icon and text.
            if (folder.getShareType() == 2) {
                viewHolder.logoView.setImageResource(com.gartetor.R.drawable.ic_folder_private);
                viewHolder.subtitleView.setText(context.getResources().getString(R.string.cloud_private));
            } else {
                viewHolder.logoView.setImageResource(com.gartetor.R.drawable.ic_cloud_share_folder);
                viewHolder.subtitleView.setText(context.getResources().getString(R.string.share_to_teacher));
            }
        }
        // The subtitle is hidden on every bind, after any text set above.
        viewHolder.subtitleView.setVisibility(View.GONE);

        // A new listener on each bind replaces the previous one, so a recycled button reports the
        // folder it is bound to now, captured through the final parameter.
        viewHolder.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (listener != null) {
                    listener.onFolderClick(folder);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setListener(FolderActionListener listener) {
        this.listener = listener;
    }
}
