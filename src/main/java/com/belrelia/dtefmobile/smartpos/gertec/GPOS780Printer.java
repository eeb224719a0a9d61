/*
 * Prints through the terminal's GEDI service. init readies GEDI once and keeps its instance, and
 * both print methods run the base-class check before passing the type's value and the data to
 * service.print.
 */
package com.belrelia.dtefmobile.smartpos.gertec;

import android.content.Context;

import com.belrelia.dtefmobile.printer.PrintType;
import com.belrelia.dtefmobile.smartpos.BaseSmartPrinter;

import br.com.gertec.gedi.GEDI;

/**
 * Printer of the Gertec GPOS780 and GPOS760, through the terminal's GEDI device API.
 */
public class GPOS780Printer extends BaseSmartPrinter {
    private GEDI service;

    public GPOS780Printer(Context context) {
        super(context);
    }

    @Override
    public boolean init() {
        // GEDI.init runs only when no instance exists yet, so calling init again reuses the same
        // service.
        if (GEDI.getInstance() == null) {
            GEDI.init(getContext());
        }
        service = GEDI.getInstance();
        return service != null;
    }

    @Override
    public int printPOS(PrintType type, byte[] data) {
        int ret = super.printPOS(type, data);
        // init must have returned true beforehand, because service is only set there; a non-OK
        // result from the base class is returned without printing.
        return ret != PRINT_OK ? ret : service.print(type.getValue(), data);
    }

    @Override
    public int printBarcode(PrintType type, byte[] data) {
        int ret = super.printBarcode(type, data);
        return ret != PRINT_OK ? ret : service.print(type.getValue(), data);
    }
}
