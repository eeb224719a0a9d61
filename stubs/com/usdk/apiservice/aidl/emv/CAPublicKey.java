/*
 * Holds one certification authority key's fields for the EMV kernel; expDate has a getter but no
 * setter, so it stays null.
 */
package com.usdk.apiservice.aidl.emv;

/**
 * Stand-in for the USDK CAPublicKey: a certification authority public key the EMV kernel holds.
 */
public class CAPublicKey {
    private byte index;
    private byte[] rid;
    private byte[] mod;
    private byte[] exp;
    private byte[] expDate;
    private byte[] hash;
    private byte hashFlag;

    public byte getIndex() {
        return index;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

    public byte[] getRid() {
        return rid;
    }

    public void setRid(byte[] rid) {
        this.rid = rid;
    }

    public byte[] getMod() {
        return mod;
    }

    public void setMod(byte[] mod) {
        this.mod = mod;
    }

    public byte[] getExp() {
        return exp;
    }

    public void setExp(byte[] exp) {
        this.exp = exp;
    }

    public byte[] getExpDate() {
        return expDate;
    }

    public byte[] getHash() {
        return hash;
    }

    public void setHash(byte[] hash) {
        this.hash = hash;
    }

    public byte getHashFlag() {
        return hashFlag;
    }

    public void setHashFlag(byte hashFlag) {
        this.hashFlag = hashFlag;
    }
}
