/*
 * Pairs a string tag with the Fragment shown for it, set either through the two-argument
 * constructor or through the no-argument constructor and setters.
 */
package app.subject;

import android.support.v4.app.Fragment;

public class TabEntry {
    public String tag;
    public Fragment fragment;

    public TabEntry() {

    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public TabEntry(String tag, Fragment fragment) {
        this.tag = tag;
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
