/*
 * Boxes an int in a mutable object that can be shared and changed in place through setCount.
 */
package app.notice.model;

/**
 * 消息：数量实体
 */
public class CountHolder {
    public int count;

    public CountHolder(int count) {
        this.count = count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
