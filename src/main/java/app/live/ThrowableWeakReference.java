/*
 * Weakly holds a Throwable and compares by the referent's identity, so references can act as hash
 * keys while the throwable can still be collected.
 */
package app.live;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public final class ThrowableWeakReference extends WeakReference<Throwable> {
    public final int identityHash;

    public ThrowableWeakReference(Throwable referent, ReferenceQueue<Throwable> queue) {
        super(referent, queue);
        if (referent == null) {
            throw new NullPointerException("The referent cannot be null");
        }
        // The hash is cached at construction so it stays stable after the referent is cleared.
        this.identityHash = System.identityHashCode(referent);
    }

    public final boolean equals(Object obj) {
        if (obj == null || obj.getClass() != ThrowableWeakReference.class) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        ThrowableWeakReference that = (ThrowableWeakReference) obj;
        // Once a referent is collected, get() returns null, so two cleared references with equal
        // hashes compare equal.
        return this.identityHash == that.identityHash && super.get() == ((WeakReference) obj).get();
    }

    public final int hashCode() {
        return this.identityHash;
    }
}
