/*
 * ARouter provider contract for opening a calculator, either standalone or tied to a host view,
 * with input reported through a KeyboardListener.
 */
package com.elnoren.lib_calculator_api;

import android.content.Context;
import android.view.View;

import com.alibaba.android.arouter.facade.template.IProvider;

import base.lib.keyboard.KeyboardListener;

public interface ICalculatorServices extends IProvider {

    void openCalculator(Context activity, CommonParams commParams, KeyboardListener listener);

    void openCalculatorForView(View host, Context activity, CommonParams commParams, KeyboardListener listener);
}
