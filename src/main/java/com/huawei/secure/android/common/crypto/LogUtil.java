package com.huawei.secure.android.common.crypto;

/**
 * Prefixes log messages with the component flag.
 *
 */
public final class LogUtil {
    private static final String LOG_FLAG = "SecurityComp10105306: ";

    /**
     * Format message string
     *
     * @param message the message
     * @return return message
     */
    public static String formatMessage(final String message) {
        // Returns the flagged string only; nothing is written to any log here.
        return LOG_FLAG + message;
    }

}
