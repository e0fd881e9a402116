/*
 * Holds items in insertion order in a singly linked list; add appends at the tail, and elements
 * are read, set, replaced or removed by index or value. Node is an inner class, so its recursive
 * methods change the enclosing list's size and headIndex directly. Indexed walks reset headIndex
 * to 0, and each visited node post-increments it, matching when the old value equals the target
 * index.
 */
package app.editor.history;

import com.elnoren.mobile.group.Group;

public class LinkedStack<T> {

    /**
     * Created eagerly, so getInstance builds a new one only after this public field has been set
     * to null.
     */
    public static LinkedStack<Group> sGroupInstance = new LinkedStack<>();

    public int size;

    public LinkedStack<T>.Node head;

    // position counter used while walking the nodes
    public int headIndex;


    public static synchronized LinkedStack getInstance() {
        if (sGroupInstance == null) {
            synchronized (LinkedStack.class) {
                if (sGroupInstance == null) {
                    sGroupInstance = new LinkedStack<>();
                }
            }
        }
        return sGroupInstance;
    }

    public int getSize() {
        return size;
    }

    /**
     * Returns null rather than an empty array when empty; each slot is filled by get(i), which
     * walks from head again.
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
     * Recurses to the last node, so index 0 is the oldest element and the newest is last.
     */
    public void add(T v) {
        if (isEmpty()) {
            head = new Node(v);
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
        // The head has no predecessor, so a match there is unlinked here, and Node.remove handles
        // deeper matches. Only the first equal element goes; with no match nothing changes.
        if (head.value.equals(v)) {
            LinkedStack<T>.Node temp = head;
            head = head.next;
            temp.next = null;
            size--;
        } else {
            head.remove(head, v);
        }
    }

    /**
     * Out-of-range indexes are ignored. Example removeAt(1): head sees headIndex 0 and passes
     * itself as pre, then the second node sees 1, links head to the third node and decrements
     * size.
     */
    public void removeAt(int index) {
        if (isEmpty()) return;
        if (index < 0 || size <= index) return;
        if (index == 0) {
            LinkedStack<T>.Node temp = head;
            head = head.next;
            temp.next = null;
            size--;
            return;
        }
        headIndex = 0;
        head.removeAt(head, index);
    }


    public void set(int index, T v) {
        if (isEmpty()) return;
        if (index < 0 || size <= index) return;
        headIndex = 0;
        head.set(index, v);
    }

    /**
     * Only the first element equal to oldV takes newV.
     */
    public void replace(T oldV, T newV) {
        if (isEmpty()) return;
        head.replace(oldV, newV);
    }

    public boolean contains(T v) {
        if (isEmpty()) return false;
        return head.contains(v);
    }

    /**
     * Example get(2): the nodes see headIndex 0, 1 and 2 in turn, and the third returns its value.
     */
    public T get(int index) {
        if (isEmpty()) return null;
        headIndex = 0;
        return head.get(index);
    }

    /**
     * Releases the whole chain through head; headIndex is left alone because each indexed walk
     * resets it.
     */
    public void clear() {
        head = null;
        size = 0;
    }

    public class Node {

        public T value;

        public LinkedStack<T>.Node next;


        public Node(T o) {
            value = o;
        }

        private void append(T v) {
            if (next == null) {
                next = new Node(v);
            } else {
                next.append(v);
            }
        }

        /**
         * pre is the node before this one, so unlinking needs no backward link; the removed node's
         * next is cleared to detach it.
         */
        public void removeAt(LinkedStack<T>.Node pre, int index) {
            if (headIndex++ == index) {
                pre.next = next;
                next = null;
                size--;
            } else {
                next.removeAt(this, index);
            }
        }

        public void remove(LinkedStack<T>.Node pre, T v) {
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
            } else {
                if (next != null) {
                    next.replace(oldV, newV);
                }
            }
        }

        public void set(int index, T v) {
            if (headIndex++ == index) {
                value = v;
            } else {
                next.set(index, v);
            }
        }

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
