// Stand-in for the H400's built-in receipt printer, a device: the JavaPOS POSPrinter service (1.15)
// that javapos's loader creates for the logical name H400P of jpos.xml. It keeps the device states
// (closed/idle, claimed, enabled) and, in PRINTED, what it is asked to print, in order ("text ...",
// "barcode <symbology> <data>", "bitmap <width> <bytes> bytes", "cut <percent>"), logging each line
// under the tag H400P. Printing needs an enabled device and bitmap data; any other service member
// answers its type's default.
package jpos;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;
import jpos.services.POSPrinterService115;

public final class H400PrinterService implements JposServiceInstanceFactory, InvocationHandler {

    public static final List<String> PRINTED = Collections.synchronizedList(new ArrayList<>());

    private int state = JposConst.JPOS_S_CLOSED;
    private boolean claimed;
    private boolean enabled;

    @Override
    public JposServiceInstance createInstance(String logicalName, JposEntry entry) {
        return (JposServiceInstance) Proxy.newProxyInstance(H400PrinterService.class.getClassLoader(),
                new Class<?>[] {POSPrinterService115.class, JposServiceInstance.class}, new H400PrinterService());
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) throws JposException {
        switch (method.getName()) {
            case "getDeviceServiceVersion":
                return 1015000;
            case "getState":
                return state;
            case "getClaimed":
                return claimed;
            case "getDeviceEnabled":
                return enabled;
            case "open":
                state = JposConst.JPOS_S_IDLE;
                return null;
            case "close":
                state = JposConst.JPOS_S_CLOSED;
                claimed = enabled = false;
                return null;
            case "claim":
                claimed = true;
                return null;
            case "release":
                claimed = enabled = false;
                return null;
            case "setDeviceEnabled":
                if (!claimed) {
                    throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "H400P is not claimed");
                }
                enabled = (Boolean) args[0];
                return null;
            case "printNormal":
                return print("text " + args[1]);
            case "printBarCode":
                return print("barcode " + args[2] + " " + args[1]);
            case "printMemoryBitmap":
                if (args[1] == null) {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "no bitmap data");
                }
                return print("bitmap " + args[3] + " " + ((byte[]) args[1]).length + " bytes");
            case "cutPaper":
                return print("cut " + args[0]);
            default:
                Class<?> type = method.getReturnType();
                return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0)
                        : type == String.class ? "" : null;
        }
    }

    private Object print(String line) throws JposException {
        if (!enabled) {
            throw new JposException(JposConst.JPOS_E_DISABLED, "H400P is not enabled");
        }
        PRINTED.add(line);
        Log.i("H400P", line);
        return null;
    }
}
