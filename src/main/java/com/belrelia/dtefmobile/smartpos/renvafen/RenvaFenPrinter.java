/*
 * The base class checks run first in printPOS and printBarcode, and only a PRINT_OK from them lets
 * send build a layout. init either finds the device already connected or starts a connection, and
 * that connection's callback opens the connected latch. send waits on that latch and then asks the
 * device for its printer. The latch is the only state that the connection callback and printing
 * share, and once it is open it stays open.
 */
package com.belrelia.dtefmobile.smartpos.renvafen;

import android.content.Context;
import android.os.Looper;
import android.os.RemoteException;

import br.com.renvafen.smartpos.device.RenvaFenDevice;
import br.com.renvafen.smartpos.device.printer.PrintLayout;
import br.com.renvafen.smartpos.device.printer.PrintLayoutBuilder;
import br.com.renvafen.smartpos.device.printer.Printer;

import com.belrelia.dtefmobile.printer.PrintType;
import com.belrelia.dtefmobile.smartpos.BaseSmartPrinter;
import com.belrelia.mobile.logger.Log;
import com.belrelia.mobile.logger.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Printer of the RenvaFen terminals, through the RenvaFen device service: each item goes as a
 * one-item layout.
 */
public class RenvaFenPrinter extends BaseSmartPrinter {
    private static final Logger LOGGER = Log.getLogger(RenvaFenPrinter.class);
    /**
     * This is the longest a single send waits for the bind, and it only waits off the main thread.
     */
    private static final long CONNECT_TIMEOUT_SECONDS = 5;

    /**
     * Open once the device this printer prints through is bound.
     */
    private final CountDownLatch connected = new CountDownLatch(1);

    public RenvaFenPrinter(Context context) {
        super(context);
    }

    @Override
    public boolean init() {
        if (isDeviceConnected()) {
            // Opening the latch here means send never waits when the device was bound before this
            // printer existed.
            connected.countDown();
            return true;
        }
        // The boolean is whatever connect returns. The latch opens later, when onConnected fires.
        return RenvaFenDevice.connect(getContext(), new RenvaFenDevice.DeviceCallback() {
            @Override
            public void onConnected() {
                LOGGER.debug("RenvaFenDevice connected");
                connected.countDown();
            }

            @Override
            public void onDisconnected() {
                // A CountDownLatch cannot close again, so after a disconnect send stops waiting
                // and goes straight to getPrinter.
                LOGGER.debug("RenvaFenDevice disconnected");
            }

            @Override
            public void onError(int code, Exception error) {
                LOGGER.error(error.getMessage(), error);
            }
        });
    }

    @Override
    public int printPOS(PrintType type, byte[] data) {
        int ret = super.printPOS(type, data);
        return ret != PRINT_OK ? ret : send(type, data);
    }

    @Override
    public int printBarcode(PrintType type, byte[] data) {
        int ret = super.printBarcode(type, data);
        return ret != PRINT_OK ? ret : send(type, data);
    }

    private static boolean isDeviceConnected() {
        try {
            return RenvaFenDevice.getInstance().isConnected();
        } catch (RuntimeException e) {
            // connect has not run yet
            return false;
        }
    }

    /**
     * Off the main thread, waits up to CONNECT_TIMEOUT_SECONDS for the bind (it arrives on the main
     * looper); on the main thread it does not wait. PRINT_ERRO while the service is not bound.
     */
    private int send(PrintType type, byte[] data) {
        try {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // The await result is ignored: after a timeout, send still tries getPrinter and
                // returns PRINT_ERRO if that gives null. Waiting on the main thread would block
                // the looper that has to deliver onConnected, so that wait could only end by
                // timeout.
                connected.await(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            }
            Printer printer = RenvaFenDevice.getInstance().getPrinter();
            if (printer == null) {
                return PRINT_ERRO;
            }
            // Only image and QR code payloads are flagged as encoded; text and barcodes go as
            // plain text.
            boolean encoded = type == PrintType.PRINT_IMG_BMP || type == PrintType.PRINT_IMG
                    || type == PrintType.PRINT_QRCODE;
            PrintLayout layout = new PrintLayout();
            // The SDK type is mapped to the device's type by constant name. A name the device enum
            // lacks makes valueOf throw, and the catch below turns that into PRINT_ERRO. The bytes
            // are decoded with the platform charset, which is UTF-8 on Android.
            layout.add(new PrintLayoutBuilder.PrintItem(
                    br.com.renvafen.smartpos.device.printer.PrintType.valueOf(type.name()), new String(data), encoded));
            // The printer's own return code becomes the result.
            return printer.print(layout);
        } catch (RemoteException | InterruptedException | RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return PRINT_ERRO;
        }
    }
}
