/*
 * Wraps a PinpadOutputHandler so that each result passed to it is traced before and after the
 * call, and any throwable is logged and then rethrown.
 */
package com.alnolix.lar.bc.common.log;

import com.alnolix.lar.bc.PinpadOutput;
import com.alnolix.lar.bc.PinpadOutputHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logging decorator for PinpadOutputHandler: traces each result and the throwable, which is rethrown unchanged.
 */
public class PinpadOutputHandlerLoggerProxy implements PinpadOutputHandler {

    /**
     * The logger is named by a fixed string rather than by this class.
     */
    private static final Logger LOG = LoggerFactory.getLogger("PinpadOutputHandler");

    private final PinpadOutputHandler handler;

    /**
     * The constructor is private, so this is the only way to build the proxy. Every call is
     * forwarded to the handler given here.
     */
    public static PinpadOutputHandler wrap(final PinpadOutputHandler handler) {
        return new PinpadOutputHandlerLoggerProxy(handler);
    }

    private PinpadOutputHandlerLoggerProxy(final PinpadOutputHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onPinpadResult(final PinpadOutput output) {
        LOG.trace("handler.onPinpadResult(output = [{}])", output);
        try {
            handler.onPinpadResult(output);
            LOG.trace("handler.onPinpadResult");
        } catch (Throwable e) {
            LOG.trace("handler.onPinpadResult thrown ", e);
            // Java's precise rethrow lets a Throwable leave this method without a throws clause,
            // because the try body throws only unchecked exceptions.
            throw e;
        }
    }
}
