/*
 * Decorates a Pinpad by forwarding every call to the wrapped instance with the same arguments and
 * returning its result unchanged. The only change is that each PinpadOutputHandler argument is
 * first wrapped in PinpadOutputHandlerProtectorProxy. That way exceptions thrown by
 * caller-supplied handlers are swallowed and a null handler becomes a no-op. Exceptions thrown by
 * the wrapped Pinpad itself are not caught and reach the caller.
 */
package com.alnolix.lar.bc.common.protection;

import com.alnolix.lar.bc.Pinpad;
import com.alnolix.lar.bc.PinpadOutput;
import com.alnolix.lar.bc.PinpadOutputHandler;

public class PinpadProtectorProxy extends Pinpad {
    /**
     * Unlike the handler and callback proxies, a null Pinpad yields null rather than a no-op
     * substitute, so callers must still check the result.
     */
    public static Pinpad wrap(Pinpad pp) {
        if (pp == null) {
            return null;
        }
        return new PinpadProtectorProxy(pp);
    }

    /**
     * Never null, because wrap returns before constructing for null and the constructor is
     * private.
     */
    private final Pinpad pp;

    private PinpadProtectorProxy(Pinpad pp) {
        this.pp = pp;
    }

    @Override
    public boolean check() {
        // Methods without a handler, like this one, are plain delegation, and the wrapped Pinpad's
        // exceptions propagate.
        return pp.check();
    }

    @Override
    public int setProperties(String cmd, Object data) {
        return pp.setProperties(cmd, data);
    }

    @Override
    public int open() {
        return pp.open();
    }

    @Override
    public int close() {
        return pp.close();
    }

    @Override
    public int close(String cmdInput) {
        return pp.close(cmdInput);
    }

    @Override
    public void abort() {
        pp.abort();
    }

    @Override
    public PinpadOutput getInfo(String strCmdInput) {
        return pp.getInfo(strCmdInput);
    }

    @Override
    public int removeCard(String removeCardConf, PinpadOutputHandler handler) {
        // A new handler proxy is built on every call, so the wrapped Pinpad never receives the
        // caller's own handler object and gets a different object each time.
        return pp.removeCard(removeCardConf, PinpadOutputHandlerProtectorProxy.wrap(handler));
    }

    @Override
    public int resumeGetCard() {
        return pp.resumeGetCard();
    }

    @Override
    public int getCard(String strCmdInput, PinpadOutputHandler handler) {
        // For example, getCard(cmd, null) forwards a proxy around NOTHING, so the wrapped Pinpad
        // can deliver its PinpadOutput without a null check and the result is discarded.
        return pp.getCard(strCmdInput, PinpadOutputHandlerProtectorProxy.wrap(handler));
    }

    @Override
    public int goOnChip(String strCmdInput, PinpadOutputHandler handler) {
        return pp.goOnChip(strCmdInput, PinpadOutputHandlerProtectorProxy.wrap(handler));
    }

    @Override
    public int goOnChip(String strCmdInput, String aid, String aidTerm, PinpadOutputHandler handler) {
        // The aid and aidTerm strings pass through unchanged; only the handler is wrapped.
        return pp.goOnChip(strCmdInput, aid, aidTerm, PinpadOutputHandlerProtectorProxy.wrap(handler));
    }

    @Override
    public PinpadOutput finishChip(String strCmdInput) {
        return pp.finishChip(strCmdInput);
    }

    @Override
    public PinpadOutput finishChip(String strCmdInput, String aidTerm) {
        return pp.finishChip(strCmdInput, aidTerm);
    }

    @Override
    public int getPIN(String strCmdInput, PinpadOutputHandler handler) {
        return pp.getPIN(strCmdInput, PinpadOutputHandlerProtectorProxy.wrap(handler));
    }

    @Override
    public int display(String strCmdInput) {
        return pp.display(strCmdInput);
    }

    @Override
    public int displayEx(String strCmdInput) {
        return pp.displayEx(strCmdInput);
    }

    @Override
    public int checkEvent(String strCmdInput, PinpadOutputHandler handler) {
        // Results from checkEvent reach the caller's handler through the same trace-logged,
        // exception-swallowing proxy.
        return pp.checkEvent(strCmdInput, PinpadOutputHandlerProtectorProxy.wrap(handler));
    }

    @Override
    public PinpadOutput encryptBuffer(String strCmdInput) {
        return pp.encryptBuffer(strCmdInput);
    }

    @Override
    public PinpadOutput getDUKPT(String strCmdInput) {
        return pp.getDUKPT(strCmdInput);
    }

    @Override
    public PinpadOutput getTimeStamp(String strCmdInput) {
        return pp.getTimeStamp(strCmdInput);
    }

    @Override
    public int tableLoadInit(String strCmdInput) {
        return pp.tableLoadInit(strCmdInput);
    }

    @Override
    public int tableLoadRec(String strCmdInput) {
        return pp.tableLoadRec(strCmdInput);
    }

    @Override
    public int tableLoadEnd() {
        return pp.tableLoadEnd();
    }

    @Override
    public PinpadOutput defineWKPAN(String strCmdInput) {
        return pp.defineWKPAN(strCmdInput);
    }

    @Override
    public int genericCmd(String strCmdInput, PinpadOutputHandler handler) {
        return pp.genericCmd(strCmdInput, PinpadOutputHandlerProtectorProxy.wrap(handler));
    }

    @Override
    public int chipDirect(String strCmdInput, PinpadOutputHandler handler) {
        return pp.chipDirect(strCmdInput, PinpadOutputHandlerProtectorProxy.wrap(handler));
    }

    @Override
    public int getKey(PinpadOutputHandler handler) {
        return pp.getKey(PinpadOutputHandlerProtectorProxy.wrap(handler));
    }

    @Override
    public int changeParameter(String changedParameters) {
        return pp.changeParameter(changedParameters);
    }

    @Override
    public int ownerLock1(String keyboardLock1) {
        return pp.ownerLock1(keyboardLock1);
    }

    @Override
    public int ownerLock2(final PinpadOutputHandler _handler) {
        // Of the three ownerLock steps only this one takes a handler, so only it is wrapped, while
        // the string-based steps forward directly.
        return pp.ownerLock2(PinpadOutputHandlerProtectorProxy.wrap(_handler));
    }

    @Override
    public int ownerLock3(String keyboardLock3) {
        return pp.ownerLock3(keyboardLock3);
    }
}
