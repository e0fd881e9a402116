/*
 * AspectJ advice runs after WebChromeClient.onReceivedTitle, WebViewClient.onPageStarted and
 * WebViewClient.onPageFinished and passes the WebView to WebViewJsInjector.inject. Injection is
 * thus attempted at the title, the start and the end of a page load. Separate advice after
 * JsMonitorUtils.addWebJsInterface registers a JsMonitorBridge under the name myObj. Each advice
 * reads the first argument of the intercepted call and does nothing unless it is a WebView.
 */
package app.monitor.inject.aspect;

import android.webkit.WebView;

import app.lib.monitor.inject.js.JsMonitorBridge;
import app.monitor.upload2.WebViewJsInjector;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class WebViewAspect {

    // 以下切点方法名被 @After 中的表达式按名称引用
    @Pointcut("execution(* android.webkit.WebChromeClient.onReceivedTitle(..))")
    public void webViewReceivedTitle(){}

    @Pointcut("execution(* android.webkit.WebViewClient.onPageStarted(..))")
    public void webViewPageStarted() {
    }

    @Pointcut("execution(* android.webkit.WebViewClient.onPageFinished(..))")
    public void webViewPageFinished() {
    }

    @Pointcut("execution(* com.elnoren.analytics.utils.JsMonitorUtils.addWebJsInterface(..))")
    public void addWebViewJsInterface(){}

    @After("webViewReceivedTitle()") // 在方法执行之后，执行后面方法
    public void onReceivedTitle(final JoinPoint joinPoint) {
        // 获取拦截方法参数
        Object[] args = joinPoint.getArgs();
        // The instanceof test guards the cast; a call whose first argument is not a WebView is
        // ignored.
        if (args == null || args.length < 1 || !(args[0] instanceof WebView)) {
            return;
        }
        WebView webView = (WebView) args[0];
        if (null != webView) {
            // This runs for each of the three callbacks, often several per page, so inject must
            // tolerate repeated calls on one WebView.
            WebViewJsInjector.inject(webView);
        }
    }

    @After("webViewPageStarted()") // 在方法执行之后，执行后面方法
    public void onPageStarted(final JoinPoint joinPoint) {
        // 获取拦截方法参数
        Object[] args = joinPoint.getArgs();
        if (args == null || args.length < 1 || !(args[0] instanceof WebView)) {
            return;
        }
        WebView webView = (WebView) args[0];
        if (null != webView) {
            WebViewJsInjector.inject(webView);
        }
    }

    @After("webViewPageFinished()") // 在方法执行之后，执行后面方法
    public void onPageFinished(final JoinPoint joinPoint) {
        // 获取拦截方法参数
        Object[] args = joinPoint.getArgs();
        if (args == null || args.length < 1 || !(args[0] instanceof WebView)) {
            return;
        }
        WebView webView = (WebView) args[0];
        if (null != webView) {
            WebViewJsInjector.inject(webView);
        }
    }

    @After("addWebViewJsInterface()")
    public void injectJsInterface(final JoinPoint joinPoint) {
        // 获取拦截方法参数
        Object[] args = joinPoint.getArgs();
        if (args == null || args.length < 1 || !(args[0] instanceof WebView)) {
            return;
        }
        WebView webView = (WebView) args[0];
        if (null != webView) {
            // Page scripts reach a new JsMonitorBridge as myObj. Android makes the injected object
            // visible only after the page next loads.
            webView.addJavascriptInterface(new JsMonitorBridge(), "myObj");
        }
    }
}
