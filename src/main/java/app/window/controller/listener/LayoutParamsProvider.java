/*
 * Supplies WindowManager.LayoutParams through ServiceHub; NO_OP returns null, which callers must
 * handle before using the params.
 */
package app.window.controller.listener;

import android.view.WindowManager;

public interface LayoutParamsProvider {
    WindowManager.LayoutParams createLayoutParams();
    LayoutParamsProvider NO_OP = new NoOpLayoutParamsProvider();

    class NoOpLayoutParamsProvider implements LayoutParamsProvider {
        @Override
        public WindowManager.LayoutParams createLayoutParams() {
            return null;
        }
    }
}
