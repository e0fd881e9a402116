/*
 * A search bar view that inflates its layout and listens to its own EditText for editor actions
 * and text changes. It shows the clear button only while there is text. Each user edit goes to the
 * SearchCallback's onSearchTextChange. A search, done or next action, or an Enter key release,
 * trims the text and passes it to onSearchSubmit if it is not empty. setDefaultSearchKey and
 * setSearchKey detach the text watcher while they write text, so text set by code does not reach
 * the callback. With no callback set, both kinds of event are dropped.
 */
package com.gartetor.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.base2.util.StringUtils2;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

@NBSInstrumented
public class HomeSearchView extends LinearLayout implements View.OnClickListener, TextWatcher,TextView.OnEditorActionListener {
    public EditText keywordEdit;
    public ImageView clearButton;
    public String defaultKey;

    public HomeSearchView(Context context) {
        this(context, null);
    }

    public HomeSearchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain here. The clear button starts hidden because the field
     * starts empty, and afterTextChanged shows it again once text appears.
     */
    public HomeSearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_home_search, this);
        keywordEdit = (EditText) findViewById(R.id.et_keyword);
        keywordEdit.setOnEditorActionListener(this);
        keywordEdit.addTextChangedListener(this);

        clearButton = (ImageView)findViewById(R.id.iv_clear);
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(this);
    }

    /**
     * The hint is replaced only for a non-empty keyword; otherwise the current hint stays. The
     * view then takes focus, becomes visible and opens the soft keyboard on the field.
     */
    public void showSearch(String keyword){
        if(!StringUtils2.isEmpty(keyword)) {
            keywordEdit.setHint(keyword);
        }
        keywordEdit.requestFocus();
        setVisibility(VISIBLE);
        CommonUtils2.showSoftInput(getContext(),keywordEdit);
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()){
            // Clearing the text goes through the attached watcher, so afterTextChanged hides the
            // button and sends "" to onSearchTextChange.
            case R.id.iv_clear:
                keywordEdit.setText("");
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME actions usually arrive with a null KeyEvent, so the event is checked for null before
        // its action is read. For the Enter key only the release (ACTION_UP) submits, not the
        // press.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || ((event != null && event.getAction() == KeyEvent.ACTION_UP) && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            submitSearch();
        }
        // Always returns true, so the editor action counts as handled even when nothing was
        // submitted.
        return true;
    }

    /**
     * The keyboard is hidden even when nothing is submitted. The text is trimmed first: "  shoes "
     * submits "shoes", while "   " submits nothing.
     */
    private void submitSearch() {
        CommonUtils2.hideSoftInput(getContext(),keywordEdit);
        String keyword = keywordEdit.getText().toString().trim();
        if(StringUtils2.isEmpty(keyword) == false && searchCallback!=null){
            searchCallback.onSearchSubmit(keyword);
        }
    }

    /**
     * The key is stored even when it is empty. Only a non-empty key replaces the text, with the
     * watcher removed so onSearchTextChange does not fire and the cursor moved to the end.
     */
    public void setDefaultSearchKey(String defaultKey){
        this.defaultKey = defaultKey;
        if(!StringUtils2.isEmpty(defaultKey)){
            keywordEdit.removeTextChangedListener(this);
            keywordEdit.setText(defaultKey);
            keywordEdit.setSelection(keywordEdit.length());
            keywordEdit.addTextChangedListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Updates the clear button and calls onSearchTextChange on every edit. Setting the default key
     * does not reach this method.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString();
        // This is the only place the clear button's visibility follows user edits; setSearchKey
        // sets it by hand because its watcher is detached.
        clearButton.setVisibility(StringUtils3.isEmpty(keyword) ? GONE : VISIBLE);
        if(searchCallback != null){
            searchCallback.onSearchTextChange(keyword);
        }

    }

    /**
     * May be null; each use checks for null first.
     */
    public SearchCallback searchCallback;
    public void setHomeSearchCallback(SearchCallback callback){
        this.searchCallback = callback;
    }

    /**
     * Hides the keyboard, then does the same detached write as setDefaultSearchKey. Because
     * afterTextChanged does not run, the clear button is updated here directly. An empty or null
     * key leaves the field unchanged.
     */
    public void setSearchKey(String key){
        CommonUtils2.hideSoftInput(getContext(),keywordEdit);
        if(!StringUtils2.isEmpty(key)){
            keywordEdit.removeTextChangedListener(this);//去掉监听 防止回调搜索
            keywordEdit.setText(key);
            keywordEdit.setSelection(keywordEdit.length());
            clearButton.setVisibility(StringUtils3.isEmpty(key) ? GONE : VISIBLE);
            keywordEdit.addTextChangedListener(this);//恢复监听
        }
    }


    public interface SearchCallback{
        void onSearchSubmit(String key);
        void onSearchTextChange(String key);
    }

}
