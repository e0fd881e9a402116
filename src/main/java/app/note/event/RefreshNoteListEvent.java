package app.note.event;

/**
 * 请求动态列表重新加载
 */
public class RefreshNoteListEvent {
}
