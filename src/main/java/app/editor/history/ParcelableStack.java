/*
 * Keeps items in a singly linked list in insertion order, with tail append and access by index or
 * value, plus a static instance typed for Parcelable. ParcelableNode is an inner class, so its
 * recursive calls change the enclosing list's size and headIndex. Indexed operations reset
 * headIndex to 0, and each node they pass post-increments it until the old value equals the wanted
 * index.
 */
package app.editor.history;

import android.os.Parcelable;

public class ParcelableStack<T> {

    /**
     * Built when the class loads; getInstance replaces it only after the field has been set to
     * null.
     */
    public static ParcelableStack<Parcelable> sParcelableInstance = new ParcelableStack<>();

    public int size;

    public ParcelableStack<T>.ParcelableNode head;

    // position counter used while walking the nodes
    public int headIndex;


    public static synchronized ParcelableStack getInstance() {
        if (sParcelableInstance == null) {
            synchronized (ParcelableStack.class) {
                if (sParcelableInstance == null) {
                    sParcelableInstance = new ParcelableStack<>();
                }
            }
        }
        return sParcelableInstance;
    }

    public int getSize() {
        return size;
    }

    /**
     * Gives null for an empty list, and otherwise a size-length array filled by one get(i) walk
     * per slot.
     */
    public Object[] toArray() {
        if (isEmpty()) return null;
        int size = this.size;
        Object[] objects = new Object[size];
        for (int i = 0; i < size; i++) {
            objects[i] = get(i);
        }
        return objects;
    }

    /**
     * Each add walks to the tail, so elements keep insertion order.
     */
    public void add(T v) {
        if (isEmpty()) {
            head = new ParcelableNode(v);
        } else {
            head.append(v);
        }
        size++;
    }

    public boolean isEmpty() {
        return size == 0 || head == null;
    }


    /**
     * 删除此元素
     *
     * @param v 要删除的元素
     */
    public void remove(T v) {
        if (isEmpty()) return;
        // A head match is unlinked here because the head has no predecessor node; otherwise
        // ParcelableNode.remove unlinks the first equal node further on, and an absent value
        // leaves the list unchanged.
        if (head.value.equals(v)) {
            ParcelableStack<T>.ParcelableNode temp = head;
            head = head.next;
            temp.next = null;
            size--;
        } else {
            head.remove(head, v);
        }
    }

    /**
     * Negative or too-large indexes do nothing; index 0 just moves head forward without a walk.
     */
    public void removeAt(int index) {
        if (isEmpty()) return;
        if (index < 0 || size <= index) return;
        if (index == 0) {
            ParcelableStack<T>.ParcelableNode temp = head;
            head = head.next;
            temp.next = null;
            size--;
            return;
        }
        headIndex = 0;
        head.removeAt(head, index);
    }


    /**
     * Example set(1, x) on three items: headIndex reads 0 at head and 1 at the second node, which
     * takes x.
     */
    public void set(int index, T v) {
        if (isEmpty()) return;
        if (index < 0 || size <= index) return;
        headIndex = 0;
        head.set(index, v);
    }

    public void replace(T oldV, T newV) {
        if (isEmpty()) return;
        head.replace(oldV, newV);
    }

    public boolean contains(T v) {
        if (isEmpty()) return false;
        return head.contains(v);
    }

    public T get(int index) {
        if (isEmpty()) return null;
        headIndex = 0;
        return head.get(index);
    }

    /**
     * Dropping head releases the chain, and zeroing size makes isEmpty true.
     */
    public void clear() {
        head = null;
        size = 0;
    }

    public class ParcelableNode {

        public T value;

        public ParcelableStack<T>.ParcelableNode next;


        public ParcelableNode(T o) {
            value = o;
        }

        private void append(T v) {
            if (next == null) {
                next = new ParcelableNode(v);
            } else {
                next.append(v);
            }
        }

        /**
         * Example index 2 of four: the nodes read 0, 1 and 2, so the third node links the second
         * to the fourth and size drops by one.
         */
        public void removeAt(ParcelableStack<T>.ParcelableNode pre, int index) {
            if (headIndex++ == index) {
                pre.next = next;
                next = null;
                size--;
            } else {
                next.removeAt(this, index);
            }
        }

        public void remove(ParcelableStack<T>.ParcelableNode pre, T v) {
            if (value.equals(v)) {
                pre.next = next;
                next = null;
                size--;
            } else {
                if (next != null) {
                    next.remove(this, v);
                }
            }
        }

        public void replace(T oldV, T newV) {
            if (value.equals(oldV)) {
                value = newV;
            } else if (next != null) {
                next.replace(oldV, newV);
            }
        }

        public void set(int index, T v) {
            if (headIndex++ == index) {
                value = v;
            } else {
                next.set(index, v);
            }
        }

        /**
         * Relies on the outer get having reset headIndex to 0 before reaching the first node.
         */
        public T get(int index) {
            if (headIndex++ == index) {
                return value;
            } else {
                return next.get(index);
            }
        }

        public boolean contains(T v) {
            if (value.equals(v)) return true;
            if (next == null) {
                return false;
            }
            return next.contains(v);
        }

    }


}
