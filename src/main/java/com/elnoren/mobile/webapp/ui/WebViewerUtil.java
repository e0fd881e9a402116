/*
 * Keeps one shared registry of fragments and sends actions to the web viewer fragments among them.
 * Fragments join through addFragment. They leave on their ON_DESTROY lifecycle event, through
 * removeFragment, or when a broadcast finds them not added, detached, or not a
 * WebAppViewerFragment. Each broadcast walks the shared set and prunes stale entries as it goes.
 * setResult stores the latest flag and then passes it to each live viewer.
 */
package com.elnoren.mobile.webapp.ui;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class WebViewerUtil {

    /**
     * Because this is a HashSet, adding the same fragment twice keeps one entry, but each
     * addFragment call still registers another lifecycle observer.
     */
    public Set<Fragment> fragments = new HashSet<>();

    public static WebViewerUtil instance = new WebViewerUtil();

    public static WebViewerUtil getInstance() {
        return instance;
    }

    public void addFragment(final Fragment fragment) {
        fragments.add(fragment);
        // The observer drops the entry once the fragment is destroyed, so the set does not keep
        // destroyed fragments reachable.
        fragment.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    fragments.remove(fragment);
                }
            }
        });

    }

    /**
     * Builds a JSON object whose status field is 1; a new string is built for each fragment that
     * is synced.
     */
    private String buildStatusJson() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("status", 1);
        return jsonObject.toString();
    }

    public void syncRecentUse() {
        Iterator<Fragment> iterator = fragments.iterator();
        while (iterator.hasNext()) {
            Fragment fragment = iterator.next();
            // An entry that fails any check is removed through the iterator rather than the set,
            // which avoids a ConcurrentModificationException in mid-loop; a non-viewer fragment
            // that was registered is dropped on the first broadcast.
            if (fragment != null && fragment.isAdded() && !fragment.isDetached() && WebAppViewerFragment.class.isInstance(fragment)) {
                WebAppViewerFragment webAppViewerFragment = (WebAppViewerFragment) fragment;
                webAppViewerFragment.callClient("CLIENT_SYNC_RECENT_USE", buildStatusJson());
            } else {
                iterator.remove();
            }
        }
    }

    public void updateAllFragments() {
        // Passes flag 0 to each live viewer's full-screen update.
        updateFragments(0);
    }

    public void reloadAllFragments() {
        Iterator<Fragment> iterator = fragments.iterator();
        while (iterator.hasNext()) {
            Fragment fragment = iterator.next();
            if (fragment != null && fragment.isAdded() && !fragment.isDetached() && WebAppViewerFragment.class.isInstance(fragment)) {
                WebAppViewerFragment webAppViewerFragment = (WebAppViewerFragment) fragment;
                webAppViewerFragment.reloadContent();
            } else {
                iterator.remove();
            }
        }
    }

    public void updateFragments(int flag) {
        Iterator<Fragment> iterator = fragments.iterator();
        while (iterator.hasNext()) {
            Fragment fragment = iterator.next();
            if (fragment != null && fragment.isAdded() && !fragment.isDetached() && WebAppViewerFragment.class.isInstance(fragment)) {
                WebAppViewerFragment webAppViewerFragment = (WebAppViewerFragment) fragment;
                webAppViewerFragment.setFullScreenState(true, flag);
            } else {
                iterator.remove();
            }
        }
    }

    public void reloadFragments(int flag) {
        Iterator<Fragment> iterator = fragments.iterator();
        while (iterator.hasNext()) {
            Fragment fragment = iterator.next();
            if (fragment != null && fragment.isAdded() && !fragment.isDetached() && WebAppViewerFragment.class.isInstance(fragment)) {
                WebAppViewerFragment webAppViewerFragment = (WebAppViewerFragment) fragment;
                webAppViewerFragment.setPendingRefresh(true, flag);
            } else {
                iterator.remove();
            }
        }
    }

    public void removeFragment(Fragment fragment) {
        fragments.remove(fragment);
    }

    /**
     * Holds the last value passed to setResult; nothing here resets it after the broadcast.
     */
    public int result;

    /**
     * Records that a page changed what the web pages show (1: a resource was subscribed); the
     * open web pages are marked to refresh with that flag when they come back.
     */
    public void setResult(int result) {
        this.result = result;
        // The value is stored before the broadcast; for example, notifyChanged passes 1, so each
        // live viewer receives setPendingRefresh(true, 1).
        reloadFragments(result);
    }

    /**
     * Records that the user's subscriptions (subjects, folders) changed, so the open web pages
     * refresh when they come back.
     */
    public void notifyChanged() {
        setResult(1);
    }
}
