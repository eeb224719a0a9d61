/*
 * Gives one entry point to the terminal's contact, contactless and SAM chip readers. Callers get a
 * reader from a static getter, power it on, exchange APDUs through command, then power it off,
 * checking getStatus after each call because failures set the status rather than throw.
 */
package com.alnolix.lar.bc.apos.chip;

import com.alnolix.lar.larlib.BytesUtil;
import com.usdk.apiservice.aidl.data.ApduResponse;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ChipCommander {

    private static final Logger LOG = LoggerFactory.getLogger("ChipCommander");

    public static ChipCommander getICC() { return ICCCommander.getInstance(); }

    public static ChipCommander getRF() { return RFCommander.getInstance(); }

    public static ChipCommander getSAM(int slot) { return SAMCommander.getInstance(slot - 1); }

    public abstract byte[] powerOn();

    public abstract void powerOff();

    public abstract byte[] command(byte[] command);

    public abstract void stop();

    int status = 0;

    public int getStatus() { return status; }

    /**
     * Appends SW1 and SW2 to any response data, so data 6F 10 with 90 00 gives 6F 10 90 00. A null
     * response yields null and leaves status as the caller set it.
     */
    protected byte[] build(final ApduResponse response) {
        if ( ! Objects.isNull(response) ) {
            status = (int) response.getAPDURet();
            LOG.trace( "build#response.getAPDURet() = {}", Integer.toHexString((int) response.getAPDURet()) );
            if ( ! Objects.isNull(response.getData()) ) {
                return BytesUtil.merge(response.getData(), new byte[] { response.getSW1(), response.getSW2() } );
            } else {
                return new byte[] { response.getSW1(), response.getSW2() };
            }
        }
        return null;
    }


}
