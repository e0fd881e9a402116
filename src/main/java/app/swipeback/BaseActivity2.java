package app.swipeback;

import android.content.ComponentName;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import app.base.lifecycle.BaseActivity;

/**
 * Base of the swipe-back screens: view lookups, inflating, resource ids by name and opening a
 * Fragment as a screen.
 */
public class BaseActivity2 extends BaseActivity {

    public static final String FRAGMENT_CONTAINER = "com.elnoren.mobile.app.FragmentContainerActivity";

    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        return (T) findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(View v, int id) {
        return (T) v.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T create(int layoutId) {
        return (T) LayoutInflater.from(this).inflate(layoutId, null, false);
    }

    /**
     * Opens the Fragment class the intent names in the fragment container, with the intent's
     * extras as its arguments.
     */
    public void startFragment(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            throw new IllegalArgumentException(
                    "intent must has a ComponentName with class is instance of Fragment");
        }
        intent.setClassName(component.getPackageName(), FRAGMENT_CONTAINER);
        intent.putExtra("fragment", component.getClassName());
        startActivity(intent);
    }

    private int getResId(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    public int getId(String id) {
        return getResId(id, "id");
    }

    public int getStringId(String id) {
        return getResId(id, "string");
    }

    public int getColorId(String id) {
        return getResId(id, "color");
    }

    public int getLayoutId(String id) {
        return getResId(id, "layout");
    }

    public int getDimenId(String id) {
        return getResId(id, "dimen");
    }

    public int getDrawableId(String id) {
        return getResId(id, "drawable");
    }

    public int getAnimId(String id) {
        return getResId(id, "anim");
    }
}
