package com.usdk.apiservice.aidl.rfreader;

import android.os.RemoteException;

import com.usdk.apiservice.aidl.data.ApduResponse;
import com.usdk.apiservice.aidl.data.BytesValue;

import java.util.function.UnaryOperator;

/**
 * Stand-in for the USDK contactless reader (URFReader). A card tapped with tap stays in the field: a search finds
 * it, or waits for the next tap; once activated, the card answers each APDU (data, then SW1 SW2) through the
 * function it comes with.
 */
public class URFReader {
    /**
     * onFail of a search ended by stopSearch.
     */
    public static final int ERROR_SEARCH_STOPPED = 0xE1;

    private int type;
    private byte[] activation;
    private UnaryOperator<byte[]> card;
    private OnPassListener waiting;
    private boolean active;

    /**
     * A card of this type, with this activation data (UID or ATS), comes into the field.
     */
    public void tap(int type, byte[] activation, UnaryOperator<byte[]> card) {
        OnPassListener listener;
        synchronized (this) {
            this.type = type;
            this.activation = activation;
            this.card = card;
            active = false;
            listener = waiting;
            waiting = null;
        }
        if (listener != null) {
            listener.onCardPass(type);
        }
    }

    public void searchCard(OnPassListener listener) throws RemoteException {
        synchronized (this) {
            if (card == null) {
                waiting = listener;
                return;
            }
        }
        listener.onCardPass(type);
    }

    public int activate(int type, BytesValue out) throws RemoteException {
        if (card == null) {
            return ApduResponse.NO_CARD;
        }
        active = true;
        out.setData(activation.clone());
        return 0;
    }

    public void halt() throws RemoteException {
        active = false;
    }

    public ApduResponse exchangeApdu(byte[] apdu) throws RemoteException {
        return ApduResponse.of(active && card != null ? card.apply(apdu) : null);
    }

    /**
     * A search still waiting for a card ends with onFail(ERROR_SEARCH_STOPPED).
     */
    public void stopSearch() throws RemoteException {
        OnPassListener listener;
        synchronized (this) {
            listener = waiting;
            waiting = null;
        }
        if (listener != null) {
            listener.onFail(ERROR_SEARCH_STOPPED);
        }
    }
}
