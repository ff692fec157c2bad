/*
 * Starts each entry point of the project and checks how far it gets by the failure it ends with.
 * The Bukkit server runs in-process with a handler on the "Minecraft" logger. The cloud launcher
 * runs with System.out and System.err captured. The Bungee proxy runs as a child JVM whose output
 * goes to a temporary file. Stand-alone mains are expected to throw NoSuchMethodError from their
 * own main. Each check searches stack-trace text such as "at <class>.onEnable(", so it depends on
 * fully qualified class names.
 */
package net.galrevik.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;

import eu.thesimplecloud.launcher.startup.Launcher;
import net.galrevik.test.elo.EloTest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

public class StartsTest {

    /**
     * The handler is removed in finally so a failing start does not leave it attached to the
     * shared logger for later tests.
     */
    @Test
    public void bukkitServerEnablesPluginUntilFirstHiddenString() throws Exception {
        List<LogRecord> records = new ArrayList<>();
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { records.add(record); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        Logger logger = Logger.getLogger("Minecraft");
        logger.addHandler(handler);
        try {
            // The test only continues once main returns; the assertions inspect what was logged
            // meanwhile.
            org.bukkit.craftbukkit.Main.main(new String[0]);
        } finally {
            logger.removeHandler(handler);
        }
        // Requires a message that starts with Loaded and mentions Galrevik. It then takes the
        // first SEVERE record in log order and checks its exception type, message and an onEnable
        // frame on its trace.
        assertTrue(records.stream().anyMatch(r -> r.getMessage().contains("Galrevik") && r.getMessage().startsWith("Loaded")));
        LogRecord failure = records.stream().filter(r -> r.getLevel() == Level.SEVERE).findFirst().orElse(null);
        assertNotNull(failure);
        assertTrue(failure.getThrown() instanceof IllegalArgumentException);
        assertEquals("key can't be empty", failure.getThrown().getMessage());
        assertTrue(trace(failure.getThrown()).contains("at " + BukkitBootstrap.class.getName() + ".onEnable("));
    }

    @Test
    public void cloudLauncherEnablesModuleUntilConfigIsRead() {
        // capture prints any Throwable from main into the same buffer, so exceptions thrown out of
        // main are also seen by the trace checks.
        String out = capture(() -> Launcher.main(new String[0]));
        assertTrue(out.contains("Enabling module Galrevik"));
        assertTrue(out.contains("at " + CloudBootstrap.class.getName() + ".onEnable("));
        assertTrue(out.contains("at net.galrevik.setup.Setup.read("));
    }

    @Test
    public void bungeeProxyEnablesPluginUntilConfigIsRead() throws Exception {
        // Surefire passes the test class path under its own property; outside Surefire the JVM's
        // class path is used, so the child can load both the proxy and the plugin.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        Path log = Files.createTempFile("bungee", ".log");
        try {
            Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", classPath, "net.md_5.bungee.BungeeCord").redirectErrorStream(true).redirectOutput(log.toFile()).start();
            // The proxy must exit by itself within 90 seconds; otherwise it is killed and the test
            // fails instead of hanging.
            if (!process.waitFor(90, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                throw new AssertionError("proxy did not stop");
            }
            String out = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
            // The whole log is the assertion message, so a failure shows what the proxy printed.
            assertTrue(out.contains("at " + BungeeBootstrap.class.getName() + ".onEnable("), out);
            assertTrue(out.contains("at net.galrevik.setup.Setup.read("), out);
        } finally {
            Files.deleteIfExists(log);
        }
    }

    /**
     * Each row pairs a class with a call to its main; only SetupBootstrap gets an argument.
     */
    static Stream<Arguments> programs() {
        return Stream.of(
                Arguments.of(SetupBootstrap.class, (Executable) () -> SetupBootstrap.main(new String[]{"setup"})),
                Arguments.of(RestAPIBootstrap.class, (Executable) () -> RestAPIBootstrap.main(new String[0])),
                Arguments.of(TestBootStrap.class, (Executable) () -> TestBootStrap.main(new String[0])),
                Arguments.of(EloTest.class, (Executable) () -> EloTest.main(new String[0])));
    }

    @ParameterizedTest
    @MethodSource("programs")
    public void standAloneProgramRunsUntilFirstHiddenName(Class<?> program, Executable main) {
        // Fails if main returns normally or throws anything that is not a NoSuchMethodError. The
        // trace must also pass through that class's own main.
        NoSuchMethodError error = assertThrows(NoSuchMethodError.class, main);
        assertTrue(trace(error).contains("at " + program.getName() + ".main("));
    }

    /**
     * Points both standard streams at one autoflushing buffer and restores them in finally.
     * Throwables are printed into the buffer instead of propagating, so the caller gets their
     * traces as text.
     */
    private static String capture(Executable executable) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream stream = new PrintStream(buffer, true);
        PrintStream out = System.out;
        PrintStream err = System.err;
        System.setOut(stream);
        System.setErr(stream);
        try {
            executable.execute();
        } catch (Throwable t) {
            t.printStackTrace(stream);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buffer.toString();
    }

    /**
     * Renders the whole stack trace, causes included, as text for contains checks.
     */
    private static String trace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
