package app.common.reader.core;

/**
 * Base of the reader's page listeners; the reader screen implements every PageListener callback.
 */
public abstract class StudyLauncher implements PageListener {
}
