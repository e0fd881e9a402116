package note.editor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.htmlunit.MockWebConnection;
import org.htmlunit.WebClient;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.HtmlPage;
import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The bundled editor page (assets/editor/editor.html) run in HtmlUnit for an editor under test: the
 * scripts the app sends its WebView run in the page, and the page's javaJs calls reach the
 * editor's jsInterface. Recorder shadows every WebView (robolectric.properties), so a WebView that an
 * earlier test left behind answers its calls in any test.
 */
public class EditorPage implements AutoCloseable {

    /** Keeps every script the app sends a WebView, in order. */
    @Implements(WebView.class)
    public static class Recorder extends ShadowWebView {
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            scripts.add(script);
        }
    }

    private final EditorJsInterface jsInterface;
    private final WebClient client = new WebClient();
    private final HtmlPage page;

    /** Loads the page as the editor's WebView does; its load handler tells the editor it is ready. */
    public EditorPage(NoteEditorFragment editor) throws Exception {
        this("editor/editor.html", editor.jsInterface);
    }

    /** Loads another bundled page (its asset path) whose javaJs calls reach jsInterface. */
    public EditorPage(String asset, EditorJsInterface jsInterface) throws Exception {
        this.jsInterface = jsInterface;
        Recorder.scripts.clear();
        String html;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // javaJs keeps the page's calls until answer() hands them to the editor.
        StringBuilder javaJs = new StringBuilder("<script>var javaJs = {calls: []};");
        for (Method method : EditorJsInterface.class.getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                javaJs.append("javaJs.").append(method.getName()).append(" = function () { javaJs.calls.push(['")
                        .append(method.getName()).append("'].concat([].slice.call(arguments))); };");
            }
        }
        MockWebConnection connection = new MockWebConnection();
        connection.setDefaultResponse(html.replaceFirst("<script>", javaJs + "</script><script>"));
        client.setWebConnection(connection);
        page = client.getPage("http://localhost/editor.html");
        answer();
    }

    /** Runs a script in the page, as the user's typing changes it. */
    public void run(String script) throws Exception {
        page.executeJavaScript(script);
        answer();
    }

    /** Taps the page's element that the selector picks, as the user does, and hands the tap's calls on. */
    public void click(String selector) throws Exception {
        find(selector).click();
        answer();
    }

    /** The page's first element that the selector picks. */
    public DomElement find(String selector) {
        return page.querySelector(selector);
    }

    /** The page's text as the user sees it. */
    public String text() {
        return page.getBody().asNormalizedText();
    }

    /** Runs the scripts the app has sent, passing the page's calls back, until the app sends no more. */
    public void answer() throws Exception {
        do {
            while (!Recorder.scripts.isEmpty()) {
                page.executeJavaScript(Recorder.scripts.remove(0).replaceFirst("^javascript:", ""));
            }
            JSONArray calls = new JSONArray(page.executeJavaScript("JSON.stringify(javaJs.calls.splice(0))")
                    .getJavaScriptResult().toString());
            for (int i = 0; i < calls.length(); i++) {
                JSONArray call = calls.getJSONArray(i);
                for (Method method : EditorJsInterface.class.getMethods()) {
                    if (method.getName().equals(call.getString(0)) && method.getParameterCount() == call.length() - 1) {
                        Object[] args = new Object[call.length() - 1];
                        for (int j = 0; j < args.length; j++) {
                            args[j] = call.isNull(j + 1) ? null : call.get(j + 1);
                            // A JS array reaches the app as a String[], as the WebView hands it over.
                            if (args[j] instanceof JSONArray) {
                                String[] items = new String[((JSONArray) args[j]).length()];
                                for (int k = 0; k < items.length; k++) {
                                    items[k] = ((JSONArray) args[j]).getString(k);
                                }
                                args[j] = items;
                            }
                        }
                        method.invoke(jsInterface, args);
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        } while (!Recorder.scripts.isEmpty());
    }

    @Override
    public void close() {
        client.close();
    }
}
