/*
 * Chooses a hardware-specific printer for the POS device and forwards print jobs to it, with
 * getInstance handing every caller the same lazily created instance. init must run first: until it
 * finds a supported device, smartPrinter stays null and each print call does nothing or returns
 * -1. Callback-style print methods run each job on a new thread, while the int-returning print
 * blocks the caller until that callback fires. The legacy flag, set through the two-argument init,
 * decides whether text jobs are turned into a bitmap first.
 */
package com.belrelia.dtefmobile.printer;

import android.content.Context;
import android.util.Base64;

import com.belrelia.dtefmobile.model.FlavorType;
import com.belrelia.dtefmobile.smartpos.SmartUtil;
import com.belrelia.dtefmobile.smartpos.gertec.GPOS780Printer;
import com.belrelia.dtefmobile.smartpos.getnet.GetnetPrinter;
import com.belrelia.dtefmobile.smartpos.ingenico.APOSPrinter;
import com.belrelia.dtefmobile.smartpos.renvafen.RenvaFenPrinter;
import com.belrelia.dtefmobile.smartpos.positivo.PositivoPrinter;
import com.belrelia.dtefmobile.smartpos.sunmi.SUNMIPrinter;
import com.belrelia.dtefmobile.util.PrintUtils;
import com.belrelia.mobile.logger.Log;
import com.belrelia.mobile.logger.Logger;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public class SmartPrintService {

    private static final Logger LOGGER = Log.getLogger(SmartPrintService.class);
    private static final String TAG = "PositivoPrinter";

    private static SmartPrintService smartPrintService = null;
    /**
     * Set only by init when a device matches; every print method checks it for null before
     * dispatching.
     */
    private SmartPrinter smartPrinter;

    /**
     * When true (the default, kept by the one-argument init), text jobs reach the printer
     * unchanged; when false, PRINT_TEXT data is rendered to a bitmap first.
     */
    private boolean legacy = true;

    public static SmartPrintService getInstance() {

        if (smartPrintService == null) {
            smartPrintService = new SmartPrintService();
        }

        return smartPrintService;

    }

    /**
     * Tests the SmartUtil device checks in order and returns the chosen printer's own init result;
     * false means no supported device. The middle branch runs when any of the five flavor values
     * equals "linx" ignoring case, and inside it Ingenico is checked before Gertec GPOS780/760,
     * SUNMI and Positivo. A false return from a non-matching branch leaves any printer set by an
     * earlier call in place.
     */
    public boolean init(Context context) {

        if (SmartUtil.isPOSRenvaFen(context)) {
            this.smartPrinter = new RenvaFenPrinter(context);
            LOGGER.debug("RenvaFenPrinter");
        } else if ("linx".equalsIgnoreCase(FlavorType.LINX.getValue())
            || "linx".equalsIgnoreCase(FlavorType.STONE.getValue())
            || "linx".equalsIgnoreCase(FlavorType.STONE_PARCEIROS.getValue())
            || "linx".equalsIgnoreCase(FlavorType.GETNET.getValue())
            || "linx".equalsIgnoreCase(FlavorType.GPOS760.getValue())) {
            if (SmartUtil.isPOSIngenico()) {
                this.smartPrinter = new APOSPrinter(context);
                LOGGER.debug("APOSPrinter");
            } else if (SmartUtil.isPOSGertecModelGPOS780() || SmartUtil.isPOSGertecModelGPOS760()) {
                this.smartPrinter = new GPOS780Printer(context);
                LOGGER.debug("GPOS780Printer");
            } else if (SmartUtil.isPOSGertec()) {
                // Plain Gertec devices, and Cielo LIO below, are recognized but get no printer, so
                // init reports false for them.
                LOGGER.debug("GPOS700Printer");
                return false;
            } else if (SmartUtil.isPOSCieloLio()) {
                LOGGER.debug("CieloLioPrinter");
                return false;
            } else if (SmartUtil.isPOSSunmi()) {
                this.smartPrinter = new SUNMIPrinter(context);
                LOGGER.debug("SUNMIPrinter");
            } else if (SmartUtil.isPOSPositivo()) {
                this.smartPrinter = new PositivoPrinter(context);
                LOGGER.debug("PositivoPrinter");
            } else
                return false;
        } else if ("linx".equalsIgnoreCase(FlavorType.GETNET_SDK.getValue())) {
            this.smartPrinter = new GetnetPrinter(context);
            LOGGER.debug("GetnetPrinter");
        } else
            return false;


        // The printer stays assigned even when its own init returns false, so later print calls
        // still reach it.
        boolean smartPrinter = this.smartPrinter.init();
        LOGGER.debug("smartPrinter: " + smartPrinter);

        return smartPrinter;

    }

    public boolean init(Context context, boolean legacy) {

        LOGGER.debug("legacy mode: " + legacy);
        this.legacy = legacy;

        return this.init(context);

    }

    private SmartPrinter getSmartPrinter() {
        if (this.smartPrinter != null) {
            return this.smartPrinter;
        }

        return null;
    }

    /**
     * Returns at once; the job runs on a new thread and its outcome arrives only through the
     * callback, which is never called when there is no printer.
     */
    public void print(final PrintLayoutBuilder.PrintLayout printLayout, final SmartPrinter.PrinterCallback callback) {

        if (this.getSmartPrinter() != null) {
            new Thread() {
                @Override
                public void run() {
                    getSmartPrinter().print(printLayout, callback);
                }
            }.start();
        }

    }

    public void print(final PrintLayoutBuilder.PrintLayout[] printLayouts, final SmartPrinter.PrinterCallback callback) {

        if (this.getSmartPrinter() != null) {
            new Thread() {
                @Override
                public void run() {
                    getSmartPrinter().print(printLayouts, callback);
                }
            }.start();
        }

    }

    /**
     * Blocking form: returns 0 on success, the error code given to onError, or -1 when there is no
     * printer or the wait is interrupted. The semaphore starts with zero permits, so acquire waits
     * until a callback releases one.
     */
    public int print(final PrintType printType, final byte[] data) {

        final Semaphore semaphore = new Semaphore(0);
        final AtomicInteger atomicInteger = new AtomicInteger();

        if (this.getSmartPrinter() != null) {
            this.print(printType, data, new SmartPrinter.PrinterCallback() {
                @Override
                public void onSuccess() {
                    atomicInteger.set(0);
                    semaphore.release();
                }

                @Override
                public void onError(int ret, String message) {
                    atomicInteger.set(ret);
                    semaphore.release();
                }
            });
        } else {
            // No printer: nothing would ever release the semaphore
            return -1;
        }

        try {
            // Waits with no timeout until onSuccess or onError releases the permit.
            semaphore.acquire();
        } catch (InterruptedException e) {
            LOGGER.error(e.getMessage(), e);
            // Restores the interrupt flag that acquire cleared, so code further up the stack can
            // still see it.
            Thread.currentThread().interrupt();
            return -1;
        }

        return atomicInteger.get();

    }

    public void print(final PrintType printType, final byte[] data, final SmartPrinter.PrinterCallback callback) {

        if (this.getSmartPrinter() != null) {
            new Thread() {
                @Override
                public void run() {

                    // In non-legacy mode text arrives Base64-encoded: it is decoded as UTF-8,
                    // drawn into a bitmap by PrintUtils and sent, Base64-encoded again, as
                    // PRINT_IMG_BMP. Every other type, and legacy mode, passes through unchanged.
                    if (!legacy && PrintType.PRINT_TEXT == printType) {

                        byte[] print = Base64.decode(data, Base64.DEFAULT);
                        String text = new String(print, StandardCharsets.UTF_8);

                        getSmartPrinter().printPOS(PrintType.PRINT_IMG_BMP, Base64.encode(PrintUtils.createBitmapByteArray(getSmartPrinter().getContext(), text), Base64.DEFAULT), callback);

                    } else {
                        getSmartPrinter().printPOS(printType, data, callback);
                    }

                }
            }.start();
        }

    }

    /**
     * Runs on the caller's thread, unlike print; -1 means no printer.
     */
    public int printBarcode(PrintType printType, byte[] data) {

        if (this.getSmartPrinter() != null) {
            return this.getSmartPrinter().printBarcode(printType, data);
        }

        return -1;

    }

    /**
     * With no printer this returns without calling the callback, so the caller gets no outcome at
     * all.
     */
    public void printBarcode(PrintType printType, byte[] data, SmartPrinter.PrinterCallback callback) {

        if (this.getSmartPrinter() != null) {
            this.getSmartPrinter().printBarcode(printType, data, callback);
        }

    }
}
