/*
 * Grid of keys fed by a MicroCourseSaver adapter that turns taps into InputListener calls. Each
 * tapped item's toString decides the action: an empty string is ignored, "del" becomes
 * onDeleteClicked, and anything else is passed to onKeyClicked as the typed text.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.core.mobile.notice.adapter.MicroCourseSaver;

public class KeyboardView extends GridView {
    public MicroCourseSaver keyboardAdapter;
    public InputListener inputListener;

    public KeyboardView(Context context) {
        super(context);
        setupKeyboard();
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupKeyboard();
    }

    private void setupKeyboard() {
        keyboardAdapter = new MicroCourseSaver();
        setAdapter(keyboardAdapter);

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Every path out of this handler calls onItemClickExit, including the early
                // return, so each enter is paired with an exit.
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                String content = parent.getItemAtPosition(position).toString();
                if ("".equals(content)) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                if ("del".equals(content)) {
                    // With no listener set, taps are dropped without any call.
                    if (listenerOf(KeyboardView.this) != null) {
                        listenerOf(KeyboardView.this).onDeleteClicked();
                    }
                } else {
                    if (listenerOf(KeyboardView.this) != null) {
                        listenerOf(KeyboardView.this).onKeyClicked(content);
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    private static InputListener listenerOf(KeyboardView inputView) {
        return inputView.inputListener;
    }

    /**
     * Replaces any earlier listener, and passing null stops key events.
     */
    public void setOnInputChanged(InputListener listener) {
        this.inputListener = listener;
    }

    public interface InputListener {
        void onKeyClicked(String content);

        void onDeleteClicked();
    }

}
