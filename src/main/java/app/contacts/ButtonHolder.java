/*
 * Lets a component expose the Button it holds through one getter.
 */
package app.contacts;

import android.widget.Button;

/**
 *  约定返回Button对象
 * */
public interface ButtonHolder {
    Button getButton();
}
