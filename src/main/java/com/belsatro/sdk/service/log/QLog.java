/*
 * Writes formatted messages to android.util.Log. d, e, w and i each pass their level number and
 * the static debug flag to log, which filters the message, builds the text and then picks the
 * matching Log method.
 */
package com.belsatro.sdk.service.log;

import android.util.Log;

/**
 * Logger over android.util.Log. Messages are printf-style formats filled with the params.
 * Levels: 0 debug, 1 error, 2 warning, 3 info.
 */
public final class QLog {

    private static boolean debug = true;

    private QLog() {
    }

    public static boolean getDebug() {
        return debug;
    }

    /**
     * With debug off only errors and warnings are written.
     */
    public static void log(Throwable t, String tag, String msg, int level, boolean debug, Object... params) {
        // With debug false only levels 1 and 2 get past here; 0, 3 and any other number return
        // without writing.
        if (!debug && level != 1 && level != 2) {
            return;
        }
        // A null msg is logged as empty text. Without params the msg is used as it is, so a
        // literal % in it is not read as a format: "50%" stays "50%".
        String text = msg == null ? "" : params == null || params.length == 0 ? msg : String.format(msg, params);
        switch (level) {
            case 1:
                Log.e(tag, text, t);
                break;
            case 2:
                Log.w(tag, text, t);
                break;
            case 3:
                Log.i(tag, text, t);
                break;
            default:
                Log.d(tag, text, t);
                break;
        }
    }

    public static void d(String tag, String msg, Object... params) {
        log(null, tag, msg, 0, debug, params);
    }

    public static void e(String tag, String msg, Object... params) {
        log(null, tag, msg, 1, debug, params);
    }

    public static void w(String tag, String msg, Object... params) {
        log(null, tag, msg, 2, debug, params);
    }

    public static void i(String tag, String msg, Object... params) {
        log(null, tag, msg, 3, debug, params);
    }
}
