package biz.talronix.qibla;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** Starts the stand-in server of stubs/server once per test JVM, unless it is already listening. */
public final class StandIn {
    /**
     * jdk.net.hosts.file makes the JDK resolve names from this file; the property must be set for
     * the class to load.
     */
    private static final Path HOSTS = Paths.get(System.getProperty("jdk.net.hosts.file"));
    /**
     * Guarded by the synchronized start(), so concurrent callers launch at most one server.
     */
    private static boolean started;

    /**
     * Points the named hosts, in the hosts file this test JVM reads, at 127.0.0.2, where nothing
     * listens unless a test serves there; returns the file's text before, for writeHosts.
     */
    public static String moveHosts(String... names) throws Exception {
        String before = Files.readString(HOSTS), after = before;
        for (String name : names) after = after.replace("127.0.0.1 " + name, "127.0.0.2 " + name);
        writeHosts(after);
        return before;
    }

    public static void writeHosts(String text) throws Exception {
        // Writing a sibling file and moving it into place atomically means a resolver never reads
        // a half-written hosts file.
        Path next = Paths.get(HOSTS + ".next");
        Files.writeString(next, text);
        Files.move(next, HOSTS, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    public static synchronized void start() throws Exception {
        if (started || listening()) {
            started = true;
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process server = new ProcessBuilder(java, "stubs/server/StandInServer.java")
                .redirectErrorStream(true).start();
        // The child server is killed when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        // Blocks, echoing the server's output, until it prints a line containing "ready".
        while ((line = out.readLine()) != null && !line.contains("ready")) {
            System.out.println(line);
        }
        // The output ended before "ready", so the process exited without serving.
        if (line == null) {
            throw new IllegalStateException("stand-in server did not start");
        }
        // Keeps reading the child's output so a full pipe never blocks it; as a daemon it does not
        // hold the JVM open.
        Thread drain = new Thread(() -> out.lines().count());
        drain.setDaemon(true);
        drain.start();
        started = true;
    }

    private static boolean listening() {
        // Any failure to connect, such as a refused connection, counts as not listening.
        try (Socket socket = new Socket("127.0.0.1", 80)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
