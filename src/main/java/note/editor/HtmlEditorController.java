/*
 * Drives a JavaScript editor object named HH inside a WebView: each public method builds a script
 * string and loads it as a javascript: URL. String arguments are escaped into single-quoted JS
 * literals, while data arguments are spliced in raw and must already be valid JavaScript such as
 * JSON. Calls that need an answer register a keyed StringCallback and wrap the script in
 * javaJs.onResult, so the page hands the value back through JsCallbackBridge, which finds the
 * callback by key, removes it and runs it on the handler's thread.
 */
package note.editor;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.image3.PreferenceUtils;
import app.editor.StringCallback;

import java.util.ArrayList;
import java.util.List;

public class HtmlEditorController {
    public static final String CONTENT_PREF_KEY = "sp_html_editor_content";

    public static final String JS_INTERFACE_NAME = "javaJs";
    public WebView webView;

    /**
     * Guarded by its own monitor because the WebView calls JsCallbackBridge on a background
     * thread, while registration happens on the caller's thread.
     */
    public List<StringCallback> pendingCallbacks = new ArrayList<>();

    /**
     * Bound to the looper of the thread that creates the controller; callback results are
     * delivered there.
     */
    public Handler handler = new Handler();

    public HtmlEditorController(WebView webView) {
        this.webView = webView;
        // Registered under the same name the wrapped scripts call, javaJs; a WebView exposes added
        // interfaces only after its next page load.
        webView.addJavascriptInterface(new JsCallbackBridge(), JS_INTERFACE_NAME);
    }

    public void setContent(String content) {
        runFormattedScript("HH.setContent('%s')", escapeJsString(content));
    }

    public void requestContent() {
        // void discards the return value, so the javascript: URL yields undefined and the loaded
        // page is not replaced by a returned string.
        evaluate("void(HH.getContent())");
    }

    public void requestIsDirty(StringCallback cb) {
        evaluateWithCallback("HH.isDirty()", cb);
    }

    public void requestHasContents(StringCallback cb) {
        evaluateWithCallback("HH.hasContents()", cb);
    }

    public void insertQa(String data) {
        // data is inserted unquoted, so "{a:1}" becomes HH.insertObject('qa',{a:1}); a null
        // argument becomes the literal null.
        runFormattedScript("HH.insertObject('qa',%s)", data);
    }

    public void insertResourceLibrary(String data) {
        runFormattedScript("HH.insertObject('resourceLibrary',%s)", data);
    }

    public void insertMicroCourse(String data) {
        runFormattedScript("HH.insertObject('microCourse',%s)", data);
    }

    public void insertMySpace(String data) {
        runFormattedScript("HH.insertObject('mySpace',%s)", data);
    }

    public void insertNote(String data) {
        runFormattedScript("HH.insertObject('note',%s)", data);
    }

    public void insertBbsObject(String data) {
        runFormattedScript("HH.insertObject('bbs',%s)", data);
    }

    public void insertCloudObject(String data) {
        runFormattedScript("HH.insertObject('cloud',%s)", data);
    }

    public void insertVideo(String data) {
        runFormattedScript("HH.insertObject('video',%s)", data);
    }

    public void insertImage(String imageUrl) {
        // Builds a one-element array literal; for example a URL ending a'b.png becomes src:
        // '...a\'b.png'.
        runFormattedScript("HH.insertImage(%s)", String.format("[{\n" +
                "src: '%s',\n" +
                "floatStyle : 'left'\n" +
                "}]", escapeJsString(imageUrl)));
    }

    public void insertChapter(String data) {
        runFormattedScript("HH.insertObject('chapter',%s)", data);
    }

    public void insertAudio(String data) {
        runFormattedScript("HH.insertObject('audio',%s)", data);
    }

    public void insertHtml(String content) {
        runFormattedScript("HH.insertHtml('%s')", escapeJsString(content));
    }

    public void insertObject(String content) {
        runFormattedScript("HH.insertObject('%s')", escapeJsString(content));
    }

    public void insertObjectWithTitle(String content, String title) {
        evaluate(String.format("HH.insertObject('%s','%s','%s','%s')", escapeJsString(content), "", "", escapeJsString(title)));
    }

    public void insertObjectFull(String content, String html, String text) {
        // html is the one unescaped argument here and must be a valid JS expression.
        evaluate(String.format("HH.insertObject('%s',%s,'%s','%s')", escapeJsString(content), html, "", escapeJsString(text)));
    }

    public void requestAttachments() {
        evaluate("HH.getAttachments()");
    }

    public void requestAttachmentsWith(StringCallback callback) {
        evaluateWithCallback("HH.getAttachments()", callback);
    }

