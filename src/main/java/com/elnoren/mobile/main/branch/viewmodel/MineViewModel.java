package com.elnoren.mobile.main.branch.viewmodel;

import android.arch.lifecycle.ViewModel;

import d.g.w.f1.q.AccountRepository;

/**
 * Exposes one AccountRepository, created with the ViewModel and kept for its whole life.
 */
public class MineViewModel extends ViewModel {


    public AccountRepository repository;


    public MineViewModel() {
        repository = new AccountRepository();
    }


}
