/*
 * Orders files with directories before files, then by name, treating a missing name as empty.
 */
package app.files;

import com.elnoren.files.PathFileViewModel;
import com.elnoren.files.UriFile;

import java.util.Comparator;

public class FileNameComparator implements Comparator<UriFile> {
    public final PathFileViewModel viewModel;
    public FileNameComparator(PathFileViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public int compare(UriFile o1, UriFile o2) {
        if (o1.isDirectory() && o2.isFile()) return -1;
        if (o1.isFile() && o2.isDirectory()) return 1;
        String name1 = o1.getName();
        String name2 = o2.getName();
        name1 = name1 != null ? name1 : "";
        name2 = name2 != null ? name2 : "";
        // Plain String comparison is case-sensitive by char value, so "B" sorts before "a".
        return name1.compareTo(name2);
    }
}