    public void requestContentWith(StringCallback callback) {
        evaluateWithCallback("HH.getContent()", callback);
    }


    public void runScript(String script) {
        evaluate(script);
    }

    public void runScriptText(String text) {
        evaluate(text);
    }

    public void restoreContent() {
        // A missing key falls back to an empty string, which sets empty content.
        String content = PreferenceUtils.getString(webView.getContext(), CONTENT_PREF_KEY, "");
        runFormattedScript("HH.setContent('%s')", escapeJsString(content));

    }

    public void requestContent(StringCallback callback) {
        requestContentWith(callback);
    }

    public void checkContentChanged(StringCallback callback) {
        requestIsDirty(callback);
    }

    public void checkCardChanged(StringCallback callback) {
        evaluateWithCallback("HH.isCardDirty()", callback);
    }

    public void evaluateJs(String code) {
        evaluate(code);
    }

    public void setHint(String hint) {
        setPlaceholder(hint);
    }

    public void insertCloudFiles(String data) {
        insertCloudObject(data);
    }

    public void insertResources(String data) {
        insertResourceLibrary(data);
    }

    public void insertNotes(String data) {
        insertNote(data);
    }

    public void insertTopic(String data) {
        runFormattedScript("HH.insertObject('topic',%s)", data);
    }

    /**
     * Inserts objects that live on a mirror server; domain is that server's address.
     */
    public void insertMirrorAttachment(String type, String data, String domain) {
        evaluate(String.format("HH.insertObject('%s',%s,'%s')", escapeJsString(type), data, escapeJsString(domain)));
    }

    /**
     * Opens one of the page's own tools (for example "work" or "experience").
     */
    public void openTool(String tool) {
        runFormattedScript("HH.openTool('%s')", escapeJsString(tool));
    }

    public void openMirrorTool(String tool, String domain) {
        evaluate(String.format("HH.openTool('%s','%s')", escapeJsString(tool), escapeJsString(domain)));
    }

    /**
     * Runs an entry of the editor's option menu, named as the page listed it.
     */
    public void runMenuOption(String option) {
        runFormattedScript("HH.runMenuOption('%s')", escapeJsString(option));
    }

    public void requestRawContent() {
        evaluate("getContent()");
    }

    public void setPlaceholder(String s) {
        runFormattedScript("HH.setPlaceholder('%s')", escapeJsString(s));
    }

    public void runFormattedScript(String format, String arg) {
        evaluate(String.format(format, arg));
    }

    public void evaluate(String code) {
        webView.loadUrl("javascript:" + code);
    }

    /**
     * Escapes the characters that would end or break a quoted JS literal, so it's\ becomes
     * it\'s\\; a null input returns null, which String.format then renders as null inside the
     * quotes.
     */
    static String escapeJsString(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // U+2028 and U+2029 end a line in older JavaScript and would split a string
                // literal if left raw.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * With no callback the script simply runs and its value is dropped.
     */
    public void evaluateWithCallback(String script, StringCallback cb) {
        if (cb == null) {
            evaluate(script);
            return;
        }
        synchronized (pendingCallbacks) {
            // Registered before the script is loaded, so a reply cannot arrive ahead of its
            // callback; past ten entries the oldest is removed and its result is ignored when it
            // arrives.
            pendingCallbacks.add(cb);
            // keep at most 10 pending callbacks, dropping the oldest
            if (pendingCallbacks.size() > 10) {
                pendingCallbacks.remove(0);
            }
        }
        // Example: key k1 with script HH.isDirty() produces javaJs.onResult('k1',HH.isDirty());
        // the key is not escaped, so it must not contain a quote.
        evaluate("javaJs.onResult('" + cb.getKey() + "'," + script + ")");
    }

    public class JsCallbackBridge {
        @JavascriptInterface
        public void onResult(String key, final String result) {
            // Only the first callback with a matching key fires; another with the same key waits
            // for a later reply, and an unknown key is ignored.
            synchronized (pendingCallbacks) {
                for (int i = 0; i < pendingCallbacks.size(); i++) {
                    final StringCallback cb = pendingCallbacks.get(i);
                    if (TextUtils.equals(key, cb.getKey())) {
                        // Posted with a 10 ms delay so cb.onResult runs on the handler's thread,
                        // outside the lock and off the WebView's bridge thread.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cb.onResult(result);
                            }
                        }, 10);
                        // Removal happens just before the break, so each reply consumes exactly
                        // one callback.
                        pendingCallbacks.remove(i);
                        break;
                    }
                }
            }
        }
    }
}
