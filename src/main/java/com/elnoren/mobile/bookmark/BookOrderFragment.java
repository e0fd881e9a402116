package com.elnoren.mobile.bookmark;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseFragment;
import app.bookmark.db.BookmarkDatabaseHelper;

/**
 * 书签列表：列出 BookmarkDatabaseHelper 中保存的专题章节书签（章节名 - 专题名）。
 */
public class BookOrderFragment extends BaseFragment {

    public ListView listView;
    public List<Bookmark> bookmarks = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        return listView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bookmarks = new BookmarkDatabaseHelper(getActivity()).queryAll();
        List<String> labels = new ArrayList<>();
        for (Bookmark bookmark : bookmarks) {
            labels.add(bookmark.getChapterName() + " - " + bookmark.getCourseName());
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels));
    }
}
