/*
 * Provides the shared printing flow for smart POS printers. print walks each item of one or more
 * layouts, turns the item text into bytes and passes it to printPOS, stopping at the first
 * non-zero result and reporting through the PrinterCallback. In this class printPOS and
 * printBarcode only check the print type against an accepted set and return a status code. The
 * callback variants route those codes through answer. Subclasses must supply init, and can use the
 * stored Context and CConfig, the persisted line counter and the byte/int helpers.
 */
package com.belrelia.dtefmobile.smartpos;

import android.content.Context;

import com.belrelia.dtefmobile.config.CConfig;
import com.belrelia.dtefmobile.printer.PrintLayoutBuilder;
import com.belrelia.dtefmobile.printer.PrintType;
import com.belrelia.dtefmobile.printer.SmartPrinter;
import com.belrelia.mobile.logger.Log;
import com.belrelia.mobile.logger.Logger;

public abstract class BaseSmartPrinter implements SmartPrinter {

    private static final Logger LOGGER = Log.getLogger(BaseSmartPrinter.class);

    /**
     * Status codes returned by printPOS and printBarcode. print treats any value other than 0
     * (PRINT_OK) as a failure and passes it unchanged to onError.
     */
    public final int PRINT_OK = 0;
    public final int PRINT_ERRO = -1;
    public final int PRINT_PARAM_INVALIDO = -2;
    public final int PRINT_NAO_SUPORTADO = -3;

    private final Context context;

    private final CConfig cConfig;

    public BaseSmartPrinter(Context context) {
        this.context = context;
        // One CConfig is built per printer from the same Context, and updateCountPrintLines reads
        // and writes its COUNT_PRINT_LINES entry.
        this.cConfig = new CConfig(context);
        android.util.Log.d("BaseSmartPrinter", "onCreate");
    }

    @Override
    public abstract boolean init();

    @Override
    public Context getContext() {
        return context;
    }

    protected CConfig getcConfig() {
        return cConfig;
    }

    @Override
    public void print(final PrintLayoutBuilder.PrintLayout printLayout, PrinterCallback cb) {
        // Items are sent in list order as the bytes of item.getData() in the platform default
        // charset. On the first non-zero result the code is logged, onError receives it and the
        // rest of the layout is skipped, so onSuccess fires only after every item returned 0.
        if (printLayout.getItems() != null) {
            for (final PrintLayoutBuilder.PrintItem item : printLayout.getItems()) {
                final int ret = printPOS(item.getPrintType(), item.getData().getBytes());
                if (ret != 0) {
                    LOGGER.error("falha na impressao: " + ret);
                    cb.onError(ret, "Falha na impressão");
                    return;
                }
            }

            cb.onSuccess();
        }
    }

