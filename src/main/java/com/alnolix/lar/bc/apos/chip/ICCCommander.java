/*
 * Drives the contact card reader through a single lazily created instance. powerOn initialises the
 * module and powers the card up to return its ATR, command forwards an APDU and turns the reply
 * into data plus status words, and powerOff powers the card down. Each call resets status to 0 and
 * sets it to 100 when the remote service throws.
 */
package com.alnolix.lar.bc.apos.chip;

import android.os.RemoteException;

import com.alnolix.lar.apos.DeviceHelper;
import com.usdk.apiservice.aidl.data.ApduResponse;
import com.usdk.apiservice.aidl.data.BytesValue;
import com.usdk.apiservice.aidl.data.IntValue;
import com.usdk.apiservice.aidl.icreader.UICCpuReader;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ICCCommander extends ChipCommander{

    private static final Logger LOG = LoggerFactory.getLogger("ICCCommander");

    private UICCpuReader ic = DeviceHelper.me().getICReader();

    private static ICCCommander instance;

    static ChipCommander getInstance() {
        if ( Objects.isNull(instance) ) instance = new ICCCommander();
        return instance;
    }

    @Override
    public byte[] powerOn() {
        BytesValue atr = new BytesValue();
        IntValue protocol = new IntValue();
        try {
            // Reset first so a status left from an earlier call cannot carry into this one.
            // initModule's code is only logged, since powerUp runs regardless and overwrites
            // status.
            status = 0;
            // default voltage, default power mode
            status = ic.initModule(2, 1);
            LOG.trace("powerOn#ic.initModule(Voltage.ICCpuCard.VOL_DEFAULT, PowerMode.DEFAULT) = {}", Integer.toHexString(status));
            status = ic.powerUp(atr, protocol);
            LOG.trace("powerOn#ic.powerUp(atr, protocol) = {}", Integer.toHexString(status));
            LOG.trace("powerOn#protocol = {}", Integer.toHexString(protocol.getData()));
        } catch (RemoteException e) {
            LOG.error("powerOn ", e);
            status = 100;
            return null;
        }
        return atr.getData();
    }

    @Override
    public void powerOff() {
        try {
            status = 0;
            // The powerDown result is only logged and never reaches status, so a non-zero return
            // still leaves status at 0.
            int ret = ic.powerDown();
            LOG.trace("powerOff#ic.powerDown = {}", Integer.toHexString(ret));
        } catch (RemoteException e) {
            LOG.error("powerOff#ic.powerDown()", e);
            status = 100;
        }
    }

    @Override
    public byte[] command(byte[] command) {
        ApduResponse response;
        try {
            status = 0;
            response = ic.exchangeApdu(command);
        } catch (RemoteException e) {
            LOG.error("command#ic.exchangeApdu(command)", e);
            status = 100;
            return null;
        }
        return build(response);
    }

    @Override
    public void stop() {

    }
}
