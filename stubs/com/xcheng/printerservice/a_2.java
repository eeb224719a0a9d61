// Stand-in for the XCheng printer service's callback interface (a device's vendor AIDL, which no
// registry serves), under the names the code calls: a_2 and its binder a_3. Calls from another
// process arrive through a_3's onTransact; asInterface gives the service a Proxy for such a binder.
package com.xcheng.printerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface a_2 extends IInterface {

    void onComplete() throws RemoteException;

    void onException(int code, String message) throws RemoteException;

    void onLength(long currentLength, long totalLength) throws RemoteException;

    abstract class a_3 extends Binder implements a_2 {
        static final String DESCRIPTOR = "com.xcheng.printerservice.a_2";

        public a_3() {
            attachInterface(this, DESCRIPTOR);
        }

        public static a_2 asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof a_2 ? (a_2) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 2)
                return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            if (code == FIRST_CALL_TRANSACTION)
                onComplete();
            else if (code == FIRST_CALL_TRANSACTION + 1)
                onException(data.readInt(), data.readString());
            else
                onLength(data.readLong(), data.readLong());
            reply.writeNoException();
            return true;
        }

        static class Proxy implements a_2 {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private void send(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(FIRST_CALL_TRANSACTION + code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onComplete() throws RemoteException {
                send(0, start());
            }

            @Override
            public void onException(int code, String message) throws RemoteException {
                Parcel data = start();
                data.writeInt(code);
                data.writeString(message);
                send(1, data);
            }

            @Override
            public void onLength(long currentLength, long totalLength) throws RemoteException {
                Parcel data = start();
                data.writeLong(currentLength);
                data.writeLong(totalLength);
                send(2, data);
            }
        }
    }
}
