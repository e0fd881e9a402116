package app.swipeback;

/**
 * The http part that HttpModule binds for injection; screens get it from the injector. Nothing
 * reads a member of it yet.
 */
public class HttpComponent {

    public HttpComponent() {
    }
}
