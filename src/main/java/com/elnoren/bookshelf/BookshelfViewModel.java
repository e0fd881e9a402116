/*
 * Holds the bookshelf screen's state across configuration changes: a keyword, a title and LiveData
 * of the unclassified books loaded through ShelfRepository. Observers of booksLiveData get the
 * result of each loadBooks call.
 */
package com.elnoren.bookshelf;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.document.Book;
import com.elnoren.document.Classify;

import app.book.ShelfRepository;

import java.util.List;

public class BookshelfViewModel extends AndroidViewModel {

    public MediatorLiveData<Classify> classifyLiveData = new MediatorLiveData();
    public MediatorLiveData<List<Book>> booksLiveData = new MediatorLiveData();
    public ShelfRepository bookRepository;
    public String currentKeyword;
    public String title;

    public String getCurrentKeyword() {
        return currentKeyword;
    }

    public void setCurrentKeyword(String currentKeyword) {
        this.currentKeyword = currentKeyword;
    }

    public BookshelfViewModel(@NonNull Application application) {
        super(application);
        bookRepository = new ShelfRepository(application);
    }

    public MediatorLiveData<List<Book>> getBooksLiveData() {
        return booksLiveData;
    }

    public MediatorLiveData<List<Book>> getBooks() {
        return booksLiveData;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Does a one-shot load: the source is removed on its first value, so later repository changes
     * are not forwarded. Each call adds a fresh source, and postValue hands the list to
     * main-thread observers.
     */
    public void loadBooks() {
        final LiveData<List<Book>> source = bookRepository.loadUnclassifiedBooks();
        booksLiveData.addSource(source, new Observer<List<Book>>() {
            @Override
            public void onChanged(@Nullable List<Book> books) {
                booksLiveData.removeSource(source);
                booksLiveData.postValue(books);
            }
        });
    }
}
