/*
 * Shows a book's table of contents in a vertical RecyclerView. The host's CatalogViewCallback
 * supplies the ReaderSettings store. loadCatalogs copies the store's catalog entries into the
 * adapter, and loadCurrentCatalog looks up the catalog of the store's current bookmark, which the
 * adapter reads back through getCurrentCatalog. Both loaders, like the settings listener, refresh
 * the adapter, posting the refresh when the RecyclerView is in the middle of a layout pass.
 * Selections in the adapter are forwarded to the host's selectCatalog.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.nativeapi.Catalog;

import app.common.reader.pages.CatalogAdapter;
import app.common.reader.pages.ChangeInfo;
import reader.pages.ReaderSettings;
import app.common.reader.pages.SettingsChangedListener;
import reader.common.ListUtil;

import java.util.ArrayList;

public class CatalogView extends FrameLayout {

    public CatalogViewCallback callback;

    public RecyclerView recyclerView;
    /**
     * Null until loadCurrentCatalog runs, and changed only by it.
     */
    public Catalog currentCatalog;
    public CatalogAdapter adapter;

    public CatalogView(@NonNull Context context) {
        this(context, null);
    }

    public CatalogView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CatalogView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setCatalogViewCallback(CatalogViewCallback callback) {
        // Both loaders and adapterCallback use the callback without a null check, so set it before
        // any of them run.
        this.callback = callback;
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_reader_catelog_view, this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_catalog);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new CatalogAdapter();
        adapter.setCallback(adapterCallback);
        recyclerView.setAdapter(adapter);
    }

    public void loadCatalogs() {
        ArrayList<Catalog> catalogs = new ArrayList<>();
        // Entries are copied into a new list, so the adapter never holds the store's own list; a
        // null or empty store list leaves the adapter empty.
        if (!ListUtil.isEmpty(callback.getStore().getCatalogInfo().getCatalogs())) {
            catalogs.addAll(callback.getStore().getCatalogInfo().getCatalogs());
        }
        adapter.setCatalogs(catalogs);
        refreshAdapter();
    }


    public void loadCurrentCatalog() {
        ReaderSettings store = callback.getStore();
        // Must be called again after the current bookmark moves, since nothing else updates
        // currentCatalog.
        currentCatalog = store.getCatalog(store.getCurrentBookmark());
        refreshAdapter();
    }

    public void refreshAdapter() {
        // notifyDataSetChanged during layout computation throws IllegalStateException, so it is
        // deferred with post until the pass ends.
        if (recyclerView.isComputingLayout()) {
            CatalogView.this.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public SettingsChangedListener getOnSettingsChangedListener() {
        return settingsChangedListener;
    }

    public final CatalogAdapter.AdapterCallback adapterCallback = new CatalogAdapter.AdapterCallback() {
        @Override
        public ReaderSettings getReaderSettings() {
            return callback.getStore();
        }

        @Override
        public Catalog getCurrentCatalog() {
            return currentCatalog;
        }

        @Override
        public void selectCatalog(Catalog catalog) {
            // Selection handling is left entirely to the host; the view changes no state itself.
            callback.selectCatalog(catalog);
        }
    };

    public final SettingsChangedListener settingsChangedListener = new SettingsChangedListener() {
        @Override
        public void onSettingsChanged(ChangeInfo change) {
            if (recyclerView.isComputingLayout()) {
                CatalogView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    };

    public interface CatalogViewCallback {
        /**
         * Called on each load and on each adapter request for settings, so the store it returns
         * must be the current one.
         */
        ReaderSettings getStore();

        void selectCatalog(Catalog catalog);
    }
}
