/*
 * Starts stubs/tvdb/server.py with python3 as a child process serving a data file. It reads the
 * port the server announces on its first output line and sets the two system properties before
 * returning; stop ends the process. The script and data paths are relative, so this must run from
 * the project root.
 */
package com.talbevio.mytv;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Runs the TheTVDB stand-in (stubs/tvdb/server.py) on a free port of 127.0.0.1 and points TvdbApi at
 * it through the system properties mytv.tvdb.url and mytv.tvdb.banners.
 */
public class TvdbStandIn {
    public final String url;
    private final Process process;

    private TvdbStandIn(Process process, String url) {
        this.process = process;
        this.url = url;
    }

    /** With the shipped data, stubs/tvdb/series.json. */
    public static TvdbStandIn start() throws IOException {
        return start(new File("stubs/tvdb/series.json"));
    }

    /** With data given as the text of a data file (see stubs/tvdb/series.json). */
    public static TvdbStandIn start(String json) throws IOException {
        // The temporary file is removed when the JVM exits, not at stop, so it stays readable for
        // as long as the server runs.
        File data = File.createTempFile("tvdb", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return start(data);
    }

    public static TvdbStandIn start(File dataJson) throws IOException {
        // Port 0 lets the server pick a free port; stderr is discarded, so a failed start shows
        // only through the first stdout line.
        Process process = new ProcessBuilder("python3", "stubs/tvdb/server.py", "--port", "0",
                "--data", dataJson.getAbsolutePath()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // readLine blocks until the server prints a line or closes its output; null means it
        // exited without printing anything.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("PORT ")) {
            process.destroy();
            throw new IOException("TVDB stand-in did not start: " + line);
        }
        String url = "http://127.0.0.1:" + line.substring(5).trim();
        // System properties are JVM-wide, so a later start overwrites them with the newer server's
        // address.
        System.setProperty("mytv.tvdb.url", url);
        System.setProperty("mytv.tvdb.banners", url + "/banners/");
        return new TvdbStandIn(process, url);
    }

    /** The properties keep pointing at the stopped server, so nothing reaches the real TVDB. */
    public void stop() throws InterruptedException {
        // waitFor blocks until the process has exited, so the server is gone when stop returns.
        process.destroy();
        process.waitFor();
    }
}
