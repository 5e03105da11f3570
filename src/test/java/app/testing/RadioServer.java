package app.testing;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * The radio server stand-in of stubs/radio-server, started the way README starts it, on a copy of
 * its data file that a test may change.
 */
public class RadioServer implements AutoCloseable {
    /**
     * The port is fixed, so only one server can run at a time.
     */
    public static final int PORT = 8321;
    public final Path data;
    final Process process;

    public RadioServer(String... options) throws Exception {
        // Each instance gets its own copy, so edit() never changes the data under
        // stubs/radio-server.
        data = Files.createTempFile("radios", ".json");
        Files.copy(Paths.get("stubs/radio-server/radios.json"), data, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The paths are relative, so the tests must run from the project root. Extra options go
        // after --data.
        List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/radio-server/radio_server.py", "--data", data.toString()));
        command.addAll(Arrays.asList(options));
        // Every server overwrites the same log file.
        process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("target/radio-server.log")).start();
        // Polls up to 100 times, 50 ms apart, so it waits about 5 s for the port to accept a
        // connection.
        for (int i = 0; i < 100; i++) {
            try {
                new java.net.Socket("localhost", PORT).close();
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("radio server did not start, see target/radio-server.log");
    }

    /** Replaces text in the server's data file; the server reads it again for each request. */
    public void edit(String text, String replacement) throws Exception {
        String json = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
        // Fails when the text is absent, so an edit that no longer matches the data cannot pass
        // silently. Every occurrence is replaced.
        if (!json.contains(text)) throw new IllegalArgumentException(text);
        Files.write(data, json.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
    }

    /** GETs a path of the server with the app's key, as text. */
    public String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + PORT + path).openConnection();
        connection.setRequestProperty("Authorization", "YOUR_API_KEY");
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            // With \A as delimiter the whole body is one token. An empty body gives "".
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        // Waits for the process to exit before the next server is started on the same port.
        process.waitFor();
        Files.deleteIfExists(data);
    }
}
