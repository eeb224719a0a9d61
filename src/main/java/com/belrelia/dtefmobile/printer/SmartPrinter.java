package com.belrelia.dtefmobile.printer;

import android.content.Context;

/**
 * The built-in printer of a smart POS. The int results are 0 on success.
 */
public interface SmartPrinter {

    interface PrinterCallback {
        void onSuccess();

        void onError(int ret, String message);
    }

    /**
     * Connects to the device's printer service; false when there is none.
     */
    boolean init();

    Context getContext();

    void print(PrintLayoutBuilder.PrintLayout printLayout, PrinterCallback callback);

    void print(PrintLayoutBuilder.PrintLayout[] printLayouts, PrinterCallback callback);

    int printPOS(PrintType type, byte[] data);

    /**
     * Always answers through the callback.
     */
    void printPOS(PrintType type, byte[] data, PrinterCallback callback);

    int printBarcode(PrintType type, byte[] data);

    /**
     * Always answers through the callback.
     */
    void printBarcode(PrintType type, byte[] data, PrinterCallback callback);
}
