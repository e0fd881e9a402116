package com.elnoren.mobile.study.home.record;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.record.viewmodel.RecordManagerViewModel;

import app.base.lifecycle.BaseActivity;
import app.main.mobile.study.home.record.RecordAddFragment;
import app.main.mobile.study.home.record.RecordManagerFragment;

/**
 * 常用管理：添加常用(RecordAddFragment)和编辑常用(RecordManagerFragment)两页，
 * which pages show depends on the mode in Params. Changes are saved when the page is left.
 */
public class RecordManagerActivity extends BaseActivity implements CToolbar.OnActionClickListener {

    public static final String EXTRA_PARAMS = "params";

    public CToolbar toolbar;
    public ViewPager viewPager;
    public RecordManagerViewModel viewModel;

    /**
     * mode 0: add and edit (with the unit's fid and dwcode), 1: add only, 2: edit only.
     */
    public static class Params implements Parcelable {
        public int mode;
        public String fid;
        public String dwcode;

        public Params(int mode, String fid, String dwcode) {
            this.mode = mode;
            this.fid = fid;
            this.dwcode = dwcode;
        }

        protected Params(Parcel in) {
            mode = in.readInt();
            fid = in.readString();
            dwcode = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mode);
            dest.writeString(fid);
            dest.writeString(dwcode);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel in) {
                return new Params(in);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }

    public static void startAll(Context context, String fid, String dwcode) {
        start(context, new Params(0, fid, dwcode));
    }

    public static void startEditOnly(Context context) {
        start(context, new Params(2, null, null));
    }

    public static void start(Context context, Params params) {
        Intent intent = new Intent(context, RecordManagerActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_manager);
        Params params = getIntent().getParcelableExtra(EXTRA_PARAMS);
        if (params == null) {
            params = new Params(2, null, null);
        }
        // The fragments share this view model through the activity.
        viewModel = ViewModelProviders.of(this).get(RecordManagerViewModel.class);
        viewModel.setParams(params);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(params.mode == 1 ? R.string.string_home_add_common : R.string.string_home_edit_common);
        toolbar.setOnActionClickListener(this);

        final int mode = params.mode;
        viewPager = findViewById(R.id.vp_record);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Mode 0 has the add page first and the edit page second; the other modes have one page.
                if (mode == 1 || (mode == 0 && position == 0)) {
                    return RecordAddFragment.newInstance();
                }
                return RecordManagerFragment.newInstance();
            }

            @Override
            public int getCount() {
                return viewModel.getMenuTitles().size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return viewModel.getMenuTitles().get(position);
            }
        });
        PagerTabStrip tabStrip = findViewById(R.id.tab_record);
        tabStrip.setVisibility(viewModel.getMenuTitles().size() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActionClick(CToolbar toolbar, View view) {
        if (view == toolbar.getLeftAction()) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Added, removed or reordered records are saved first; the page closes once that is done.
        Boolean changed = viewModel.getChangedLiveData().getValue();
        if ((changed != null && changed) || viewModel.topChanged) {
            viewModel.saveChanges().observe(this, saved -> super.onBackPressed());
        } else {
            super.onBackPressed();
        }
    }
}
