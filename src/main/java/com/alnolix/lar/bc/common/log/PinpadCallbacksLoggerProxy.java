/*
 * Decorator around one PinpadCallbacks instance that traces each callback's arguments, then its
 * return value or completion, or any Throwable, which it rethrows unchanged; the wrapped object
 * sees the same calls and the caller gets the same results. Instances come only from wrap, since
 * the constructor is private, and no state is kept beyond the wrapped reference.
 */
package com.alnolix.lar.bc.common.log;

import com.alnolix.lar.bc.PinpadCallbacks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PinpadCallbacksLoggerProxy implements PinpadCallbacks {

    /**
     * All instances share one logger named PinpadCallbacks rather than the class name, so these
     * traces are switched on by that name.
     */
    private static final Logger LOG = LoggerFactory.getLogger("PinpadCallbacks");

    private final PinpadCallbacks callbacks;

    public static PinpadCallbacks wrap(final PinpadCallbacks callbacks) {
        return new PinpadCallbacksLoggerProxy(callbacks);
    }

    private PinpadCallbacksLoggerProxy(final PinpadCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public int onShowMessage(final int messageId, final String parameter) {
        LOG.trace("callbacks.onShowMessage(messageId = [{}], parameter = [{}])", messageId, parameter);
        try {
            final int ret = callbacks.onShowMessage(messageId, parameter);
            LOG.trace("callbacks.onShowMessage = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("callbacks.onShowMessage thrown ", e);
            // Rethrowing the caught Throwable compiles without a throws clause because e is
            // effectively final and the try block throws only unchecked types, so logging does not
            // change what callers see.
            throw e;
        }
    }

    @Override
    public int onShowPinEntry(final String message, final long amount, final int numDigits) {
        LOG.trace("callbacks.onShowPinEntry(message = [{}], amount = [{}], numDigits = [{}])",
                message, amount, numDigits);
        try {
            final int ret = callbacks.onShowPinEntry(message, amount, numDigits);
            LOG.trace("callbacks.onShowPinEntry = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("callbacks.onShowPinEntry thrown ", e);
            throw e;
        }
    }

    @Override
    public void onAbort() {
        LOG.trace("callbacks.onAbort()");
        try {
            callbacks.onAbort();
            LOG.trace("callbacks.onAbort");
        } catch (Throwable e) {
            LOG.trace("callbacks.onAbort thrown ", e);
            throw e;
        }
    }

    @Override
    public void onShowMenu(final int titleId, final String titleParameter,
                           final String[] items,
                           final MenuResult menuResult) {

        LOG.trace("callbacks.onShowMenu(titleId = [{}], titleParameter = [{}], items = [{}]), menuResult = [{}])",
                titleId, titleParameter, items, menuResult);
        try {
            // The menu choice comes back through menuResult, not a return value, so the exit trace
            // records only that the call finished.
            callbacks.onShowMenu(titleId, titleParameter, items, menuResult);
            LOG.trace("callbacks.onShowMenu");
        } catch (Throwable e) {
            LOG.trace("callbacks.onShowMenu thrown ", e);
            throw e;
        }
    }
}
