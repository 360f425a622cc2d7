/*
 * Sends debug and warning messages to a java.util.logging logger of the given name, at the FINE
 * and WARNING levels.
 */
package app.live;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JavaLogger extends BaseLogger {

    public Logger logger;

    public JavaLogger(String name) {
        logger = Logger.getLogger(name);
    }

    @Override
    public void debug(String message) {
        logger.log(Level.FINE, message);
    }

    @Override
    public void warn(String message) {
        logger.log(Level.WARNING, message);
    }
}
