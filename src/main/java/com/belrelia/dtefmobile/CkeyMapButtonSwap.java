/*
 * Process-wide holder, shared through getInstance, where one thread stores the PIN keyboard's
 * activity and buttons and another reads them. Volatile fields make each write visible to the
 * reading thread.
 */
package com.belrelia.dtefmobile;

import android.app.Activity;

/**
 * Hands the PIN keyboard's buttons from the activity (UI thread) to the thread waiting in
 * CDTEFMobile.solicitaPinCartao.
 */
public class CkeyMapButtonSwap {
    private static final CkeyMapButtonSwap instance = new CkeyMapButtonSwap();

    private volatile Activity activity;
    private volatile CKeyMapButtons ckeyMapButton;
    /**
     * Each field is written and read on its own, so a reader may see the status from one write and
     * the buttons from another.
     */
    private volatile boolean status;

    public static CkeyMapButtonSwap getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public CKeyMapButtons getCkeyMapButton() {
        return ckeyMapButton;
    }

    public void setCkeyMapButton(CKeyMapButtons ckeyMapButton) {
        this.ckeyMapButton = ckeyMapButton;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
