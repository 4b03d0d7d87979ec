/*
 * Sends the plug-in's messages to java.util.logging at INFO, WARNING, SEVERE or FINE. It uses the
 * plug-in's logger once the instance is set and a logger named NatureRevive before that.
 */
package engineer.skyouo.plugins.naturerevive.spigot;

import java.util.logging.Level;
import java.util.logging.Logger;

/** The plug-in's logger; messages with arguments are formatted with String.format. */
public final class NatureReviveComponentLogger {
    private NatureReviveComponentLogger() {
    }

    public static void info(String message, Object... args) {
        log(Level.INFO, message, args);
    }

    public static void warning(String message, Object... args) {
        log(Level.WARNING, message, args);
    }

    public static void error(String message, Object... args) {
        log(Level.SEVERE, message, args);
    }

    /**
     * FINE is below the INFO level that java.util.logging uses by default, so these messages show
     * only after the logger's level is lowered.
     */
    public static void debug(String message, Object... args) {
        log(Level.FINE, message, args);
    }

    private static void log(Level level, String message, Object... args) {
        Logger logger = NatureRevivePlugin.instance != null ? NatureRevivePlugin.instance.getLogger() : Logger.getLogger("NatureRevive");
        // Without arguments the message is taken as it is, so a '%' in it stays.
        logger.log(level, args.length == 0 ? message : String.format(message, args));
    }
}
