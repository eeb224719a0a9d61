/*
 * Binds the terminal's printer service in init and passes it each job that the base class accepts.
 * Any result from super other than PRINT_OK is returned at once, without printing.
 */
package com.belrelia.dtefmobile.smartpos.getnet;

import android.content.Context;

import com.belrelia.dtefmobile.printer.PrintType;
import com.belrelia.dtefmobile.smartpos.BaseSmartPrinter;

import br.com.getnet.smartpos.PrinterService;

/**
 * Printer of the Getnet terminals, through their printer service.
 */
public class GetnetPrinter extends BaseSmartPrinter {
    private PrinterService service;

    public GetnetPrinter(Context context) {
        super(context);
    }

    @Override
    public boolean init() {
        service = PrinterService.bind(getContext());
        return service != null;
    }

    @Override
    public int printPOS(PrintType type, byte[] data) {
        int ret = super.printPOS(type, data);
        // The service gets the type's value and the raw bytes, and its return code is passed back
        // unchanged. init must have returned true first, because the service is used without a
        // check.
        return ret != PRINT_OK ? ret : service.print(type.getValue(), data);
    }

    @Override
    public int printBarcode(PrintType type, byte[] data) {
        int ret = super.printBarcode(type, data);
        return ret != PRINT_OK ? ret : service.print(type.getValue(), data);
    }
}
