/*
 * Drives SmartPrintService across terminal kinds by switching the Build model, brand and product,
 * or by installing a device-service package, and checks through each printer service's static
 * printed list that every layout item's data arrives in order. terminal is a context whose
 * startService resolves against installed packages, so that service is only found after the
 * installing helper at the end of the class has run. Prints finish through a PrinterCallback, and
 * a printer that binds needs the main looper idled before its callback can fire; assertPrinted
 * waits on a latch for that. The device connection is static, so setUp drops it before each test.
 */
package com.belrelia.dtefmobile.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;

import com.belrelia.dtefmobile.CDTEFMobile;
import com.belrelia.dtefmobile.smartpos.getnet.GetnetPrinter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import br.com.gertec.gedi.GEDI;
import br.com.renvafen.smartpos.device.DeviceService;
import br.com.renvafen.smartpos.device.RenvaFenDevice;

/**
 * Smart-POS printing: the device printer SmartPrintService picks hands each item to that device's
 * printer service (the stand-ins keep "type:data").
 */
@RunWith(RobolectricTestRunner.class)
public class SmartPrintServiceTest {
    /**
     * Package and service class by which the bound device service is resolved and bound.
     */
    private static final String RENVAFEN_PACKAGE = "br.com.renvafen.smartpos.service";
    private static final String DEVICE_SERVICE = "br.com.renvafen.smartpos.device.DeviceService";

