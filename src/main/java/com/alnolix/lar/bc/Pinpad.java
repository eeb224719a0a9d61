/*
 * Declares the ABECS pinpad commands as abstract methods that each platform implements. Every
 * implementation shares one properties map that setProperties fills. A command that takes a
 * PinpadOutputHandler only reports whether it started, and its output arrives later through the
 * handler. Commands without a handler return their result directly, either as a status code or as
 * a PinpadOutput.
 */
package com.alnolix.lar.bc;

import java.util.HashMap;
import java.util.Map;

/**
 * An ABECS pinpad. The int results are ABECS return codes (0 is OK). A call that takes a PinpadOutputHandler starts
 * the command: its int is the start status and the result comes later through the handler.
 */
public abstract class Pinpad {

    /**
     * Properties set with setProperties, e.g. "context" and "bypass-allowed".
     */
    protected final Map<String, Object> properties = new HashMap<>();

    /**
     * Reads a flag from the properties. The default is returned both when the name is absent and
     * when the stored value is not a Boolean, e.g. the String "true" gives def.
     */
    public boolean getPropertiesBoolean(String name, boolean def) {
        Object value = properties.get(name);
        // Unboxing is safe from null here, because instanceof is false for null and that case
        // falls to def.
        return value instanceof Boolean ? (Boolean) value : def;
    }

    /**
     * Reports whether the pinpad is open. The meaning depends on each implementation.
     */
    public abstract boolean check();

    public abstract int setProperties(String name, Object value);

    public abstract int open();

    public abstract int close();

    public abstract int close(String data);

    public abstract void abort();

    public abstract PinpadOutput getInfo(String data);

    public abstract int removeCard(String data, PinpadOutputHandler handler);

    public abstract int resumeGetCard();

    public abstract int getCard(String data, PinpadOutputHandler handler);

    public abstract int goOnChip(String data, PinpadOutputHandler handler);

    public abstract int goOnChip(String data, String tags, String tagsOpt, PinpadOutputHandler handler);

    public abstract PinpadOutput finishChip(String data);

    public abstract PinpadOutput finishChip(String data, String tags);

    public abstract int getPIN(String data, PinpadOutputHandler handler);

    public abstract int display(String data);

    public abstract int displayEx(String data);

    public abstract int checkEvent(String data, PinpadOutputHandler handler);

    public abstract PinpadOutput encryptBuffer(String data);

    public abstract PinpadOutput getDUKPT(String data);

    public abstract PinpadOutput getTimeStamp(String data);

    public abstract int tableLoadInit(String data);

    public abstract int tableLoadRec(String data);

    public abstract int tableLoadEnd();

    public abstract PinpadOutput defineWKPAN(String data);

    public abstract int genericCmd(String data, PinpadOutputHandler handler);

    public abstract int chipDirect(String data, PinpadOutputHandler handler);

    public abstract int getKey(PinpadOutputHandler handler);

    public abstract int changeParameter(String data);

    public abstract int ownerLock1(String data);

    public abstract int ownerLock2(PinpadOutputHandler handler);

    public abstract int ownerLock3(String data);
}
