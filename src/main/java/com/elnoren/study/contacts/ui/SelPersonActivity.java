package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

import app.contacts.person.ContactPersonFragment;

/**
 * Picks contacts: the contacts picker (ContactPersonFragment) in a container, given the caller's
 * extras as its arguments; it hands its result back to the caller.
 */
public class SelPersonActivity extends FragmentContainerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", ContactPersonFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
