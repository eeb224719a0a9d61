package br.com.renvafen.smartpos.device.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the RenvaFen device service's printer AIDL interface: prints a layout and answers
 * 0 on success. Only calls within the same process are carried.
 */
public interface Printer extends IInterface {

    int print(PrintLayout layout) throws RemoteException;

    abstract class Stub extends Binder implements Printer {
        private static final String DESCRIPTOR = "br.com.renvafen.smartpos.device.printer.Printer";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
