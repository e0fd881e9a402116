/*
 * Lists languages for the user to pick, loading them through a DataSource2 supplied from outside.
 * The view is its own LifecycleOwner: attaching to a window marks it resumed and detaching marks
 * it destroyed. LiveData observed in loadData therefore delivers only while the view is attached
 * and stops after it leaves. A tap on a row is handed to the data source, which decides what the
 * selection means.
 */
package com.elnoren.videoplayer.view;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util2.ToastUtils2;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.LanguageData;
import com.elnoren.videoplayer.model.LanguageItem;

import app.base.player.widget.LanguageAdapter;

/**
 * 语言选择列表
 */
public class LanguageListView extends RelativeLayout implements LifecycleOwner,
        LanguageAdapter.ItemListener {

    /**
     * Created in every constructor before initView, giving the view a lifecycle from construction
     * on.
     */
    public LifecycleRegistry registry;
    public RecyclerView      recyclerView;
    public ProgressBar       progressBar;
    public TextView          reloadView;
    public LanguageAdapter   adapter;
    public DataSource2       dataSource;

    public LanguageListView(@NonNull Context context) {
        super(context);
        registry = new LifecycleRegistry(this);
        initView();
    }

    public LanguageListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        registry = new LifecycleRegistry(this);
        initView();
    }

    public LanguageListView(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registry = new LifecycleRegistry(this);
        initView();
    }

    public LanguageListView(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        registry = new LifecycleRegistry(this);
        initView();
    }

    @Override
    public void onItemClick(int position, LanguageItem item) {
        // With no data source, for example after the view was detached, taps do nothing.
        if (dataSource != null) {
            dataSource.onItemSelected(this, item);
        }
    }

    @Override
    @NonNull
    public Lifecycle getLifecycle() {
        return registry;
    }

    public void loadData() {
        if (dataSource != null) {
            showProgress();
            // Observing with this view as owner means results wait until the view is attached and
            // resumed; once it is detached and destroyed, LiveData drops the observer.
            dataSource.loadData().observe(this, languageData -> {
                hideProgress();
                // A null result shows the adapter's empty state with no message.
                if (languageData == null) {
                    adapter.showEmpty();
                    return;
                }
                // Only a result code of 1 replaces the list; any other code leaves the list as it
                // was and shows the returned message as a toast.
                if (languageData.getResult() == 1) {
                    // The data source is read again here because detaching clears it while a load
                    // may still be pending.
                    LanguageItem selectedItem = dataSource != null ? dataSource.getItem() : null;
                    adapter.setSelectedItem(selectedItem);
                    adapter.setData(languageData.getData());
                } else {
                    ToastUtils2.show(getContext(), languageData.getMsg(), true);
                }
            });
        }
    }

    public DataSource2 getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource2 dataSource) {
        this.dataSource = dataSource;
    }


    public void initView() {
        inflate(getContext(), R.layout.view_language_list, this);
        recyclerView = findViewById(R.id.rv_language_list);
        progressBar = findViewById(R.id.pb_loading);
        reloadView = findViewById(R.id.tv_reload);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LanguageAdapter(getContext());
        adapter.setItemListener(this);
        recyclerView.setAdapter(adapter);

        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                registry.markState(Lifecycle.State.RESUMED);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                registry.markState(Lifecycle.State.DESTROYED);
                // Dropping the data source stops taps and reloads from reaching it; a new one must
                // be set before loadData does anything again.
                dataSource = null;
            }
        });
    }

    private void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    public static abstract class DataSource2 {

        /**
         * The current language, read by loadData and passed to the adapter as the selected item
         * before each new list.
         */
        public LanguageItem item;

        public LanguageItem getItem() {
            return item;
        }

        /**
         * 加载语言列表数据
         *
         * @return 语言列表数据
         */
        public abstract LiveData<LanguageData> loadData();


        /**
         * 选择语言回调
         *
         * @param view LanguageListView
         * @param item LanguageItem
         */
        public abstract void onItemSelected(LanguageListView view, LanguageItem item);
    }
}
