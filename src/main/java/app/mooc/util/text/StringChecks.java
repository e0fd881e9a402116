package app.mooc.util.text;

import app.core.util.lang.StringUtil;

/**
 * Text checks of the mooc url builders: the empty check of {@link StringUtil} under the name
 * they import.
 */
public class StringChecks extends StringUtil {
}
