package com.ingenico.apos;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Ingenico APOS terminal's printer service: it takes print items and keeps each as
 * "type:data" in printed.
 */
public class PrinterService {
    public static final List<String> printed = new CopyOnWriteArrayList<>();

    public static PrinterService bind(Context context) {
        return new PrinterService();
    }

    public int print(int type, byte[] data) {
        printed.add(type + ":" + new String(data));
        return 0;
    }
}
