package com.elnoren.mobile.notify.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;

import com.elnoren.mobile.notify.bean.DataInfo;
import com.elnoren.mobile.notify.bean.ExternalReadDetailsInfo;
import com.elnoren.mobile.notify.bean.TListNewData;
import com.elnoren.mobile.notify.viewmodel.ExternalReadViewModel;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.course.select.ExternalReadAdapter;

/**
 * The reads of a shared notice through one outside channel ("browserType", titled "sName"): when
 * and from where each read came. "sid" is the shared notice.
 */
@NBSInstrumented
public class ExternalReadActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;

    public ExternalReadAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ExternalReadActivity.class.getName());
        super.onCreate(savedInstanceState);
        String browserType = getIntent().getStringExtra("browserType");
        String sid = getIntent().getStringExtra("sid");
        setTitle(getIntent().getStringExtra("sName"));
        ListView listView = new ListView(this);
        adapter = new ExternalReadAdapter(this);
        listView.setAdapter(adapter);
        setContentView(listView);
        // Same share type 3 as the list of outside reads this page is opened from.
        ViewModelProviders.of(this).get(ExternalReadViewModel.class)
                .loadExternalReadDetails(this, "3", sid, browserType, "0", "100")
                .observe(this, new Observer<TListNewData<ExternalReadDetailsInfo>>() {
                    @Override
                    public void onChanged(@Nullable TListNewData<ExternalReadDetailsInfo> result) {
                        if (result != null && result.getResult() == 1) {
                            DataInfo<ExternalReadDetailsInfo> data = result.getData();
                            if (data != null && data.getList() != null) {
                                adapter.setItems(data.getList());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
        NBSAppInstrumentation.activityCreateEndIns();
    }
}
