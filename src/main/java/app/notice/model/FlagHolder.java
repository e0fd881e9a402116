/*
 * Boxes a boolean in a mutable object, so every holder of the instance sees changes made through
 * setFlag.
 */
package app.notice.model;

/**
 * 消息：标识实体
 */
public class FlagHolder {
    public boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
