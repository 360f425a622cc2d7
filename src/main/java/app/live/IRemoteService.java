/*
 * Declares a one-method binder interface with its marshalling written out by hand, so a caller in
 * another process can send a string and get back a boolean. Proxy and Stub.onTransact must agree
 * on the descriptor, the transaction code and the order of the Parcel fields: the interface token
 * and the string going out, then the exception header and an int flag coming back.
 */
package app.live;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The auto-log module's remote interface, in the form aidl gives it: transmit(String) returns
 * whether the service took the message. Stub is the service side; asInterface gives the local Stub
 * in the same process and a Proxy over the binder in another.
 */
public interface IRemoteService extends IInterface {
    boolean transmit(String msg) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteService {
        private static final String DESCRIPTOR = "app.live.IRemoteService";
        /**
         * The first code an app may use; lower codes are reserved by the binder.
         */
        static final int TRANSACTION_transmit = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the binder is the Stub itself, so calls skip parceling.
            return local instanceof IRemoteService ? (IRemoteService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_transmit) {
                // Rejects a parcel whose interface token is not DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                boolean result = transmit(data.readString());
                reply.writeNoException();
                // The boolean travels as 1 or 0 and is read back as nonzero.
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements IRemoteService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean transmit(String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(msg);
                    remote.transact(TRANSACTION_transmit, data, reply, 0);
                    // Rethrows an exception the service side wrote into the reply.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
