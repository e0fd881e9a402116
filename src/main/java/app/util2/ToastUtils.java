package app.util2;

/**
 * The name many screens import for the app's toasts; the methods are those of ToastUtils2.
 */
public class ToastUtils extends ToastUtils2 {
}
