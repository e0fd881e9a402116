package com.elnoren.mobile.study.home.education;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.education.bean.Education;
import com.elnoren.mobile.study.home.education.bean.EducationStage;
import com.elnoren.mobile.study.home.education.viewmodel.EducationManager;
import com.elnoren.mobile.study.home.education.viewmodel.EducationStageViewModel;

import app.base.lifecycle.BaseActivity;
import app.home.grid.education.EducationAdapter;
import app.util2.ToastUtils2;
import errors.ErrorMessages;

/**
 * 选择学段：stage headers with their educations; picking one saves it on the server and in
 * EducationManager.
 */
public class SelectEducationStageActivity extends BaseActivity {

    private EducationStageViewModel viewModel;
    private EducationAdapter adapter;
    private RecyclerView recyclerView;
    private View loadingView;

    public static void start(Context context) {
        Intent intent = new Intent(context, SelectEducationStageActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_education_stage);
        viewModel = ViewModelProviders.of(this).get(EducationStageViewModel.class);

        CToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.education_select_stage);
        toolbar.setOnActionClickListener((bar, action) -> {
            if (action == bar.getLeftAction()) {
                onBackPressed();
            }
        });
        loadingView = findViewById(R.id.loading_view);

        recyclerView = findViewById(R.id.rv_education);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // stage headers take the whole row, educations a third of it
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return viewModel.getItem(position) instanceof EducationStage ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EducationAdapter(this, viewModel.getItems());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                view.setOnClickListener(v -> onItemClick(recyclerView.getChildAdapterPosition(v)));
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                view.setOnClickListener(null);
            }
        });

        viewModel.getLiveStages().observe(this, items -> {
            loadingView.setVisibility(View.GONE);
            viewModel.selectEducation(EducationManager.getInstance().getEducation());
            adapter.notifyDataSetChanged();
        });
        loadingView.setVisibility(View.VISIBLE);
        viewModel.loadStages();
    }

    private void onItemClick(int position) {
        Object item = viewModel.getItem(position);
        if (!(item instanceof Education)) {
            return;
        }
        final Education education = (Education) item;
        loadingView.setVisibility(View.VISIBLE);
        viewModel.fetchEducations(education.getEducationId()).observe(this, resource -> {
            if (resource == null || resource.isLoading()) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            if (resource.isSuccess() && resource.data != null && resource.data.getResult() == 1) {
                Education saved = resource.data.getData();
                EducationManager.getInstance().setEducation(saved != null ? saved : education);
                finish();
            } else if (resource.isSuccess() && resource.data != null) {
                ToastUtils2.show(this, resource.data.getErrorMsg());
            } else if (resource.isError()) {
                ToastUtils2.show(this, ErrorMessages.toUserMessage(resource.message));
            }
        });
    }
}
