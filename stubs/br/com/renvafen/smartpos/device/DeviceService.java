package br.com.renvafen.smartpos.device;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import br.com.renvafen.smartpos.device.printer.PrintLayout;
import br.com.renvafen.smartpos.device.printer.PrintLayoutBuilder;
import br.com.renvafen.smartpos.device.printer.Printer;

/**
 * Stand-in for the RenvaFen terminal's device service (package br.com.renvafen.smartpos.service):
 * bound, it hands out the DeviceManager, whose printer keeps each item of a layout as "type:data"
 * in printed.
 */
public class DeviceService extends Service {
    public static final List<String> printed = new CopyOnWriteArrayList<>();

    private final Printer printer = new Printer.Stub() {
        @Override
        public int print(PrintLayout layout) {
            for (PrintLayoutBuilder.PrintItem item : layout.getItems()) {
                printed.add(item.getPrintType().name() + ":" + item.getData());
            }
            return 0;
        }
    };

    private final DeviceManager.Stub deviceManager = new DeviceManager.Stub() {
        @Override
        public Printer getPrinter() {
            return printer;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return deviceManager;
    }
}
