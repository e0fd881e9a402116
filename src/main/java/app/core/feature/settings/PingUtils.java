package app.core.feature.settings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the system ping and reads its output. Delays are in ms; a round's loss is a fraction
 * from 0 (none lost) to 1 (all lost).
 */
public class PingUtils {

    private static final Pattern HOST_PATTERN = Pattern.compile("^PING\\s+(\\S+)\\s+\\(([^)]+)\\)");
    private static final Pattern RTT_PATTERN = Pattern.compile("=\\s*[\\d.]+/([\\d.]+)/[\\d.]+");
    private static final Pattern TIME_PATTERN = Pattern.compile("time[=<]([\\d.]+)\\s*ms");
    private static final Pattern LOSS_PATTERN = Pattern.compile("([\\d.]+)%\\s+packet loss");

    /**
     * Runs the command and returns the lines it printed; an empty list when it can't run.
     */
    public static List<String> execCommand(String command) {
        List<String> lines = new ArrayList<>();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return lines;
    }

    /**
     * The name the host resolved to, from "PING name (ip) ..."; null if not found.
     */
    public static String parseRealHost(List<String> result) {
        for (String line : result) {
            Matcher m = HOST_PATTERN.matcher(line.trim());
            if (m.find()) {
                return m.group(1);
            }
        }
        return null;
    }

    /**
     * The address from "PING name (ip) ..."; null if not found.
     */
    public static String parseIp(List<String> result) {
        for (String line : result) {
            Matcher m = HOST_PATTERN.matcher(line.trim());
            if (m.find()) {
                return m.group(2);
            }
        }
        return null;
    }

    /**
     * The average round-trip time in ms from the rtt summary, else from a reply's "time=";
     * null if the host did not answer.
     */
    public static String parseTime(List<String> result) {
        for (String line : result) {
            if (line.startsWith("rtt") || line.startsWith("round-trip")) {
                Matcher m = RTT_PATTERN.matcher(line);
                if (m.find()) {
                    return m.group(1);
                }
            }
        }
        for (String line : result) {
            Matcher m = TIME_PATTERN.matcher(line);
            if (m.find()) {
                return m.group(1);
            }
        }
        return null;
    }

    /**
     * The loss of the round as a fraction, from "x% packet loss"; null if not found.
     */
    public static String parseLost(List<String> result) {
        for (String line : result) {
            Matcher m = LOSS_PATTERN.matcher(line);
            if (m.find()) {
                try {
                    return String.valueOf(Double.parseDouble(m.group(1)) / 100);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * The mean of the rounds' delays, as "12.3ms".
     */
    public static String averageDelay(List<String> delays) {
        return String.format(Locale.getDefault(), "%.1fms", mean(delays));
    }

    /**
     * The mean loss of the rounds, as a percentage like "10%".
     */
    public static String lossRate(List<String> losses) {
        return String.format(Locale.getDefault(), "%.0f%%", mean(losses) * 100);
    }

    private static double mean(List<String> values) {
        if (values == null || values.isEmpty()) {
            return 0;
        }
        double sum = 0;
        for (String value : values) {
            try {
                sum += Double.parseDouble(value);
            } catch (NumberFormatException e) {
                // a value that is no number counts as 0
            }
        }
        return sum / values.size();
    }
}
