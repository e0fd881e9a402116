package attachment.manager;

/**
 * Exposes a live course's parameter object and the user name it carries.
 */
public interface LiveInfo {

    String getUserName();

    Object getParams();
}
