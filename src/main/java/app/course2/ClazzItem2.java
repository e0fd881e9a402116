package app.course2;

import com.elnoren.fanya.common.model.Clazz;

/**
 * Event posted when a class got its group chat, so the screens showing the class take its new
 * chat id.
 */
public class ClazzItem2 {

    private final Clazz clazz;

    public ClazzItem2(Clazz clazz) {
        this.clazz = clazz;
    }

    public Clazz getClazz() {
        return clazz;
    }
}
