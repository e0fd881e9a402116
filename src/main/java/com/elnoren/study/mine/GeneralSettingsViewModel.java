/*
 * Holds no state or behavior of its own; it only passes the Application to AndroidViewModel.
 */
package com.elnoren.study.mine;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

/**
 * 通用设置ViewModel
 */
public class GeneralSettingsViewModel extends AndroidViewModel {
    
    public GeneralSettingsViewModel(@NonNull Application application) {
        super(application);
    }
}
