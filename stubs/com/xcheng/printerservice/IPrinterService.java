// Stand-in for the XCheng built-in printer's service interface (a device's vendor AIDL, which no
// registry serves), under the one-letter names the code calls. Stub is the service's binder; its
// public Proxy carries the calls to a binder of another process (method number, arguments as Parcel
// values, the callback's binder), and Stub.onTransact hands them to the service's methods.
package com.xcheng.printerservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public interface IPrinterService extends IInterface {

    /** Upgrades the printer's firmware. */
    void c() throws RemoteException;

    /** The firmware version. */
    String d() throws RemoteException;

    /** The bootloader version. */
    String g() throws RemoteException;

    /** Initialises the printer. */
    void d(a_2 callback) throws RemoteException;

    /** Resets the printer. */
    void a(a_2 callback) throws RemoteException;

    /** Feeds n lines of paper. */
    void a(int n, a_2 callback) throws RemoteException;

    void a(String text, a_2 callback) throws RemoteException;

    void a(String text, Map attributes, a_2 callback) throws RemoteException;

    void a(String[] columnsText, List columnsWidth, a_2 callback) throws RemoteException;

    void a(Bitmap bitmap, a_2 callback) throws RemoteException;

    void a(Bitmap bitmap, Map attributes, a_2 callback) throws RemoteException;

    /** Prints a barcode width x height dots, with its text under it when showText. */
    void a(String content, int symbology, int width, int height, boolean showText, a_2 callback) throws RemoteException;

    /** Prints a QR code of size dots with the given alignment. */
    void a(String text, int align, int size, a_2 callback) throws RemoteException;

    void b(int speed, a_2 callback) throws RemoteException;

    void a(byte[] data, a_2 callback) throws RemoteException;

    /** The print head's temperature. */
    int c(a_2 callback) throws RemoteException;

    /** Whether there is paper. */
    boolean b(a_2 callback) throws RemoteException;

    /**
     * Unlike a Stub generated by the AIDL tool, this one has no static asInterface method for
     * turning a binder into the interface.
     */
    abstract class Stub extends Binder implements IPrinterService {
        static final String DESCRIPTOR = "com.xcheng.printerservice.IPrinterService";
        private static final int METHODS = 17;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int m = code - FIRST_CALL_TRANSACTION;
            if (m < 0 || m >= METHODS)
                return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            // AIDL-generated code writes and reads each argument with its own typed Parcel call;
            // here all arguments arrive as one array of Parcel values, the layout Proxy.call
            // writes, followed by the callback's binder.
            Object[] v = data.readArray(Stub.class.getClassLoader());
            a_2 cb = a_2.a_3.asInterface(data.readStrongBinder());
            Object result = null;
            switch (m) {
                case 0: c(); break;
                case 1: result = d(); break;
                case 2: result = g(); break;
                case 3: d(cb); break;
                case 4: a(cb); break;
                case 5: a((Integer) v[0], cb); break;
                case 6: a((String) v[0], cb); break;
                case 7: a((String) v[0], (Map) v[1], cb); break;
                case 8: a((String[]) v[0], (List) v[1], cb); break;
                case 9: a((Bitmap) v[0], cb); break;
                case 10: a((Bitmap) v[0], (Map) v[1], cb); break;
                case 11: a((String) v[0], (Integer) v[1], (Integer) v[2], (Integer) v[3], (Boolean) v[4], cb); break;
                case 12: a((String) v[0], (Integer) v[1], (Integer) v[2], cb); break;
                case 13: b((Integer) v[0], cb); break;
                case 14: a((byte[]) v[0], cb); break;
                case 15: result = c(cb); break;
                default: result = b(cb); break;
            }
            reply.writeNoException();
            // The result goes back as one Parcel value (a type tag, then the value, or the null
            // tag for void methods), where generated code would write the int, String or boolean
            // directly.
            reply.writeValue(result);
            return true;
        }

        public static class Proxy implements IPrinterService {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Object call(int m, a_2 cb, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeArray(args);
                    data.writeStrongBinder(cb == null ? null : cb.asBinder());
                    remote.transact(FIRST_CALL_TRANSACTION + m, data, reply, 0);
                    reply.readException();
                    return reply.readValue(Proxy.class.getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void c() throws RemoteException { call(0, null); }
            public String d() throws RemoteException { return (String) call(1, null); }
            public String g() throws RemoteException { return (String) call(2, null); }
            public void d(a_2 cb) throws RemoteException { call(3, cb); }
            public void a(a_2 cb) throws RemoteException { call(4, cb); }
            public void a(int n, a_2 cb) throws RemoteException { call(5, cb, n); }
            public void a(String text, a_2 cb) throws RemoteException { call(6, cb, text); }
            public void a(String text, Map attr, a_2 cb) throws RemoteException { call(7, cb, text, attr); }
            public void a(String[] cols, List widths, a_2 cb) throws RemoteException { call(8, cb, cols, widths); }
            public void a(Bitmap bitmap, a_2 cb) throws RemoteException { call(9, cb, bitmap); }
            public void a(Bitmap bitmap, Map attr, a_2 cb) throws RemoteException { call(10, cb, bitmap, attr); }
            public void a(String content, int symbology, int width, int height, boolean showText, a_2 cb) throws RemoteException {
                call(11, cb, content, symbology, width, height, showText);
            }
            public void a(String text, int align, int size, a_2 cb) throws RemoteException { call(12, cb, text, align, size); }
            public void b(int speed, a_2 cb) throws RemoteException { call(13, cb, speed); }
            public void a(byte[] data, a_2 cb) throws RemoteException { call(14, cb, (Object) data); }
            public int c(a_2 cb) throws RemoteException { return (Integer) call(15, cb); }
            public boolean b(a_2 cb) throws RemoteException { return (Boolean) call(16, cb); }
        }
    }
}
