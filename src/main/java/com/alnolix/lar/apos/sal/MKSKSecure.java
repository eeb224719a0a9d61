package com.alnolix.lar.apos.sal;

import android.os.RemoteException;

import com.alnolix.lar.larlib.secure.SecureMode;
import com.usdk.apiservice.aidl.pinpad.DESMode;
import com.usdk.apiservice.aidl.pinpad.UPinpad;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Secure mode over MK/SK: data is encrypted on the pinpad under the working key loaded for the secure engine (2).
 */
public final class MKSKSecure extends SecureMode {
    private static final Logger LOG = LoggerFactory.getLogger(MKSKSecure.class);

    private final UPinpad pinpad;

    private MKSKSecure(UPinpad pinpad) {
        this.pinpad = pinpad;
    }

    public static SecureMode build(UPinpad pinpad) {
        return new MKSKSecure(pinpad);
    }

    @Override
    public byte[] encrypt(byte[] input) {
        try {
            return pinpad.calculateDes(KeyMapper.WORKING_KEYS + 2, new DESMode((byte) 0, (byte) 0), null, input);
        } catch (RemoteException e) {
            LOG.error("encrypt: ", e);
            return null;
        }
    }
}
