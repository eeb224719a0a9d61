/*
 * Binds an XCheng printer service through Robolectric and checks that PrinterManager sends each
 * print call to it in order, relays its status queries, survives a failing job, and returns
 * defaults when no service is bound. iniciar must run before any print call, because the manager
 * only reaches the service after the bind completes on the main looper.
 * XChengPrinterService.PRINTED and paper are static, so they are shared across tests: each test
 * clears PRINTED, and paper is put back in a finally block.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.xcheng.printerservice.XChengPrinterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The XCheng printer service stand-in, bound through Robolectric for the intent PrinterManager sends. */
@RunWith(RobolectricTestRunner.class)
public class PrinterManagerTest {

    /**
     * One application context serves as both the context given to the manager and the target of
     * the shadow bind registration.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Binds the stand-in service for the intent PrinterManager sends, and starts the manager. */
    private void iniciar(PrinterManager impressora) {
        // The action and package must match the intent the manager binds with exactly, or
        // Robolectric finds no service and the connection never happens.
        Intent intent = new Intent("com.xcheng.printerservice.IPrinterService").setPackage("com.xcheng.printerservice");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.xcheng.printerservice", XChengPrinterService.class.getName()),
                Robolectric.setupService(XChengPrinterService.class).onBind(intent));
        // The bind request is only queued here. Idling the main looper on the next line delivers
        // the service connection, which is what sets the listener flag and gives the manager its
        // service.
        impressora.onPrinterStart();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void iniciaImprimeConsultaEPara() {
        // A one-element array lets the lambda change a value the test reads afterwards.
        boolean[] conectado = {false};
        PrinterManager impressora = new PrinterManager(app, () -> conectado[0] = true);
        iniciar(impressora);
        assertTrue(conectado[0]);

        XChengPrinterService.PRINTED.clear();
        impressora.printText("Cupom 000123");
        impressora.printBitmap(Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888));
        impressora.printBarCode("7891234567895", 8, 80, 300, true);
        impressora.printQRCode("CFe35240511222333000181", 0, 200);
        impressora.sendRAWData("Total 10,00\n".getBytes(StandardCharsets.ISO_8859_1));
        impressora.printWrapPaper(3);
        // Six calls produce seven entries, because the service also records an "init" between the
        // barcode and the QR code. The order of the list is the order of the calls.
        assertEquals(Arrays.asList("text Cupom 000123", "bitmap 16x8", "barcode 8 300x80 text 7891234567895", "init",
                "qrcode 0 200 CFe35240511222333000181", "raw Total 10,00\n", "feed 3"), XChengPrinterService.PRINTED);
        assertTrue(impressora.printStatus());
        assertTrue(impressora.printerPaper());
        // 38, true and the firmware string are values reported by the bound service, so these
        // checks prove that the queries reach it.
        assertEquals(38, impressora.printerTemperature(null));
        assertEquals("XC-FW 1.0", impressora.getFirmwareVersion());

        impressora.onPrinterStop();
        // onPrinterStop must unbind the one connection made by iniciar, and exactly one.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    /**
     * The timeout fails the test if a job on a printer without paper blocks instead of ending.
     */
    @Test(timeout = 20000)
    public void trabalhoQueFalhaTerminaEConsultasSemServicoNaoQuebram() {
        PrinterManager impressora = new PrinterManager(app, () -> { });
        // No service is bound yet, so each query must return its default (-1, false, "") rather
        // than throw.
        assertEquals(-1, impressora.printerTemperature(null));
        assertFalse(impressora.printerPaper());
        assertEquals("", impressora.getFirmwareVersion());

        iniciar(impressora);
        XChengPrinterService.PRINTED.clear();
        // With no paper the service rejects the job. The flag is static, so the finally block
        // restores it for the other tests.
        XChengPrinterService.paper = false;
        try {
            impressora.sendRAWDataWil("Cupom\n".getBytes(StandardCharsets.ISO_8859_1), "CFe352405", "Fim\n".getBytes(StandardCharsets.ISO_8859_1));
        } finally {
            XChengPrinterService.paper = true;
        }
        assertTrue(impressora.printStatus());
        // The failed job printed none of its three parts, yet the status query that follows still
        // answers.
        assertTrue(XChengPrinterService.PRINTED.isEmpty());
    }

    @Test
    public void temImpressoraXChengSoComOServicoInstalado() {
        PrinterManager impressora = new PrinterManager(app, () -> { });
        // hasXChengPrinter depends only on the service package being installed, not on a bind.
        assertFalse(impressora.hasXChengPrinter(app));
        PackageInfo servico = new PackageInfo();
        servico.packageName = "com.xcheng.printerservice";
        shadowOf(app.getPackageManager()).installPackage(servico);
        assertTrue(impressora.hasXChengPrinter(app));
    }
}
