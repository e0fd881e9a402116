package app.video.player.widget;

/**
 * 列表项的类型：0 普通项，1 默认/不显示字幕
 */
public class StudyLauncher {

    public int type;

    public StudyLauncher() {
    }

    public StudyLauncher(int type) {
        this.type = type;
    }
}
