package app.classtask;

/**
 * The exam list (messages tab rows of type 6): the "type" extra HomeworkListActivity is opened
 * with for it, and the per-user state of the list that SessionCallbackImpl resets at logout.
 */
public class PageState {

    public static final int LIST_TYPE = 2;

    /**
     * Per-user state of the list; SessionCallbackImpl resets it to 0 at logout (no other code in
     * the tree reads or sets it).
     */
    public static int pageIndex;
}
