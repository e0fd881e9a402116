package com.elnoren.mobile.exam.bean;

/**
 * Parameters of the exam live control call from the page: the function settings under "funConfig".
 */
public class LiveControlParams {
    public LiveFunConfig funConfig;

    public LiveFunConfig getFunConfig() {
        return funConfig;
    }
}
