// Stand-in for the reader engine's ReaderConfig (app.creader.core.config), which is not served.
// Holds the values the app hands to the engine: set() calls in order (application id, book
// directory, unique id) and the option flags.
package app.creader.core.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReaderConfig {
    private final List<String> values = new ArrayList<>();
    private int option;

    public void set(String value) {
        values.add(value);
    }

    public void set(File dir) {
        values.add(dir.getAbsolutePath());
    }

    public List<String> getValues() {
        return values;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public int getOption() {
        return option;
    }
}
