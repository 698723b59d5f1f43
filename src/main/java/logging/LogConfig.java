package logging;

import android.util.Log;

/**
 * How the serial link logs: under one tag, and its packet dumps only while debug logging is on
 * for that tag ({@code adb shell setprop log.tag.SerialLink DEBUG}).
 */
public final class LogConfig {

    private static final LogConfig INSTANCE = new LogConfig();

    public static LogConfig getInstance() {
        return INSTANCE;
    }

    public String getTag() {
        // The setprop command names this tag, so changing it changes that command.
        return "SerialLink";
    }

    public boolean isDebug() {
        // Checked on each call, so changing the property takes effect without a restart.
        return Log.isLoggable(getTag(), Log.DEBUG);
    }
}
