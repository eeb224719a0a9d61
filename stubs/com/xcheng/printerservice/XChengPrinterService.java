// Stand-in for the XCheng built-in printer, a device: the service of the package
// com.xcheng.printerservice that PrinterManager binds (tests bind it through Robolectric). It keeps
// each job in PRINTED, in order ("text ...", "bitmap <w>x<h>", "barcode <symbology> <w>x<h> ...",
// "qrcode <align> <size> ...", "raw ...", "feed <n>", ...), then calls the job's onComplete; with
// no paper it prints nothing and calls onException.
package com.xcheng.printerservice;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XChengPrinterService extends Service {

    public static final List<String> PRINTED = Collections.synchronizedList(new ArrayList<>());

    /** Head temperature and paper sensor of the stand-in device. */
    public static int temperature = 38;
    public static boolean paper = true;

    private final IPrinterService.Stub binder = new IPrinterService.Stub() {
        private void job(String line, a_2 cb) throws RemoteException {
            if (!paper) {
                if (cb != null)
                    cb.onException(-1, "sem papel");
                return;
            }
            PRINTED.add(line);
            if (cb != null)
                cb.onComplete();
        }

        public void c() throws RemoteException { job("upgrade", null); }
        public String d() { return "XC-FW 1.0"; }
        public String g() { return "XC-BL 1.0"; }
        public void d(a_2 cb) throws RemoteException { job("init", cb); }
        public void a(a_2 cb) throws RemoteException { job("reset", cb); }
        public void a(int n, a_2 cb) throws RemoteException { job("feed " + n, cb); }
        public void a(String text, a_2 cb) throws RemoteException { job("text " + text, cb); }
        public void a(String text, Map attr, a_2 cb) throws RemoteException { job("text " + new TreeMap<>(attr) + " " + text, cb); }
        public void a(String[] cols, List widths, a_2 cb) throws RemoteException {
            job("columns " + widths + " " + Arrays.toString(cols), cb);
        }
        public void a(Bitmap bitmap, a_2 cb) throws RemoteException { job("bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight(), cb); }
        public void a(Bitmap bitmap, Map attr, a_2 cb) throws RemoteException {
            job("bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + new TreeMap<>(attr), cb);
        }
        public void a(String content, int symbology, int width, int height, boolean showText, a_2 cb) throws RemoteException {
            job("barcode " + symbology + " " + width + "x" + height + (showText ? " text " : " ") + content, cb);
        }
        public void a(String text, int align, int size, a_2 cb) throws RemoteException {
            job("qrcode " + align + " " + size + " " + text, cb);
        }
        public void b(int speed, a_2 cb) throws RemoteException { job("speed " + speed, cb); }
        public void a(byte[] data, a_2 cb) throws RemoteException { job("raw " + new String(data, StandardCharsets.ISO_8859_1), cb); }
        public int c(a_2 cb) { return temperature; }
        public boolean b(a_2 cb) { return paper; }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
