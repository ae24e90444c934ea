/*
 * Replacement for mobile-ffmpeg's FFmpeg (not served by any registry): runs the machine's ffmpeg
 * program (Debian package ffmpeg) with the same arguments and returns its exit code. Only the
 * member the app calls.
 */
package com.arthenica.mobileffmpeg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FFmpeg {

    public static final int RETURN_CODE_SUCCESS = 0;

    /**
     * Runs ffmpeg with the command's arguments, split on spaces (double quotes keep a part with
     * spaces together), and blocks until it ends. 0 means success; 1 if ffmpeg could not start.
     */
    public static int execute(String command) {
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        args.add("-hide_banner");
        args.add("-nostdin");
        args.addAll(split(command));
        return run(args);
    }

    static int run(List<String> args) {
        try {
            Process process = new ProcessBuilder(args)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(System.getProperty("java.io.tmpdir"), "mobileffmpeg.log")))
                    .start();
            return process.waitFor();
        } catch (IOException e) {
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 1;
        }
    }

    static List<String> split(String command) {
        List<String> parts = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (char c : command.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ' ' && !quoted) {
                if (current.length() > 0) {
                    parts.add(current.toString());
                    current.setLength(0);
                }
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) {
            parts.add(current.toString());
        }
        return parts;
    }
}
