// Stand-in for the host platform's kd.bos.logging.Log: a logger with {} placeholders over java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public boolean isInfoEnabled() {
        return logger.isLoggable(Level.INFO);
    }

    public void info(String message, Object... args) {
        log(Level.INFO, message, args);
    }

    public void error(String message, Object... args) {
        log(Level.SEVERE, message, args);
    }

    private void log(Level level, String message, Object... args) {
        if (!logger.isLoggable(level)) {
            return;
        }
        int count = args.length;
        Throwable thrown = null;
        if (count > 0 && args[count - 1] instanceof Throwable) {
            thrown = (Throwable) args[--count];
        }
        StringBuilder text = new StringBuilder();
        int from = 0;
        for (int i = 0; i < count; i++) {
            int at = message == null ? -1 : message.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            text.append(message, from, at).append(args[i]);
            from = at + 2;
        }
        if (message != null) {
            text.append(message.substring(from));
        }
        logger.log(level, text.toString(), thrown);
    }
}
