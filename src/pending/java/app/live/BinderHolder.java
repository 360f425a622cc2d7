package app.live;

import android.os.IBinder;

/**
 * Wraps a BinderInterface so that equality and hash code follow its binder.
 */
public class BinderHolder {
  public final BinderInterface binder;

  public BinderHolder(BinderInterface binder) {
    this.binder = binder;
    new BinderCallback() {};
  }

  public IBinder getBinder() {
    return binder.asBinder();
  }

  @Override
  public boolean equals(Object obj) {
    return (obj instanceof BinderHolder)
        && ((BinderHolder) obj).getBinder().equals(binder.asBinder());
  }

  @Override
  public int hashCode() {
    return getBinder().hashCode();
  }
}
