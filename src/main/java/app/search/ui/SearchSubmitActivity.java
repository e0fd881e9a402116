/*
 * A search screen variant that uses a second layout with a submit button. Clicks on that button
 * call the empty submit hook, both back paths report RESULT_CANCELED, and any other click goes to
 * the base handler.
 */
package app.search.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 功能说明：带提交按钮的搜索页面
 */
@NBSInstrumented
public class SearchSubmitActivity extends SearchActivity implements View.OnClickListener, SearchHistoryFragment.HistoryKeywordListener, TextView.OnEditorActionListener {

    public Button submitButton;

    /**
     * The base onCreate calls initViews before bindListeners, so submitButton has already been
     * found when its listener is set.
     */
    @Override
    public void bindListeners() {
        super.bindListeners();
        submitButton.setOnClickListener(this);
    }


    public Button getSubmitButton() {
        return submitButton;
    }

    public void submit() {
        //  对子类开放的方法, 供提交时调用
    }

    /**
     * Sets the cancelled result with the launching intent before the base class hides the keyboard
     * and finishes.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, getIntent());
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        final int id = v.getId();
        if (id == R.id.btnSubmit) {
            submit();
        } else if (id == R.id.btnBack) {
            hideKeyboard(keywordInput);
            onBackPressed();
        } else {
            super.onClick(v);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        super.initViews();
        submitButton = (Button) findViewById(R.id.btnSubmit);
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_search2);
    }

}
