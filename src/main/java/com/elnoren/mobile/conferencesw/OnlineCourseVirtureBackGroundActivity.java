package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.bean.VirtureBgBean;
import com.elnoren.mobile.conferencesw.viewmodel.OnlineCourseVirtureBgViewModel;
import com.elnoren.study.account.AccountManager;

import app.base.lifecycle.BaseActivity;
import app.common.file.PathUtils;
import app.image3.UriPathResolver;
import app.util2.CommonUtils2;
import app.util2.ToastUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 虚拟背景：在线课堂选择、添加、删除虚拟背景。选中的背景地址通过 "selectedUrl" 返回给调用方，
 * 空白项返回空字符串。
 */
public class OnlineCourseVirtureBackGroundActivity extends BaseActivity {

    public static final int REQUEST_CHOOSE_IMAGE = 1;
    public static final String EXTRA_SELECTED_URL = "selectedUrl";

    public OnlineCourseVirtureBgViewModel viewModel;
    public RecyclerView bgListView;
    public BgAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_course_virture_bg);
        viewModel = ViewModelProviders.of(this).get(OnlineCourseVirtureBgViewModel.class);
        setupViews();
        viewModel.bgListLiveData.observe(this, list -> adapter.setItems(list));
        // The list result itself is posted through bgListLiveData; this observer only keeps the
        // load active.
        viewModel.loadBgList(AccountManager.getInstance().getCurrentAccount().getPuid()).observe(this, data -> {
        });
    }

    private void setupViews() {
        CToolbar toolbar = (CToolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.course_online_virtual_bg);
        toolbar.setOnActionClickListener((v, action) -> {
            if (action == v.getLeftAction()) {
                finish();
            }
        });
        bgListView = findViewById(R.id.rv_virtual_bg);
        bgListView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new BgAdapter();
        bgListView.setAdapter(adapter);
    }

    /**
     * The add item opens the image chooser; the blank item clears the background; any other item
     * selects its converted path, the form deleteBg compares against.
     */
    private void onItemClick(VirtureBgBean bean) {
        if (bean == viewModel.addItem) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CHOOSE_IMAGE);
            return;
        }
        if (bean == viewModel.blankItem) {
            viewModel.setSelectedUrl("");
        } else {
            viewModel.setSelectedUrl(PathUtils.convertUrl(bean.getUrl()));
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_SELECTED_URL, viewModel.getSelectedUrl());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Only real backgrounds can be deleted; the two placeholders ignore long presses.
     */
    private boolean onItemLongClick(VirtureBgBean bean) {
        if (bean == viewModel.addItem || bean == viewModel.blankItem) {
            return false;
        }
        viewModel.deleteBg(bean).observe(this, data -> {
            if (data.getResult() != 1) {
                ToastUtils2.show(this, data.getErrorMsg());
            }
        });
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CHOOSE_IMAGE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String path = UriPathResolver.getPath(this, data.getData());
        if (path == null) {
            return;
        }
        // The new background goes before the add item and shows as uploading (status 1) until
        // uploadBg reports the outcome.
        VirtureBgBean bean = new VirtureBgBean(0, "", new File(path).getName());
        bean.setPath(path);
        bean.setUploadStatus(1);
        viewModel.removeAddItem();
        viewModel.virtureBgList.add(bean);
        viewModel.addAddItem();
        viewModel.uploadBg(path, bean).observe(this, result -> {
            if (result.getResult() != 1) {
                ToastUtils2.show(this, result.getErrorMsg());
            }
        });
    }

    public class BgAdapter extends RecyclerView.Adapter<BgViewHolder> {
        public List<VirtureBgBean> items = new ArrayList<>();

        public void setItems(List<VirtureBgBean> list) {
            items = list == null ? new ArrayList<>() : list;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public BgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_virture_bg, parent, false);
            return new BgViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BgViewHolder holder, int position) {
            VirtureBgBean bean = items.get(position);
            holder.nameView.setText(bean.getName());
            if (bean == viewModel.addItem) {
                holder.imageView.setImageResource(R.drawable.ic_add_50dp);
            } else if (bean == viewModel.blankItem) {
                holder.imageView.setImageDrawable(null);
            } else {
                // A background still uploading has no URL yet and shows its local file.
                String source = bean.getUploadStatus() == 1 ? bean.getPath() : bean.getUrl();
                CommonUtils2.loadImage(OnlineCourseVirtureBackGroundActivity.this, source, holder.imageView,
                        R.drawable.ic_default_image);
            }
            String url = bean == viewModel.blankItem ? "" : PathUtils.convertUrl(bean.getUrl());
            holder.itemView.setActivated(bean != viewModel.addItem && url.equals(viewModel.getSelectedUrl()));
            holder.itemView.setOnClickListener(v -> onItemClick(bean));
            holder.itemView.setOnLongClickListener(v -> onItemLongClick(bean));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public static class BgViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView nameView;

        public BgViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_bg);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}
