/*
 * A one-row RecyclerView adapter whose only row is the NoteDetailWebView given to the constructor.
 * getItemCount always returns 1 and getItemViewType always returns VIEW_TYPE_WEB.
 * onCreateViewHolder therefore wraps that same web view in a WebHolder, and onBindViewHolder has
 * nothing to bind.
 */
package d.g.l0.notedetail;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.note.widget.NoteDetailWebView;

public class NoteDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_WEB = 1;

    /**
     * This exact instance becomes the item view, so it cannot still have another parent when the
     * holder is created.
     */
    public NoteDetailWebView webView;

    public NoteDetailAdapter(NoteDetailWebView webView) {
        this.webView = webView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_WEB) {
            return new WebHolder(webView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_WEB;
    }

    public static class WebHolder extends RecyclerView.ViewHolder {

        public WebHolder(View itemView) {
            super(itemView);
        }
    }
}
