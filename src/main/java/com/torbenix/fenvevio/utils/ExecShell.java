package com.torbenix.fenvevio.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Runs a fixed shell command and returns its output lines.
 */
public class ExecShell {
    private static final String TAG = "ExecShell";

    public enum SHELL_CMD {
        check_su_binary(new String[]{"/system/xbin/which", "su"});

        String[] command;

        SHELL_CMD(String[] command) {
            this.command = command;
        }
    }

    // the output lines, or null when the command fails or prints nothing
    public ArrayList<String> executeCommand(SHELL_CMD shellCmd) {
        ArrayList<String> fullResponse = new ArrayList<String>();
        Process process = null;
        BufferedReader in = null;
        try {
            process = Runtime.getRuntime().exec(shellCmd.command);
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                fullResponse.add(line);
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "executeCommand failed: " + e.getMessage());
            return null;
        } finally {
            IOUtils.closeQuietly(in);
            if (process != null) {
                process.destroy();
            }
        }
        return fullResponse.isEmpty() ? null : fullResponse;
    }
}
