/*
 * Drives the terminal's SAM slots, keeping one instance per slot, each bound to the reader
 * returned for its zero-based index. powerOn, command and powerOff follow the same sequence as the
 * contact reader. Each call resets status to 0 and sets it to 100 when the remote service throws.
 */
package com.alnolix.lar.bc.apos.chip;

import android.os.RemoteException;

import com.alnolix.lar.apos.DeviceHelper;
import com.usdk.apiservice.aidl.data.ApduResponse;
import com.usdk.apiservice.aidl.data.BytesValue;
import com.usdk.apiservice.aidl.data.IntValue;
import com.usdk.apiservice.aidl.icreader.UPSamReader;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SAMCommander extends ChipCommander{

    private static final Logger LOG = LoggerFactory.getLogger("SAMCommander");

    /**
     * Holds indexes 0 to 7. ChipCommander.getSAM subtracts one, so callers pass slots 1 to 8, and
     * any other value throws ArrayIndexOutOfBoundsException at the null check, before the try
     * below is reached.
     */
    private static SAMCommander[] instances = new SAMCommander[8];

    private UPSamReader sam;

    private SAMCommander(int slot) { sam = DeviceHelper.me().getPSamReader(slot); }

    static ChipCommander getInstance(int slot) {
        if( Objects.isNull(instances[slot] ) ) {
            try {
                instances[slot] = new SAMCommander(slot);
            } catch (Exception e) {
                LOG.error("getInstance(target = [{}]) {}", slot, e);
                return null;
            }
        }
        return instances[slot];
    }

    @Override
    public byte[] powerOn() {
        BytesValue atr = new BytesValue();
        IntValue protocol = new IntValue();
        try {
            status = 0;
            // default voltage, default power mode
            status = sam.initModule(2, 1);
            LOG.trace("powerOn#sam.initModule(Voltage.ICCpuCard.VOL_DEFAULT, PowerMode.DEFAULT) = {}", Integer.toHexString(status));
            status = sam.powerUp(atr, protocol);
            LOG.trace("powerOn#sam.powerUp(atr, protocol) = {}", Integer.toHexString(status));
            LOG.trace("powerOn#protocol = {}", Integer.toHexString(protocol.getData()));
        } catch (RemoteException e) {
            // Unlike the contact reader, a RemoteException here does not return null. The method
            // falls through and returns whatever atr holds.
            LOG.error("powerOn ", e);
            status = 100;
        }
        return atr.getData();
    }

    @Override
    public void powerOff() {
        try {
            status = 0;
            int ret = sam.powerDown();
            LOG.trace("powerOff#sam.powerDown = {}", Integer.toHexString(ret));
        } catch (RemoteException e) {
            LOG.error("powerOff#sam.powerDown()", e);
            status = 100;
        }
    }

    @Override
    public byte[] command(byte[] command) {
        ApduResponse response;
        try {
            status = 0;
            response = sam.exchangeApdu(command);
        } catch (RemoteException e) {
            LOG.error("command#sam.exchangeApdu(command)", e);
            status = 100;
            return null;
        }
        return build(response);
    }

    @Override
    public void stop() {

    }
}
