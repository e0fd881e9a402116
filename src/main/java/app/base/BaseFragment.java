/*
 * Support fragment that owns a MainHandler built with itself and exposes it through getHandler.
 */
package app.base;

import android.os.Handler;
import android.support.v4.app.Fragment;

import com.elnoren.android.os.MainHandler;

public class BaseFragment extends Fragment {
    public final MainHandler mainHandler = new MainHandler(this);

    public Handler getHandler() {
        return mainHandler;
    }

}
