package com.usdk.apiservice.aidl.icreader;

import android.os.RemoteException;

import com.usdk.apiservice.aidl.data.ApduResponse;
import com.usdk.apiservice.aidl.data.BytesValue;
import com.usdk.apiservice.aidl.data.IntValue;

import java.util.function.UnaryOperator;

/**
 * Stand-in for the USDK contact card reader (UICCpuReader). It holds the card put in with insert: once powered up,
 * the card answers each APDU (data, then SW1 SW2) through the function it comes with.
 */
public class UICCpuReader {
    private byte[] atr;
    private UnaryOperator<byte[]> card;
    private boolean powered;

    /**
     * A card with this ATR goes into the reader; a null card takes it out.
     */
    public void insert(byte[] atr, UnaryOperator<byte[]> card) {
        this.atr = atr;
        this.card = card;
        powered = false;
    }

    public int initModule(int voltage, int powerMode) throws RemoteException {
        return 0;
    }

    /**
     * Gives the ATR and protocol T=0, or ApduResponse.NO_CARD.
     */
    public int powerUp(BytesValue atr, IntValue protocol) throws RemoteException {
        if (card == null) {
            return ApduResponse.NO_CARD;
        }
        powered = true;
        atr.setData(this.atr.clone());
        protocol.setData(0);
        return 0;
    }

    public int powerDown() throws RemoteException {
        powered = false;
        return 0;
    }

    public ApduResponse exchangeApdu(byte[] apdu) throws RemoteException {
        return ApduResponse.of(powered && card != null ? card.apply(apdu) : null);
    }
}
