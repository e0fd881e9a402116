package com.elnoren.mobile.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import app.base.BaseFragment;
import app.cloud.audio.ResourceNames;
import app.launch.ResourceOpener;
import app.util2.StringUtils3;
import course.resource.store.ResourceDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches my own shelf: the resources and folders stored for the signed-in user whose title holds
 * the keyword. With the argument "from" 1 the host's search bar (MineSearchActivity) hands the
 * keyword to search(String) and a tap opens the resource. Otherwise the fragment shows its own
 * search box, starting with the "key" argument, and a tap hands the resource back to the screen's
 * caller as the "resource" of the result's "data" bundle.
 */
public class MineSearchFragment extends BaseFragment implements TextView.OnEditorActionListener {

    public int from;
    public EditText keywordEdit;
    public TextView emptyView;
    public ListView listView;
    public ArrayAdapter<String> adapter;
    public List<Resource> results = new ArrayList<>();
    public ResourceOpener resourceOpener = new ResourceOpener();

    public static MineSearchFragment newInstance(Bundle args) {
        MineSearchFragment fragment = new MineSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_search, container, false);
        keywordEdit = view.findViewById(R.id.et_keyword);
        emptyView = view.findViewById(R.id.tvEmpty);
        listView = view.findViewById(R.id.lvItems);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onResourceClick(results.get(position));
            }
        });
        Bundle args = getArguments();
        String key = null;
        if (args != null) {
            from = args.getInt("from", 0);
            key = args.getString("key");
        }
        keywordEdit.setVisibility(from == 1 ? View.GONE : View.VISIBLE);
        keywordEdit.setOnEditorActionListener(this);
        if (!StringUtils3.isEmpty(key)) {
            keywordEdit.setText(key);
            search(key);
        }
        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        search(keywordEdit.getText().toString().trim());
        return true;
    }

    /**
     * Lists my stored resources whose title holds the keyword; an empty keyword lists nothing.
     */
    public void search(String keyword) {
        results.clear();
        if (!StringUtils3.isEmpty(keyword)) {
            String uid = AccountManager.getInstance().getAccount().getUid();
            for (Resource resource : ResourceDao.getInstance(getContext()).queryAll(uid)) {
                String title = ResourceNames.resolveTitle(resource);
                if (title != null && title.contains(keyword)) {
                    results.add(resource);
                }
            }
        }
        List<String> titles = new ArrayList<>();
        for (Resource resource : results) {
            titles.add(ResourceNames.resolveTitle(resource));
        }
        adapter.clear();
        adapter.addAll(titles);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(results.isEmpty() && !StringUtils3.isEmpty(keyword) ? View.VISIBLE : View.GONE);
    }

    private void onResourceClick(Resource resource) {
        if (from == 1) {
            resourceOpener.openResourceWithLogin(getActivity(), this, resource);
            return;
        }
        Bundle data = new Bundle();
        data.putParcelable("resource", resource);
        Intent result = new Intent();
        result.putExtra("data", data);
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }
}
