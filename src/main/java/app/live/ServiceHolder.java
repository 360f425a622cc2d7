/*
 * Gives access to a binder service interface that may be dead, with a way to reconnect to it.
 */
package app.live;

import android.os.DeadObjectException;
import android.os.IInterface;

public interface ServiceHolder<T extends IInterface> {

    /**
     * Returns the binder service interface.
     */
    T getService() throws DeadObjectException;

    void reconnect();
}
