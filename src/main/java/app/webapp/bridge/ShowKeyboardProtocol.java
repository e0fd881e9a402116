/*
 * Opens the soft keyboard for the web view when the page asks, and does nothing if the activity is
 * finished. The params are ignored; the web view is made focusable first and then passed to
 * showSoftInput with SHOW_IMPLICIT.
 */
package app.webapp.bridge;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

import app.util2.CommonUtils2;

@Protocol(name = "CLIENT_SHOW_KEYBOARD")
public class ShowKeyboardProtocol extends BaseProtocol {
    public ShowKeyboardProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void onInvoke(String params) {
        if (!CommonUtils2.isActivityFinished(getActivity())) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = webClient.getWebView();
            view.setFocusable(true);
            //显示键盘
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
