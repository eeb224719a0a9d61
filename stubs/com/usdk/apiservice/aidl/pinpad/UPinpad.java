package com.usdk.apiservice.aidl.pinpad;

import android.os.Bundle;
import android.os.RemoteException;

import com.usdk.apiservice.aidl.UDeviceService;
import com.usdk.apiservice.aidl.data.ApduResponse;
import com.usdk.apiservice.aidl.data.IntValue;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the USDK pinpad (UPinpad) of one key system of the terminal. Its secure area holds 2-key 3DES keys
 * by slot, put in with injectKey as a key-loading station does; a key injected with a KSN is a DUKPT key, which
 * keeps its injected key (no per-transaction derivation) while increaseDukptKsn advances the KSN counter. 3DES is
 * done in software (ECB). PIN entry reads the digits typed on the terminal's keypad (UDeviceService.type): an online
 * PIN becomes an ISO 9564 format 0 block (PIN field XOR the panBlock) encrypted under the slot's key; an offline PIN
 * stays inside and goes to the contact card in VERIFY, in plain text or RSA-enciphered.
 */
public class UPinpad {
    /**
     * getLastError after a call on a slot with no key.
     */
    public static final int ERROR_NO_KEY = 0x3A;
    /**
     * onError of a PIN entry nobody finished: nothing typed, or a length pinLimit does not allow.
     */
    public static final int ERROR_TIMEOUT = 0xFF01;

    private final UDeviceService device;
    private final Map<Integer, byte[]> keys = new HashMap<>();
    private final Map<Integer, byte[]> ksns = new HashMap<>();
    private int lastError;
    private String offlinePin;

    public UPinpad(UDeviceService device) {
        this.device = device;
    }

    /**
     * Puts a plain 16-byte key into a slot; a 10-byte KSN makes it a DUKPT key.
     */
    public void injectKey(int index, byte[] key, byte[] ksn) {
        keys.put(index, key.clone());
        if (ksn != null) {
            ksns.put(index, ksn.clone());
        }
    }

    public boolean open() throws RemoteException {
        return true;
    }

    public boolean close() throws RemoteException {
        return true;
    }

    /**
     * 1 is work mode, the only mode of the stand-in.
     */
    public boolean getKapMode(IntValue mode) throws RemoteException {
        mode.setData(1);
        return true;
    }

    public boolean isKeyExist(int index) throws RemoteException {
        return keys.containsKey(index);
    }

    /**
     * Decrypts the working key under the master key in mkIndex and keeps it in wkIndex.
     */
    public boolean loadEncKey(int keyType, int mkIndex, int wkIndex, byte[] key, byte[] kcv) throws RemoteException {
        byte[] clear = des(mkIndex, key, Cipher.DECRYPT_MODE);
        if (clear != null) {
            keys.put(wkIndex, clear);
        }
        return clear != null;
    }

    public int getLastError() throws RemoteException {
        return lastError;
    }

    /**
     * The stand-in knows 3DES only.
     */
    public void setKeyAlgorithm(char algorithm) throws RemoteException {
    }

    /**
     * Adds one to the KSN's 21-bit transaction counter.
     */
    public void increaseDukptKsn(int index) throws RemoteException {
        byte[] ksn = ksns.get(index);
        if (ksn != null) {
            int counter = (((ksn[7] & 0x1F) << 16) | ((ksn[8] & 0xFF) << 8) | (ksn[9] & 0xFF)) + 1;
            ksn[7] = (byte) ((ksn[7] & 0xE0) | ((counter >> 16) & 0x1F));
            ksn[8] = (byte) (counter >> 8);
            ksn[9] = (byte) counter;
        }
    }

    /**
     * mode 0 encrypts, 1 decrypts.
     */
    public byte[] encryptMagTrack(int mode, int index, byte[] data) throws RemoteException {
        return des(index, data, mode == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE);
    }

    public byte[] calculateDes(int index, DESMode mode, byte[] iv, byte[] data) throws RemoteException {
        return des(index, data, mode.getOpMode() == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE);
    }

    public byte[] getDukptCurKsn(int index) throws RemoteException {
        byte[] ksn = ksns.get(index);
        return ksn == null ? null : ksn.clone();
    }

    /**
     * The first 3 bytes of zeros encrypted under the key.
     */
    public byte[] calcKCV(int index) throws RemoteException {
        byte[] check = des(index, new byte[8], Cipher.ENCRYPT_MODE);
        return check == null ? null : Arrays.copyOf(check, 3);
    }

