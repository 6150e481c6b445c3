/*
 * Static facade that routes messages and the debug and verbose switches to one shared
 * ConsoleLogger tagged with this class's simple name; it cannot be instantiated.
 */
package com.appodeal.core;

public class Log {

    private static final String TAG = Log.class.getSimpleName();

    private static final ConsoleLogger logger = new ConsoleLogger(TAG);

    private Log() {
        // Suppress default constructor for noninstantiability
    }

    /**
     * Gives package code the same logger instance that the static methods use.
     */
    static ConsoleLogger getLogger() {
        return logger;
    }

    public static final void log(final String msg) {
        logger.log(msg);
    }

    public static final void setDebugEnabled(boolean enable) {
        logger.setDebugEnabled(enable);
    }

    public static final void setVerboseEnabled(boolean enable) {
        logger.setVerboseEnabled(enable);
    }
}
