package com.elnoren.lib_calculator;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.elnoren.lib_calculator_api.CommonParams;
import com.elnoren.lib_calculator_api.ICalculatorServices;

import base.lib.calculator.CalculatorDialog;
import base.lib.calculator.CalculatorManager;
import base.lib.keyboard.KeyboardListener;

/**
 * The calculator module's service: opens a CalculatorDialog and hands each worked-out value to
 * the listener until the dialog is closed.
 */
public class CalculatorService implements ICalculatorServices {

    @Override
    public void init(Context context) {
    }

    @Override
    public void openCalculator(Context activity, CommonParams commParams, final KeyboardListener listener) {
        final CalculatorManager.ResultListener resultListener = new CalculatorManager.ResultListener() {
            @Override
            public void onResult(String result) {
                listener.sendValue(result);
            }

            @Override
            public void onFailure(String error) {
            }
        };
        CalculatorManager.getInstance().addListener(resultListener);
        CalculatorDialog dialog = new CalculatorDialog.Builder(activity).build();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                CalculatorManager.getInstance().removeListener(resultListener);
            }
        });
        dialog.show();
    }

    @Override
    public void openCalculatorForView(View host, Context activity, CommonParams commParams, KeyboardListener listener) {
        openCalculator(activity, commParams, listener);
    }
}
