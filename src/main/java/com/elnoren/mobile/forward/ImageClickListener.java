/*
 * Opens the image editor for a preview picture when its view is tapped. It reads the activity and
 * file path from the PreviewImageTarget that installed it, and each click is bracketed by
 * instrumentation enter and exit calls.
 */
package com.elnoren.mobile.forward;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ImageClickListener implements View.OnClickListener {

    public final PreviewImageTarget previewTarget;

    public ImageClickListener(PreviewImageTarget previewTarget) {
        this.previewTarget = previewTarget;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        previewTarget.activity.openImageEditor(previewTarget.imagePath);
        NBSActionInstrumentation.onClickEventExit();
    }
}
