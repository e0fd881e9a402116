package d.g.w.reply.item;

/**
 * Carries one int index, set at construction, exposed through getIndex.
 */
public class ReplyIndexHolder {
    public int index;

    public ReplyIndexHolder(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

}
