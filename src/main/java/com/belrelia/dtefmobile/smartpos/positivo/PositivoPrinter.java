/*
 * Obtains the printer service in init and sends it every job that the base class lets through. A
 * non-PRINT_OK result from super is passed back without reaching the service.
 */
package com.belrelia.dtefmobile.smartpos.positivo;

import android.content.Context;

import com.belrelia.dtefmobile.printer.PrintType;
import com.belrelia.dtefmobile.smartpos.BaseSmartPrinter;

import br.com.positivo.smartpos.PrinterService;

/**
 * Printer of the Positivo L400, through its printer service.
 */
public class PositivoPrinter extends BaseSmartPrinter {
    private PrinterService service;

    public PositivoPrinter(Context context) {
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
        // The type's value and the bytes go to the service unchanged, and its answer is returned
        // as is. This needs a prior init that returned true.
        return ret != PRINT_OK ? ret : service.print(type.getValue(), data);
    }

    @Override
    public int printBarcode(PrintType type, byte[] data) {
        int ret = super.printBarcode(type, data);
        return ret != PRINT_OK ? ret : service.print(type.getValue(), data);
    }
}
