/*
 * Runs shell commands by starting one sh or su process and writing each command line to its stdin,
 * then exit. It waits for the process to finish and can then read all of stdout and stderr into
 * strings. Every overload funnels into runCommands(String[], boolean, boolean), which packs the
 * exit status and the collected text into a CommandResult. The isRoot flag chooses su over sh.
 * isRooted uses the same path to see whether su runs a trivial echo.
 */
package app.chat.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class ShellUtils {
    public static final String COMMAND_SU = "su";
    public static final String COMMAND_SH = "sh";
    /**
     * Sent last so the shell terminates after the commands, which lets waitFor return.
     */
    public static final String COMMAND_EXIT = "exit\n";
    public static final String COMMAND_LINE_END = "\n";


    public static boolean isRooted() {
        // Returns true only if su started and the echo succeeded. If exec cannot start su, the
        // code stays -1 and this returns false.
        ShellUtils.CommandResult commandResult = runCommand("echo root", true, false);
        return commandResult.exitCode == 0;
    }

    public static ShellUtils.CommandResult runCommand(String command, boolean isRoot, boolean isNeedResultMsg) {
        String[] commands = new String[]{command};
        return runCommands(commands, isRoot, isNeedResultMsg);
    }

    /**
     * execute shell commands
     *
     * @param commands      command list
     * @param isRoot        whether need to run with root
     * @param isNeedResultMsg whether need result msg
     * @return exit code with stdout and stderr text
     */
    public static ShellUtils.CommandResult runCommands(String[] commands, boolean isRoot, boolean isNeedResultMsg) {
        // The -1 remains the exit code whenever no commands are given or exec or waitFor throws.
        int result = -1;
        if (commands == null || commands.length == 0) {
            // Null or empty input returns -1 with null stdout and stderr, without starting a
            // process.
            return new ShellUtils.CommandResult(result, null, null);
        }

        Process process = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;

        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? COMMAND_SU : COMMAND_SH);
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                // Null entries are skipped. A list holding only nulls still runs the shell and
                // returns the status of a bare exit, which is 0.
                if (command == null) {
                    continue;
                }

                // donnot use os.writeBytes(commmand), avoid chinese charset error
                os.write(command.getBytes());
                // Each command is ended with a newline and flushed, so the shell reads it as a
                // complete line.
                os.writeBytes(COMMAND_LINE_END);
                os.flush();
            }
            os.writeBytes(COMMAND_EXIT);
            os.flush();

            // waitFor blocks until the shell exits and returns its status, which is the status of
            // the last command run before exit.
            result = process.waitFor();
            // get command result
            if (isNeedResultMsg) {
                successMsg = new StringBuilder();
                errorMsg = new StringBuilder();
                successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
                errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String s;
                // Lines are appended without separators. For example, output lines a and b give
                // ab.
                while ((s = successResult.readLine()) != null) {
                    successMsg.append(s);
                }
                while ((s = errorResult.readLine()) != null) {
                    errorMsg.append(s);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (successResult != null) {
                    successResult.close();
                }
                if (errorResult != null) {
                    errorResult.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // destroy runs on every path, including a normal exit.
            if (process != null) {
                process.destroy();
            }
        }
        // stdout and stderr are null when output was not requested, or when an exception came
        // before the builders existed. They are empty strings when output was requested but
        // nothing was printed.
        return new ShellUtils.CommandResult(result, successMsg == null ? null : successMsg.toString(), errorMsg == null ? null
                : errorMsg.toString());
    }

    public static ShellUtils.CommandResult runCommand(String command, boolean isRoot) {
        String[] commands = new String[]{command};
        return runCommands(commands, isRoot, true);
    }

    public static ShellUtils.CommandResult runCommands(List<String> commands, boolean isRoot) {
        // The List overloads keep a null list as null, so they return -1 just like the array form.
        return runCommands(commands == null ? null : commands.toArray(new String[]{}), isRoot, true);
    }

    public static ShellUtils.CommandResult runCommands(String[] commands, boolean isRoot) {
        return runCommands(commands, isRoot, true);
    }

    public static ShellUtils.CommandResult runCommands(List<String> commands, boolean isRoot, boolean isNeedResultMsg) {
        return runCommands(commands == null ? null : commands.toArray(new String[]{}), isRoot, isNeedResultMsg);
    }

    /**
     * Holds an exit status and optional captured output, all in public mutable fields.
     */
    public static class CommandResult {
        public int exitCode;

        public String stdout;

        public String stderr;

        /**
         * Leaves stdout and stderr null.
         */
        public CommandResult(int exitCode) {
            this.exitCode = exitCode;
        }

        public CommandResult(int exitCode, String stdout, String stderr) {
            this.exitCode = exitCode;
            this.stdout = stdout;
            this.stderr = stderr;
        }
    }
}
