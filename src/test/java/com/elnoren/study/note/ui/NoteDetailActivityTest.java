package com.elnoren.study.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import app.live.EditorUpdateManager;
import app.web.WebViewContainer;
import d.g.l0.notedetail.NoteDetailFragment;
import note.editor.EditorJsInterface;
import note.editor.EditorPage;

/**
 * The note detail screen shows the note in the editor's preview page: the page is loaded in the
 * pooled web view and, once it has finished, the note is handed to the page's script.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteDetailActivityTest {

    @After
    public void tearDown() {
        // The pool outlives the screen; the next test starts without a kept page.
        WebViewContainer.containers.clear();
    }

    private static ActivityController<NoteDetailActivity> open(String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteDetailActivity.class);
        intent.putExtra(NoteDetailFragment.ARG_CONTENT, content);
        ActivityController<NoteDetailActivity> controller =
                Robolectric.buildActivity(NoteDetailActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void theNoteIsHandedToThePreviewPageOnceItHasLoaded() {
        NoteDetailActivity activity = open("<p>Field trip to the museum</p>").get();
        NoteDetailFragment fragment = activity.noteFragment;
        WebView webView = fragment.webContainer.getWebView();
        ShadowWebView web = shadowOf(webView);

        String previewUrl = EditorUpdateManager.getInstance(activity).getPreviewUrl();
        assertEquals(previewUrl, web.getLastLoadedUrl());
        // The web view stands where the layout's placeholder was.
        assertNotNull(webView.getParent());
        assertEquals(null, activity.findViewById(R.id.placeholder_note_view));

        web.getWebViewClient().onPageFinished(webView, previewUrl);

        String js = web.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("setNoteContent("));
        assertTrue(js, js.contains("Field trip to the museum"));
        assertEquals(View.GONE, fragment.loadingBar.getVisibility());
    }

    @Test
    public void aReopenedScreenReusesTheLoadedPageAndSendsTheNoteAtOnce() {
        ActivityController<NoteDetailActivity> first = open("<p>First</p>");
        WebView webView = first.get().noteFragment.webContainer.getWebView();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        first.pause().stop().destroy();

        NoteDetailActivity second = open("<p>Second note</p>").get();

        assertSame(webView, second.noteFragment.webContainer.getWebView());
        assertSame(second, second.noteFragment.webContainer.getOwnerActivity());
        // Not loaded again: loading would have cleared the page-loaded flag.
        assertTrue(second.noteFragment.webContainer.isPageLoaded());
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("Second note"));
        assertNotEquals(null, webView.getParent());
    }

    /** The page the fragment's web view loads, run in HtmlUnit once the load has finished. */
    private static EditorPage finishLoading(NoteDetailFragment fragment) throws Exception {
        WebView webView = fragment.webContainer.getWebView();
        String url = shadowOf(webView).getLastLoadedUrl();
        EditorPage page = new EditorPage(url.replaceFirst("^file:///android_asset/", ""),
                (EditorJsInterface) fragment.webContainer.getJsInterface());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        page.answer();
        return page;
    }

    @Test
    public void thePreviewPageShowsTheNoteAndTheToolbarsSampleTitle() throws Exception {
        NoteDetailFragment fragment = open("<p>Field trip to the <b>museum</b></p>").get().noteFragment;
        try (EditorPage page = finishLoading(fragment)) {
            assertEquals("Field trip to the museum", page.text());

            fragment.toolbar.getRightAction().performClick();
            page.answer();
            assertEquals("2020年9月问题汇总【每天更新ing】", page.text());
        }
    }

    @Test
    public void withoutContentThePreviewPageShowsTheBundledNote() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteDetailActivity.class).putExtras(new Bundle());
        NoteDetailActivity activity = Robolectric.buildActivity(NoteDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        try (EditorPage page = finishLoading(activity.noteFragment)) {
            assertTrue(page.text(), page.text().startsWith("Welcome to your notes."));
        }
    }
}
