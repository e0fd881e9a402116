package com.elnoren.mobile.chat.widget;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.gartetor.to.TData;

import app.chat.message.LifecycleInputConnection;

import java.io.File;

/**
 * Text field of the chat footer. An emoji picture committed by the keyboard as a link
 * ("点击[link]查看表情") is fetched and handed to the image input observer instead of being typed.
 */
public class ChatFooterEditText extends EditText {

    public Observer<TData<File>> imageInputObserver;

    public ChatFooterEditText(Context context) {
        super(context);
    }

    public ChatFooterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageInputObserver(Observer<TData<File>> observer) {
        this.imageInputObserver = observer;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection target = super.onCreateInputConnection(outAttrs);
        if (target == null || !(getContext() instanceof LifecycleOwner)) {
            return target;
        }
        LifecycleInputConnection connection = new LifecycleInputConnection(target, true, (LifecycleOwner) getContext());
        connection.setFileObserver(imageInputObserver);
        return connection;
    }
}
