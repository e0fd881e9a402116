package app.core.mobile.attachment.event;

/**
 * EventBus notice that a video cover image was saved; screens showing the cover load it again.
 */
public class CoverImageSavedEvent {
}
