package com.usdk.apiservice.aidl.pinpad;

import android.os.RemoteException;

/**
 * Stand-in for the USDK PIN entry listener: the pinpad reports each digit, then the confirmed (encrypted) PIN
 * block, a cancel or an error.
 */
public interface OnPinEntryListener {
    void onInput(int len, int key) throws RemoteException;

    void onConfirm(byte[] pinBlock, boolean isNonePin) throws RemoteException;

    void onCancel() throws RemoteException;

    void onError(int error) throws RemoteException;

    abstract class Stub implements OnPinEntryListener {
    }
}