    public void startPinEntry(int index, Bundle param, OnPinEntryListener listener) throws RemoteException {
        String pin = enter(param, listener);
        if (pin == null) {
            return;
        }
        if (pin.isEmpty()) {
            listener.onConfirm(null, true);
            return;
        }
        byte[] block = pinField('0', pin);
        byte[] pan = param.getByteArray("panBlock");
        for (int i = 0; i < block.length; i++) {
            block[i] ^= pan[i];
        }
        byte[] encrypted = des(index, block, Cipher.ENCRYPT_MODE);
        if (encrypted == null) {
            listener.onError(lastError);
        } else {
            listener.onConfirm(encrypted, false);
        }
    }

    public void startOfflinePinEntry(Bundle param, OnPinEntryListener listener) throws RemoteException {
        String pin = enter(param, listener);
        if (pin != null) {
            offlinePin = pin;
            listener.onConfirm(null, pin.isEmpty());
        }
    }

    /**
     * Sends the offline PIN entered last to the contact card in VERIFY: a format 2 PIN block in plain text, or
     * (mode 1) 7F, the block, the card's challenge and random padding enciphered under the key.
     */
    public boolean verifyOfflinePin(OfflinePinVerify verify, PinPublicKey key, PinVerifyResult result) throws RemoteException {
        if (offlinePin == null || offlinePin.isEmpty()) {
            result.set((byte) ERROR_NO_KEY, (byte) 0, (byte) 0);
            return false;
        }
        byte[] block = pinField('2', offlinePin);
        offlinePin = null;
        byte[] apdu;
        if (verify.getMode() == 1) {
            int size = key.getMod().length;
            byte[] data = new byte[size];
            new SecureRandom().nextBytes(data);
            data[0] = 0x7F;
            System.arraycopy(block, 0, data, 1, 8);
            System.arraycopy(verify.getRandom(), 0, data, 9, 8);
            byte[] enciphered = new BigInteger(1, data).modPow(new BigInteger(1, key.getExp()), new BigInteger(1, key.getMod())).toByteArray();
            apdu = new byte[5 + size];
            apdu[1] = 0x20;
            apdu[3] = (byte) 0x88;
            apdu[4] = (byte) size;
            int n = Math.min(enciphered.length, size);
            System.arraycopy(enciphered, enciphered.length - n, apdu, apdu.length - n, n);
        } else {
            apdu = new byte[]{0x00, 0x20, 0x00, (byte) 0x80, 0x08, 0, 0, 0, 0, 0, 0, 0, 0};
            System.arraycopy(block, 0, apdu, 5, 8);
        }
        ApduResponse response = device.getICReader().exchangeApdu(apdu);
        result.set((byte) response.getAPDURet(), response.getSW1(), response.getSW2());
        return response.getAPDURet() == 0;
    }

    public void cancelPinEntry(int flag) throws RemoteException {
    }

    public boolean setPinEntryExtraConfig(Bundle config) throws RemoteException {
        return true;
    }

    /**
     * The PIN typed for this entry, each digit reported; null when the entry timed out.
     */
    private String enter(Bundle param, OnPinEntryListener listener) throws RemoteException {
        String pin = device.takeTyped();
        byte[] limits = param.getByteArray("pinLimit");
        boolean allowed = false;
        for (int i = 0; pin != null && limits != null && i < limits.length; i++) {
            allowed |= limits[i] == pin.length();
        }
        if (!allowed) {
            listener.onError(ERROR_TIMEOUT);
            return null;
        }
        for (int i = 1; i <= pin.length(); i++) {
            listener.onInput(i, 0);
        }
        return pin;
    }

    /**
     * Control nibble, PIN length, PIN digits, F padding: 8 bytes.
     */
    private static byte[] pinField(char control, String pin) {
        String field = control + Integer.toHexString(pin.length()) + pin;
        return HexFormat.of().parseHex((field + "FFFFFFFFFFFFFFFF").substring(0, 16));
    }

    private byte[] des(int index, byte[] data, int mode) {
        byte[] key = keys.get(index);
        if (key == null) {
            lastError = ERROR_NO_KEY;
            return null;
        }
        try {
            byte[] full = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, full, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(full, "DESede"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            lastError = ERROR_NO_KEY;
            return null;
        }
    }
}
