/*
 * Decorator subclass of Pinpad that forwards each call to a wrapped Pinpad and traces its input,
 * its result and any Throwable on the logger named Pinpad, rethrowing unchanged. Every handler
 * argument is passed down as PinpadOutputHandlerLoggerProxy.wrap(handler), so output sent through
 * it can be traced as well. getPIN and encryptBuffer replace a fixed slice of their input with a
 * SecureMode-protected form in the trace only, while the wrapped pinpad still receives the
 * original string. check and setProperties forward without tracing.
 */
package com.alnolix.lar.bc.common.log;

import com.alnolix.lar.bc.Pinpad;
import com.alnolix.lar.bc.PinpadOutput;
import com.alnolix.lar.bc.PinpadOutputHandler;
import com.alnolix.lar.larlib.secure.SecureMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The logger decorator for Pinpad.
 */
public class PinpadLoggerProxy extends Pinpad {

    /**
     * Every trace here is at TRACE level on this one shared logger, so nothing is written unless
     * that level is enabled for the name Pinpad.
     */
    private static final Logger LOG = LoggerFactory.getLogger("Pinpad");

    /**
     * The wrapped pinpad, fixed at construction; every override here delegates to it.
     */
    private final Pinpad pp;
    /**
     * Built once when the class loads, shared by all proxies, and used only to build the masked
     * log text.
     */
    private static SecureMode masker = SecureMode.build();
    /**
     * getPIN masks zero-based indexes 37 through 55 of its input, a 19-character slice that is
     * trimmed before masking.
     */
    private static final int GPN_PAN_START = 37;
    private static final int GPN_PAN_END = 56;
    /**
     * encryptBuffer masks zero-based indexes 35 through 50, a 16-character slice that is not
     * trimmed.
     */
    private static final int ENB_DATA_START = 35;
    private static final int ENV_DATA_END = 51;


    /**
     * Only way to build a proxy, since the constructor is private; wrapping a proxy again is
     * allowed and traces each call twice.
     */
    public static Pinpad wrap(final Pinpad pp) {
        return new PinpadLoggerProxy(pp);
    }

    private PinpadLoggerProxy(final Pinpad pp) {
        this.pp = pp;
    }

    /**
     * check and setProperties pass straight through with no tracing.
     */
    @Override
    public boolean check() {
        return pp.check();
    }

    @Override
    public int setProperties(final String name, final Object value) {
        return pp.setProperties(name, value);
    }

    @Override
    public int open() {
        LOG.trace("pp.open()");
        // Pattern shared by the traced methods: log entry, call, log result, return; on any
        // Throwable log it and rethrow the same object, which compiles without a throws clause
        // because the try block throws only unchecked types.
        try {
            final int ret = pp.open();
            LOG.trace("pp.open = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.open thrown ", e);
            throw e;
        }
    }

    @Override
    public int close() {
        LOG.trace("pp.close()");
        try {
            final int ret = pp.close();
            LOG.trace("pp.close = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.close thrown ", e);
            throw e;
        }
    }

    /**
     * Both close overloads log the same exit text, so only the entry line shows which one was
     * called.
     */
    @Override
    public int close(final String data) {
        LOG.trace("pp.close(input = [{}])", data);
        try {
            final int ret = pp.close(data);
            LOG.trace("pp.close = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.close thrown ", e);
            throw e;
        }
    }

    /**
     * Void methods trace a bare name on success, since there is no result to show.
     */
    @Override
    public void abort() {
        LOG.trace("pp.abort()");
        try {
            pp.abort();
            LOG.trace("pp.abort");
        } catch (Throwable e) {
            LOG.trace("pp.abort thrown ", e);
            throw e;
        }
    }

    @Override
    public PinpadOutput getInfo(final String data) {
        LOG.trace("pp.getInfo(input = [{}])", data);
        try {
            final PinpadOutput ret = pp.getInfo(data);
            // ret is formatted through its own toString, so what the trace shows for each
            // PinpadOutput depends on that class.
            LOG.trace("pp.getInfo = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.getInfo thrown ", e);
            throw e;
        }
    }

    /**
     * The trace shows the handler as given, but the pinpad receives whatever
     * PinpadOutputHandlerLoggerProxy.wrap returns for it, obtained anew on every call.
     */
    @Override
    public int removeCard(final String data, final PinpadOutputHandler handler) {
        LOG.trace("pp.removeCard(input = [{}], outputHandler = [{}])", data, handler);
        try {
            final int ret = pp.removeCard(data, PinpadOutputHandlerLoggerProxy.wrap(handler));
            LOG.trace("pp.removeCard = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.removeCard thrown ", e);
            throw e;
        }
    }


    @Override
    public int resumeGetCard() {
        LOG.trace("pp.resumeGetCard()");
        try {
            final int ret = pp.resumeGetCard();
            LOG.trace("pp.resumeGetCard = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.resumeGetCard thrown ", e);
            throw e;
        }
    }

