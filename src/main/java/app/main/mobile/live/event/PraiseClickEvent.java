package app.main.mobile.live.event;

/**
 * The viewer praised the live.
 */
public class PraiseClickEvent {
}
