package app.common.reader.pages;

/**
 * Told when the epub reader's settings changed.
 */
public interface SettingsChangedListener {

    void onSettingsChanged(ChangeInfo change);
}
