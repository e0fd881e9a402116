package app.attendance;

import android.os.Bundle;

import app.base.lifecycle.BaseActivity;

/**
 * Base of the attendance statistics screens: onCreate sets the layout of getLayoutId and then runs
 * initAll, which by default builds the views, adds the listeners and asks for the data.
 */
public abstract class BaseTitleActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initAll(savedInstanceState);
    }

    public abstract int getLayoutId();

    public void initAll(Bundle savedInstanceState) {
        initViews();
        initListener();
        requestData();
    }

    public void initViews() {
    }

    public void initListener() {
    }

    public void requestData() {
    }
}
