package app.storage;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an ini file ("[Section]" lines followed by "key=value" lines), such as the bookinfo.dat
 * of a pdg book folder, which is GBK encoded.
 */
public class IniReader {

    public Map<String, Map<String, String>> sections = new HashMap<>();

    public IniReader(String filename) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "GBK"));
        try {
            read(reader);
        } finally {
            reader.close();
        }
    }

    private void read(BufferedReader reader) throws IOException {
        String line;
        Map<String, String> current = null;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("[") && line.endsWith("]")) {
                current = new HashMap<>();
                sections.put(line.substring(1, line.length() - 1).trim(), current);
            } else if (current != null) {
                int i = line.indexOf('=');
                if (i > 0) {
                    current.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
                }
            }
        }
    }

    /**
     * The value of the key in the section, or null when either is absent.
     */
    public String getValue(String section, String name) {
        Map<String, String> values = sections.get(section);
        if (values == null) {
            return null;
        }
        return values.get(name);
    }
}
