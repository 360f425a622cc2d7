/*
 * Single-method factory that builds an ExecutorService from a ThreadFactory and two int arguments.
 */
package app.live;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public interface ExecutorFactory {
    ExecutorService newExecutor(int i, ThreadFactory threadFactory, int i2);
}