    @Override
    public void print(final PrintLayoutBuilder.PrintLayout[] printLayouts, PrinterCallback cb) {
        // counter puts the 400 ms pause only between layouts, never before the first. Three
        // layouts give two pauses, about 800 ms in total.
        int counter = 0;
        for (final PrintLayoutBuilder.PrintLayout printLayout : printLayouts) {
            if (counter > 0) {
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    // An interrupted pause is only logged, and printing goes on with the next
                    // layout.
                    LOGGER.error(e.getMessage(), e);
                }
            }
            // A layout with no item list is skipped but still increments counter, so the pause
            // before the next layout still happens.
            if (printLayout.getItems() != null) {
                for (final PrintLayoutBuilder.PrintItem item : printLayout.getItems()) {
                    final int ret = printPOS(item.getPrintType(), item.getData().getBytes());
                    if (ret != 0) {
                        LOGGER.error("falha na impressao: " + ret);
                        cb.onError(ret, "Falha na impressão");
                        return;
                    }
                }
            }
            counter++;
        }
        // Reached only when every item of every layout returned 0. An empty array gives onSuccess
        // at once.
        cb.onSuccess();
    }
    
    /**
     * Reads bytes big-endian. Four bytes give a signed int whose sign comes from b[0], two bytes
     * give an unsigned value, and any other length gives 0. Example: {0x01, 0x02} gives 0x0102 =
     * 258.
     */
    public static int byteArrayToInt(byte[] b) {
        return b.length == 4 ? b[0] << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8
                | b[3] & 0xff : b.length == 2 ? (b[0] & 0xff) << 8 | b[1] & 0xff : 0;
    }
    /**
     * Inverse of the four-byte case of byteArrayToInt, big-endian: 258 gives {0x00, 0x00, 0x01,
     * 0x02}. The byte cast keeps only the low eight bits, so sign extension from the shift into
     * b[0] has no effect.
     */
    public static byte[] intToByteArray(int i) {
        byte[] b = new byte[4];
        b[0] = (byte) ((i & 0xFF000000) >> 24);
        b[1] = (byte) ((i & 0x00FF0000) >> 16);
        b[2] = (byte) ((i & 0x0000FF00) >> 8);
        b[3] = (byte) (i & 0x000000FF);
        return b;
    }
    
    @Override
    public int printPOS(PrintType type, byte[] data) {
        // Null is rejected before the switch, because switching on a null enum throws
        // NullPointerException.
        if (type == null) {
            return PRINT_PARAM_INVALIDO;
        }
        // Only classifies the type: each listed type returns 0 without sending any data, and any
        // other constant is logged and rejected.
        switch (type) {
        case PRINT_LINE_FEED:
        case PRINT_TEXT:
        case PRINT_IMG_BMP:
        case PRINT_IMG:
        case PRINT_QRCODE:
        case PRINT_BARCODE_AZTEC:
        case PRINT_BARCODE_CODABAR:
        case PRINT_BARCODE_CODE_39:
        case PRINT_BARCODE_CODE_93:
        case PRINT_BARCODE_CODE_128:
        case PRINT_BARCODE_EAN_8:
        case PRINT_BARCODE_EAN_13:
        case PRINT_BARCODE_ITF:
        case PRINT_BARCODE_MAXICODE:
        case PRINT_BARCODE_PDF_417:
        case PRINT_BARCODE_QR_CODE:
        case PRINT_BARCODE_RSS_14:
        case PRINT_BARCODE_RSS_EXPANDED:
        case PRINT_BARCODE_UPC_A:
        case PRINT_BARCODE_UPC_E:
        case PRINT_BARCODE_UPC_EAN_EXTENSION:
        case PRINT_CUT_PAPER:
        case PRINT_AUTOMATIC_LINE_FEED:
            return 0;
        default:
            android.util.Log.e("print", "Tipo invalido");
            return PRINT_PARAM_INVALIDO;
        }
    }
    
    @Override
    public int printBarcode(PrintType type, final byte[] image) {
        if (type == null) {
            return PRINT_PARAM_INVALIDO;
        }
        // Accepts only the PRINT_BARCODE_* types. Text, images, PRINT_QRCODE, line feeds and paper
        // cut fall to the default and return PRINT_PARAM_INVALIDO.
        switch (type) {
        case PRINT_BARCODE_AZTEC:
        case PRINT_BARCODE_CODABAR:
        case PRINT_BARCODE_CODE_39:
        case PRINT_BARCODE_CODE_93:
        case PRINT_BARCODE_CODE_128:
        case PRINT_BARCODE_EAN_8:
        case PRINT_BARCODE_EAN_13:
        case PRINT_BARCODE_ITF:
        case PRINT_BARCODE_MAXICODE:
        case PRINT_BARCODE_PDF_417:
        case PRINT_BARCODE_QR_CODE:
        case PRINT_BARCODE_RSS_14:
        case PRINT_BARCODE_RSS_EXPANDED:
        case PRINT_BARCODE_UPC_A:
        case PRINT_BARCODE_UPC_E:
        case PRINT_BARCODE_UPC_EAN_EXTENSION:
            return 0;
        default:
            android.util.Log.e("print", "Tipo invalido");
            return PRINT_PARAM_INVALIDO;
        }
    }

    protected void updateCountPrintLines(int numberOfLines) {
        try {
            // The counter is stored as a string and read with "0" as default. A stored value that
            // does not parse as a long throws NumberFormatException, which the catch logs, leaving
            // the stored value as it was.
            long countPrintLines = Long.parseLong(getcConfig().getString("COUNT_PRINT_LINES", "0"));
            // When the sum reaches Long.MAX_VALUE the old count is kept: a stored Long.MAX_VALUE -
            // 1 plus 1 line stays Long.MAX_VALUE - 1.
            countPrintLines = (numberOfLines + countPrintLines) >= Long.MAX_VALUE ? countPrintLines : countPrintLines + numberOfLines;
            getcConfig().putString("COUNT_PRINT_LINES", String.valueOf(countPrintLines));
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Fixed at 4 here; subclasses can override this protected hook.
     */
    protected int getDefaultLineFeed() {
        return 4;
    }

    /**
     * Divides by 22.7 and truncates toward zero: 100 pixels gives 4 lines (4.4), and 22 pixels
     * gives 0.
     */
    protected int getPixelsToLines(final int height) {
        return (int) (height / 22.7);
    }

    @Override
    public void printPOS(PrintType type, byte[] data, PrinterCallback callback) {
        // answer turns the synchronous status into a callback, which runs on the calling thread.
        answer(printPOS(type, data), callback);
    }

    @Override
    public void printBarcode(PrintType type, byte[] data, PrinterCallback callback) {
        answer(printBarcode(type, data), callback);
    }

    /**
     * Only PRINT_OK leads to onSuccess. Every other code, PRINT_PARAM_INVALIDO included, goes to
     * onError with a fixed message.
     */
    private void answer(int ret, PrinterCallback callback) {
        if (ret == PRINT_OK) {
            callback.onSuccess();
        } else {
            callback.onError(ret, "Falha na impressão");
        }
    }
}
