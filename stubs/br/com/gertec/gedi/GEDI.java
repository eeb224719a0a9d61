package br.com.gertec.gedi;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Gertec terminal's device API (GEDI): started once with a context, it takes
 * print items and keeps each as "type:data" in printed.
 */
public class GEDI {
    public static final List<String> printed = new CopyOnWriteArrayList<>();

    private static GEDI instance;

    public static void init(Context context) {
        instance = new GEDI();
    }

    /**
     * Null until init has run.
     */
    public static GEDI getInstance() {
        return instance;
    }

    public int print(int type, byte[] data) {
        printed.add(type + ":" + new String(data));
        return 0;
    }
}
