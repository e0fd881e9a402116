package d.g.w.n1.x;

/**
 * 一个笔记本(或列表)的笔记数量,按key缓存
 */
public class NoteCountEntry {

    private String key;
    private int count;

    public NoteCountEntry(String key, int count) {
        this.key = key;
        this.count = count;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
