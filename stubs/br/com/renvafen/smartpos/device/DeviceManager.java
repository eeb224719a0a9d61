package br.com.renvafen.smartpos.device;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import br.com.renvafen.smartpos.device.printer.Printer;

/**
 * Stand-in for the RenvaFen device service's AIDL interface: the entry that hands out the
 * terminal's modules. Only calls within the same process are carried.
 */
public interface DeviceManager extends IInterface {

    Printer getPrinter() throws RemoteException;

    abstract class Stub extends Binder implements DeviceManager {
        private static final String DESCRIPTOR = "br.com.renvafen.smartpos.device.DeviceManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static DeviceManager asInterface(IBinder binder) {
            return binder == null ? null : (DeviceManager) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
