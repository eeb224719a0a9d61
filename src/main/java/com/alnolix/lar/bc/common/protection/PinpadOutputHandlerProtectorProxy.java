/*
 * Wraps a PinpadOutputHandler so that a null handler becomes the no-op NOTHING. Any Throwable from
 * onPinpadResult is logged at trace level and dropped instead of reaching the code that delivers
 * the result.
 */
package com.alnolix.lar.bc.common.protection;

import com.alnolix.lar.bc.PinpadOutput;
import com.alnolix.lar.bc.PinpadOutputHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PinpadOutputHandlerProtectorProxy implements PinpadOutputHandler {
    private static final Logger LOG = LoggerFactory.getLogger("PinpadOutputHandler");

    public static final PinpadOutputHandler NOTHING = new PinpadOutputHandler() {
        @Override
        public void onPinpadResult(PinpadOutput pinpadOutput) {
        }
    };

    public static PinpadOutputHandler wrap(PinpadOutputHandler handler) {
        return new PinpadOutputHandlerProtectorProxy(handler);
    }

    private final PinpadOutputHandler handler;

    private PinpadOutputHandlerProtectorProxy(PinpadOutputHandler handler) {
        this.handler = handler == null ? NOTHING : handler;
    }

    @Override
    public void onPinpadResult(PinpadOutput output) {
        try {
            handler.onPinpadResult(output);
        } catch (Throwable e) {
            // Logged under the logger named PinpadOutputHandler, so with trace disabled a failing
            // handler leaves no record.
            LOG.trace("Exception Ignored ", e);
        }
    }
}
