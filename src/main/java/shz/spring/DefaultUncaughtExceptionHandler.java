/*
 * Logs any exception that ends a thread without being caught, at error level and with the thread's
 * name.
 */
package shz.spring;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Once created, becomes the JVM's default uncaught exception handler.
 */
public class DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final Logger log = LoggerFactory.getLogger(DefaultUncaughtExceptionHandler.class);

    public DefaultUncaughtExceptionHandler() {
        // Registering in the constructor means creating one instance replaces the JVM-wide default
        // for every thread without a handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The throwable is passed last with no placeholder left for it, so SLF4J prints its stack
        // trace.
        log.error("Uncaught exception in thread {}", t.getName(), e);
    }
}
