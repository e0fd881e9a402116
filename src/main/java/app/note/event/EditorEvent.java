package app.note.event;

/**
 * 编辑器保存时通知录音面板:为true时把录好的语音直接上传并提交,为false时只上传
 */
public class EditorEvent {

    private boolean submit;

    public EditorEvent(boolean submit) {
        this.submit = submit;
    }

    public boolean isSubmit() {
        return submit;
    }

    /**
     * Same flag as isSubmit, under the name the voice input panels read.
     */
    public boolean isUpload() {
        return submit;
    }

    public void setSubmit(boolean submit) {
        this.submit = submit;
    }
}
