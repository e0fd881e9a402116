package app.support.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.elnoren.mobile.R;

/**
 * A screen with a keyword field above one fragment container; each edit of the field is passed
 * to onSearchTextChanged, and showFragment puts a result fragment in the container.
 */
public abstract class BaseActivity extends FragmentActivity implements TextWatcher {

    public EditText searchInput;
    public Fragment currentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opencourse_search);
        searchInput = (EditText) findViewById(R.id.etSearchKeyword);
        searchInput.setHint(getTitleText());
        searchInput.addTextChangedListener(this);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The prompt shown in the empty keyword field.
     */
    public abstract String getTitleText();

    public void onSearchTextChanged(String content) {
    }

    public void showFragment(Fragment fragment) {
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        onSearchTextChanged(s.toString().trim());
    }
}
