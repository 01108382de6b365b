/*
 * Runs shell commands by starting one "su" or "sh" process and writing each command, then "exit",
 * to its standard input. The process's output, errors and exit code are collected into a
 * CommandResult. Standard output is read on the calling thread and the error stream on a helper
 * thread. The call blocks until the shell ends.
 */
package net.synero.baselibrary.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ShellUtils {

    private ShellUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * exitCode stays -1 when nothing ran or a failure came before waitFor; the message fields are
     * null when not wanted or when the input was empty.
     */
    public static class CommandResult {

        /** 结果码 **/
        public int exitCode;
        /** 成功信息 **/
        public String successMsg;
        /** 错误信息 **/
        public String errorMsg;

        public CommandResult(int exitCode, String successMsg, String errorMsg) {
            this.exitCode = exitCode;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }

    /**
     * 执行shell命令，默认返回结果
     *
     * @param command    命令
     * @param isRoot     是否需要root权限执行
     */
    public static CommandResult execCommand(String command, boolean isRoot) {
        // Wraps a single command and always asks for messages.
        return execCommands(new String[] {command}, isRoot, true);
    }

    /**
     * 执行shell命令，并且返回结果
     *
     * @param commands         命令数组
     * @param isRoot           是否需要root权限执行
     * @param isNeedResultMsg  是否需要结果信息
     */
    public static CommandResult execCommands(String[] commands, boolean isRoot, boolean isNeedResultMsg) {

        // Stays -1 unless waitFor returns.
        int exitCode = -1;

        if (commands == null || commands.length == 0) {
            return new CommandResult(exitCode, null, null);
        }

        Process process = null;
        BufferedReader bufferedReader = null;
        BufferedReader bufferedErrorReader = null;
        StringBuilder errorMsg = null;
        StringBuilder successMsg = null;

        DataOutputStream dos = null;

        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            dos = new DataOutputStream(process.getOutputStream());

            for (String command : commands) {
                // Null entries are skipped, so an array holding only nulls still runs just "exit".
                if (command == null) {
                    continue;
                }
                // Commands are encoded with the platform default charset, while output is decoded
                // as UTF-8.
                dos.write(command.getBytes());
                dos.writeBytes("\n");
                dos.flush();
            }
            // exit ends the shell after the last command, so both reads below reach end of stream
            // instead of waiting forever.
            dos.writeBytes("exit\n");
            dos.flush();

            successMsg = new StringBuilder();
            errorMsg = new StringBuilder();

            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            bufferedErrorReader = new BufferedReader(new InputStreamReader(process.getErrorStream(), "UTF-8"));

            // Both pipes are read to their end before waitFor, the error pipe on a thread of its own,
            // also when no messages are wanted, so large output cannot fill a pipe and block the shell.
            final BufferedReader errorReader = bufferedErrorReader;
            final StringBuilder errors = errorMsg;
            Thread errorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String line;
                        while ((line = errorReader.readLine()) != null) {
                            // Lines are joined with no separator: output "a\nb" becomes "ab".
                            errors.append(line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            errorThread.start();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                successMsg.append(line);
            }
            errorThread.join();
            exitCode = process.waitFor();

            if (!isNeedResultMsg) {
                // Output is still read in full here, then dropped.
                successMsg = null;
                errorMsg = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in every case, closing the streams and destroying the process.
            CloseUtils.closeIO(dos, bufferedReader, bufferedErrorReader);
            if (process != null) {
                process.destroy();
            }
        }

        // After a failure, the fields hold whatever was read so far, or null if the failure came
        // before the builders were made.
        return new CommandResult(exitCode, successMsg == null ? null : successMsg.toString(), errorMsg == null ? null : errorMsg.toString());
    }
}
