package com.elnoren.mobile.resource.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;

import app.base.BaseFragment;
import app.group.listing.GroupUtils;
import app.media.image.ImageLoader2;
import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Live search in the user's groups from the groups tab: the groups whose name holds the keyword;
 * a tap opens the group.
 */
public class NewHomeSearchFragment extends BaseFragment implements SearchBaseView {

    public RecyclerView resultList;
    public TextView emptyView;
    public SearchCallback callback;
    public String keyword = "";
    public final List<Group> results = new ArrayList<>();
    public final ResultAdapter adapter = new ResultAdapter();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_home_search, container, false);
        resultList = view.findViewById(R.id.rv_result);
        emptyView = view.findViewById(R.id.tv_empty);
        resultList.setLayoutManager(new LinearLayoutManager(getContext()));
        resultList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        filterSuggestions(keyword);
    }

    @Override
    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void showSearchHistory() {
        filterSuggestions("");
    }

    @Override
    public void filterSuggestions(String key) {
        keyword = key == null ? "" : key.trim();
        results.clear();
        if (!keyword.isEmpty() && getContext() != null) {
            String lowerKey = keyword.toLowerCase(Locale.getDefault());
            for (Group group : GroupManager.getInstance(getContext()).getAllGroups()) {
                String name = group.getName();
                if (name != null && name.toLowerCase(Locale.getDefault()).contains(lowerKey)) {
                    results.add(group);
                }
            }
        }
        if (resultList == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(!keyword.isEmpty() && results.isEmpty() ? View.VISIBLE : View.GONE);
        if (callback != null) {
            callback.onSearchFinished();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public class ResultAdapter extends RecyclerView.Adapter<ResultHolder> {

        @NonNull
        @Override
        public ResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ResultHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_new_home_search_group, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ResultHolder holder, int position) {
            final Group group = results.get(position);
            holder.nameView.setText(group.getName());
            if (TextUtils.isEmpty(group.getLogo())) {
                holder.logoView.setImageResource(R.drawable.home20_column_cover);
            } else {
                ImageLoader2.load(holder.itemView.getContext(), group.getLogo(), holder.logoView, R.drawable.home20_column_cover);
            }
            holder.itemView.setOnClickListener(v -> GroupUtils.openGroupTopics(v.getContext(), group));
        }

        @Override
        public int getItemCount() {
            return results.size();
        }
    }

    public static class ResultHolder extends RecyclerView.ViewHolder {
        public ImageView logoView;
        public TextView nameView;

        public ResultHolder(@NonNull View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.iv_logo);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}
