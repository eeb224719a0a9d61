/*
 * Wraps a PinpadCallbacks so that no exception from the wrapped callbacks reaches the caller. Each
 * method forwards to the delegate. On any Throwable it logs at trace level and answers with a
 * default: 0 for the int methods, nothing for onAbort, and setResult(0, 0) for menus. A null
 * delegate is replaced by NOTHING, which gives those same defaults, so a missing callback and a
 * failing one look alike. Instances come only from wrap.
 */
package com.alnolix.lar.bc.common.protection;

import com.alnolix.lar.bc.PinpadCallbacks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PinpadCallbacksProtectorProxy implements PinpadCallbacks {
    private static final Logger LOG = LoggerFactory.getLogger("PinpadCallbacks");

    /**
     * No-op callbacks whose answers match the proxy's fallback answers.
     */
    public static final PinpadCallbacks NOTHING = new PinpadCallbacks() {
        @Override
        public int onShowMessage(int codeMsg, String message) {
            return 0;
        }

        @Override
        public int onShowPinEntry(String cardScheme, long amount, int pinTryNumber) {
            return 0;
        }

        @Override
        public void onAbort() {

        }

        @Override
        public void onShowMenu(int menuTitleResId, String menuTitleValue, String[] options, MenuResult result) {
            result.setResult(0, 0);
        }
    };

    /**
     * Returns a new proxy even for null input.
     */
    public static PinpadCallbacks wrap(PinpadCallbacks pp) {
        return new PinpadCallbacksProtectorProxy(pp);
    }

    private final PinpadCallbacks callbacks;

    private PinpadCallbacksProtectorProxy(PinpadCallbacks callbacks) {
        // Substituting NOTHING lets every method call the delegate without a null check.
        this.callbacks = callbacks == null ? NOTHING : callbacks;
    }

    @Override
    public int onShowMessage(int codeMsg, String message) {
        try {
            return callbacks.onShowMessage(codeMsg, message);
        } catch (Throwable e) {
            // Catching Throwable also swallows Errors, and the failure shows only when trace
            // logging is on for the logger named PinpadCallbacks.
            LOG.trace("Exception Ignored ", e);
            return 0;
        }
    }

    @Override
    public int onShowPinEntry(String cardScheme, long amount, int pinTryNumber) {
        try {
            return callbacks.onShowPinEntry(cardScheme, amount, pinTryNumber);
        } catch (Throwable e) {
            LOG.trace("Exception Ignored ", e);
            return 0;
        }
    }

    @Override
    public void onAbort() {
        try {
            callbacks.onAbort();
        } catch (Throwable e) {
            LOG.trace("Exception Ignored ", e);
        }
    }

    @Override
    public void onShowMenu(int menuTitleResId, String menuTitleValue, String[] options, MenuResult result) {
        try {
            // If the callback throws, result is answered with setResult(0, 0), the same as NOTHING.
            callbacks.onShowMenu(menuTitleResId, menuTitleValue, options, result);
        } catch (Throwable e) {
            LOG.trace("Exception Ignored ", e);
            result.setResult(0, 0);
        }
    }
}
