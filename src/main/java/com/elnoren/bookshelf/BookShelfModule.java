/*
 * Guice module that binds the shelf's data interfaces to their concrete classes and provides a
 * named list for cloud search history.
 */
package com.elnoren.bookshelf;

import com.elnoren.bookshelf.dao.ClassifyDao;
import com.elnoren.dao.SqliteBookDao;
import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import app.book.BookShelfAdapter;
import app.book.repository.BookRepositoryImpl;
import app.book.data.SearchHistoryStore;
import app.notes.BookDao;
import app.notes.ClassifyDataSource;
import app.notes.SearchHistoryDao;
import app.notes.ShelfDao;

import java.util.ArrayList;
import java.util.List;

public class BookShelfModule extends AbstractModule {
    @Override
    public void configure() {
        // Untargeted binding, so BookShelfAdapter is built by Guice from its own class.
        bind(BookShelfAdapter.class);
        bind(ClassifyDataSource.class).to(ClassifyDao.class);
        bind(SearchHistoryDao.class).to(SearchHistoryStore.class);
        // toInstance makes every injection of the List named cloudSearchHistory share this single
        // ArrayList.
        bind(List.class).annotatedWith(Names.named("cloudSearchHistory")).toInstance(new ArrayList<>());
        bind(ShelfDao.class).to(BookRepositoryImpl.class);
        bind(BookDao.class).to(SqliteBookDao.class);
    }
}