    @Override
    public int getCard(final String data, final PinpadOutputHandler handler) {
        LOG.trace("pp.getCard(input = [{}], outputHandler = [{}])", data, handler);
        try {
            final int ret = pp.getCard(data, PinpadOutputHandlerLoggerProxy.wrap(handler));
            LOG.trace("pp.getCard = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.getCard thrown ", e);
            throw e;
        }
    }


    @Override
    public int goOnChip(final String data, final PinpadOutputHandler handler) {
        LOG.trace("pp.goOnChip(input = [{}], outputHandler = [{}])", data, handler);
        try {
            final int ret = pp.goOnChip(data, PinpadOutputHandlerLoggerProxy.wrap(handler));
            LOG.trace("pp.goOnChip = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.goOnChip thrown ", e);
            throw e;
        }
    }


    @Override
    public int goOnChip(final String data, final String tags, final String tagsOpt, final PinpadOutputHandler handler) {
        LOG.trace("pp.goOnChip(input = [{}], tags = [{}], tagsOpt = [{}], outputHandler = [{}])", data, tags, tagsOpt, handler);
        try {
            final int ret = pp.goOnChip(data, tags, tagsOpt, PinpadOutputHandlerLoggerProxy.wrap(handler));
            LOG.trace("pp.goOnChip = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.goOnChip thrown ", e);
            throw e;
        }
    }

    /**
     * Both finishChip overloads return the wrapped pinpad's PinpadOutput object itself after
     * tracing it.
     */
    @Override
    public PinpadOutput finishChip(final String msg) {
        LOG.trace("pp.finishChip(input = [{}])", msg);
        try {
            final PinpadOutput ret = pp.finishChip(msg);
            LOG.trace("pp.finishChip = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.finishChip thrown ", e);
            throw e;
        }
    }


    @Override
    public PinpadOutput finishChip(final String msg, final String tags) {
        LOG.trace("pp.finishChip(input = [{}], tags = [{}])", msg, tags);
        try {
            final PinpadOutput ret = pp.finishChip(msg, tags);
            LOG.trace("pp.finishChip = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.finishChip thrown ", e);
            throw e;
        }
    }

    @Override
    public int getPIN(final String data, final PinpadOutputHandler handler) {
        // Masking runs before the try block, so a null input throws NullPointerException and an
        // input under 56 characters throws StringIndexOutOfBoundsException before anything is
        // traced or sent to the pinpad.
        String pan = data.substring(GPN_PAN_START, GPN_PAN_END).trim();
        // String.replace swaps every occurrence of the trimmed slice text anywhere in data, not
        // only at its position. Example: if indexes 37 to 55 hold 16 digits and then 3 spaces,
        // trim leaves the 16 digits, and each copy of them in data becomes masker.protect's
        // output.
        String maskedData = data.replace(pan, masker.protect(pan, true));
        LOG.trace("pp.getPIN(input = [{}], outputHandler = [{}])", maskedData, handler);
        try {
            // The unmasked data goes to the pinpad; only the trace uses maskedData.
            final int ret = pp.getPIN(data, PinpadOutputHandlerLoggerProxy.wrap(handler));
            LOG.trace("pp.getPIN = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.getPIN thrown ", e);
            throw e;
        }
    }

    @Override
    public int display(final String data) {
        LOG.trace("pp.display(input = [{}])", data);
        try {
            final int ret = pp.display(data);
            LOG.trace("pp.display = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.display thrown ", e);
            throw e;
        }
    }

    @Override
    public int displayEx(final String data) {
        LOG.trace("pp.displayEx(input = [{}])", data);
        try {
            final int ret = pp.displayEx(data);
            LOG.trace("pp.displayEx = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.displayEx thrown ", e);
            throw e;
        }
    }

    @Override
    public int checkEvent(final String data, final PinpadOutputHandler handler) {
        LOG.trace("pp.checkEvent(input = [{}], outputHandler = [{}])", data, handler);
        try {
            final int ret = pp.checkEvent(data, PinpadOutputHandlerLoggerProxy.wrap(handler));
            LOG.trace("pp.checkEvent = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.checkEvent thrown ", e);
            throw e;
        }
    }


    @Override
    public PinpadOutput encryptBuffer(final String data) {
        String maskedData = data;
        // Only inputs whose first character is 1 are masked; any other input, including an empty
        // string, is traced exactly as given.
        if (data.startsWith("1")) {
            // An input starting with 1 but shorter than 51 characters throws
            // StringIndexOutOfBoundsException here, before tracing or forwarding. Because the
            // slice is not trimmed, any spaces in it stay part of the text searched for, and
            // replace again covers every occurrence in data.
            String buffer = data.substring(ENB_DATA_START, ENV_DATA_END);
            maskedData = data.replace(buffer, masker.protect(buffer, true));
        }

        LOG.trace("pp.encryptBuffer(input = [{}])", maskedData);
        try {
            // Forwarded unmasked, as in getPIN.
            final PinpadOutput ret = pp.encryptBuffer(data);
            LOG.trace("pp.encryptBuffer = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.encryptBuffer thrown ", e);
            throw e;
        }
    }

