/*
 * Search screen that adds a submit button to the base topic search activity. initViews finds
 * btnSubmit after the base views, and bindListeners then attaches this activity as its click
 * handler, so initViews has to run before bindListeners or submitButton is null. A submit click
 * calls submitSearch, which has an empty body. Back hides the keyboard and leaves, and other ids
 * go to the base class.
 */
package app.attachment.convert;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicSearchBaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.datalist.TitleProvider;
import app.list.SearchHistoryFragment;

@NBSInstrumented
public class TopicSearchActivity2 extends TopicSearchBaseActivity implements View.OnClickListener,
        SearchHistoryFragment.SearchKeywordListener, TextView.OnEditorActionListener, TitleProvider {

    public Button submitButton = null;

    @Override
    public void bindListeners() {
        super.bindListeners();
        this.submitButton.setOnClickListener(this);
    }

    public Button getSubmitButton() {
        return this.submitButton;
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED, along with the launching intent, to the caller.
        setResult(RESULT_CANCELED, getIntent());
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btnSubmit) { //search text
            submitSearch();
        } else if (id == R.id.btnBack) {
            // Hides the keyboard for keywordEdit before leaving the screen.
            hideSoftInput(this.keywordEdit);
            onBackPressed();
        } else {
            super.onClick(v);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void submitSearch() {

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

    /**
     * Uses activity_search2, which has to contain btnSubmit for initViews to find the button.
     */
    @Override
    public void setLayout() {
        setContentView(R.layout.activity_search2);
    }

}
