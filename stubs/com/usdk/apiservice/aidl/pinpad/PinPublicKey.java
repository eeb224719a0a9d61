/*
 * Keeps each value it is given, but only the exponent and modulus have getters.
 */
package com.usdk.apiservice.aidl.pinpad;

/**
 * Stand-in for the USDK PinPublicKey: the RSA key an offline PIN is enciphered under.
 */
public class PinPublicKey {
    private byte[] rid;
    private byte[] exp;
    private byte[] expiredDate;
    private byte[] hash;
    private byte hasHash;
    private byte index;
    private byte[] mod;

    public void setRid(byte[] rid) {
        this.rid = rid;
    }

    public void setExp(byte[] exp) {
        this.exp = exp;
    }

    public byte[] getExp() {
        return exp;
    }

    public void setExpiredDate(byte[] expiredDate) {
        this.expiredDate = expiredDate;
    }

    public void setHash(byte[] hash) {
        this.hash = hash;
    }

    public void setHasHash(byte hasHash) {
        this.hasHash = hasHash;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

    public void setMod(byte[] mod) {
        this.mod = mod;
    }

    public byte[] getMod() {
        return mod;
    }
}
