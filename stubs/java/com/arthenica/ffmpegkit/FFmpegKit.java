// Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit), whose native library cannot load here: each
// call runs Debian's ffmpeg program (/usr/bin/ffmpeg) on the same argument list, real files in and
// real files out, and waits for it like the synchronous FFmpegKit.executeWithArguments.
package com.arthenica.ffmpegkit;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegKit {

    static final String FFMPEG = "/usr/bin/ffmpeg";
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)\\.(\\d+)");
    private static final Set<Process> running = Collections.synchronizedSet(new HashSet<>());
    private static final Set<Process> cancelled = Collections.synchronizedSet(new HashSet<>());

    /** Runs ffmpeg with the given arguments and returns once it has finished. */
    public static FFmpegSession executeWithArguments(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add(FFMPEG);
        // ffmpeg-kit has no terminal: nothing is read from standard input.
        command.add("-nostdin");
        Collections.addAll(command, arguments);
        StringBuilder log = new StringBuilder();
        int code;
        Process process = null;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            running.add(process);
            readOutput(process.getInputStream(), log);
            code = process.waitFor();
        } catch (IOException e) {
            log.append(e).append('\n');
            code = 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            if (process != null) process.destroy();
            code = ReturnCode.CANCEL;
        } finally {
            if (process != null) running.remove(process);
        }
        if (process != null && cancelled.remove(process)) {
            code = ReturnCode.CANCEL;
        }
        if (code != ReturnCode.SUCCESS && code != ReturnCode.CANCEL) {
            String text = log.toString();
            System.err.println("ffmpeg " + command + " failed with " + code + ":\n"
                    + text.substring(Math.max(0, text.length() - 3000)));
        }
        return new FFmpegSession(new ReturnCode(code));
    }

    /** Stops every running ffmpeg; their sessions end with the cancel code. */
    public static void cancel() {
        synchronized (running) {
            for (Process process : running) {
                cancelled.add(process);
                process.destroy();
            }
        }
    }

    // ffmpeg ends its progress lines with '\r': each line is a unit for the statistics callback.
    private static void readOutput(InputStream in, StringBuilder log) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\r' || c == '\n') {
                if (line.length() > 0) {
                    String text = line.toString();
                    log.append(text).append('\n');
                    Matcher m = TIME.matcher(text);
                    if (m.find()) {
                        String fraction = (m.group(4) + "00").substring(0, 3);
                        long ms = ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60
                                + Long.parseLong(m.group(3))) * 1000 + Long.parseLong(fraction);
                        FFmpegKitConfig.statistics(new Statistics(ms));
                    }
                    line.setLength(0);
                }
            } else {
                line.append((char) c);
            }
        }
    }
}
