/*
 * Keeps an in-memory list of key and count pairs behind a lazily created shared instance. put
 * overwrites the count of the first matching key or appends a new entry, getCount returns 0 for
 * unknown keys, and clear empties the list.
 */
package d.g.w.n1.sync;

import d.g.w.n1.x.NoteCountEntry;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class NoteCountCache {
    public List<NoteCountEntry> entries;
    public static NoteCountCache instance;

    public static NoteCountCache getInstance(){
        if (instance == null){
            instance = new NoteCountCache();
        }
        return instance;
    }

    public NoteCountCache(){
        entries = new ArrayList<>();
    }

    public void put(String key, int count) {
        // Loops over a copy; a matched entry is changed in place, so the shared list sees the new
        // count.
        List<NoteCountEntry> list = new ArrayList<>(entries);
        for (NoteCountEntry entry : list){
            if (StringUtils3.isEqual(key, entry.getKey())){
                entry.setCount(count);
                return;
            }
        }
        entries.add(new NoteCountEntry(key, count));
    }

    public int getCount(String key){
        new ArrayList<>(entries);
        for (NoteCountEntry entry : entries){
            if (StringUtils3.isEqual(key, entry.getKey())){
                return entry.getCount();
            }
        }
        return 0;
    }

    public void clear(){
        entries.clear();
    }

}
