package app.fragment.hub;

/**
 * Implemented by fragments that keep their own back stack, so a parent can hand the back press
 * down to them first.
 */
@Deprecated
public interface BackStackHandler {

    /**
     * Check Whether there are any previous fragments to pop or not.
     *
     * @return true if there are previous fragments to pop, false otherwise.
     */
    boolean hasPrevious();

    /**
     * Pops the fragment from the top of the stack.
     *
     * @return true if BackStackHandler has consumed the back pressed event, otherwise false.
     */
    boolean onBackPressed();
}
