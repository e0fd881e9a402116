package app.classtask;

/**
 * The homework list (messages tab rows of type 4): the "type" extra HomeworkListActivity is opened
 * with for it, and the per-user state of the list that SessionCallbackImpl resets at logout.
 */
public class BookState {

    public static final int LIST_TYPE = 1;

    /**
     * Per-user state of the list; SessionCallbackImpl resets it to 0 at logout (no other code in
     * the tree reads or sets it).
     */
    public static int selectedFiles;
}
