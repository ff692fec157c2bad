/*
 * Prints timestamped messages as "[HH:mm:ss LEVEL] message", ERROR to standard error and the rest
 * to standard output. Until init is true, every level is printed.
 */
package net.galrevik.serverapi.utils.common.logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

    public static boolean init = false;
    private static Level level = Level.INFO;
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("HH:mm:ss");

    public static void setLevel(Level level) {
        Logger.level = level;
    }

    public static void debug(String message) {
        log(Level.DEBUG, message);
    }

    public static void info(String message) {
        log(Level.INFO, message);
    }

    public static void warn(String message) {
        log(Level.WARN, message);
    }

    public static void error(String message) {
        log(Level.ERROR, message);
    }

    private static void log(Level messageLevel, String message) {
        // With level WARN and init true, DEBUG and INFO are dropped; the check uses the order of
        // the Level constants.
        if (init && messageLevel.ordinal() < level.ordinal()) return;
        String line = "[" + FORMAT.format(new Date()) + " " + messageLevel.name() + "] " + message;
        if (messageLevel == Level.ERROR) System.err.println(line);
        else System.out.println(line);
    }

    public enum Level {
        DEBUG,
        INFO,
        WARN,
        ERROR
    }
}