    @Override
    public PinpadOutput getDUKPT(final String data) {
        LOG.trace("pp.getDUKPT(input = [{}])", data);
        try {
            final PinpadOutput ret = pp.getDUKPT(data);
            LOG.trace("pp.getDUKPT = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.getDUKPT thrown ", e);
            throw e;
        }
    }

    @Override
    public PinpadOutput getTimeStamp(final String data) {
        LOG.trace("pp.getTimeStamp(input = [{}])", data);
        try {
            final PinpadOutput ret = pp.getTimeStamp(data);
            LOG.trace("pp.getTimeStamp = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.getTimeStamp thrown ", e);
            throw e;
        }
    }

    /**
     * tableLoadInit, tableLoadRec and tableLoadEnd are forwarded one at a time; this proxy keeps
     * no state between them and checks no order of calls.
     */
    @Override
    public int tableLoadInit(final String data) {
        LOG.trace("pp.tableLoadInit(input = [{}])", data);
        try {
            final int ret = pp.tableLoadInit(data);
            LOG.trace("pp.tableLoadInit = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.tableLoadInit thrown ", e);
            throw e;
        }
    }

    @Override
    public int tableLoadRec(final String data) {
        LOG.trace("pp.tableLoadRec(input = [{}])", data);
        try {
            final int ret = pp.tableLoadRec(data);
            LOG.trace("pp.tableLoadRec = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.tableLoadRec thrown ", e);
            throw e;
        }
    }

    @Override
    public int tableLoadEnd() {
        LOG.trace("pp.tableLoadEnd()");
        try {
            final int ret = pp.tableLoadEnd();
            LOG.trace("pp.tableLoadEnd = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.tableLoadEnd thrown ", e);
            throw e;
        }
    }

    @Override
    public PinpadOutput defineWKPAN(final String data) {
        LOG.trace("pp.defineWKPAN(input = [{}])", data);
        try {
            final PinpadOutput ret = pp.defineWKPAN(data);
            LOG.trace("pp.defineWKPAN = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.defineWKPAN thrown ", e);
            throw e;
        }
    }

    @Override
    public int genericCmd(final String data, final PinpadOutputHandler handler) {
        LOG.trace("pp.genericCmd(input = [{}], outputHandler = [{}])", data, handler);
        try {
            final int ret = pp.genericCmd(data, PinpadOutputHandlerLoggerProxy.wrap(handler));
            LOG.trace("pp.genericCmd = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.genericCmd thrown ", e);
            throw e;
        }
    }

    @Override
    public int chipDirect(final String data, final PinpadOutputHandler handler) {
        LOG.trace("pp.chipDirect(input = [{}], outputHandler = [{}])", data, handler);
        try {
            final int ret = pp.chipDirect(data, PinpadOutputHandlerLoggerProxy.wrap(handler));
            LOG.trace("pp.chipDirect = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.chipDirect thrown ", e);
            throw e;
        }
    }

    @Override
    public int getKey(final PinpadOutputHandler handler) {
        LOG.trace("pp.getKey(outputHandler = [{}])", handler);
        try {
            final int ret = pp.getKey(PinpadOutputHandlerLoggerProxy.wrap(handler));
            LOG.trace("pp.getKey = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.getKey thrown ", e);
            throw e;
        }
    }

    @Override
    public int changeParameter(final String data) {
        LOG.trace("pp.changeParameter(input = [{}])", data);
        try {
            final int ret = pp.changeParameter(data);
            LOG.trace("pp.changeParameter = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.changeParameter thrown ", e);
            throw e;
        }
    }

    /**
     * ownerLock1 and ownerLock3 take and trace a string, while ownerLock2 takes only a handler,
     * which is wrapped like the others.
     */
    @Override
    public int ownerLock1(final String data) {
        LOG.trace("pp.ownerLock1(input = [{}])", data);
        try {
            final int ret = pp.ownerLock1(data);
            LOG.trace("pp.ownerLock1 = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.ownerLock1 thrown ", e);
            throw e;
        }
    }

    @Override
    public int ownerLock2(final PinpadOutputHandler handler) {
        LOG.trace("pp.ownerLock2(outputHandler = [{}])", handler);
        try {
            final int ret = pp.ownerLock2(PinpadOutputHandlerLoggerProxy.wrap(handler));
            LOG.trace("pp.ownerLock2 = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.ownerLock2 thrown ", e);
            throw e;
        }
    }


    /**
     * Like every override here, it adds nothing beyond tracing and forwarding the same argument.
     */
    @Override
    public int ownerLock3(final String data) {
        LOG.trace("pp.ownerLock3(input = [{}])", data);
        try {
            final int ret = pp.ownerLock3(data);
            LOG.trace("pp.ownerLock3 = {}", ret);
            return ret;
        } catch (Throwable e) {
            LOG.trace("pp.ownerLock3 thrown ", e);
            throw e;
        }
    }
}
