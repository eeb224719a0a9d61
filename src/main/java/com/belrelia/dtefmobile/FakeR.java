package com.belrelia.dtefmobile;

import android.content.Context;

/**
 * Looks resources up by type and name in the package of the given context.
 */
public class FakeR {
    private final Context context;

    public FakeR(Context context) {
        this.context = context;
    }

    public int getId(String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
