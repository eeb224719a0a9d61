package com.usdk.apiservice.aidl.emv;

import android.os.RemoteException;

/**
 * Stand-in for the USDK EMV event handler: what the EMV kernel asks of the terminal during a transaction.
 */
public interface EMVEventHandler {
    /**
     * The card's cardholder verification method (EMV CVM code: 01 offline plain PIN, 02 online PIN, 04 offline
     * enciphered PIN, ...); the terminal answers with UEMV.respondCVMResult.
     */
    void onCardHolderVerify(int cvm) throws RemoteException;

    /**
     * Verify the offline PIN with the card (mode 1 enciphered under key, with the card's challenge random).
     */
    void onVerifyOffline(int mode, byte[] random, CAPublicKey key, OfflinePinVerifyResult result) throws RemoteException;

    /**
     * The flow ended: result 0, or UEMV.RESULT_NO_CARD / RESULT_NO_APP / RESULT_STOPPED with null transData.
     */
    void onEndProcess(int result, TransData transData) throws RemoteException;
}
