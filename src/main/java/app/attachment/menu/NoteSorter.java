/*
 * Orders mixed lists of notebooks and notes and keeps notebook sort values distinct. COMPARATOR
 * puts the default notebook first, notebooks before notes and pinned before unpinned; notebooks
 * then go by ascending sort with 0 last, and any remaining ties go by newest update time.
 * needsReorder sorts with it and renumbers when a notebook's sort is 0 or repeats the previous one
 * in its pinned group. The static accessors read either type and fall back to defaults for other
 * objects.
 */
package app.attachment.menu;

import android.content.Context;
import android.os.Parcelable;

import app.datalist.BaseManager;
import app.note.draft.NoteBookDao;
import app.util2.StringUtils3;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NoteSorter extends BaseManager {
    public NoteSorter(Context context) {
        super(context);
    }
    public static int kindOf(Object obj) {
        return typeCode(obj);
    }
    public static boolean isDefault(Object obj) {
        return isDefaultBook(obj);
    }
    public static int topOf(Object obj) {
        return getTop2(obj);
    }
    public static long updateTimeOf(Object obj) {
        return getUpdateTime2(obj);
    }
    public static double sortOf(Object obj) {
        if (obj instanceof NoteBook) {
            return ((NoteBook) obj).getSort();
        } else if (obj instanceof Note) {
            return ((Note) obj).getSort();
        }
        // Objects that are neither type get sort 1.0.
        return 1.0;
    }
    public static long getUpdateTime2(Object o) {
        if (o instanceof NoteBook) {
            return ((NoteBook) o).getUpdateTime();
        }
        if (o instanceof Note) {
            return ((Note) o).getUpdateTime();
        }
        return 0;
    }
    public static int getTop2(Object o) {
        if (o instanceof NoteBook) {
            return ((NoteBook) o).getTop();
        }
        if (o instanceof Note) {
            return ((Note) o).getTop();
        }
        return 0;
    }

    /**
     * Notebooks are 0 and notes are 1; any other object also gets 0, so it sorts among the
     * notebooks.
     */
    public static int typeCode(Object o) {
        if (o instanceof NoteBook) {
            return 0;
        }
        if (o instanceof Note) {
            return 1;
        }
        return 0;
    }
    public static boolean isDefaultBook(Object o) {
        return o instanceof NoteBook && StringUtils3.isEqual(((NoteBook) o).getCid(), "-2");
    }

    public static Comparator<Object> COMPARATOR = new Comparator<Object>() {
        public int compare(Object o1, Object o2) {
            int typeA = kindOf(o1), typeB;
            boolean aDefault = isDefault(o1);
            // The default notebook always sorts first; o1 is checked before o2.
            if (aDefault) return -1;
            typeB = kindOf(o2);
            if (isDefault(o2)) return 1;
            if (typeA != typeB) return Integer.compare(typeA, typeB);
            int topA = topOf(o1);
            int topB = topOf(o2);
            // The arguments are reversed so that the higher top value, a pinned item, comes first.
            if (topA != topB) return Integer.compare(topB, topA);
            // Sort values matter only between notebooks, and 0 goes after any set value; for
            // example, sorts 0, 3, 2 come out as 2, 3, 0.
            if (typeA == 0) {
                double sortA = sortOf(o1), sortB = sortOf(o2);
                if (sortA != sortB) {
                    if (sortA == 0.0) return 1;
                    if (sortB == 0.0) return -1;
                    return sortA < sortB ? -1 : 1;
                }
            }
            long updateA = updateTimeOf(o1), updateB = updateTimeOf(o2);
            // Final tie-break puts the newest update time first; equal times compare as 0.
            if (updateA != updateB) return updateA > updateB ? -1 : 1;
            return 0;
        }
    };
    /**
     * Smallest sort among notebooks under parentId in the pinned (top 1) or unpinned (top 0)
     * group, capped at 3.0. An empty parent, or a group whose values all exceed 3, gives 3.0.
     */
    public double findMinSort(String parentId, boolean top) {
        double min = 3.0;
        NoteBookDao noteBookDao = NoteBookDao.getInstance(this.context);
        List<NoteBook> books = noteBookDao.getBooks(parentId);
        if (books == null || books.isEmpty()) return min;
        for (NoteBook nb : books) {
            if (top) {
                if (nb.getTop() == 1 && nb.getSort() < min) min = nb.getSort();
            } else if (nb.getTop() == 0 && nb.getSort() < min) min = nb.getSort();
        }
        return min;
    }

    /**
     * Only NoteBook entries are saved; notes fall into the empty branch.
     */
    public void saveAll(List<? extends Parcelable> objs) {
        NoteBookDao noteBookDao = NoteBookDao.getInstance(this.context);
        for (Object obj : objs) {
            if (obj instanceof NoteBook) noteBookDao.save((NoteBook) obj);
            else if (obj instanceof Note) ;
        }
    }
    /**
     * After sorting, each notebook gets its list position + 2, so the first position gets 2.
     * Positions count notes and the default book too, so the values can have gaps.
     */
    private void renumber(List<? extends Parcelable> objects) {
        Collections.sort(objects, COMPARATOR);
        for (int i = 0; i < objects.size(); i++) {
            Object o = objects.get(i);
            if (o instanceof NoteBook) {
                ((NoteBook) o).setSort(i + 2);
            } else if (o instanceof Note) ;
        }
    }

    /**
     * Sorts the list in place even when it returns false. Notes and the default book are skipped,
     * and the last sort is tracked separately for pinned and unpinned notebooks, both starting at
     * 1.
     */
    public boolean needsReorder(List<? extends Parcelable> objects) {
        if (objects == null) return false;
        double lastPinned = 1, lastNormal = 1;
        Collections.sort(objects, COMPARATOR);
        for (int i = 0; i < objects.size(); i++) {
            Object obj = objects.get(i);
            if (typeCode(obj) == 1 || isDefaultBook(obj)) {
                continue;
            }
            double sort = sortOf(obj);
            // Renumbering happens at the first notebook whose sort is 0, or whose sort is within
            // 1e-12 of the previous one in its group. Pinned sorts 2.0, 2.0 trigger it, and so
            // does a first unpinned sort of 1.0, which matches the starting value.
            if (sort == 0) {
                renumber(objects);
                return true;
            }
            double last = getTop2(obj) == 1 ? lastPinned : lastNormal;
            if (isSameSort(last, sort)) {
                renumber(objects);
                return true;
            }
            if (getTop2(obj) == 1) {
                lastPinned = sort;
            } else {
                lastNormal = sort;
            }
        }
        return false;
    }
    /**
     * Writes a sort value to a notebook or a note; other objects are left alone.
     */
    public static void setSort2(Object target, double sort) {
        if (target instanceof NoteBook) {
            ((NoteBook) target).setSort(sort);
        } else if (target instanceof Note) {
            ((Note) target).setSort(sort);
        }
    }
    /**
     * Sort values count as equal when they differ by less than 10^-12, which absorbs
     * floating-point error.
     */
    public static boolean isSameSort(double a, double b) {
        return Math.abs(b - a) < Math.pow(10, -12);
    }
}
