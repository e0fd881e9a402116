package base.lib.editor;

/**
 * Told by the editor web view when its text-selection menu (action mode) opens.
 */
public interface PopupAttachable {

    void onActionModeStarted();
}