    private Application app;
    /**
     * Resolves a started service against the installed packages, as the terminal's system does
     * (Robolectric answers a made-up name).
     */
    private Context terminal;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        terminal = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                // A null ComponentName means no installed package offers the service, which is
                // what a device without it reports.
                ResolveInfo info = getPackageManager().resolveService(service, 0);
                return info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
        };
        // The RenvaFen device is a static: no test starts bound by an earlier one.
        RenvaFenDevice.disconnect(terminal);
    }

    @Test
    public void receiptReachesThePrinterOfEachDeviceKind() throws Exception {
        // One item of each kind, so each printer path has to handle text, alignment, QR code,
        // barcode and bitmap.
        PrintLayoutBuilder.PrintLayout receipt = PrintLayoutBuilder.create(app)
                .withCenterAlign("LOJA EXEMPLO")
                .withRightAlign("TOTAL R$ 15,00")
                .withQrCode("https://nfce.example/qr?p=1")
                .withBarcode128("7891234567895")
                .withBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
                .withAutomaticLineFeed(true)
                .build();
        List<String> sent = receipt.getItems().stream().map(PrintLayoutBuilder.PrintItem::getData).collect(Collectors.toList());
        // The layout ends with one more item whose data is 4, and it must reach the printer like
        // the others.
        assertEquals("4", sent.get(sent.size() - 1));
        // The same service instance is used for every model below; print() calls init each time,
        // so the printer is chosen anew.
        SmartPrintService service = SmartPrintService.getInstance();

        // Each model string selects a different printer, and that printer's own printed list must
        // receive the items.
        ShadowBuild.setModel("APOS A8");
        assertPrinted(sent, com.ingenico.apos.PrinterService.printed, cb -> print(service, receipt, cb));
        ShadowBuild.setModel("GPOS780");
        assertPrinted(sent, GEDI.printed, cb -> print(service, receipt, cb));
        ShadowBuild.setModel("P2-B");
        assertPrinted(sent, com.sunmi.smartpos.PrinterService.printed, cb -> print(service, receipt, cb));
        // The fourth kind is set by brand, model and product together.
        ShadowBuild.setBrand("Positivo");
        ShadowBuild.setModel("L400");
        ShadowBuild.setProduct("L400");
        assertPrinted(sent, br.com.positivo.smartpos.PrinterService.printed, cb -> print(service, receipt, cb));
        // After reset no model matches, so only the installed service makes the last kind
        // available.
        ShadowBuild.reset();
        installRenvaFenService();
        assertPrinted(sent, DeviceService.printed, cb -> print(service, receipt, cb));

        // Only a getnetSdk build picks the Getnet printer; this build is the linx flavour.
        GetnetPrinter getnet = new GetnetPrinter(app);
        // This printer is built directly and must init on its own before printing.
        assertTrue(getnet.init());
        assertPrinted(sent, br.com.getnet.smartpos.PrinterService.printed, cb -> getnet.print(receipt, cb));
    }

    @Test
    public void renvaFenPrintRightAfterInitWaitsForTheBind() throws Exception {
        PrintLayoutBuilder.PrintLayout receipt = PrintLayoutBuilder.create(app).withText("CUPOM TEF").build();
        List<String> sent = receipt.getItems().stream().map(PrintLayoutBuilder.PrintItem::getData).collect(Collectors.toList());
        installRenvaFenService();
        SmartPrintService service = SmartPrintService.getInstance();

        // print is called before the bind has been delivered, and the items must still arrive once
        // the main looper runs.
        assertPrinted(sent, DeviceService.printed, cb -> {
            assertTrue(service.init(terminal));
            service.print(receipt, cb);
            // The caller gets back to its main loop a moment later, and the bind arrives there.
            try {
                // Idling the main looper only after the sleep delivers the bind late, after print
                // has already been called.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        });
    }

    @Test(timeout = 20000)
    public void tefPrintPosTwiceFromAWorkerOnRenvaFen() throws Exception {
        installRenvaFenService();
        CDTEFMobile tef = new CDTEFMobile();
        tef.setContext(terminal);
        DeviceService.printed.clear();
        byte[] code = "7891234567895".getBytes();
        // printPOS runs twice on a worker thread while the loop below idles the main looper, which
        // is what delivers the bind the worker waits for; the 20-second timeout ends the test if
        // that never happens.
        FutureTask<List<Integer>> worker = new FutureTask<>(() -> Arrays.asList(
                tef.printPOS(null, tef.PRINT_BARCODE_CODE_128, code), tef.printPOS(null, tef.PRINT_BARCODE_CODE_128, code)));
        new Thread(worker).start();
        // The main loop runs while the engine's worker prints.
        while (!worker.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(Arrays.asList(0, 0), worker.get());
        // Each barcode arrives once, recorded as its type name followed by the digits.
        assertEquals(Arrays.asList("PRINT_BARCODE_CODE_128:7891234567895", "PRINT_BARCODE_CODE_128:7891234567895"),
                DeviceService.printed);
        // The second print keeps the bound device.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void plainPhoneAndTerminalsWithoutAPrinterAnswerFalse() {
        SmartPrintService service = SmartPrintService.getInstance();
        // With Robolectric's default Build values, no printer is found.
        assertFalse(service.init(app));
        // The printer of an earlier terminal does not answer for these.
        ShadowBuild.setModel("GPOS780");
        assertTrue(service.init(app));
        ShadowBuild.setModel("GPOS700");
        // A success for one model must not carry over to the next init.
        assertFalse(service.init(app));
        ShadowBuild.setModel("LIO V3");
        assertFalse(service.init(app));
    }

    @Test(timeout = 20000)
    public void tefPrintPosAndPrintBarcode() {
        ShadowBuild.setModel("GPOS780");
        CDTEFMobile tef = new CDTEFMobile();
        tef.setContext(app);
        GEDI.printed.clear();
        byte[] code = "7891234567895".getBytes();

        assertEquals(0, tef.printPOS(null, tef.PRINT_BARCODE_CODE_128, code));
        assertEquals(0, tef.printBarcode(null, tef.PRINT_BARCODE_EAN_13, code));
        // The printer records numeric barcode types: 10 for the CODE 128 call and 13 for the
        // EAN-13 call.
        assertEquals(Arrays.asList("10:7891234567895", "13:7891234567895"), GEDI.printed);
        // Unknown and non-barcode types are refused, not left unanswered.
        assertEquals(-2, tef.printPOS(null, 99, code));
        assertEquals(-2, tef.printBarcode(null, tef.PRINT_QRCODE, code));
        // The refused calls printed nothing.
        assertEquals(2, GEDI.printed.size());

        ShadowBuild.reset();
        // With no printer model, printPOS returns -1, which is distinct from the -2 of a refused
        // type.
        assertEquals(-1, tef.printPOS(null, tef.PRINT_BARCODE_CODE_128, code));
    }

    @Test
    public void renvaFenLayoutKeepsItemsInOrderAndCrossesAParcel() {
        // A layout from this device's own builder is written to a Parcel and read back, and must
        // keep its items and column count.
        br.com.renvafen.smartpos.device.printer.PrintLayout layout =
                br.com.renvafen.smartpos.device.printer.PrintLayoutBuilder.create(app)
                        .withText("CUPOM\r\nTEF")
                        .withRightAlign("R$ 15,00")
                        .withQrCode("qr")
                        .withBarcode128("123")
                        .withLineFeed(2)
                        .build();
        Parcel parcel = Parcel.obtain();
        layout.writeToParcel(parcel, 0);
        // Rewind before reading, or createFromParcel would start at the end of the data.
        parcel.setDataPosition(0);
        br.com.renvafen.smartpos.device.printer.PrintLayout copy =
                br.com.renvafen.smartpos.device.printer.PrintLayout.CREATOR.createFromParcel(parcel);

        // The right-aligned amount is padded with spaces to the 38 columns.
        assertEquals(38, copy.getColumns());
        // The text is split at CR LF into two items, and the QR data is carried Base64-encoded
        // (with a trailing newline) and flagged as encoded.
        assertEquals(Arrays.asList("PRINT_TEXT:CUPOM:false", "PRINT_TEXT:TEF:false",
                        "PRINT_TEXT:                              R$ 15,00:false", "PRINT_QRCODE:cXI=\n:true",
                        "PRINT_BARCODE_CODE_128:123:false", "PRINT_LINE_FEED:2:false"),
                copy.getItems().stream().map(i -> i.getPrintType() + ":" + i.getData() + ":" + i.isEncoded())
                        .collect(Collectors.toList()));
    }

    @Test
    public void renvaFenDeviceConnectsToItsService() throws Exception {
        List<String> events = new ArrayList<>();
        RenvaFenDevice.DeviceCallback callback = new RenvaFenDevice.DeviceCallback() {
            @Override
            public void onConnected() {
                events.add("connected");
            }

            @Override
            public void onDisconnected() {
                events.add("disconnected");
            }

            @Override
            public void onError(int code, Exception error) {
                events.add("error");
            }
        };
        // Without the installed service, connect returns false and no callback fires.
        assertFalse(RenvaFenDevice.connect(terminal, callback));

        installRenvaFenService();
        assertTrue(RenvaFenDevice.connect(terminal, callback));
        // onConnected arrives only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("connected"), events);
        assertNotNull(RenvaFenDevice.getInstance().getPrinter());

        RenvaFenDevice.disconnect(terminal);
        assertFalse(RenvaFenDevice.getInstance().isConnected());
        // A second disconnect adds no further event.
        RenvaFenDevice.disconnect(terminal);
        assertEquals(Arrays.asList("connected", "disconnected"), events);
    }

    @Test
    public void htmlBodyKeepsIndentationAndCountsRows() {
        int[] rows = new int[1];
        // rows is an out parameter: formatBody stores the line count in rows[0].
        String html = SmartPrintHTML.formatBody("  VIA CLIENTE \nTOTAL 15,00".getBytes(StandardCharsets.UTF_8), rows);

        // Leading spaces become &nbsp; so the indentation survives, the trailing space is dropped,
        // and each line ends in </br>.
        assertEquals("<body><br><b>&nbsp;&nbsp;VIA CLIENTE</br>TOTAL 15,00</br></b></body>", html);
        assertEquals(2, rows[0]);
    }

    /**
     * init, then an idle main looper, so a printer that binds is connected before print is called.
     */
    private void print(SmartPrintService service, PrintLayoutBuilder.PrintLayout receipt, SmartPrinter.PrinterCallback cb) {
        assertTrue(service.init(terminal));
        shadowOf(Looper.getMainLooper()).idle();
        service.print(receipt, cb);
    }

    /**
     * The data of each item reached the device's printer service, in order.
     */
    private static void assertPrinted(List<String> sent, List<String> printed, Consumer<SmartPrinter.PrinterCallback> print)
            throws InterruptedException {
        // The printed list is static and shared across cases, so it is cleared before each print.
        printed.clear();
        CountDownLatch done = new CountDownLatch(1);
        // Starts at 1, so a result only passes if onSuccess or an error callback set it.
        AtomicInteger result = new AtomicInteger(1);
        print.accept(new SmartPrinter.PrinterCallback() {
            @Override
            public void onSuccess() {
                result.set(0);
                done.countDown();
            }

            @Override
            public void onError(int ret, String message) {
                result.set(ret);
                done.countDown();
            }
        });

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(0, result.get());
        // Records are type:data; only the part up to the first colon is cut, so data that contains
        // colons, such as the QR URL, stays whole.
        assertEquals(sent, printed.stream().map(s -> s.substring(s.indexOf(':') + 1)).collect(Collectors.toList()));
    }

    /**
     * Makes the device service resolvable by intent and bindable: install the package, register
     * the service with an intent filter on its own class name, and give bindService the binder of
     * a real DeviceService for that intent.
     */
    private void installRenvaFenService() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = RENVAFEN_PACKAGE;
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.installPackage(info);
        ComponentName name = new ComponentName(RENVAFEN_PACKAGE, DEVICE_SERVICE);
        packageManager.addServiceIfNotPresent(name);
        packageManager.addIntentFilterForService(name, new IntentFilter(DEVICE_SERVICE));
        Intent intent = new Intent(DEVICE_SERVICE).setPackage(RENVAFEN_PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name,
                Robolectric.setupService(DeviceService.class).onBind(intent));
    }
}
