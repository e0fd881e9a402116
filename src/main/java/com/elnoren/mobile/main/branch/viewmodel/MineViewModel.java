package com.elnoren.mobile.main.branch.viewmodel;

import android.arch.lifecycle.ViewModel;

import app.account.profile.AccountApiRepository;

/**
 * Exposes one AccountApiRepository, created with the ViewModel and kept for its whole life.
 */
public class MineViewModel extends ViewModel {


    public AccountApiRepository repository;


    public MineViewModel() {
        repository = new AccountApiRepository();
    }


}
