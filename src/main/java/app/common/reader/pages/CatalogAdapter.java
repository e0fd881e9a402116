package app.common.reader.pages;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reader.epub.nativeapi.Catalog;

import java.util.ArrayList;
import java.util.List;

import reader.pages.ReaderSettings;

/**
 * The table of contents of an epub book: each entry indented by its depth, with its page number
 * once known. The entry being read is highlighted; a tap selects an entry. Colours follow the
 * reader's style (3 is night).
 */
public class CatalogAdapter extends RecyclerView.Adapter<CatalogAdapter.CatalogHolder> {

    public interface AdapterCallback {
        ReaderSettings getReaderSettings();

        Catalog getCurrentCatalog();

        void selectCatalog(Catalog catalog);
    }

    private static final int SELECTED_COLOR = Color.parseColor("#3D82F0");

    private List<Catalog> catalogs = new ArrayList<>();
    private AdapterCallback callback;

    public void setCallback(AdapterCallback callback) {
        this.callback = callback;
    }

    public void setCatalogs(List<Catalog> catalogs) {
        this.catalogs = catalogs;
    }

    @Override
    public int getItemCount() {
        return catalogs.size();
    }

    @NonNull
    @Override
    public CatalogHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CatalogHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull CatalogHolder holder, int position) {
        final Catalog catalog = catalogs.get(position);
        boolean night = callback != null && callback.getReaderSettings().getConfig().getStyle() == 3;
        int textColor = night ? Color.parseColor("#8A8A8A") : Color.parseColor("#333333");
        Catalog current = callback == null ? null : callback.getCurrentCatalog();
        boolean selected = current != null && current.index == catalog.index;
        holder.titleView.setText(catalog.title);
        holder.titleView.setTextColor(selected ? SELECTED_COLOR : textColor);
        holder.pageView.setTextColor(selected ? SELECTED_COLOR : textColor);
        int padding = (int) (16 * holder.itemView.getResources().getDisplayMetrics().density);
        holder.itemView.setPadding(padding * (1 + catalog.level), padding / 2, padding, padding / 2);
        if (callback != null && catalog.bookmark != null && catalog.bookmark.pageNumber > 0) {
            holder.pageView.setText(String.valueOf(
                    callback.getReaderSettings().getPageIndex(catalog.bookmark) + 1));
        } else {
            holder.pageView.setText(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.selectCatalog(catalog);
                }
            }
        });
    }

    static class CatalogHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView pageView;

        CatalogHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setGravity(Gravity.CENTER_VERTICAL);
            titleView = new TextView(context);
            row.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            pageView = new TextView(context);
            row.addView(pageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
